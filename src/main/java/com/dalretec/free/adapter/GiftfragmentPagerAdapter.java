/*
 * Serves a fixed list of fragments to a ViewPager by position, with optional tab titles held in a
 * parallel list.
 */
package com.dalretec.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftfragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;
	private List<String> mFragmentTitles = new ArrayList<String>();

	public GiftfragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	public void setPageTitles(List<String> mFragmentTitles) {
		this.mFragmentTitles = mFragmentTitles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An empty title list gives "" for every page. A non-empty one needs an entry for each
		// fragment, or get throws IndexOutOfBoundsException.
		if (mFragmentTitles.size() > 0)
			return mFragmentTitles.get(position);
		else
			return "";
	}
}
