/*
 * Scrolls one line of HTML text from the right edge of the screen to the left, and queues later
 * strings to follow. display starts a Timer whose task sends UPDATE_TEXT to a main-looper handler
 * about every 41 ms. Each update moves the text left by sudu pixels. When the text has fully left
 * the screen, it jumps back to the screen width and takes the next queued string. While strings
 * are waiting the speed is 10 px per tick, and it drops back to 4 once the queue is empty.
 * onDetachedFromWindow stops the timer and drops the handler; a later display call starts both
 * again.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarqueeView extends RelativeLayout{
    private static final String TAG = "MarqueeView";
    private Handler myHandler;
    private static final int UPDATE_TEXT = 0; //更新 handler 标致
    /**
     * The timer period is 10 * 100 / PFS, which is 1000 / 24 = 41 ms after integer division, close
     * to 24 updates per second.
     */
    private static final int PFS = 24; //刷新帧率
    private int screenWidth; //屏幕宽度
    private TextView mTextContentView;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private View mview;
    /**
     * The pixel step per tick: 4 normally, and 10 while contentList holds pending strings.
     */
    private int sudu=4;//速度
    private List<String> contentList;

    public MarqueeView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_marquee_view, null);
        mTextContentView = (TextView) view.findViewById(R.id.tv_content);
        addView(view);
        mview=view;

        // The screen width from the default display is where each new string starts, so the text
        // enters from the screen's right edge rather than this view's edge.
        WindowManager windowManager = (WindowManager)mview.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.item_marquee_view, null);
        mTextContentView = (TextView) view.findViewById(R.id.tv_content);
        addView(view);

        WindowManager windowManager = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        init();
    }

    private void init() {
        // Timer tasks run on the Timer's own thread, so the view is moved through a handler on the
        // main looper.
        myHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_TEXT:
                        // Wrap example: with screenWidth 1080, text width 300 and sudu 4, x +
                        // width drops below 0 after 346 ticks (1380 / 4 rounded up), about 14 s at
                        // 41 ms each.
                        if (mTextContentView.getX() + mTextContentView.getWidth() < 0) { //文字移到控件最左边
                            mTextContentView.setX(screenWidth);
                            // contentList works as a first-in, first-out queue: the head is shown
                            // and removed. When nothing is queued, the same text simply scrolls
                            // again.
                            if(contentList.size()>0){
                                mTextContentView.setText(Html.fromHtml(contentList.get(0)));
                                contentList.remove(0);
                                if(contentList.size()==0){
                                    sudu=4;//速度
                                }
                            }
                        } else {
                            mTextContentView.setX(mTextContentView.getX() - sudu); //水平向左移动
                        }
                        break;
                }
            }
        };
    }
    public void display(String content){
        if(null == mTextContentView){
            return;
        }
        // The first call only creates the empty list without queuing content. The list is then
        // empty, so that content is shown at once from the right edge. Each later call queues its
        // content and raises the speed to 10 to clear the queue faster.
        if(null == contentList){
            contentList=new ArrayList<>();
        }else {
            contentList.add(content);
        }
        if(contentList.size()>0){
            sudu=10;
        }else {
            mTextContentView.setText(Html.fromHtml(content));
            mTextContentView.setX(screenWidth);
        }
        // Only one timer runs at a time; it is created again only after onDetachedFromWindow has
        // set it to null.
        if(null == mTimer){
            if(null == myHandler){
                init();
            }
            mTimer = new Timer();
            mTimerTask = new MyTimerTask();
            mTimer.schedule(mTimerTask, 0, 10 * 100 / PFS);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG,"killTimer");

        // The task and the timer are both cancelled so that no more ticks are scheduled once the
        // view leaves the window.
        if(null != mTimerTask){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(null != mTimer){
            mTimer.cancel(); //退出计时器，关闭线程
            mTimer = null;
        }
        if(null != myHandler){
            myHandler = null;
        }
    }
    /* 定时器 */
    private class MyTimerTask extends TimerTask {
        /**
         * Runs on the timer thread, which is why it uses postInvalidate rather than invalidate.
         */
        public void run() {
            myHandler.sendEmptyMessage(UPDATE_TEXT);
            postInvalidate();
        }
    };

}
