/*
 * Drives a camera live push. init builds a 360p, 20 fps portrait config seeded with beauty values
 * from shared preferences, creates the pusher, and attaches a face-detection hook, a beauty filter
 * and listeners. startPreview watches the SurfaceView's lifecycle and starts the preview when the
 * surface first appears. publish only records a URL and a flag; the push itself starts in
 * onPreviewStarted once a preview is running. mSurfaceStatus tracks the surface, and stopPreview
 * and stopPublish reset it so the next surfaceCreated starts a preview again. Network events
 * become centred toasts posted to the main thread, and music progress is relayed to
 * SongProgressListener.
 */
package com.dalretec.free.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcAudioAACProfileEnum;
import com.alivc.live.pusher.AlivcBeautyLevelEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.dalretec.free.R;
import com.dalretec.free.data.SurfaceStatus;
import com.dalretec.free.utils.SharedPreferenceUtils;

public class LivePublisher {
    /**
     * Set by startPreview or startPreviewAysnc. Whichever ran last decides which view the preview
     * uses.
     */
    private SurfaceView mPreviewView;
    /**
     * Built completely in init before the pusher is initialised with it, and nulled in onDestory.
     */
    private AlivcLivePushConfig mAlivcLivePushConfig;
    /**
     * Null until init and again after onDestory. Most public methods dereference it without a
     * check, so they need init first and must not follow onDestory.
     */
    private AlivcLivePusher mAlivcLivePusher;
    /**
     * Created only when the push SDK calls customDetectCreate, so the detect callbacks check it
     * for null.
     */
    private TaoFaceFilter taoFaceFilter;
    /**
     * Lives from customFilterCreate to customFilterDestroy. While it is null, frames pass through
     * unfiltered.
     */
    private TaoBeautyFilter taoBeautyFilter;

    private LivePublishListener livePublishListener;
    /**
     * Only a surfaceCreated seen in UNINITED starts a preview. Any other state just records the
     * surface event.
     */
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;
    private Boolean mPreviewFlag = false;
    /**
     * Read together with publishURL in onPreviewStarted to decide whether a push starts. publish
     * sets both, and stopPublish clears both.
     */
    private Boolean publishFlag = false;
    private String publishURL = "";
    /**
     * Starts true, so a push starts muted unless setMute(false) ran before the preview started.
     * The value is reapplied right after each push start.
     */
    private Boolean mMuteFlag = true;
    private Context mContext;
    

    public LivePublisher(Context context){
        mContext = context;
    }

    /**
     * Returns null before init or after onDestory.
     */
    public AlivcLivePusher getAlivcLivePusher(){
        return mAlivcLivePusher;
    }

    public void setLivePublishListener(LivePublishListener listener){
        this.livePublishListener = listener;
    }

    private SongProgressListener songProgressListener;

    public void setSongProgressListener(SongProgressListener songProgressListener) {
        this.songProgressListener = songProgressListener;
    }

    /**
     * Must run before every other method that touches the pusher. All config values are set before
     * pusher.init because init receives the finished config.
     */
    public void init(){

        mAlivcLivePushConfig = new AlivcLivePushConfig();

        mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_360P);

        mAlivcLivePushConfig.setFps(AlivcFpsEnum.FPS_20);

        mAlivcLivePushConfig.setEnableBitrateControl(true);

