/*
 * Stand-in for tkrefreshlayout's TwinklingRefreshLayout
 * (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout): a small pull-to-refresh layout around
 * one content view (its child in the layout file). Pulling down from the top of the content
 * shows the header; let go past the header's height and it refreshes (onRefresh) until
 * finishRefreshing. Pulling up from the bottom shows a spinner; let go at full stretch and it
 * loads more (onLoadMore) until finishLoadmore.
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TwinklingRefreshLayout extends FrameLayout {

    /** Finger travel counts half, so the content follows at half the pace. */
    private static final float DRAG_RATE = 0.5f;

    private final float mHeadHeight;
    private final float mMaxHeadHeight;
    private final float mBottomHeight;
    private final int mTouchSlop;
    private final ProgressBar mFooter;
    private View mContent;
    private IHeaderView mHeader;
    private RefreshListenerAdapter mListener;

    private float mStartY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPull;
    private float mOffset;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The heights are fixed at 60, 120 and 50 dp and attrs only reach FrameLayout, whereas the
        // real layout lets its XML attributes and setters change these heights.
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = 60 * density;
        mMaxHeadHeight = 120 * density;
        mBottomHeight = 50 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A plain ProgressBar is the footer and nothing can replace it, whereas the real layout
        // takes a custom bottom view through setBottomView.
        mFooter = new ProgressBar(context);
        mFooter.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mFooter, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) mBottomHeight,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setHeaderView(IHeaderView header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.TOP));
        setOffset(mOffset);
    }

    public void finishRefreshing() {
        if (!mRefreshing) {
            return;
        }
        OnAnimEndListener back = new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mRefreshing = false;
                        if (mHeader != null) {
                            mHeader.reset();
                        }
                    }
                });
            }
        };
        if (mHeader != null) {
            mHeader.onFinish(back);
        } else {
            back.onAnimEnd();
        }
    }

    public void finishLoadmore() {
        if (!mLoadingMore) {
            return;
        }
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                mLoadingMore = false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0 && !startPull(ev.getY())) {
                    return true;
                }
                pullTo((ev.getY() - mStartY) * DRAG_RATE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A pull starts once the finger has moved past the slop where the content cannot scroll on. */
    private boolean startPull(float y) {
        if (mPull != 0) {
            return true;
        }
        if (mContent == null || mRefreshing || mLoadingMore) {
            return false;
        }
        float dy = y - mStartY;
        if (dy > mTouchSlop && !mContent.canScrollVertically(-1)) {
            mPull = 1;
        } else if (dy < -mTouchSlop && !mContent.canScrollVertically(1)) {
            mPull = -1;
        } else {
            return false;
        }
        mStartY = y;
        return true;
    }

    private void pullTo(float offset) {
        if (mPull > 0) {
            setOffset(Math.max(0, Math.min(offset, mMaxHeadHeight)));
            if (mHeader != null) {
                mHeader.onPullingDown(mOffset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
            }
        } else if (mPull < 0) {
            setOffset(Math.min(0, Math.max(offset, -mBottomHeight)));
        }
    }

    private void release() {
        int pull = mPull;
        mPull = 0;
        if (pull > 0 && mOffset >= mHeadHeight) {
            mRefreshing = true;
            animateTo(mHeadHeight, null);
            if (mHeader != null) {
                mHeader.startAnim(mMaxHeadHeight, mHeadHeight);
            }
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (pull < 0 && mOffset <= -mBottomHeight) {
            mLoadingMore = true;
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else if (pull != 0) {
            if (pull > 0 && mHeader != null) {
                mHeader.onPullReleasing(mOffset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
            }
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    if (mHeader != null) {
                        mHeader.reset();
                    }
                }
            });
        }
    }

    private void animateTo(float target, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /** Moves the content by offset, the header down above it, or the spinner up below it. */
    private void setOffset(float offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mHeader != null) {
            mHeader.getView().setTranslationY(Math.max(offset, 0) - mHeadHeight);
        }
        mFooter.setVisibility(offset < 0 ? VISIBLE : GONE);
        mFooter.setTranslationY(mBottomHeight + Math.min(offset, 0));
    }
}
