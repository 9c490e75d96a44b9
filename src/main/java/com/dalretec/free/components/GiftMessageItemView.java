/*
 * Shows one gift notification row (avatar, sender name, gift text, gift image and an "xN" count),
 * slides it in, and fades it out after two seconds without new counts. setGift stores the data and
 * calls refreshView, which fills the views, posts a two-second runnable on mHandler and starts the
 * slide-in. setGiftNumer adds to the count, pops the number with scaleView and restarts that
 * delay. When the runnable fires it sends message 2, and when the fade-out ends with a listener
 * set, the instance is torn down and handed to OnGiftEndListener.finish.
 */
package com.dalretec.free.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.data.SendGiftData;
import com.dalretec.free.utils.RecycleBitmap;

import java.util.Timer;
import java.util.TimerTask;

public class GiftMessageItemView extends LinearLayout{

    private ImageView avatar;
    private ImageView giftIv;
    private TextView name;
    private TextView giftName;
    private TextView giftNumTv;

    /**
     * Running count shown as "xN": refreshView resets it to the gift's giftnum and setGiftNumer
     * adds to it.
     */
    private int giftNum = 1;

    private boolean isShow = false;

    private int currentGiftNumber = 1;

    private OnGiftEndListener onGiftEndListener;

    private SendGiftData sendGiftData;

    private Timer gTimer;
    private TimerTask timerTask;

    public GiftMessageItemView(Context context) {
        this(context,null);
    }

    public GiftMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GiftMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The row layout is inflated without a parent and then added as a child, so this vertical
     * LinearLayout wraps it at full width and content height.
     */
    private void init(){
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gift_message_item,null,false);
        avatar = view.findViewById(R.id.avatar);
        giftIv = view.findViewById(R.id.gift_type);
        name = view.findViewById(R.id.name);
        giftName = view.findViewById(R.id.gift_name);
        giftNumTv = view.findViewById(R.id.gift_num);
        addView(view);
    }

    /**
     * Starts the fade-out by sending message 2 to mHandler; mHandler is read only when this runs,
     * so the handler can be declared further down the class.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Stores the data and rebuilds the row at once; refreshView also schedules the fade two
     * seconds after this call.
     */
    public void setGift(SendGiftData sendGiftData){
        this.sendGiftData = sendGiftData;
        refreshView();
    }

    public SendGiftData getGiftData(){
        return sendGiftData;
    }

    /**
     * Pops a view from three times its size back to normal on both axes together, linearly over
     * the given duration; scaleView(giftNumTv, 200) gives the count a 200 ms shrink.
     */
    public void scaleView(View view, long duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view,"scaleX",3f,1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view,"scaleY",3f,1f);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animatorY).with(animatorX);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * Does nothing until setGift has supplied data. An empty avatar URL falls back to the
     * default_head drawable; otherwise Glide loads the avatar cropped to a circle.
     */
    public void refreshView(){
        if (sendGiftData == null) {
            return;
        }
        if (!TextUtils.isEmpty(sendGiftData.avatar)) {
            Glide.with(getContext()).load(sendGiftData.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
        }else{
            avatar.setImageResource(R.drawable.default_head);
        }
        name.setText(sendGiftData.nickname);
        // For giftnum 3 the gift line shows the count, the literal 个 and then the gift name, and
        // the counter reads "x3".
        giftName.setText(sendGiftData.giftnum + "个" + sendGiftData.giftname);
        giftNumTv.setText("x"+sendGiftData.giftnum);
        giftNum = sendGiftData.giftnum;
        Glide.with(getContext()).load(sendGiftData.giftimg).into(giftIv);
        // Opens the two-second idle window; when it runs out, the runnable sends message 2 and the
        // row fades.
        mHandler.postDelayed(runnable,2000);
        // Slides the whole row in from 600 px to the left over 200 ms; fillAfter keeps it at its
        // end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(-600, 0, 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    /**
     * Adds num to the running count instead of replacing it: with giftNum 3, setGiftNumer(2) shows
     * "x5". Call it only before the fade-out teardown, which nulls giftNumTv and mHandler.
     */
    public void setGiftNumer(int num){
        giftNum = this.giftNum + num;
        giftNumTv.setText("x" + giftNum);
        scaleView(giftNumTv,200);
        // Removing the pending runnable and posting it again moves the fade-out to two seconds
        // after the latest count change, so a steady stream of counts keeps the row on screen.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable,2000);
    }

    public void setOnGiftEndListener(OnGiftEndListener onGiftEndListener){
        this.onGiftEndListener = onGiftEndListener;
    }

    /**
     * Message 1 redraws and pops the current count. Message 2 fades the row from full to zero
     * alpha over 300 ms, and fillAfter keeps it invisible afterwards.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                giftNumTv.setText("x" + giftNum);
                scaleView(giftNumTv,200);
            } else if (msg.what == 2) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Teardown runs only when a listener is set; without one the row stays
                        // faded but intact.
                        if (onGiftEndListener != null) {
                            // Removes the child views, drops every pending runnable and message,
                            // nulls the handler and fields, and passes both image views to
                            // RecycleBitmap.recycleImageView, so nothing on this instance may be
                            // used after finish.
                            removeAllViews();
                            mHandler.removeCallbacks(runnable);
                            mHandler.removeCallbacksAndMessages(null);
                            runnable = null;
                            mHandler = null;
                            onGiftEndListener.finish(GiftMessageItemView.this);
                            RecycleBitmap.recycleImageView(giftIv);
                            RecycleBitmap.recycleImageView(avatar);
                            name = null;
                            giftName = null;
                            giftNumTv = null;
                            sendGiftData = null;
                            gTimer = null;
                            timerTask = null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                GiftMessageItemView.this.startAnimation(alphaAnimation);
            }
        }
    };

    /**
     * Receives this row once its fade-out has ended and its handler has been cleared.
     */
    public interface OnGiftEndListener{
        void finish(View giftItemView);
    }
}
