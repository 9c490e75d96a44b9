/*
 * Shows the week-star board as a dialog with two swipeable pages, one built with cdate "week" and
 * one with "lastweek", each a WeekStarPageFragment with its own empty-list message. initView
 * creates both pages and hands them, with their tab titles, to a pager adapter. It then links the
 * tab strip to the pager so that tabs and pages move together.
 */
package com.dalretec.free.dialog;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.WeekStarPageFragment;

import java.util.ArrayList;

/**
 * 周星榜：本周和上周每个周星礼物收得最多的主播。
 */
public class WeekStarDialog extends BaseFragmentDialog {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public WeekStarDialog() {
        // The layout is shared with the gift contributor list; initView looks up its viewpager and
        // tabs views.
        setLayoutID(R.layout.room_gift_contributor_list);
    }

    @Override
    protected void initView() {
        setTitle(R.string.weekstar);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Fixed mode with fill gravity splits the width evenly between the two tabs; the selected
        // tab's text and the indicator use the same color.
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13), 0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);

        WeekStarPageFragment thisWeekPage = new WeekStarPageFragment();
        thisWeekPage.cdate = "week";
        thisWeekPage.no_data_title = String.format(getString(R.string.empty_gift_record), "本周");
        mFragments.add(thisWeekPage);

        WeekStarPageFragment lastWeekPage = new WeekStarPageFragment();
        lastWeekPage.cdate = "lastweek";
        lastWeekPage.no_data_title = String.format(getString(R.string.empty_gift_record), "上周");
        mFragments.add(lastWeekPage);

        // Titles are added in the same order as the fragments, so index 0 is this week in both
        // lists.
        ArrayList<String> pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.weekstar_this_week));
        pageTitles.add(getString(R.string.weekstar_last_week));

        GiftfragmentPagerAdapter pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        pagerAdapter.setPageTitles(pageTitles);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
