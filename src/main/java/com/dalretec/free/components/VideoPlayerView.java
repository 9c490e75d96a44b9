/*
 * A RelativeLayout that inflates one layout holding a main player surface, a second lianmai player
 * surface, a push surface and overlay widgets: nickname, volume bar, loading spinner, tip layout,
 * mute and close buttons. Callers switch it between modes: player shows the main surface,
 * playLianmai adds the second stream on top, startPublish shows the push surface, and stopPlayer
 * or stopPublish return to the tip layout. Clicks and long clicks on either surface go to an
 * OnVideoClickListener with the matching user, or open a shared VideoPopupMenu when isDisplayMenu
 * is set. userinfoData and lianUserinfoData gate these callbacks, so nothing is reported for an
 * empty slot. Touches on the main surface toggle the mute button and, once isSimai has been
 * called, drag the whole view.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.dalretec.free.R;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.VideoPlayerEvent;
import com.dalretec.free.utils.MyAudioTrack;

public class VideoPlayerView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {
    private static final String TAG = "player";
    private AlivcLivePusher mAlivcLivePusher;

    private VideoPlayerSurfaceView mSurfaceView;
    public UserinfoData userinfoData;
    /**
     * Set by playLianmai and cleared by stopPlayLianmai, so it is non-null only while a second
     * stream is on screen; fangda and the lianmai listeners read it to decide whether to act.
     */
    public UserinfoData lianUserinfoData; //连麦用户
    private MyAudioTrack myAudioTrack;
    private TextView mMicoNumberTxt;
    private ImageView mMicoIcon,mLabaBtn;
    private ProgressBar mVolumeProgressBar;
    private RelativeLayout mVideoTipLayout;
    private String videourl ="";
    private TextView mVideoTime;
    public DisplayMetrics outMetrics;
    private TextView mNicknameTxt;

    private ProgressBar mVideoProgressBarLoading;
    private RelativeLayout mSurfaceLayout;
    private SurfaceView mPushVideoSurface;
    private ImageView mNoVideo,mQiehuanVideoBtn;
    private VideoPlayerSurfaceView mLianmaiVideoPlayerSurfaceView = null;
    private View mView;
    /**
     * Slot number shown in mMicoNumberTxt and passed to the audio and qiemai callbacks; it stays 1
     * until setVideoIndex is called.
     */
    public int videoIndex = 1;
    private int videoTime =-1;
    private Boolean initTimerFlag=false;
    public String lianUrl =""; //连麦url
    private Boolean publishFlag=false;
    private int mVideoWidth=0;
    private int mVideoHeight=0;
    private float mBufferTime=0.5f;
    public Boolean bigVideo =false;
    private boolean isSimai=false; //视频真脉
    private ImageView mCloseBtn;
    private int startX=0,startY=0;

    private boolean isMute=false;

    /**
     * Every mode method resets it to false; while it is true, changeZhuVideo acts and getUserinfo
     * returns the lianmai user instead of the main one.
     */
    private Boolean currentPlayer=false;
    private RelativeLayout mBaseView;

    /**
     * Created on the first menu long press and reused afterwards; destroy drops the reference, so
     * the next menu request builds a new one.
     */
    private VideoPopupMenu popup = null;
    private VideoPlayerEvent.OnVideoClickListener onVideoClickListener = null;
    /**
     * When true, a long press opens the popup menu; when false, it goes straight to the listener's
     * onLongClick.
     */
    public boolean isDisplayMenu = false;

    public void setOnVideoClickListener(VideoPlayerEvent.OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    public VideoPlayerView(final Context context) {
        super(context);
        // 为view找布局文件
        mView = LayoutInflater.from(context).inflate(R.layout.video_payer_view_layout, null);
        this.addView(mView);

        // initView looks every child up in mView, so it must run after mView is assigned.
        initView();
    }
    public VideoPlayerView(final Context context, AttributeSet attrs) {
        super(context,attrs);
        // 为view找布局文件
        View mView = LayoutInflater.from(context).inflate(R.layout.video_payer_view_layout, null);
        this.addView(mView);
        this.mView = mView;
        initView();
    }

    public void setmAlivcLivePusher(AlivcLivePusher mAlivcLivePusher){
        this.mAlivcLivePusher = mAlivcLivePusher;
    }

    public void displayQiehuan(Boolean val){
        mQiehuanVideoBtn.setVisibility(val?View.VISIBLE:View.GONE);
    }
    public void setVideoIndex(int index){
        videoIndex = index;
        // The empty-string concatenation turns the int into text, so 3 is shown as "3".
        mMicoNumberTxt.setText(videoIndex+"");
    }

    public void setVolume(int pr){
        mVolumeProgressBar.setProgress(pr);
    }
    public void setVideoTime(int time) {
    }
    public SurfaceView getSurfaceView() {
        return mPushVideoSurface;
    }
    public void createSurfaceView() {
    }


    /**
     * Shows one menu for both surfaces. type 1 means the main surface and type 2 the lianmai
     * surface; the item handler reads popup.type and this view's user fields at click time, not
     * the user passed in. Every item needs a listener and a non-null main userinfoData, even for
     * type 2.
     */
    private void showPopupMenu(View v,  final UserinfoData userinfoData,final int type) {
        // View当前PopupMenu显示的相对View的位置
        if(popup == null ){
            // The anchor is the view from the first call; later calls reuse this menu, so it stays
            // anchored there.
            popup = new VideoPopupMenu(getContext(), v);
            // menu布局
            popup.getMenuInflater().inflate(R.menu.admin_video_menu, popup.getMenu());
            // menu的item点击事件
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.item_video_fangda:
                            if(onVideoClickListener !=null && VideoPlayerView.this.userinfoData!=null) {
                                // For type 1 the main surface and its user are reported. For type
                                // 2 the lianmai surface is reported only if lianUserinfoData is
                                // still set when the item is tapped.
                                if (popup.type == 1) {
                                    onVideoClickListener.onLongClick(VideoPlayerView.this, mSurfaceView, VideoPlayerView.this.userinfoData);
                                } else if (popup.type == 2 && lianUserinfoData!=null) {
                                    onVideoClickListener.onLongClick(VideoPlayerView.this, mLianmaiVideoPlayerSurfaceView, lianUserinfoData);
                                }
                            }
                            break;
                        case R.id.item_audio_close:
                            if(onVideoClickListener !=null && VideoPlayerView.this.userinfoData!=null) {
                                    // item_audio_close passes true and item_audio_open passes
                                    // false, both with this view's videoIndex.
                                    onVideoClickListener.onOpenAudioClick(videoIndex, true);
                            }
                        break;
                        case R.id.item_audio_open:
                            if(onVideoClickListener !=null && VideoPlayerView.this.userinfoData!=null) {
                                onVideoClickListener.onOpenAudioClick(videoIndex,false);
                            }
                            break;
                        case R.id.item_video_qiemai:
                            if(onVideoClickListener !=null && VideoPlayerView.this.userinfoData!=null) {
                                onVideoClickListener.onQiemaiClick(VideoPlayerView.this.userinfoData, videoIndex);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true marks every item click as handled, including unknown ids.
                    return true;
                }
            });
        }
        // Stored before show so the handler sees the type of the surface that was just
        // long-pressed.
        popup.userinfoData = userinfoData;
        popup.type =type;
        popup.show();
    }
    /**
     * Caches every child view, then wires the listeners. The main surface gets touch, click,
     * long-click and player-event listeners; the lianmai surface gets only click and long click.
     */
    private void initView() {
        mBaseView = mView.findViewById(R.id.base_view);
        mMicoIcon = mView.findViewById(R.id.mico_icon);
        mLabaBtn = mView.findViewById(R.id.laba_icon);
        mSurfaceView = mView.findViewById(R.id.video_view);
        mMicoNumberTxt = mView.findViewById(R.id.micnumber_tv);
        mVideoTipLayout = mView.findViewById(R.id.video_tip_layout);
        mVolumeProgressBar = mView.findViewById(R.id.progressBar1);
        mVideoTime = mView.findViewById(R.id.video_time_tv);
        mNicknameTxt = mView.findViewById(R.id.tv_nickname);
        mVideoProgressBarLoading = mView.findViewById(R.id.video_buffer_progress);
        mSurfaceLayout = mView.findViewById(R.id.surface_layout);
        mPushVideoSurface = (SurfaceView)  mView.findViewById(R.id.push_video_view);
        mNoVideo = mView.findViewById(R.id.novideo_view);
        mLianmaiVideoPlayerSurfaceView =  mView.findViewById(R.id.lianmai_video_view);
        mLabaBtn.setOnClickListener(this);
        mCloseBtn =mView.findViewById(R.id.video_close_btn);
        mCloseBtn.setOnClickListener(this);
        mSurfaceView.setOnTouchListener(this);
        mQiehuanVideoBtn=mView.findViewById(R.id.btn_video_qiehuan);
        mQiehuanVideoBtn.setOnClickListener(this);
        mSurfaceView.setOnVideoPlayerListener(new VideoPlayerEvent.OnVideoPlayerListener() {
            @Override
            public void onEvent(String eventName) {
                // "player_repared" ends loading: it hides the spinner and reveals the volume bar
                // and nickname. "player_finish" only hides the spinner. Other event names are
                // ignored.
                switch  (eventName){
                    case "player_repared":
                        mVolumeProgressBar.setVisibility(View.VISIBLE);
                        mVideoProgressBarLoading.setVisibility(View.GONE);
                        mNicknameTxt.setVisibility(View.VISIBLE);
                        break;
                    case "player_finish":
                        mVideoProgressBarLoading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                };
            }
        });
        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks keep clicks on an idle slot, where userinfoData is null, from
                // reaching the listener.
                if(onVideoClickListener !=null && userinfoData!=null) {
                    onVideoClickListener.onClick(VideoPlayerView.this, mSurfaceView, userinfoData);
                }
            }
        });

        mSurfaceView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onVideoClickListener !=null && userinfoData!=null) {
                    if (isDisplayMenu) {
                        showPopupMenu(view, userinfoData, 1);
                    } else {
                        onVideoClickListener.onLongClick(VideoPlayerView.this, mSurfaceView, userinfoData);
                    }
                }
                // Returning true consumes the long press, so the surface's click listener does not
                // also fire for it.
                return true;
            }
        });

        mLianmaiVideoPlayerSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onVideoClickListener !=null && lianUserinfoData!=null) {
                    onVideoClickListener.onClick(VideoPlayerView.this, mLianmaiVideoPlayerSurfaceView,lianUserinfoData );
                }
            }
        });
        mLianmaiVideoPlayerSurfaceView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onVideoClickListener !=null && lianUserinfoData!=null) {
                    if (isDisplayMenu) {
                        showPopupMenu(view, lianUserinfoData, 2);
                    } else {
                        onVideoClickListener.onLongClick(VideoPlayerView.this, mLianmaiVideoPlayerSurfaceView, lianUserinfoData);
                    }
                }
                return true;
            }
        });
    }


    /**
     * Hides the other surface when bool is true and shows it again when false. The other surface
     * is touched only if its user is set, so an inactive lianmai surface is never made visible; a
     * surface that is neither of the two changes nothing. Example: fangda(mSurfaceView, true)
     * during lianmai hides the lianmai surface.
     */
    public void fangda(SurfaceView surfaceView,boolean bool){
        if(surfaceView == mSurfaceView){
            if(bool){
                if(lianUserinfoData!=null)
                mLianmaiVideoPlayerSurfaceView.setVisibility(View.GONE);
            }else {
                if (lianUserinfoData != null)
                    mLianmaiVideoPlayerSurfaceView.setVisibility(View.VISIBLE);
            }
        }else if(surfaceView == mLianmaiVideoPlayerSurfaceView){
            if(bool){
                if(userinfoData!=null) mSurfaceView.setVisibility(View.GONE);
            }else {
                if(userinfoData!=null)  mSurfaceView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void setNickname(String nickname){
        mNicknameTxt.setText(nickname);
    }
/**
 * Shows the no-video image and nickname but keeps userinfoData, so clicks still reach the
 * listener.
 */
public void nonePlay(){
    mVideoTipLayout.setVisibility(View.GONE);
    mNicknameTxt.setVisibility(View.VISIBLE);
    stopFlag = false;
    mNoVideo.setVisibility(View.VISIBLE);
currentPlayer = false;
}
/**
 * Shows the tip layout and clears userinfoData, which stops click and menu callbacks for the main
 * surface.
 */
public void noneStopPlay(){
    mVideoTipLayout.setVisibility(View.VISIBLE);
    mNicknameTxt.setVisibility(View.GONE);
    stopFlag = true;
    mNoVideo.setVisibility(View.GONE);
    userinfoData = null;
    currentPlayer = false;
}

    /**
     * The spinner shown here stays until the surface reports "player_repared". The lianmai surface
     * is hidden, but lianUserinfoData and lianUrl are left as they were.
     */
    public void player(String url) {
        videourl = url;
        mVideoTipLayout.setVisibility(View.GONE);
        mVideoProgressBarLoading.setVisibility(View.VISIBLE);
        stopFlag = false;
        mSurfaceView.player(videourl);
        mSurfaceView.setVisibility(View.VISIBLE);
        mPushVideoSurface.setVisibility(View.GONE);
        mLianmaiVideoPlayerSurfaceView.setVisibility(View.GONE);
        currentPlayer = false;
        mNicknameTxt.setVisibility(VISIBLE);
        displayQiehuan(false);
    }

    /**
     * userinfo must be non-null because its name is read. The name is appended to the current
     * nickname text, so "a" becomes "a/b" for a lianmai user named b.
     */
    public void playLianmai(UserinfoData userinfo,String url){
        lianUrl = url;
        this.lianUserinfoData =userinfo;
        mLianmaiVideoPlayerSurfaceView.setVisibility(View.VISIBLE);
        mLianmaiVideoPlayerSurfaceView.player(lianUrl);
        mNicknameTxt.append("/"+userinfo.name);
    }

    /**
     * Resetting the text to the main user's name removes the "/name" suffix that playLianmai
     * added; with no main user the suffix stays.
     */
    public void stopPlayLianmai(){
        mLianmaiVideoPlayerSurfaceView.stopPlayer();
        if(userinfoData!=null) {
            mNicknameTxt.setText(userinfoData.name);
        }
        mLianmaiVideoPlayerSurfaceView.setVisibility(View.GONE);
        lianUrl ="";
        this.lianUserinfoData = null;
    }
    public void resume() {
    }

    /**
     * The lianmai surface is null-checked here, while the main surface is used without a check.
     */
    public void destroy() {
        mSurfaceView.destroy();
        if(mLianmaiVideoPlayerSurfaceView!=null){
            mLianmaiVideoPlayerSurfaceView.destroy();
        }
        if(popup!=null) {
            popup=null;
        }
    }


    public void setJinYin(Boolean jinyin){
        // Mute state has no separate field; it lives only in this icon's visibility, which
        // getJinyin reads back.
        mMicoIcon.setVisibility(jinyin?View.VISIBLE:View.GONE);
    }
    public Boolean getJinyin(){
       return mMicoIcon.getVisibility()==View.VISIBLE;
    }

    /**
     * Shows the push surface returned by getSurfaceView and hides both player surfaces and the
     * volume bar; publishFlag is what isPublishFlag reports.
     */
    public void startPublish(){
        mVideoTipLayout.setVisibility(View.GONE);
        mPushVideoSurface.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.GONE);
        mLianmaiVideoPlayerSurfaceView.setVisibility(View.GONE);
        mVolumeProgressBar.setVisibility(View.GONE);
        mNicknameTxt.setVisibility(VISIBLE);
        initTimerFlag=false;
        stopFlag=false;
        publishFlag=true;
        currentPlayer = false;
        displayQiehuan(false);
    }
    /**
     * Acts only when currentPlayer is true, and then needs a non-null userinfoData for the
     * nickname.
     */
    public void changeZhuVideo(){
        if(currentPlayer){
            mSurfaceView.changeZhuVideo();
            setNickname(userinfoData.name);
            currentPlayer = false;
        }
    }
    public void stopPlayer(){ //播放停止
        // Runs first because stopPlayLianmai restores the nickname from userinfoData, which is
        // cleared further down.
        stopPlayLianmai();
        mSurfaceView.stopPlayer();
        mNoVideo.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.GONE);

        stopFlag=true;
        mVideoTipLayout.setVisibility(View.VISIBLE);
        mPushVideoSurface.setVisibility(View.GONE);
        mVolumeProgressBar.setVisibility(View.GONE);
        mNicknameTxt.setVisibility(GONE);
        mVideoProgressBarLoading.setVisibility(View.GONE);
        userinfoData = null;
        publishFlag =false;
        currentPlayer = false;
        displayQiehuan(false);
    }

    public Boolean isPublishFlag() {
        return publishFlag;
    }

    /**
     * Set to true by the stop methods and noneStopPlay, and to false by player, startPublish and
     * nonePlay.
     */
    private Boolean stopFlag=false;
    /**
     * Unlike stopPlayer, this neither stops nor hides the main surface and leaves currentPlayer
     * unchanged.
     */
    public void stopPublish(){ //推流停止
        stopPlayLianmai();
        stopFlag=true;
        mVideoTipLayout.setVisibility(View.VISIBLE);
        mPushVideoSurface.setVisibility(View.GONE);
        mVolumeProgressBar.setVisibility(View.GONE);
        mNicknameTxt.setVisibility(GONE);
        mVideoProgressBarLoading.setVisibility(View.GONE);
        userinfoData = null;
        publishFlag =false;
        displayQiehuan(false);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.video_close_btn){
           stopPlayer();
            // INVISIBLE keeps the view's space in its parent while hiding it.
            setVisibility(View.INVISIBLE);
            userinfoData=null;
        }else if(v.getId()==R.id.laba_icon){ //禁音按钮更申
            if(mSurfaceView!=null){
                // Both surfaces get the same value, 1 when muting and 0 when unmuting, and the
                // icon is swapped before isMute flips to the new state.
                if(!isMute) {
                    mSurfaceView.setPlayerMute(1);
                    mLianmaiVideoPlayerSurfaceView.setPlayerMute(1);
                    mLabaBtn.setImageResource(R.drawable.laba_off);
                }else{
                    mSurfaceView.setPlayerMute(0);
                    mLianmaiVideoPlayerSurfaceView.setPlayerMute(0);
                    mLabaBtn.setImageResource(R.drawable.laba_on);
                }
                isMute=!isMute;
            }
        }else if(v.getId()==R.id.btn_video_qiehuan && lianUrl.isEmpty()) {
        }
    }
    /**
     * A false argument reveals the close button. Any call sets the field to true, which turns on
     * dragging in onTouch.
     */
    public void isSimai(boolean isSimai){
        if(!isSimai){
            mCloseBtn.setVisibility(View.VISIBLE);
        }
        this.isSimai = true;
    }
    //重写onTouch方法实现移动功能
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch-down toggles the mute button, whether or not dragging is enabled.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            displayLaba();
        }
        if(!isSimai){

        return super.onTouchEvent(event);
        }
        // Raw coordinates are screen-based, so the offset stays correct while the view itself
        // moves.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int diffX = x - startX;
                int diffY = y - startY;
                int l = getLeft();
                int t = getTop();
                // The cast needs the parent to use RelativeLayout params. Each move adds the
                // finger's offset to the current position: left 100 and a 20 px move right give
                // leftMargin 120.
                LayoutParams params = (LayoutParams) getLayoutParams();
                params.leftMargin = l + diffX;
                params.topMargin = t + diffY;
                setLayoutParams(params);
                // Resetting the start point makes each move event add only its own offset, not the
                // total since touch-down.
                startX = x;
                startY = y;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Toggles between VISIBLE and GONE; any other state, such as INVISIBLE, becomes VISIBLE.
     */
    public void displayLaba() {
        if(mLabaBtn.getVisibility()==View.VISIBLE) {
            mLabaBtn.setVisibility(View.GONE);
        }else{
            mLabaBtn.setVisibility(View.VISIBLE);
        }
    }

    public UserinfoData getUserinfo() {
        // The lianmai user is returned only when currentPlayer is true and a lianmai stream is
        // active; otherwise the main user, which may be null.
        if(currentPlayer && lianUserinfoData!=null) return lianUserinfoData;
        return userinfoData;
    }
}
