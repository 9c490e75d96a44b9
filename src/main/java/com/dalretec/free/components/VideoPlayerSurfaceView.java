/*
 * Plays a video stream on this surface through a KSYMediaPlayer that is built once, in the
 * constructor, and wired to listener fields declared below. Calling player(url) stores the URL,
 * sets it as the data source and prepares it asynchronously. onPrepared then records the video
 * size, starts playback, shows the view and reports "player_repared" to the registered
 * VideoPlayerEvent listener, while completion reports "player_finish". Surface callbacks attach
 * the player to the display when a surface exists and detach it when the surface goes away. After
 * destroy() releases the player, every public method does nothing, because each checks the player
 * for null.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.dalretec.free.events.VideoPlayerEvent;

import java.io.IOException;

public class VideoPlayerSurfaceView extends SurfaceView {

    /**
     * The only player instance for this view; it is null after destroy(), and every use is guarded
     * by a null check.
     */
    private KSYMediaPlayer mVideoView;
    /**
     * Applied through setBufferTimeMax in initview(), player() and changeZhuVideo(), so changing
     * it here affects all three.
     */
    private float mBufferTime = (float) 0.5;

    /**
     * Stays zero until onPrepared reads the stream size; onVideoSizeChanged ignores events while
     * either dimension is still zero.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private final String TAG = "videoplayersurfaceview";

    public void setOnVideoPlayerListener(VideoPlayerEvent.OnVideoPlayerListener onVideoPlayerListener) {
        this.onVideoPlayerListener = onVideoPlayerListener;
    }

    /**
     * The URL last passed to player(); the reload for info code 40020, the reconnect in onError
     * and changeZhuVideo() all replay this value.
     */
    private String videourl = new String("");
    private VideoPlayerEvent.OnVideoPlayerListener onVideoPlayerListener = null;

    public VideoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview();
    }

    public VideoPlayerSurfaceView(Context context){
        super(context);
        initview();
    }

    /**
     * The listener fields get their values from initializers, which run after super() and before
     * the constructor body calls this method, so the references registered here are non-null.
     */
    private void initview(){

        SurfaceHolder sh = getHolder();
        sh.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player can exist before any surface does, so the display is attached here
                // rather than when the player is built.
                holder.setKeepScreenOn(true);
                if (mVideoView != null) {
                    mVideoView.setDisplay(holder);
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.setVideoScalingMode(2);
                    }
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching on destroy keeps the player from drawing to a surface that no longer
                // exists.
                if (mVideoView != null) { mVideoView.setDisplay(null); }
            }
        });

        if (null == mVideoView) {
            // create KSYMediaPlayer instance
            mVideoView = new KSYMediaPlayer.Builder(getContext()).build();

            // register listeners
            mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mVideoView.setOnCompletionListener(mOnCompletionListener);
            mVideoView.setOnPreparedListener(mOnPreparedListener);
            mVideoView.setOnInfoListener(mOnInfoListener);
            mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
            mVideoView.setOnErrorListener(mOnErrorListener);

            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);
            mVideoView.setScreenOnWhilePlaying(true);
        }
    }


    /**
     * Runs after prepareAsync() in player() or changeZhuVideo(); playback starts here, so callers
     * never call start() themselves, and the view becomes visible again after changeZhuVideo() hid
     * it.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (mVideoView != null) {
                mVideoWidth = mVideoView.getVideoWidth();
                mVideoHeight = mVideoView.getVideoHeight();
                mVideoView.setVideoScalingMode(2);

                mVideoView.start();

                setVisibility(View.VISIBLE);

                if(onVideoPlayerListener != null){
                    onVideoPlayerListener.onEvent("player_repared");
                }

            }
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if(onVideoPlayerListener != null){
                onVideoPlayerListener.onEvent("player_finish");
            }
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                // Reloads from the stored videourl, so this depends on player() having been called
                // first.
                case 40020:
                    // 视频故障，重载当前位置
                    if (mVideoView != null)
                        mVideoView.reload(videourl, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                    break;
                case 50001:
                    Toast.makeText(getContext(), "直播已成功重载", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Succeed to reload video.");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG, "Buffering Start.");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG, "Buffering End.");
                    break;
                default:
                    break;
            }
            // Returns false for every info code, handled or not.
            return false;
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Reacts only after onPrepared has stored a size and only when the reported size
            // differs; it then stores the player's own width and height rather than the arguments.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (width != mVideoWidth || height != mVideoHeight) {
                    mVideoWidth = iMediaPlayer.getVideoWidth();
                    mVideoHeight = iMediaPlayer.getVideoHeight();
                    if (mVideoView != null) {
                        mVideoView.setVideoScalingMode(2);
                    }
                }
            }
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Reconnecting resets the failed player, then restarts playback from the stored URL
            // through the same path as a first start.
            if (what == -1004) {
                // 视频故障重连
                stopPlayer();
                player(videourl);
            }
            return false;
        }
    };

    /**
     * Reapplies the screen-on, buffer, timeout and scaling settings before setting the source.
     * prepareAsync() returns at once, and playback begins later in onPrepared. onError calls
     * stopPlayer() before calling this again.
     */
    public void player(String videourl){
        this.videourl = videourl;

        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(true);
            // Set BufferTime and Timeout
            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);

            mVideoView.setVideoScalingMode(2);

            try {
                mVideoView.setDataSource(this.videourl);
                mVideoView.prepareAsync();
            } catch (IOException e) {

            }
        }
    }

    /**
     *
     * 功能描述：释放视频
     *
     */
    public void destroy(){
        if (mVideoView != null) {
            // After release() the instance cannot be reused, so it is dropped; the view has no
            // path to build a new player.
            mVideoView.release();
            mVideoView = null;
        }
    }

    /**
     * stopplayer.
     */
    public void stopPlayer() {
        // stop() runs only while playing, but reset() runs in every case, so a player that is
        // prepared but paused is also returned to a state that accepts a new data source.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stop();
        }
        if (mVideoView != null) {
            mVideoView.reset();
        }
    }

    /**
     * 主视频变化功能.
     */
    public void changeZhuVideo() {
        // Does the same steps as stopPlayer() followed by player(videourl), but hides the view
        // until onPrepared makes it visible again.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stop();
            }
            if (mVideoView != null) {
                mVideoView.reset();
            }

            setVisibility(View.GONE);
            mVideoView.setScreenOnWhilePlaying(true);
            // Set BufferTime and Timeout
            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);

            mVideoView.setVideoScalingMode(2);
        }

        if (mVideoView != null) {
            try {
                mVideoView.setDataSource(videourl);
                mVideoView.prepareAsync();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Passes the mute value to the player unchanged; it does nothing once destroy() has run.
     */
    public void setPlayerMute(int mute) {
        if(mVideoView != null) {
            mVideoView.setPlayerMute(mute);
        }
    }
}
