/*
 * Draws a ring that shrinks from full to empty. setProgress starts a linear ValueAnimator from the
 * given value down to 0 over mDuration, and each frame stores the value and redraws. onDraw sweeps
 * clockwise from the top by the fraction mProgress/mMaxProgress. Any earlier animator is stopped
 * before a new one starts and again on detach, so only one countdown runs at a time.
 */
package com.dalretec.free.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalretec.free.events.RoomItemEvent;

/**
 * 连击按钮外的倒计时圆环：setProgress 后圆弧从给定的进度在 duration 内减到 0，结束时回调 onFinished。
 * setProgress(0) 只停止倒计时，不回调。
 */
public class ArcProgressBar extends View {

    private Paint mPaint;
    private RectF mOval = new RectF();
    /**
     * Starts at 1 so that onDraw never divides by zero before the first positive setProgress;
     * after that it holds the last positive start value.
     */
    private int mMaxProgress = 1;
    private int mProgress = 0;
    private long mDuration = 6000;
    private ValueAnimator mAnimator;
    private RoomItemEvent.OnGiftTimeListener onGiftTimeListener;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.RED);
    }

    public void setOnGiftTimeListener(RoomItemEvent.OnGiftTimeListener listener) {
        this.onGiftTimeListener = listener;
    }

    public void setProgressColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Read only when setProgress builds the next animator, so call this before setProgress; a
     * countdown already running keeps its old duration.
     */
    public void setAnimatorDuration(long duration) {
        mDuration = duration;
    }

    public void setProgress(int progress) {
        stopAnimator();
        mProgress = progress;
        // A value of 0 or less leaves no animator running and keeps mMaxProgress, so
        // setProgress(0) draws an empty arc.
        if (progress > 0) {
            // Using the start value as the maximum makes the ring begin full: after
            // setProgress(50) it sweeps 360 degrees, and halfway through, at 25, it sweeps 180.
            mMaxProgress = progress;
            mAnimator = ValueAnimator.ofInt(progress, 0);
            mAnimator.setDuration(mDuration);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onGiftTimeListener != null) {
                        onGiftTimeListener.onFinished();
                    }
                }
            });
            mAnimator.start();
        }
        invalidate();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            //先去掉监听，取消时不回调onFinished
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke width keeps the stroke from being clipped at the
        // view edges.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }
}
