/*
 * Builds a pager with one GiftContributorPageFragment tab per ranking period, all for the same
 * userid, and links the tabs to the pager. Each page gets its type code and an empty-state message
 * formatted with its period word. Selecting a different page asks that page to fetch its data
 * through getData.
 */
package com.dalretec.free.dialog;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.GiftContributorPageFragment;

import java.util.ArrayList;

/**
 * 贡献榜：给 userid 送礼的用户，按日、期、月、总分页（页面 type 1、2、3，总榜为 0）。
 * userid 要在 show 之前设置。
 */
public class GiftContributorListDialog extends BaseFragmentDialog {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Copied into every page in initView, so a later change does not reach pages that are already
     * built.
     */
    public int userid;

    public GiftContributorListDialog() {
        setLayoutID(R.layout.room_gift_contributor_list);
    }

    @Override
    protected void initView() {
        setTitle(R.string.gift_contributor_list);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.inke_color_13), 0xff333333);
        mTabLayout.setSelectedTabIndicatorColor(0xff333333);
        mTabLayout.setTabIndicatorFullWidth(false);

        // The four arrays are parallel by index: tab i uses titles[i], types[i] and periods[i], so
        // the last tab is type 0 with an empty period word.
        int[] titles = {R.string.ribang, R.string.qibang, R.string.yuebang, R.string.zongbang};
        int[] types = {1, 2, 3, 0};
        String[] periods = {"今天", "本期", "本月", ""};
        ArrayList<String> pageTitles = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            GiftContributorPageFragment page = new GiftContributorPageFragment();
            page.userid = userid;
            page.type = types[i];
            page.no_data_title = String.format(getString(R.string.empty_gift_record), periods[i]);
            mFragments.add(page);
            pageTitles.add(getString(titles[i]));
        }

        GiftfragmentPagerAdapter pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        pagerAdapter.setPageTitles(pageTitles);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
        // onPageSelected fires only when the page actually changes, not for the initial page 0, so
        // switching tabs is what triggers each fetch here.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                ((GiftContributorPageFragment) mFragments.get(index)).getData();
            }
        });
    }
}
