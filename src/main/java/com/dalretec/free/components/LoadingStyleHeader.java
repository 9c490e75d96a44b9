/*
 * A pull-to-refresh header for the refresh layout's IHeaderView callbacks. It changes its label as
 * the user drags, spins an arrow while refreshing, and stops the spin on finish. init inflates
 * header_tv and keeps the arrow and label. reset and onPullReleasing do nothing.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.dalretec.free.R;

/**
 * Function: 刷新样式1
 */
public class LoadingStyleHeader extends FrameLayout implements IHeaderView {

    ImageView refreshArrow;

    TextView refreshTextView;

    public LoadingStyleHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        final View container = View.inflate(getContext(), R.layout.header_tv, null);
        refreshArrow = (ImageView) container.findViewById(R.id.iv_arrow);
        refreshTextView = (TextView) container.findViewById(R.id.tv);
        addView(container);
    }
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // fraction is the pull distance relative to the header height. Below 1 it shows
        // xialashuaxin and above 1 songkaiwancheng; at exactly 1 neither branch runs, so the last
        // label stays.
        if (fraction < 1f) {
            refreshTextView.setText(R.string.xialashuaxin);
        }
        if (fraction > 1f) {
            refreshTextView.setText(R.string.songkaiwancheng);
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        refreshTextView.setText(R.string.shuaxinzhong);
        // The arrow turns 0 to 359 degrees around its own center every 500 ms and repeats until
        // onFinish clears it. Stopping at 359 avoids showing the same frame twice when a turn
        // ends.
        RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);

        refreshArrow.startAnimation(animation);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // The layout is told the animation ended first, and only then is the arrow's spin removed.
        animEndListener.onAnimEnd();
        refreshArrow.clearAnimation();
    }

    @Override
    public void reset() {}
}
