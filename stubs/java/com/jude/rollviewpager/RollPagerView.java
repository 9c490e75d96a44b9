/*
 * Stand-in for RollViewPager's RollPagerView (com.jude.rollviewpager.RollPagerView): a looping
 * banner. It pages through its LoopPagerAdapter's pages endlessly, moves on by itself every
 * PLAY_DELAY ms (held while a finger is down), shows a dot per real page with the current one
 * lit, and tells its OnItemClickListener which real page was clicked.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends RelativeLayout {

    private static final long PLAY_DELAY = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mDots;
    private LoopPagerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final Runnable mPlay = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            postDelayed(this, PLAY_DELAY);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes attrs only to RelativeLayout and reads none of RollViewPager's own XML
     * attributes, unlike the library's view, so its play delay and dot look stay fixed whatever
     * the layout sets.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = dp(8);
        mDots = new LinearLayout(context);
        mDots.setGravity(Gravity.CENTER);
        mDots.setPadding(padding, padding, padding, padding);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDots, dotsParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lightDot(position);
            }
        });
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(adapter.getStartPosition(), false);

        mDots.removeAllViews();
        int count = adapter.getRealCount();
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            mDots.addView(dot, params);
        }
        lightDot(mViewPager.getCurrentItem());
        play();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Called by LoopPagerAdapter when one of its pages is clicked. */
    public void performItemClick(int realPosition) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(realPosition);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            play();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mPlay);
        super.onDetachedFromWindow();
    }

    private void play() {
        removeCallbacks(mPlay);
        if (mAdapter != null && mAdapter.getRealCount() > 1) {
            postDelayed(mPlay, PLAY_DELAY);
        }
    }

    private void lightDot(int position) {
        int count = mDots.getChildCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = (GradientDrawable) mDots.getChildAt(i).getBackground();
            shape.setColor(i == position % count ? Color.WHITE : 0x99999999);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
