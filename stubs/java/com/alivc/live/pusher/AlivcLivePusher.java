/*
 * Stand-in for the Alivc live pusher (com.alivc.live.pusher.AlivcLivePusher): a camera and
 * streaming device. There is no camera, encoder or stream here: it keeps the preview, push,
 * camera, beauty and background music state, drives the app's custom detect and filter hooks
 * through their life, and reports on the app's listeners, in order on the main thread, the events
 * a device would: preview started, first frame, push started, push stopped, preview stopped, and
 * the music's start, progress, pause, resume, stop and end.
 */
package com.alivc.live.pusher;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class AlivcLivePusher {

    private static final int PREVIEW_STARTED = 0;
    private static final int FIRST_FRAME_PREVIEWED = 1;
    private static final int PREVIEW_STOPPED = 2;
    private static final int PUSH_STARTED = 3;
    private static final int PUSH_STOPPED = 4;
    private static final int BGM_STARTED = 5;
    private static final int BGM_PAUSED = 6;
    private static final int BGM_RESUMED = 7;
    private static final int BGM_STOPPED = 8;
    private static final int BGM_OPEN_FAILED = 9;

    private static final long BGM_TICK_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AlivcLivePushConfig mConfig;
    private AlivcLivePushCustomDetect mCustomDetect;
    private AlivcLivePushCustomFilter mCustomFilter;
    private AlivcLivePushInfoListener mInfoListener;
    private AlivcLivePushBGMListener mBGMListener;

    private volatile boolean mPreviewing;
    private volatile boolean mPushing;
    private boolean mFrontCamera = true;

    private boolean mBeautyOn;
    private int mWhite, mBuffing, mRuddy, mSlimFace, mBigEye, mShortenFace, mCheekPink;

    private long mBGMDuration;
    private long mBGMPosition;
    private boolean mBGMPaused;
    private boolean mBGMLoop = true;

    public void init(Context context, AlivcLivePushConfig config) {
        mConfig = config;
        mBeautyOn = config.beautyOn;
        mWhite = config.beautyWhite;
        mBuffing = config.beautyBuffing;
        mRuddy = config.beautyRuddy;
        mSlimFace = config.beautyThinFace;
        mBigEye = config.beautyBigEye;
        mShortenFace = config.beautyShortenFace;
        mCheekPink = config.beautyCheekPink;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
        mCustomDetect = detect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter filter) {
        mCustomFilter = filter;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        mInfoListener = listener;
    }

    /** Nothing here can fail the way a device or its system does, so no error is reported. */
    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
    }

    /** No stream goes over a network here, so no network event is reported. */
    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
        mBGMListener = listener;
    }

    public void startPreview(SurfaceView view) {
        if (mConfig == null) {
            throw new IllegalStateException("init must be called before startPreview");
        }
        if (mPreviewing) {
            return;
        }
        mPreviewing = true;
        if (mCustomDetect != null) {
            mCustomDetect.customDetectCreate();
        }
        if (mCustomFilter != null) {
            mCustomFilter.customFilterCreate();
            mCustomFilter.customFilterSwitch(mBeautyOn);
            updateBeauty();
        }
        report(PREVIEW_STARTED);
        report(FIRST_FRAME_PREVIEWED);
    }

    /**
     * Runs startPreview on the calling thread and throws from there, unlike the real pusher's
     * asynchronous start. The events still arrive later through the main-thread handler.
     */
    public void startPreviewAysnc(SurfaceView view) {
        startPreview(view);
    }

    public void stopPreview() {
        if (!mPreviewing) {
            return;
        }
        if (mPushing) {
            stopPush();
        }
        mPreviewing = false;
        destroyHooks();
        report(PREVIEW_STOPPED);
    }

    public void startPush(String url) {
        if (!mPreviewing) {
            throw new IllegalStateException("preview must be started before push");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("push url is empty");
        }
        if (mPushing) {
            return;
        }
        mPushing = true;
        report(PUSH_STARTED);
    }

    /**
     * Runs startPush on the calling thread and throws from there, unlike the real pusher's
     * asynchronous start.
     */
    public void startPushAysnc(String url) {
        startPush(url);
    }

    public void stopPush() {
        if (!mPushing) {
            return;
        }
        mPushing = false;
        report(PUSH_STOPPED);
    }

    public boolean isPushing() {
        return mPushing;
    }

    /** Ends everything at once; no more events are reported after it. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mBGMDuration = 0;
        mPushing = false;
        if (mPreviewing) {
            mPreviewing = false;
            destroyHooks();
        }
        mInfoListener = null;
        mBGMListener = null;
        mConfig = null;
    }

    /**
     * Only flips the flag the flash check reads. No camera is reopened and no event is reported,
     * unlike the real pusher.
     */
    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    /** As on a phone, only the back camera has a flash. */
    public boolean isCameraSupportFlash() {
        return !mFrontCamera;
    }

    /** There is no flash, mirror or preview scaling to drive here. */
    public void setFlash(boolean on) {
    }

    public void setPushMirror(boolean mirror) {
    }

    public void setPreviewMode(AlivcPreviewDisplayMode mode) {
    }

    public void setBeautyOn(boolean on) {
        mBeautyOn = on;
        if (mPreviewing && mCustomFilter != null) {
            mCustomFilter.customFilterSwitch(on);
        }
    }

    public void setBeautyWhite(int value) { mWhite = value; updateBeauty(); }

    public void setBeautyBuffing(int value) { mBuffing = value; updateBeauty(); }

    public void setBeautyRuddy(int value) { mRuddy = value; updateBeauty(); }

    public void setBeautySlimFace(int value) { mSlimFace = value; updateBeauty(); }

    public void setBeautyBigEye(int value) { mBigEye = value; updateBeauty(); }

    public void setBeautyShortenFace(int value) { mShortenFace = value; updateBeauty(); }

    public void setBeautyCheekPink(int value) { mCheekPink = value; updateBeauty(); }

    /** Brightness is not among the values the beauty filter takes. */
    public void setBeautyBrightness(int value) {
    }

    /** There is no microphone, ear return or mixer here; the audio settings are taken as given. */
    public void setMute(boolean mute) {
    }

    public void setCaptureVolume(int volume) {
    }

    public void setBGMVolume(int volume) {
    }

    public void setBGMEarsBack(boolean on) {
    }

    public void setAudioDenoise(boolean on) {
    }

    public void setBGMLoop(boolean loop) {
        mBGMLoop = loop;
    }

    /**
     * Opens the music to learn its length, then plays it on a clock: progress each second,
     * starting over at the end while looping is on, else completed. Music whose length cannot be
     * read fails to open.
     */
    public void startBGMAsync(String path) {
        mHandler.removeCallbacks(mBGMTick);
        long duration = 0;
        try {
            // Only the music's length is read here. Nothing is played or mixed into a stream,
            // unlike the real pusher.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null) {
                    duration = Long.parseLong(value);
                }
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            duration = 0;
        }
        mBGMDuration = duration;
        mBGMPosition = 0;
        mBGMPaused = false;
        if (duration <= 0) {
            report(BGM_OPEN_FAILED);
            return;
        }
        report(BGM_STARTED);
        mHandler.post(mBGMTick);
    }

    public void pauseBGM() {
        if (mBGMDuration > 0 && !mBGMPaused) {
            mBGMPaused = true;
            mHandler.removeCallbacks(mBGMTick);
            report(BGM_PAUSED);
        }
    }

    public void resumeBGM() {
        if (mBGMDuration > 0 && mBGMPaused) {
            mBGMPaused = false;
            report(BGM_RESUMED);
            mHandler.postDelayed(mBGMTick, BGM_TICK_MS);
        }
    }

    public void stopBGMAsync() {
        if (mBGMDuration > 0) {
            mBGMDuration = 0;
            mHandler.removeCallbacks(mBGMTick);
            report(BGM_STOPPED);
        }
    }

    private final Runnable mBGMTick = new Runnable() {
        @Override
        public void run() {
            AlivcLivePushBGMListener listener = mBGMListener;
            if (listener != null) {
                listener.onProgress(mBGMPosition, mBGMDuration);
            }
            if (mBGMPosition >= mBGMDuration) {
                if (!mBGMLoop) {
                    mBGMDuration = 0;
                    if (listener != null) {
                        listener.onCompleted();
                    }
                    return;
                }
                mBGMPosition = 0;
            } else {
                mBGMPosition = Math.min(mBGMPosition + BGM_TICK_MS, mBGMDuration);
            }
            mHandler.postDelayed(this, BGM_TICK_MS);
        }
    };

    private void updateBeauty() {
        if (mPreviewing && mCustomFilter != null) {
            mCustomFilter.customFilterUpdateParam(mWhite / 100f, mBuffing / 100f, mRuddy / 100f,
                    mSlimFace / 100f, mBigEye / 100f, mShortenFace / 100f, mCheekPink / 100f);
        }
    }

    private void destroyHooks() {
        if (mCustomFilter != null) {
            mCustomFilter.customFilterDestroy();
        }
        if (mCustomDetect != null) {
            mCustomDetect.customDetectDestroy();
        }
    }

    /** Events go to the main thread in the order they happen, as the app's listeners expect. */
    private void report(final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlivcLivePushInfoListener info = mInfoListener;
                AlivcLivePushBGMListener bgm = mBGMListener;
                AlivcLivePusher pusher = AlivcLivePusher.this;
                if (event <= PUSH_STOPPED && info == null || event > PUSH_STOPPED && bgm == null) {
                    return;
                }
                switch (event) {
                    case PREVIEW_STARTED: info.onPreviewStarted(pusher); break;
                    case FIRST_FRAME_PREVIEWED: info.onFirstFramePreviewed(pusher); break;
                    case PREVIEW_STOPPED: info.onPreviewStoped(pusher); break;
                    case PUSH_STARTED: info.onPushStarted(pusher); break;
                    case PUSH_STOPPED: info.onPushStoped(pusher); break;
                    case BGM_STARTED: bgm.onStarted(); break;
                    case BGM_PAUSED: bgm.onPaused(); break;
                    case BGM_RESUMED: bgm.onResumed(); break;
                    case BGM_STOPPED: bgm.onStoped(); break;
                    case BGM_OPEN_FAILED: bgm.onOpenFailed(); break;
                }
            }
        });
    }
}
