/*
 * Shows one hongbao message that slides in, stays, fades out, and then asks its listener to remove
 * it. refreshView sets the text, starts a 2 s slide, and posts runnable for 4 s later. runnable
 * sends message 2 to mHandler, which starts a 300 ms fade. When the fade ends and a listener is
 * set, the view clears its children and handler state, then calls the listener's finish with
 * itself. Any listener set later has no effect on a fade that has already ended.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;

public class HongbaoScreenTipVIew extends RelativeLayout {
    private TextView contentTxt;
    private  int _screenWidth=0;
    public HongbaoScreenTipVIew(Context context) {
        this(context, null);
    }

    public HongbaoScreenTipVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HongbaoScreenTipVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setScreenWidth(int width){
        _screenWidth=width;
    }
    private void init() {
        RelativeLayout.LayoutParams params =new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        LayoutInflater mLayoutInflater =LayoutInflater.from(getContext());
        // The layout is inflated with no parent and added by hand, so this view wraps exactly one
        // child holding content_tv.
        View view =mLayoutInflater.inflate(R.layout.hongbao_message_item, null,false);
        addView(view);
        contentTxt= (TextView) view.findViewById(R.id.content_tv);


    }


    /**
     * Timeline: the slide runs from 0 to 2 s, the text then rests, the fade starts at 4 s, and it
     * ends at about 4.3 s. Call this method only before that teardown, because teardown sets
     * mHandler and contentTxt to null.
     */
    public void refreshView(String msg){
        contentTxt.setText(msg);

        // The x offset goes from 1000 px to 0, a fixed pixel distance rather than a share of the
        // width. Fill-after keeps the view at its final place.
        TranslateAnimation tranAnim = new TranslateAnimation(1000, 0, 0, 0);
        tranAnim.setDuration(2000);
        tranAnim.setFillAfter(true);
        this.startAnimation(tranAnim);
        mHandler.postDelayed(runnable,4000);
    }
    Runnable runnable = new Runnable() {

        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the fade
     * starts on that thread.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 ) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                        0.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Without a listener nothing is torn down; the view only stays invisible
                        // because of fill-after.
                        if(null != onGiftEndListener) {
                            removeAllViews();
                            // Pending callbacks are cleared and the handler and runnable are set
                            // to null before finish, so no queued message can run after the
                            // listener takes the view away.
                            mHandler.removeCallbacks(runnable);
                            mHandler.removeCallbacksAndMessages(null);
                            runnable = null;
                            mHandler = null;
                            onGiftEndListener.finish(HongbaoScreenTipVIew.this);
                            contentTxt=null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                HongbaoScreenTipVIew.this.startAnimation(alphaAnimation);
            }
        }
    };
    private GiftMessageItemView.OnGiftEndListener onGiftEndListener;
    public void setOnGiftEndListener(GiftMessageItemView.OnGiftEndListener l){
        onGiftEndListener=l;
    }
}