        mAlivcLivePushConfig.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);

        mAlivcLivePushConfig.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC);

        mAlivcLivePushConfig.setEnableBitrateControl(true);

        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST);

        mAlivcLivePushConfig.setEnableAutoResolution(true);

        mAlivcLivePushConfig.setBeautyOn(true);

        mAlivcLivePushConfig.setBeautyLevel(AlivcBeautyLevelEnum.BEAUTY_Professional);
        //亮度
        mAlivcLivePushConfig.setBeautyBrightness(SharedPreferenceUtils.getBrightness(mContext.getApplicationContext()));
        //美白
        mAlivcLivePushConfig.setBeautyWhite(SharedPreferenceUtils.getWhiteValue(mContext.getApplicationContext()));
        //磨皮
        mAlivcLivePushConfig.setBeautyBuffing(SharedPreferenceUtils.getBuffing(mContext.getApplicationContext()));
        //红润
        mAlivcLivePushConfig.setBeautyRuddy(SharedPreferenceUtils.getRuddy(mContext.getApplicationContext()));
        //腮红
        mAlivcLivePushConfig.setBeautyCheekPink(SharedPreferenceUtils.getCheekpink(mContext.getApplicationContext()));
        //瘦脸
        mAlivcLivePushConfig.setBeautyThinFace(SharedPreferenceUtils.getSlimFace(mContext.getApplicationContext()));
        //短脸
        mAlivcLivePushConfig.setBeautyShortenFace(SharedPreferenceUtils.getShortenFace(mContext.getApplicationContext()));
        //大眼数值
        mAlivcLivePushConfig.setBeautyBigEye(SharedPreferenceUtils.getBigEye(mContext.getApplicationContext()));

        mAlivcLivePushConfig.setFocusBySensor(true);

        mAlivcLivePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);

        mAlivcLivePusher = new AlivcLivePusher();

        mAlivcLivePusher.init(mContext, mAlivcLivePushConfig);
        //第三方美颜
        mAlivcLivePusher.setCustomDetect(new AlivcLivePushCustomDetect() {
            @Override
            public void customDetectCreate() {
                taoFaceFilter = new TaoFaceFilter(mContext.getApplicationContext());
                taoFaceFilter.customDetectCreate();
            }

            @Override
            public long customDetectProcess(long pointer, int textureId, int width, int height, int format, long timestamp) {
                if (null != taoFaceFilter) {
                    return taoFaceFilter.customDetectProcess(pointer, textureId, width, height, format, timestamp);
                }
                return 0;
            }

            @Override
            public void customDetectDestroy() {
                if (null != taoFaceFilter) {
                    taoFaceFilter.customDetectDestroy();
                }
            }
        });

        // Every callback delegates to taoBeautyFilter and first checks it for null, because the
        // SDK decides when the filter is created and destroyed.
        mAlivcLivePusher.setCustomFilter(new AlivcLivePushCustomFilter() {
            @Override
            public void customFilterCreate() {
                taoBeautyFilter = new TaoBeautyFilter();
                taoBeautyFilter.customFilterCreate();
            }

            @Override
            public void customFilterUpdateParam(float fWhitenValue, float fBuffingValue, float fRuddyValue, float fThinFaceValue, float fBigEyeValue, float fShortenFaceValue, float cheekPinkValue) {
                if (null != taoBeautyFilter) {
                    taoBeautyFilter.customFilterUpdateParam(
                            fWhitenValue, fBuffingValue, fRuddyValue,
                            fThinFaceValue, fBigEyeValue, fShortenFaceValue,
                            cheekPinkValue);
                }
            }

            @Override
            public void customFilterSwitch(boolean isOpen) {
                if (null != taoBeautyFilter) {
                    taoBeautyFilter.customFilterSwitch(isOpen);
                }
            }

            @Override
            public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                // With no filter, the input texture id is returned unchanged, so the preview still
                // shows frames. For example, input 7 yields 7.
                return (taoBeautyFilter != null)
                        ? taoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra) : inputTexture;
            }

            @Override
            public void customFilterDestroy() {
                if (null != taoBeautyFilter) {
                    taoBeautyFilter.customFilterDestroy();
                }
                // Clearing the reference after destroy sends later process calls through the
                // pass-through branch, and stops the released filter from being destroyed a second
                // time.
                taoBeautyFilter = null;
            }
        });

        mAlivcLivePusher.setLivePushErrorListener(new AlivcLivePushErrorListener() {
            @Override
            public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
            }

            @Override
            public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
            }
        });

        mAlivcLivePusher.setLivePushInfoListener(new AlivcLivePushInfoListener() {
            @Override
            public void onPreviewStarted(AlivcLivePusher alivcLivePusher) {
                // Nothing else here starts a push, so publish(url) must run before the preview
                // starts. Example: publish then startPreview, then surfaceCreated,
                // startPreviewAysnc, onPreviewStarted and startPushAysnc(url). If publish runs
                // while a preview is already up, no push starts until the preview starts again.
                // The beauty values are re-read first, so edits made since init apply.
                if (publishFlag && !publishURL.equals("")) {
                    mAlivcLivePusher.setBeautyWhite(SharedPreferenceUtils.getWhiteValue(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautyBuffing(SharedPreferenceUtils.getBuffing(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautyRuddy(SharedPreferenceUtils.getRuddy(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautySlimFace(SharedPreferenceUtils.getSlimFace(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautyBigEye(SharedPreferenceUtils.getBigEye(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautyShortenFace(SharedPreferenceUtils.getShortenFace(mContext.getApplicationContext()));
                    mAlivcLivePusher.setBeautyCheekPink(SharedPreferenceUtils.getCheekpink(mContext.getApplicationContext()));

                    mAlivcLivePusher.setPreviewMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
                    mAlivcLivePusher.startPushAysnc(publishURL);
                    // Applied after starting the push so the stream uses the latest flag stored by
                    // setMute.
                    mAlivcLivePusher.setMute(mMuteFlag);
                }
            }

            @Override
            public void onPreviewStoped(AlivcLivePusher alivcLivePusher) {
                // Tells the owner that the preview stopped. Nothing is sent when no listener is
                // set.
                if (livePublishListener != null) {
                    livePublishListener.onStopPreview();
                }
            }

            @Override
            public void onPushStarted(AlivcLivePusher alivcLivePusher) {
                showToast("推流开始");
            }

            @Override
            public void onPushPauesed(AlivcLivePusher alivcLivePusher) {
            }

            @Override
            public void onPushResumed(AlivcLivePusher alivcLivePusher) {
            }

            @Override
            public void onPushStoped(AlivcLivePusher alivcLivePusher) {
            }

            @Override
            public void onPushRestarted(AlivcLivePusher alivcLivePusher) {
            }

            @Override
            public void onFirstFramePreviewed(AlivcLivePusher alivcLivePusher) {
            }

            @Override
            public void onDropFrame(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }

            @Override
            public void onAdjustBitRate(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }

            @Override
            public void onAdjustFps(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }
        });

        mAlivcLivePusher.setLivePushNetworkListener(new AlivcLivePushNetworkListener() {
            @Override
            public void onNetworkPoor(AlivcLivePusher alivcLivePusher) {
                // Each network event becomes a toast with its localized string resource. showToast
                // moves the work to the main thread.
                showToast(mContext.getString(R.string.network_poor));
            }

            @Override
            public void onNetworkRecovery(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.network_recovery));
            }

            @Override
            public void onReconnectStart(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.reconnect_start));
            }

            @Override
            public void onReconnectFail(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.reconnect_fail));
            }

            @Override
            public void onReconnectSucceed(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.reconnect_success));
            }

            @Override
            public void onConnectFail(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.connect_fail));
            }

            @Override
            public void onSendDataTimeout(AlivcLivePusher alivcLivePusher) {
                showToast(mContext.getString(R.string.senddata_timeout));
            }

            @Override
            public String onPushURLAuthenticationOverdue(AlivcLivePusher alivcLivePusher) {
                return null;
            }

            @Override
            public void onSendMessage(AlivcLivePusher alivcLivePusher) {
            }
        });
        //监听背景音乐播放进度
        mAlivcLivePusher.setLivePushBGMListener(new AlivcLivePushBGMListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStoped() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onResumed() {

            }

            /**
             * 背景音乐播放进度回调
             * @param current 当前的毫秒数
             * @param total 总共的毫秒数
             */
            @Override
            public void onProgress(long current, long total) {
                // Progress goes only to the current SongProgressListener. Without one, it is
                // dropped.
                if (songProgressListener != null) {
                    songProgressListener.onProgress(current, total);
                }

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onDownloadTimeout() {

            }

            @Override
            public void onOpenFailed() {

            }
        });

    }

    /**
     * Null content is ignored. Posting to the main looper lets this run from any callback thread,
     * since a Toast needs a Looper thread.
     */
    private void showToast(String content) {
        if (content == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Registers a surface callback instead of starting directly. It must be called before the
     * surface is created, because addCallback does not replay a surfaceCreated that already
     * happened.
     */
    public void startPreview(SurfaceView preview){
        mPreviewView = preview;

        mPreviewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Status walk for a first show, then hide and reshow: UNINITED, then CREATED
                // (preview started), CHANGED, DESTROYED, then RECREATED and CHANGED. The recreated
                // surface does not restart the preview here.
                if(mSurfaceStatus == SurfaceStatus.UNINITED) {
                    mPreviewFlag = true;
                    // The status advances before the pusher null check and before the preview
                    // call. A failed or skipped start is therefore not retried on a later
                    // surfaceCreated unless stopPreview or stopPublish resets the status.
                    mSurfaceStatus = SurfaceStatus.CREATED;
                    if (mAlivcLivePusher !=null) {
                        try{
                            mAlivcLivePusher.startPreviewAysnc(mPreviewView);
                            // Pushes the current preference values to the pusher, because the
                            // config values captured in init may be stale.
                            mAlivcLivePusher.setBeautyWhite(SharedPreferenceUtils.getWhiteValue(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautyBuffing(SharedPreferenceUtils.getBuffing(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautyRuddy(SharedPreferenceUtils.getRuddy(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautySlimFace(SharedPreferenceUtils.getSlimFace(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautyBigEye(SharedPreferenceUtils.getBigEye(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautyShortenFace(SharedPreferenceUtils.getShortenFace(mContext.getApplicationContext()));
                            mAlivcLivePusher.setBeautyCheekPink(SharedPreferenceUtils.getCheekpink(mContext.getApplicationContext()));
                        }catch (IllegalArgumentException e){
                            // Either exception skips the remaining beauty setters, and the preview
                            // state is left as it is.
                            e.toString();
                        }catch (IllegalStateException e){
                            e.toString();
                        }

                    }
                }else if(mSurfaceStatus == SurfaceStatus.DESTROYED){
                    mSurfaceStatus = SurfaceStatus.RECREATED;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // Android calls surfaceChanged at least once after surfaceCreated, so CREATED and
                // RECREATED rarely persist.
                mSurfaceStatus = SurfaceStatus.CHANGED;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                mSurfaceStatus = SurfaceStatus.DESTROYED;
            }
        });
    }

    public void refreshPreview() {


    }
    public void stopPreview(){
        // The pusher preview is stopped only after a surface event has moved the status off
        // UNINITED. Resetting to UNINITED lets the next surfaceCreated start a preview again.
        if(!mSurfaceStatus.equals(SurfaceStatus.UNINITED)){
            mAlivcLivePusher.stopPreview();
        }
        mSurfaceStatus = SurfaceStatus.UNINITED;
    }


    /**
     * Starts the preview directly, without surface callbacks or a status change. onPreviewStarted
     * still applies the publish flag, so a pending publish begins from here too.
     */
    public void startPreviewAysnc(SurfaceView preview){
        mPreviewView = preview;
        mAlivcLivePusher.startPreviewAysnc(mPreviewView);
    }

    /**
     * Only records intent. The push begins at the next onPreviewStarted, and only when the URL is
     * non-empty.
     */
    public void publish(String url){
        publishURL = url;
        publishFlag = true;
    }

    /**
     * Reports the SDK's live pushing state, not publishFlag, so this reads false between publish
     * and the actual push start.
     */
    public Boolean isPusblish(){
        return mAlivcLivePusher.isPushing();
    }

    public void stopPublish(){
        // The flag and URL are cleared first, so a preview restarted later does not push again.
        publishFlag = false;
        publishURL = "";
        if(mAlivcLivePusher.isPushing()){
            mAlivcLivePusher.stopPush();
        }
        // Unlike stopPreview, this stops the preview without checking the surface status.
        mAlivcLivePusher.stopPreview();
        mSurfaceStatus = SurfaceStatus.UNINITED;
    }

    /**
     * Releases the pusher and drops both references. Afterwards init must run again before any
     * method that dereferences the pusher.
     */
    public void onDestory(){
        mAlivcLivePusher.destroy();
        mAlivcLivePushConfig=null;
        mAlivcLivePusher = null;
    }
    /**
     * Stores the flag so a push started later keeps it, and applies it to the pusher at once,
     * which requires init.
     */
    public void setMute(Boolean flag){
        mMuteFlag = flag;
        mAlivcLivePusher.setMute(mMuteFlag);
    }

    /**
     * Called from onPreviewStoped whenever the pusher reports that its preview stopped.
     */
    public interface LivePublishListener{
        void onStopPreview();
    }

    /**
     * Receives background music progress as current and total milliseconds.
     */
    public interface SongProgressListener {
        void onProgress(long current, long total);
    }

}
