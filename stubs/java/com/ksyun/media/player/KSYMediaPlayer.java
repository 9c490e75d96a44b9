/*
 * Stand-in for the KSY media player SDK's KSYMediaPlayer (com.ksyun.media.player.KSYMediaPlayer):
 * a video player with no decoder and no picture. It keeps its source and state, and reports on
 * the app's listeners, on the main thread: prepared once the source answers, info when rendering
 * starts and when a reload is done, completion when the source has been read to its end, and an
 * I/O error when it cannot be read. An http(s) source is read with a real request; a source of
 * another kind (an RTMP stream) cannot be read here and is taken as a live stream that opens at
 * once and does not end.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_ACCURATE
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_INFO_RELOADED = 50001;
    private static final int MEDIA_ERROR_IO = -1004;

    private static final int PREPARED = 0;
    private static final int RELOADED = 1;
    private static final int RENDERING_START = 2;
    private static final int ENDED = 3;
    private static final int ERROR = 4;
    private static final int COMPLETE = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    private String mDataSource;
    /** Bumped whenever the source is dropped, so events of the old one are not reported. */
    private volatile int mGeneration;
    private volatile HttpURLConnection mConnection;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRendered;
    private boolean mEnded;

    private KSYMediaPlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /** The source is read without a buffer to report on. */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    /** There is no picture, so its size never changes. */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    /** Nothing is drawn or heard here: the display and output settings are taken as given. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    /**
     * Both timeouts are ignored here, unlike the real player. An http(s) request uses
     * HttpURLConnection's own timeouts instead.
     */
    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setPlayerMute(int mute) {
    }

    public void setDataSource(String path) throws IOException {
        mDataSource = path;
    }

    public void prepareAsync() {
        open(false);
    }

    /**
     * flushBuffer and mode are ignored here, and the new source is read from its start.
     */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        mDataSource = path;
        open(true);
    }

    public void start() {
        if (!mPrepared) {
            return;
        }
        mPlaying = true;
        if (!mRendered) {
            mRendered = true;
            post(mGeneration, RENDERING_START);
        }
        if (mEnded) {
            post(mGeneration, COMPLETE);
        }
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void stop() {
        drop();
    }

    public void reset() {
        drop();
        mDataSource = null;
    }

    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    /** There is no decoder, so no picture size is ever known. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    private void drop() {
        mGeneration++;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        mPrepared = false;
        mPlaying = false;
        mRendered = false;
        mEnded = false;
    }

    /**
     * Opens the source; a reload keeps playing and reports a finished reload instead of prepared.
     * The body is then read to its end on its own thread, bytes discarded.
     */
    private void open(final boolean reload) {
        boolean playing = mPlaying;
        drop();
        if (reload) {
            mPrepared = true;
            mPlaying = playing;
            mRendered = playing;
        }
        final int generation = mGeneration;
        final int opened = reload ? RELOADED : PREPARED;
        final String source = mDataSource;
        if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
            post(generation, opened);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(source).openConnection();
                    mConnection = connection;
                    if (generation != mGeneration || connection.getResponseCode() / 100 != 2) {
                        post(generation, ERROR);
                        return;
                    }
                    post(generation, opened);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    while (in.read(buffer) != -1) {
                        if (generation != mGeneration) {
                            return;
                        }
                    }
                    in.close();
                    post(generation, ENDED);
                } catch (IOException e) {
                    post(generation, ERROR);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void post(final int generation, final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                switch (event) {
                    case PREPARED:
                        mPrepared = true;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(KSYMediaPlayer.this);
                        }
                        break;
                    case RELOADED:
                        info(MEDIA_INFO_RELOADED);
                        break;
                    case RENDERING_START:
                        info(MEDIA_INFO_VIDEO_RENDERING_START);
                        break;
                    case ENDED:
                        mEnded = true;
                        if (mPlaying) {
                            post(generation, COMPLETE);
                        }
                        break;
                    case COMPLETE:
                        if (mPlaying && mEnded) {
                            mPlaying = false;
                            mEnded = false;
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(KSYMediaPlayer.this);
                            }
                        }
                        break;
                    case ERROR:
                        mPrepared = false;
                        mPlaying = false;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(KSYMediaPlayer.this, MEDIA_ERROR_IO, 0);
                        }
                        break;
                }
            }
        });
    }

    private void info(int what) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, what, 0);
        }
    }
}
