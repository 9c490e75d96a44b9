/*
 * Stand-in for the SVGA player's SVGAImageView (com.opensource.svgaplayer.SVGAImageView): plays
 * the SVGADrawable it is given, frame by frame, for the set number of loops (0 plays on without
 * end), telling the app's callback each step, each repeat and the finish, after which the
 * animation is cleared from the view.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGACallback mCallback;
    private int mLoops;
    private ValueAnimator mAnimator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        // Frame count and rate are the same for every drawable here, whereas the real view takes
        // them from the drawable's own video item.
        final int frames = SVGAVideoEntity.FRAMES;
        mAnimator = ValueAnimator.ofInt(0, frames - 1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(frames * 1000L / SVGAVideoEntity.FPS);
        mAnimator.setRepeatCount(mLoops <= 0 ? ValueAnimator.INFINITE : mLoops - 1);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int mFrame = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                if (frame == mFrame) {
                    return;
                }
                mFrame = frame;
                invalidate();
                if (mCallback != null) {
                    mCallback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mCallback != null) {
                    mCallback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable is cleared at every finish, whereas the real view clears it only
                // when clearsAfterStop is set.
                setImageDrawable(null);
                if (mCallback != null) {
                    mCallback.onFinished();
                }
            }
        });
        mAnimator.start();
    }
}
