/*
 * Stand-in for RollViewPager's OnItemClickListener (com.jude.rollviewpager.OnItemClickListener):
 * told which of the adapter's real pages was clicked.
 */
package com.jude.rollviewpager;

public interface OnItemClickListener {

    void onItemClick(int position);
}
