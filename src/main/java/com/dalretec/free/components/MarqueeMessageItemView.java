/*
 * Shows one marquee message with a round avatar, a nickname and HTML content. It slides in from
 * the right, fades after 4 s, and then hands itself to a listener for removal. refreshView fills
 * the three child views, starts the slide, and schedules runnable. runnable sends message 2 to
 * mHandler, which runs a 300 ms fade. If a listener is set when the fade ends, the view drops its
 * children and handler state, calls finish, then passes the avatar to RecycleBitmap and clears its
 * view fields.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.utils.RecycleBitmap;

public class MarqueeMessageItemView extends LinearLayout {
    private ImageView avatarImg;
    private TextView nameTxt;
    private TextView contentTxt;
    public MarqueeMessageItemView(Context context) {
        this(context, null);
    }

    public MarqueeMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Vertical orientation with full width and wrapped height, holding the single
        // marquee_message child added below.
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        LayoutInflater mLayoutInflater =LayoutInflater.from(getContext());
        View view =mLayoutInflater.inflate(R.layout.marquee_message, null,false);
        addView(view);
        avatarImg= (ImageView) view.findViewById(R.id.avatar);
        nameTxt= (TextView) view.findViewById(R.id.name);
        contentTxt= (TextView) view.findViewById(R.id.content_tv);
    }


    public void refreshView(String from_avatar,String from_nickname,String content){
        // An empty value or the literal text "null" falls back to default_head. Any other value
        // has the fixed host prefix removed and put back before loading. For example, a full
        // address on that host and a bare "/a.png" both load host + "/a.png". Glide crops the
        // image to a circle.
        if(!TextUtils.isEmpty(from_avatar)){
            if(from_avatar != null && !from_avatar.equals("null")){
                String img_path=from_avatar.replace("http://web.chatroom.example", "");
                Log.i("DDD",img_path);
                if(img_path != null && !img_path.equals("null")){
                    if(null != avatarImg){
                        Glide.with(getContext()).load("http://web.chatroom.example" +img_path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImg);
                    }
                }else {
                    avatarImg.setImageResource(R.drawable.default_head);
                }
            }else {
                avatarImg.setImageResource(R.drawable.default_head);
            }
        }else {
            avatarImg.setImageResource(R.drawable.default_head);
        }
        nameTxt.setText(from_nickname);
        Spanned spanned;
        // On API 24 and up, fromHtml takes the flags. FROM_HTML_MODE_LEGACY is 0, so the OR gives
        // compact mode; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned=Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned=Html.fromHtml(content);
        }
        contentTxt.setText(spanned);
        // This is the same 1000 px, 2 s slide-in as the other message views. The fade is posted 4
        // s after the start.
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
     * This handler is tied to the looper of the thread that creates the view; only message 2 does
     * anything.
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
                        // Teardown runs only when a listener is set. Otherwise the faded view
                        // keeps its children and handler.
                        if(null != onGiftEndListener) {
                            removeAllViews();
                            mHandler.removeCallbacks(runnable);
                            mHandler.removeCallbacksAndMessages(null);
                            runnable = null;
                            mHandler = null;
                            // finish gets the view before the avatar is recycled and the child
                            // fields are set to null, so the listener still sees the view as it
                            // was built.
                            onGiftEndListener.finish(MarqueeMessageItemView.this);
                            RecycleBitmap.recycleImageView(avatarImg);
                            avatarImg=null;
                            nameTxt=null;
                            contentTxt=null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                MarqueeMessageItemView.this.startAnimation(alphaAnimation);
            }
        }
    };

    private GiftMessageItemView.OnGiftEndListener onGiftEndListener;
    public void setOnGiftEndListener(GiftMessageItemView.OnGiftEndListener l){
        onGiftEndListener=l;
    }
}
