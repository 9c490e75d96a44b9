/*
 * Shows the user's bill as five tabbed pages: gifts sent, gifts received, spending, top-ups and
 * withdrawals. Each page is a `SendGiftRecordFragment` given its type number. A popup over the
 * time label picks one of the `R.array.bill_times` entries and stores its position in `timeIndex`.
 * That one index is shared by all pages: it is passed to `refresh` for the current page on each
 * choice, and again for any page the user swipes to.
 */
package com.dalretec.free;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.SendGiftRecordFragment;
import com.dalretec.free.utils.StatusBarUtil;

import java.util.ArrayList;

//我的账单：送出礼物、收到礼物、消费明细、充值记录、提现记录
public class BillActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitleTxt;
    private TextView mTimeTxt;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private GiftfragmentPagerAdapter pagerAdapter;
    /**
     * Labels loaded from `R.array.bill_times`; `timeIndex` points into this array.
     */
    private String[] times;
    /**
     * Starts at 0, so the first label shows on entry; it is only changed by the popup menu.
     */
    private int timeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_bill);

        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mTitleTxt.setText(R.string.bill_title);
        times = getResources().getStringArray(R.array.bill_times);
        mTimeTxt = (TextView) findViewById(R.id.txt_time);
        mTimeTxt.setText(times[timeIndex]);
        mTimeTxt.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        display();
    }

    private void display() {
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text uses the `inke_color_13` resource, and the selected tab uses opaque
        // dark grey 0xff333333, the same colour as the indicator.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13), 0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);

        //页面的type依次是 1送出礼物 2收到礼物 3消费明细 4充值记录 5提现记录
        for (int type = 1; type <= 5; type++) {
            // Types are set in a loop from 1 to 5, so the fragment order must match the title
            // order added below; a new page needs both a type and a title in the same position.
            SendGiftRecordFragment fragment = new SendGiftRecordFragment();
            fragment.setType(type);
            mFragments.add(fragment);
        }
        ArrayList<String> pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.bill_sendgift));
        pageTitles.add(getString(R.string.bill_receivegift));
        pageTitles.add(getString(R.string.bill_xiaofei));
        pageTitles.add(getString(R.string.bill_chongzhi));
        pageTitles.add(getString(R.string.bill_tixian));

        pagerAdapter = new GiftfragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        pagerAdapter.setPageTitles(pageTitles);
        mViewPager.setAdapter(pagerAdapter);
        // Explicitly starts on the sent-gifts page.
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                //切换页面时按当前选择的时间重新加载
                ((SendGiftRecordFragment) mFragments.get(index)).refresh(timeIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.txt_time:
                PopupMenu popupMenu = new PopupMenu(this, mTimeTxt);
                // Each menu item's id and order equal its index in `times`. For example, picking
                // the second label gives id 1, so `timeIndex` becomes 1 and the label shows
                // `times[1]`.
                for (int i = 0; i < times.length; i++) {
                    popupMenu.getMenu().add(Menu.NONE, i, i, times[i]);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        timeIndex = item.getItemId();
                        mTimeTxt.setText(times[timeIndex]);
                        ((SendGiftRecordFragment) mFragments.get(mViewPager.getCurrentItem())).refresh(timeIndex);
                        // Returning false reports the click as not consumed; the menu still closes
                        // after the selection.
                        return false;
                    }
                });
                popupMenu.show();
                break;
        }
    }
}
