/*
 * Bottom dialog fragment with two ranking tabs, each a RoomDayRankPageFragment: a rich-user
 * ranking by day (ctype 0) and a hostress ranking by week (ctype 1). Both pages are built in
 * display during onCreateView and copy roomid at that moment, so the caller must set roomid before
 * the dialog is shown. onStart fixes the window to full width, 300 dp high, at the bottom and
 * without dimming. Switching pages calls getData on the fragment for that page.
 */
package com.dalretec.free.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.room.RoomDayRankPageFragment;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomDayRankDialog extends DialogFragment implements View.OnClickListener {

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;//fragment容器
    private GiftfragmentPagerAdapter pagerAdapter;
    private RoomDayRankPageFragment richRankPageFragment;
    private RoomDayRankPageFragment hostressRankPageFragment;
    private JSONObject datas;

    public int userid;
    private int ctype = 0;
    /**
     * Copied into both page fragments when the view is created; changing it later does not affect
     * existing pages.
     */
    public int roomid = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the default dialog background so that only the inflated layout is visible.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_room_day_rank,container,false);
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout)view.findViewById(R.id.tabs);

        display();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame; the MyDialog theme supplies the remaining
        // appearance.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.MyDialog);

    }

    @Override
    public void onStart() {

        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);//设置位置
        window.setWindowAnimations(R.style.dialog_charge_show);//设置弹出动画
        window.getDecorView().setPadding(0,0,0,0);//除去padding
        //设置尺寸
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed height of 300 dp is converted to pixels for the current screen density.
        layoutParams.height = Utils.dip2px(getContext(),300);//这里300：dp值
        //去除阴影
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);


    }

    private void display(){
        // Clearing first keeps the list at exactly two fragments if the view is recreated.
        mFragments.clear();
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        //设置两种状态的字体颜色
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13),0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);//设置下划线为文字宽度
        // setupWithViewPager later replaces these tabs with ones built from the adapter's page
        // titles, so the titles list below is what finally appears.
        mTabLayout.addTab(mTabLayout.newTab().setText("富豪排行榜"));
        mTabLayout.addTab(mTabLayout.newTab().setText("主播排行榜"));

        //构造fragment，并添加至缓存
        richRankPageFragment = new RoomDayRankPageFragment();
        richRankPageFragment.ctype = 0;
        richRankPageFragment.cdate = "day";
        richRankPageFragment.roomid = roomid;
        // The empty-state text is built by formatting the empty_gift_record string with a period
        // word: "今天" for the daily page and "本期" for the weekly one.
        richRankPageFragment.no_data_title = String.format(getString (R.string.empty_gift_record),"今天");
        mFragments.add(richRankPageFragment);

        hostressRankPageFragment = new RoomDayRankPageFragment();
        hostressRankPageFragment.no_data_title = String.format(getString (R.string.empty_gift_record),"本期");
        hostressRankPageFragment.ctype = 1;
        hostressRankPageFragment.cdate = "week";
        hostressRankPageFragment.roomid = roomid;
        mFragments.add(hostressRankPageFragment);

        //构造adapter
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(),mFragments);

        //设置标题
        ArrayList<String> titles = new ArrayList<>();
        titles.add("富豪排行榜");
        titles.add("主播排行榜");
        pagerAdapter.setPageTitles(titles);
        //设置adapter
        mViewPager.setAdapter(pagerAdapter);
        // Page 0 is selected before the listener is attached, so this initial selection does not
        // trigger getData from here.
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page switch calls getData again on that page's fragment, including when
                // returning to a page seen before.
                switch (i){
                    case 0:
                        richRankPageFragment.getData();
                        break;
                    case 1:
                        hostressRankPageFragment.getData();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public void onClick(View v) {

    }

}
