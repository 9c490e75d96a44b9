/*
 * Shows a full-screen ranking panel that slides in from the left, with three board buttons
 * (Hostress, Rich, Renqi) and four period tabs backed by a ViewPager of
 * RankContributorPageFragment pages. onCreateView sets up the window and calls display(), which
 * builds the four pages in day, week, month, total order. The index switches in onClick and
 * onPageSelected rely on that order. The chosen board type lives in ctype and is copied into every
 * page whenever a button is pressed, but only the page on screen is told to reload; other pages
 * reload when they are swiped to.
 */
package com.dalretec.free.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.RankContributorPageFragment;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomRankListDialog extends DialogFragment implements View.OnClickListener{
    private JSONObject datas;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ImageView mBackBtn;
    private Button mRichRankBtn,mRenqiRankBtn,mHostressRankBtn;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private GiftfragmentPagerAdapter pagerAdapter;

    private RankContributorPageFragment giftContributorPageFragmentDay;
    private RankContributorPageFragment giftContributorPageFragmentWeek;
    private RankContributorPageFragment giftContributorPageFragmentMonth;
    private RankContributorPageFragment giftContributorPageFragmentAll;
    private TextView  mTitleTxt;
    public int userid;
    /**
     * Board type pushed into each page; it starts as emceeRank, matching the Hostress button that
     * is marked selected when the view is created.
     */
    private String ctype="emceeRank";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v=inflater.inflate(R.layout.room_rank_list,container,false);
        // On API 28 and above the window is laid out under the status bar, so the title bar is
        // made taller below to keep its content clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 内容延伸到状态栏下方
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            Window window = getDialog().getWindow();
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 状态栏使用深色图标
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // Looks up the platform's status bar height resource by name; a result of 0 means it
            // was not found, and the title bar keeps its layout height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                RelativeLayout mTitleBar = (RelativeLayout) v.findViewById(R.id.titlebar);
                ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
                Log.i("ranklist:",""+statusBarHeight);
                // Adds the status bar height plus a third of it. With a 144px title bar and a 72px
                // status bar the new height is 144 + 72 + 24 = 240px; integer division drops the
                // remainder, so a 73px bar also adds 24.
                lp.height = lp.height + statusBarHeight+statusBarHeight/3;
                mTitleBar.setLayoutParams(lp);
            }

        } else {
            // Below API 28 the status bar is made translucent instead, and the title bar keeps its
            // layout height.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        mTitleTxt= (TextView) v.findViewById(R.id.title);
        mBackBtn= (ImageView) v.findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        mHostressRankBtn= (Button) v.findViewById(R.id.btn_hostress_rank);
        mRichRankBtn= (Button) v.findViewById(R.id.btn_rich_rank);
        mRenqiRankBtn= (Button) v.findViewById(R.id.btn_renqi_rank);

        mHostressRankBtn.setOnClickListener(this);
        mRichRankBtn.setOnClickListener(this);
        mRenqiRankBtn.setOnClickListener(this);

        // Must run after the ViewPager and TabLayout are looked up above, since display()
        // configures both.
        display();

        mHostressRankBtn.setSelected(true);
        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // After this break, control still reaches the ctype copy and page reload below, with
            // ctype unchanged.
            case R.id.back:
                onDismiss(null);
                break;
            case R.id.btn_hostress_rank:
                ctype="emceeRank";
                mHostressRankBtn.setSelected(true);
                mRenqiRankBtn.setSelected(false);
                mRichRankBtn.setSelected(false);
                break;
            case R.id.btn_rich_rank:
                ctype="richRank";
                mHostressRankBtn.setSelected(false);
                mRenqiRankBtn.setSelected(false);
                mRichRankBtn.setSelected(true);
                break;
            case R.id.btn_renqi_rank:
                ctype="rqRank";
                mHostressRankBtn.setSelected(false);
                mRenqiRankBtn.setSelected(true);
                mRichRankBtn.setSelected(false);
                break;
            default:
                break;
        }
        // Every page gets the new board type, so a page not shown now loads the right board once
        // onPageSelected reloads it.
        giftContributorPageFragmentDay.ctype=ctype;
        giftContributorPageFragmentWeek.ctype=ctype;
        giftContributorPageFragmentMonth.ctype=ctype;
        giftContributorPageFragmentAll.ctype=ctype;

        // Only the visible page reloads now; positions 0 to 3 map to day, week, month and total
        // because display() adds the fragments in that order.
        switch (mViewPager.getCurrentItem()){
            case 0: giftContributorPageFragmentDay.getData();
                break;
            case 1:giftContributorPageFragmentWeek.getData();
                break;
            case 2:giftContributorPageFragmentMonth.getData();
                break;
            case 3:giftContributorPageFragmentAll.getData();
                break;
            default:break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the frameless style is in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // Pinned to the left edge and stretched to fill the screen; a dim amount of 0 leaves what
        // is behind undarkened.
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);  //设置窗口弹出动画
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount=0.0f;
        window.setAttributes(params);
    }

    private void display(){
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13),0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);
        // These tabs are replaced when setupWithViewPager runs below, because that call rebuilds
        // the tabs from the adapter's page titles.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.ribang));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.qibang));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.yuebang));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.zongbang));

        // Each page gets the current ctype, a period key in cdate, and an empty-list message built
        // from empty_gift_record with a period word; for the total page that word is an empty
        // string.
        giftContributorPageFragmentDay=new RankContributorPageFragment();
        giftContributorPageFragmentDay.ctype=ctype;
        giftContributorPageFragmentDay.cdate="day";
        giftContributorPageFragmentDay.no_data_title =String.format(getString(R.string.empty_gift_record),"今天");
        mFragments.add(giftContributorPageFragmentDay);

        giftContributorPageFragmentWeek=new RankContributorPageFragment();
        giftContributorPageFragmentWeek.no_data_title =String.format(getString(R.string.empty_gift_record),"本期");
        giftContributorPageFragmentWeek.ctype=ctype;
        giftContributorPageFragmentWeek.cdate="week";
        mFragments.add(giftContributorPageFragmentWeek);

        giftContributorPageFragmentMonth=new RankContributorPageFragment();
        giftContributorPageFragmentMonth.no_data_title =String.format(getString(R.string.empty_gift_record),"本月");
        giftContributorPageFragmentMonth.ctype=ctype;
        giftContributorPageFragmentMonth.cdate="month";
        mFragments.add(giftContributorPageFragmentMonth);

        giftContributorPageFragmentAll=new RankContributorPageFragment();
        giftContributorPageFragmentAll.no_data_title =String.format(getString(R.string.empty_gift_record),"");
        giftContributorPageFragmentAll.ctype=ctype;
        giftContributorPageFragmentAll.cdate="total";
        mFragments.add(giftContributorPageFragmentAll);

        pagerAdapter=new GiftfragmentPagerAdapter(getChildFragmentManager(),mFragments);

        // One title per page, handed to the adapter in the same order as the fragments.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.ribang));
        list.add(getString(R.string.qibang));
        list.add(getString(R.string.yuebang));
        list.add(getString(R.string.zongbang));
        pagerAdapter.setPageTitles(list);
        mViewPager.setAdapter(pagerAdapter);

        // Page 0 is selected before the listener is attached, so no getData call for the first
        // page comes from here.
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                switch (index){
                    case 0: giftContributorPageFragmentDay.getData();
                        break;
                    case 1:giftContributorPageFragmentWeek.getData();
                        break;
                    case 2:giftContributorPageFragmentMonth.getData();
                        break;
                    case 3:giftContributorPageFragmentAll.getData();
                        break;
                    default:break;
                }
            }
        });
    }

}
