/*
 * Shows one HTML-formatted message that slides across the screen once and then clears itself.
 * refreshView sets the text, starts a 4000 ms horizontal slide and schedules runnable for 4500 ms
 * later. runnable posts message 2 to mHandler, whose handler removes the children, drops its
 * pending work and reports the end through onGiftEndListener.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;

public class FlyMessageItemView extends LinearLayout {
    private TextView contentTxt;
    private GiftMessageItemView.OnGiftEndListener onGiftEndListener;

    public FlyMessageItemView(Context context) {
        this(context, null);
    }

    public FlyMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(myParams);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.flyscreen_item_view, null, false);

        this.addView(view);

        contentTxt = (TextView) view.findViewById(R.id.content_tv);
    }

    /**
     * Works once per instance, because the end-of-message cleanup sets mHandler to null. The 4500
     * ms delay is 500 ms longer than the slide, so the view is emptied only after the animation
     * has ended.
     */
    public void refreshView(String message) {
        Spanned htmlSpan;
        // FROM_HTML_MODE_COMPACT exists from API 24 (N), so older releases use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            htmlSpan = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlSpan = Html.fromHtml(message);
        }
        contentTxt.setText(htmlSpan);

        // Deltas are in pixels relative to the view. It starts 1500 px to the right and ends 1500
        // px to the left, 3000 px of travel, and setFillAfter keeps it at the end position instead
        // of snapping back.
        TranslateAnimation mTranslate = new TranslateAnimation(1500, -1500, 0, 0);
        mTranslate.setDuration(4000);
        mTranslate.setFillAfter(true);
        this.startAnimation(mTranslate);

        mHandler.postDelayed(runnable, 4500);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this view, normally the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // The listener is called last, after the children are removed and the handler and
                // runnable references are cleared.
                FlyMessageItemView.this.removeAllViews();
                mHandler.removeCallbacks(runnable);
                mHandler.removeCallbacksAndMessages(null);
                runnable = null;
                mHandler = null;

                if (onGiftEndListener != null) {
                    onGiftEndListener.finish(FlyMessageItemView.this);
                }
            }
        }
    };

    public void setOnGiftEndListener(GiftMessageItemView.OnGiftEndListener onGiftEndListener) {
        this.onGiftEndListener = onGiftEndListener;
    }

}
