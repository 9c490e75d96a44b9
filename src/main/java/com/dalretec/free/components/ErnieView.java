/*
 * A one-line strip that keeps every message passed to setContentText in a list, shows the newest
 * with its 1-based number, and lets up and down buttons page through the list. A counter, jishu,
 * is reset by new text or by paging. A daemon Timer checks it on the main thread every five
 * seconds, and once the counter has run down the view hides itself. The first setContentText
 * creates the timer and detaching from the window cancels it, so the next call after reattaching
 * starts a new one.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ErnieView extends LinearLayout implements View.OnClickListener{

    private TextView mContentText = null;//文本内容
    private Button mUpBtn = null;//上翻按钮
    private Button mDownBtn = null;
    /**
     * A 0-based index used by the buttons. setContentText does not move it, so paging continues
     * from the last paged position rather than from the newest entry.
     */
    private int currentIndex = 0;//当前位置
    private ArrayList<String> contentArray = new ArrayList<String>();//存放内容的数组

    private Timer timer = null;
    private int jishu = 0;//记数器,10秒数到了，隐藏当前对象
    /**
     * Each timer tick arrives here through mhandle. A tick with jishu above 0 uses it up, and the
     * next tick with jishu at 0 hides a visible view. Example: text set at 0 s on a new timer, the
     * tick at 1 s takes jishu from 1 to 0, and the tick at 6 s hides the view.
     */
    private Runnable timeRunable = new Runnable() {
        public void run() {
            if(jishu <= 0 && ErnieView.this.getVisibility() == VISIBLE){
                ErnieView.this.setVisibility(View.GONE);
            }else{
                jishu--;
            }
        }
    };
    /**
     * Created while the view is constructed, so runnables posted from the Timer thread run on that
     * thread's looper and the visibility change happens there.
     */
    private Handler mhandle = new Handler();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mhandle.post(timeRunable);
        }
    };

    public ErnieView(Context context) {
        this(context, null);
    }

    public ErnieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErnieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * 定时器停止
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    private void init(){

        setOrientation(VERTICAL);
        // Fixed height of 24 dp, converted to pixels.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 24)));

        View parentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ernie_view, null, false);
        addView(parentView);
        mContentText = (TextView) parentView.findViewById(R.id.tv_content);
        mUpBtn = (Button) parentView.findViewById(R.id.btn_up);
        mDownBtn = (Button) parentView.findViewById(R.id.btn_down);
        mDownBtn.setOnClickListener(this);
        mUpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_up:
                if(currentIndex > 0){
                    currentIndex--;
                    // Displayed numbers are 1-based, so index 2 shows as "3." followed by the
                    // text.
                    mContentText.setText((currentIndex + 1) + "." + contentArray.get(currentIndex));
                    // Paging counts as activity and postpones hiding by one more tick.
                    jishu = 1;
                }
                break;

            case R.id.btn_down:
                if(currentIndex < contentArray.size() - 1) {
                    currentIndex++;
                    mContentText.setText((currentIndex + 1) + "." + contentArray.get(currentIndex));
                    jishu = 1;
                }
                break;
        }
    }

    /**
     * 抖动
     */
    public void doudong(){

        int gap = Utils.dip2px(getContext(), 95f);

        int[] location = new int[2];
        getLocationOnScreen(location);
        // Vertical shake from -10 to 10 px: with three repeats in reverse mode it makes four 100
        // ms passes and ends back at its start offset.
        TranslateAnimation mTranslation = new TranslateAnimation(location[0], location[0], -10, 10);
        mTranslation.setDuration(100);
        mTranslation.setRepeatCount(3);
        mTranslation.setRepeatMode(Animation.REVERSE);
        this.setAnimation(mTranslation);
        mTranslation.start();
    }

    public void setContentText(String content){
        setVisibility(View.VISIBLE);
        contentArray.add(content);
        // The number shown is the list size, so the third message added shows as "3.", even when
        // the user has paged back.
        mContentText.setText(contentArray.size() + "." + content);
        jishu = 1;

        // Only one timer runs at a time, and later calls only reset jishu for the running timer.
        if(timer== null){
            timer = new Timer(true);
            // 已取消的任务不能再次调度，每次新建
            task = new TimerTask() {
                @Override
                public void run() {
                    mhandle.post(timeRunable);
                }
            };
            // The first tick comes after one second, then every five seconds.
            timer.schedule(task,1000,5000);
        }

    }

}
