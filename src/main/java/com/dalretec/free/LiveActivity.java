/*
 * Runs the broadcaster's live screen. onCreate sends a join check for the current user's room,
 * configures an AlivcLivePusher for 720p video with saved beauty values, and shows a room-creation
 * fragment. The camera preview starts on the first surfaceCreated. When the join check passes, the
 * room data reply is parsed as XML into a RoomConfigData and a UserinfoData, and the push URL is
 * derived from the user id. When the creation fragment reports it is finished, the main live
 * fragment replaces it and pushing starts on a single worker thread. Pusher status, error and
 * network callbacks appear as centred toasts posted to the main thread, and onDestroy releases the
 * pusher.
 */
package com.dalretec.free;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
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
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.dalretec.free.components.CreateLiveFragment;
import com.dalretec.free.components.LiveMainFragment;
import com.dalretec.free.data.RoomConfigData;
import com.dalretec.free.data.SurfaceStatus;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.SharedPreferenceUtils;

import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LiveActivity extends AppCompatActivity implements View.OnClickListener, GetImageCodeTask.OnImageCodeListener {

    private static final String TAG = "LiveActivity";
    /**
     * Starts at 19, but onCreate overwrites it with the application's user id before any request
     * reads it, and initdata later replaces it with the userid from the room data.
     */
    private int roomid = 19;

    private SurfaceView mPreviewView;
    /**
     * Stays null until initdata builds it from the room data; startLive reads it on the worker
     * thread.
     */
    private String mliveStreamingURL = null;
    private boolean mNeedWater = false;
    private boolean mNeedGraffiti = false;
    private boolean m_liveStreamingOn = false;
    private boolean m_tryToStopLivestreaming = false;
    private boolean m_startVideoCamera = false;
    private boolean mVideoCallback = false;
    private boolean mAudioCallback = false;
    private boolean m_liveStreamingInitFinished = false;
    private Handler mHandler = new Handler();

    private AlivcLivePusher mAlivcLivePusher = null;
    private boolean isPushing = false;
    private AlivcLivePushConfig mAlivcLivePushConfig = null;

    /**
     * Tracks the preview surface's lifecycle so that the preview is started only on the first
     * surfaceCreated; see mCallback.
     */
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;

    private CreateLiveFragment mCreateLiveFragment;
    private LiveMainFragment mLiveMainFragment;

    /**
     * When true, the ...Aysnc variants of startPreview and startPush are used; nothing here
     * assigns it again, so the asynchronous calls are always the ones made.
     */
    private boolean mAsync = true;
    private TextView mFpsView;
    /**
     * One worker thread, so push requests run off the main thread and one after another in the
     * order they were submitted.
     */
    private ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor();

    
    private boolean mUseFilter;
    private View filterLayout;
    private View configLayout;
    private TaoBeautyFilter taoBeautyFilter;
    private Toast mToast;
    private boolean isPause = true;

    /**
     * Filled by onGetCode from the room data reply and handed to LiveMainFragment in startLive;
     * each reply replaces both this object and userinfo.
     */
    private RoomConfigData configData;
    private UserinfoData userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        // The room is keyed by the current user's id, and this value goes into the join check that
        // runs next.
        roomid = ((YChatApplication)getApplicationContext()).getUserid();
        // checkJoin reads roomid, so it must come after the assignment above. startCamera must run
        // before the fragment below because it creates the pusher that the fragment receives.
        checkJoin();
        startCamera();
        FragmentManager fm = getSupportFragmentManager();


        FragmentTransaction beginTransaction = fm.beginTransaction();
        // The field is null on a new activity instance, so the creation fragment is added once per
        // instance.
        if (mCreateLiveFragment == null) {
            mCreateLiveFragment = new CreateLiveFragment();
            mCreateLiveFragment.setAlivcLivePusher(mAlivcLivePusher);
            beginTransaction.add(R.id.fragment_container, mCreateLiveFragment);
            beginTransaction.commit();
        }
    }

    // 检查能否进入房间，失败时提示并关闭，否则加载房间数据
    private void checkJoin() {
        GetHttpTask getHttpTask = new GetHttpTask(this);
        // The random r value gives each request a distinct query string.
        getHttpTask.execute("http://web.example/mobile/appinterface/checkJoinRoom",
                "uuid=" + new DeviceUtils(this).getPhoneSign() + "&roomid=" + roomid + "&r=" + Math.random());
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // An empty or all-whitespace reply skips the check and goes straight to getData. A
                // JSON reply whose code is not 000000 shows its info text and closes the screen. A
                // reply that is not JSON, lacks code, or lacks info while the code fails, closes
                // the screen without a message.
                if (!code.trim().equals("")) {
                    try {
                        JSONObject json = new JSONObject(code.trim());
                        if (!json.getString("code").equals("000000")) {
                            String info = json.getString("info");
                            Toast.makeText(LiveActivity.this, info, Toast.LENGTH_LONG).show();
                            // Returning after finish keeps getData from loading a room the user
                            // may not join.
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                        finish();
                        return;
                    }
                }
                getData();
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private TaoFaceFilter taoFaceFilter;
    private void startCamera() {

        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
        mPreviewView.getHolder().addCallback(mCallback);
        mAlivcLivePushConfig = new AlivcLivePushConfig();
        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null);

        mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_RESOLUTION_FIRST);
        mAlivcLivePushConfig.setFps(AlivcFpsEnum.FPS_20);
        mAlivcLivePushConfig.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC);
        // These bounds let the pusher adapt: the bitrate starts at 1200, may rise toward the 1500
        // target and may fall to the 600 floor, while the frame rate may fall from 20 to no lower
        // than 12.
        mAlivcLivePushConfig.setTargetVideoBitrate(1500);
        mAlivcLivePushConfig.setMinVideoBitrate(600);
        mAlivcLivePushConfig.setInitialVideoBitrate(1200);
        mAlivcLivePushConfig.setMinFps(AlivcFpsEnum.FPS_12);
        mAlivcLivePushConfig.setBeautyOn(true);
        mAlivcLivePushConfig.setBeautyLevel(AlivcBeautyLevelEnum.BEAUTY_Professional);
        // Each beauty strength comes from saved preferences, so the preview opens with the values
        // last stored; brightness alone is fixed at 100.
        int white = SharedPreferenceUtils.getWhiteValue(getApplicationContext());
        mAlivcLivePushConfig.setBeautyWhite(white);
        int buffing = SharedPreferenceUtils.getBuffing(getApplicationContext());
        mAlivcLivePushConfig.setBeautyBuffing(buffing);
        int ruddy = SharedPreferenceUtils.getRuddy(getApplicationContext());
        mAlivcLivePushConfig.setBeautyRuddy(ruddy);
        int slimface = SharedPreferenceUtils.getSlimFace(getApplicationContext());
        mAlivcLivePushConfig.setBeautyThinFace(slimface);
        int bigeye = SharedPreferenceUtils.getBigEye(getApplicationContext());
        mAlivcLivePushConfig.setBeautyBigEye(bigeye);
        int shortenface = SharedPreferenceUtils.getShortenFace(getApplicationContext());
        mAlivcLivePushConfig.setBeautyShortenFace(shortenface);
        mAlivcLivePushConfig.setBeautyBrightness(100);
        int cheekpink = SharedPreferenceUtils.getCheekpink(getApplication());
        mAlivcLivePushConfig.setBeautyCheekPink(cheekpink);
        mAlivcLivePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
        // 初始化AlivcLivePusher
        mAlivcLivePusher = new AlivcLivePusher();
        try {
            // init failures are only logged. The pusher object stays assigned, so the hooks and
            // listeners below are still attached.
            mAlivcLivePusher.init(getApplicationContext(), mAlivcLivePushConfig);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mAlivcLivePusher != null) {
            // customDetectCreate builds the face detector. Until it has run, customDetectProcess
            // returns 0 and customDetectDestroy does nothing.
            mAlivcLivePusher.setCustomDetect(new AlivcLivePushCustomDetect() {
                @Override
                public void customDetectCreate() {
                    taoFaceFilter = new TaoFaceFilter(getApplicationContext());
                    taoFaceFilter.customDetectCreate();
                }

                @Override
                public long customDetectProcess(long frameBufferID, int inputTextureMode, int format, int width, int height, long extra) {
                    if (taoFaceFilter != null) {
                        return taoFaceFilter.customDetectProcess(frameBufferID, inputTextureMode, format, width, height, extra);
                    }
                    return 0;
                }

                @Override
                public void customDetectDestroy() {
                    if (taoFaceFilter != null) {
                        taoFaceFilter.customDetectDestroy();
                    }
                }
            });
            // Until customFilterCreate runs, and again after customFilterDestroy clears the field,
            // customFilterProcess returns the input texture unchanged, so frames pass through
            // without beauty processing.
            mAlivcLivePusher.setCustomFilter(new AlivcLivePushCustomFilter() {
                @Override
                public void customFilterCreate() {
                    taoBeautyFilter = new TaoBeautyFilter();
                    taoBeautyFilter.customFilterCreate();

                }

                @Override
                public void customFilterUpdateParam(float white, float buffing, float ruddy, float slimFace, float bigEye, float shortenFace, float brightness) {
                    if (taoBeautyFilter != null) {
                        taoBeautyFilter.customFilterUpdateParam(white, buffing, ruddy, slimFace, bigEye, shortenFace, brightness);
                    }
                }

                @Override
                public void customFilterSwitch(boolean open) {
                    if (taoBeautyFilter != null) {
                        taoBeautyFilter.customFilterSwitch(open);
                    }
                }

                @Override
                public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                    if (taoBeautyFilter != null) {
                        return taoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra);
                    }
                    return inputTexture;
                }

                @Override
                public void customFilterDestroy() {
                    if (taoBeautyFilter != null) {
                        taoBeautyFilter.customFilterDestroy();
                    }
                    taoBeautyFilter = null;
                }
            });

            mAlivcLivePusher.setLivePushInfoListener(mPushInfoListener);
            mAlivcLivePusher.setLivePushErrorListener(mPushErrorListener);
            mAlivcLivePusher.setLivePushNetworkListener(mPushNetworkListener);
            mAlivcLivePusher.setLivePushBGMListener(mPushBGMListener);
            isPushing = mAlivcLivePusher.isPushing();
        }
    }

    /**
     * The reply arrives in this activity's onGetCode, which parses it as XML.
     */
    private void getData() {

        GetHttpTask getHttpTask = new GetHttpTask(this);
        getHttpTask.setOnImageCodeListener(this);
        getHttpTask.execute("https://web.example/index/mobileapp/getRoomData", "roomid=" + roomid + "&r=" + Math.random());
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    /**
     * On success this builds the push URL and wires up the creation fragment. Any parse failure,
     * bad number or other exception closes the activity instead, so the live screen never opens on
     * partly read data.
     */
    @Override
    public void onGetCode(String code) {
        // Trimming matters because whitespace before an XML declaration makes the parser reject
        // the document.
        code = code.trim();
        configData = new RoomConfigData();
        userinfo = new UserinfoData();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(code));
            Document doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();

            // Only two levels are read: each child of the root is a field tag, and the values of
            // that tag's own children become the field value. For example,
            // <root><roomtitle>Hi</roomtitle><property>3</property></root> sets roomtitle to Hi
            // and property to 3.
            NodeList conlst = rootElement.getChildNodes();
            for (int i = 0; i < conlst.getLength(); i++) {
                Node con = conlst.item(i);
                // Whitespace between tags appears as #text nodes with no children, so the inner
                // loop does nothing for them.
                NodeList mdlst = con.getChildNodes();
                for (int j = 0; j < mdlst.getLength(); j++) {
                    Node md = mdlst.item(j);
                    String nodename = con.getNodeName();
                    // For a text child this is the tag's text. For an element child it is null:
                    // the string cases store null, and the number cases throw
                    // NumberFormatException, which ends in finish.
                    String nodeval = md.getNodeValue();

                    // Tags not listed here are ignored. If a tag has several children, each is
                    // assigned in turn and the last one wins. An empty tag has no children and
                    // leaves its field unchanged.
                    switch (nodename) {
                        case "roomtitle":
                            configData.roomtitle = nodeval;
                            break;
                        case "announcement":
                            configData.announcement = nodeval;
                            break;
                        case "announcementLink":
                            configData.announcementLink = nodeval;
                            break;
                        case "pchatmsg":
                            configData.pchatmsg = nodeval;
                            break;
                        case "pchatmsgLink":
                            configData.pchatmsgLink = nodeval;
                            break;
                        case "property":
                            // Numeric tags must hold plain integers; a value such as " 3" with a
                            // space throws, and the outer catch turns that into finish.
                            configData.property = Integer.parseInt(nodeval);
                            break;
                        case "pubchatstatus":
                            configData.pubchatstatus = Integer.parseInt(nodeval);
                            break;
                        case "livestatus":
                            configData.livestatus = Integer.parseInt(nodeval);
                            break;
                        case "useraccessinfo":
                            configData.useraccessinfo = Integer.parseInt(nodeval);
                            break;
                        case "pubchatswitch":
                            configData.pubchatswitch = Integer.parseInt(nodeval);
                            break;
                        case "songswitch":
                            configData.songswitch = Integer.parseInt(nodeval);
                            break;
                        case "siliaolevel":
                            configData.siliaolevel = Integer.parseInt(nodeval);
                            break;
                        case "videonoblelevel":
                            configData.videonoblelevel = Integer.parseInt(nodeval);
                            break;
                        case "lixianvideo":
                            configData.lixianvideo = nodeval;
                            break;
                        case "serverip":
                            configData.serverip = nodeval;
                            break;
                        case "mobilesendvideo":
                            configData.mobilesendvideo = nodeval;
                            break;
                        case "mobileplayervideo":
                            configData.mobileplayervideo = nodeval;
                            break;
                        case "jishiprice":
                            configData.jishiprice = Integer.parseInt(nodeval);
                            break;
                        case "videoquality":
                            configData.videoquality = Integer.parseInt(nodeval);
                            break;
                        // Tags with the hostress prefix fill the host fields of configData, not
                        // userinfo.
                        case "hostressuserid":
                            configData.userid = Integer.parseInt(nodeval);
                            break;
                        case "hostressuid":
                            configData.uid = Integer.parseInt(nodeval);
                            break;
                        case "hostressshowid":
                            configData.showid = Integer.parseInt(nodeval);
                            break;
                        case "hostressnickname":
                            configData.nickname = nodeval;
                            break;
                        case "hostresshostressLevel":
                            configData.hostressLevel = Integer.parseInt(nodeval);
                            break;
                        case "hostressnobleLevel":
                            configData.nobleLevel = Integer.parseInt(nodeval);
                            break;
                        // userID and userid are distinct tags mapped to distinct fields, because
                        // the string switch is case-sensitive.
                        case "userID":
                            userinfo.userID = Integer.parseInt(nodeval);
                            break;
                        case "userid":
                            userinfo.userid = Integer.parseInt(nodeval);
                            break;
                        case "showid":
                            userinfo.showid = Integer.parseInt(nodeval);
                            break;
                        case "avatar":
                            userinfo.avatar = nodeval;
                            break;
                        case "credit":
                            // These three amounts are parsed as long and the other numbers as int,
                            // so a value above 2147483647 fails only in the int cases.
                            userinfo.credit = Long.parseLong(nodeval);
                            break;
                        case "xiubi":
                            userinfo.xiubi = Long.parseLong(nodeval);
                            break;
                        case "xiudou":
                            userinfo.xiudou = Long.parseLong(nodeval);
                            break;
                        case "sex":
                            userinfo.sex = Integer.parseInt(nodeval);
                            break;
                        case "userLevel":
                            userinfo.userLevel = Integer.parseInt(nodeval);
                            break;
                        case "zlevel":
                            userinfo.zlevel = Integer.parseInt(nodeval);
                            break;
                        case "vlevel":
                            userinfo.vlevel = Integer.parseInt(nodeval);
                            break;
                        case "vgroupicon":
                            userinfo.vgroupicon = nodeval;
                            break;
                        case "zgroupicon":
                            userinfo.zgroupicon = nodeval;
                            break;
                        case "vip":
                            userinfo.vip = Integer.parseInt(nodeval);
                            break;
                        case "flower":
                            userinfo.flower = Integer.parseInt(nodeval);
                            break;
                        case "name":
                            userinfo.name = nodeval;
                            break;
                        case "isadmin":
                            userinfo.isadmin = Integer.parseInt(nodeval);
                            break;
                        case "complete":
                            userinfo.complete = Integer.parseInt(nodeval);
                            break;
                        case "token":
                            userinfo.token = nodeval;
                            break;
                        case "guard":
                            userinfo.guard = Integer.parseInt(nodeval);
                            break;
                        // Both isjinyan and jinyan write isJinyan, so whichever appears later in
                        // the document wins.
                        case "isjinyan":
                            userinfo.isJinyan = Integer.parseInt(nodeval);
                            break;
                        case "jinyan":
                            userinfo.isJinyan = Integer.parseInt(nodeval);
                            break;
                        case "isssl":
                            configData.isssl = Integer.parseInt(nodeval);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            finish();
            return;
        }

        // Both calls run only after a complete parse: initdata needs userinfo and configData, and
        // the start path wired by initView needs the URL that initdata builds.
        initdata();
        initView();
    }

    private void initdata() {
        // From here on, roomid follows the userid in the room data rather than the id read in
        // onCreate.
        roomid = userinfo.userid;
        String base = "ychat_" + userinfo.userid;
        // The text is encoded as Base64 without line wrapping, and the = padding is removed. For
        // userid 19, ychat_19 becomes eWNoYXRfMTk, so the URL is mobilesendvideo followed by
        // /eWNoYXRfMTk.
        String encodedString = Base64.encodeToString(base.getBytes(), Base64.NO_WRAP).replace("=", "");
        mliveStreamingURL = configData.mobilesendvideo + "/" + encodedString;
    }

    private void initView() {
        if (mCreateLiveFragment != null) {

            mCreateLiveFragment.setOnLiveListener(new LiveEvent.OnLiveListener() {
                @Override
                public void onLive(String event) {
                    // Only these two event strings are handled; any other event is ignored.
                    switch (event) {
                        case "exit_create_live_room":
                            finish();
                            break;
                        case "create_room_finish":
                            // The creation fragment is removed before startLive adds the main one,
                            // so only the live UI remains in the container.
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction beginTransaction = fm.beginTransaction();
                            beginTransaction.remove(mCreateLiveFragment);
                            beginTransaction.commit();
                            // Re-reads every saved beauty value into the running pusher, because
                            // the config passed to init held the values as they were when
                            // startCamera ran. Brightness is again fixed at 100.
                            mAlivcLivePusher.setBeautyWhite(SharedPreferenceUtils.getWhiteValue(getApplicationContext()));
                            mAlivcLivePusher.setBeautyBuffing(SharedPreferenceUtils.getBuffing(getApplicationContext()));
                            mAlivcLivePusher.setBeautyRuddy(SharedPreferenceUtils.getRuddy(getApplicationContext()));
                            mAlivcLivePusher.setBeautySlimFace(SharedPreferenceUtils.getSlimFace(getApplicationContext()));
                            mAlivcLivePusher.setBeautyBigEye(SharedPreferenceUtils.getBigEye(getApplicationContext()));
                            mAlivcLivePusher.setBeautyShortenFace(SharedPreferenceUtils.getShortenFace(getApplicationContext()));
                            mAlivcLivePusher.setBeautyCheekPink(SharedPreferenceUtils.getCheekpink(getApplication()));
                            mAlivcLivePusher.setBeautyBrightness(100);

                            startLive();
                            break;
                    }
                }
            });
        }
    }

    private void startLive() {
        // The main fragment is added only once, even if startLive runs again. The config data,
        // user info and pusher it receives must already be set.
        if (mLiveMainFragment == null) {
            mLiveMainFragment = new LiveMainFragment();
            mLiveMainFragment.setConfigData(configData);
            mLiveMainFragment.setUserinfo(userinfo);
            mLiveMainFragment.setAlivcLivePusher(mAlivcLivePusher);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction beginTransaction = fm.beginTransaction();
            beginTransaction.add(R.id.fragment_container, mLiveMainFragment);
            beginTransaction.commit();
        }
        // The fragment is added before this check, so the live UI appears even when there is no
        // pusher to start.
        if (mAlivcLivePusher == null) {
            return;
        }
        // 在单线程池中开始推流
        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAsync) {
                        mAlivcLivePusher.startPushAysnc(mliveStreamingURL);
                    } else {
                        mAlivcLivePusher.startPush(mliveStreamingURL);
                    }
                } catch (IllegalArgumentException e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Null messages, such as those from an exception that carries no text, are dropped. Posting to
     * the main looper lets the worker thread and pusher callbacks call this method; the toast is
     * centred and shown briefly.
     */
    private void showToast(final String msg) {
        if (msg == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(LiveActivity.this, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * On first display the status goes from UNINITED to CREATED to CHANGED; if the surface is torn
     * down and rebuilt, it goes to DESTROYED, then RECREATED, then CHANGED. A recreated surface
     * only records RECREATED and does not start the preview.
     */
    SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // 如果创建的Surface之前没有被销毁过则主动开启预览
            if (mSurfaceStatus == SurfaceStatus.UNINITED) {
                mSurfaceStatus = SurfaceStatus.CREATED;
                if (mAlivcLivePusher != null) {
                    try {
                        if (mAsync) {
                            mAlivcLivePusher.startPreviewAysnc(mPreviewView);
                        } else {
                            mAlivcLivePusher.startPreview(mPreviewView);
                        }
                    } catch (IllegalArgumentException e) {
                        // Preview start failures are discarded, and no later surface callback
                        // retries the preview.
                        e.toString();
                    } catch (IllegalStateException e) {
                        e.toString();
                    }
                }
            } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
                mSurfaceStatus = SurfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Any size or format change overwrites the status, including right after CREATED or
            // RECREATED.
            mSurfaceStatus = SurfaceStatus.CHANGED;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            mSurfaceStatus = SurfaceStatus.DESTROYED;
        }
    };

    /**
     * Each preview and push lifecycle event shows a localized toast; dropped frames and bitrate or
     * fps adjustments produce no message.
     */
    AlivcLivePushInfoListener mPushInfoListener = new AlivcLivePushInfoListener() {

        @Override
        public void onPreviewStarted(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.start_preview));
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.stop_preview));
        }

        @Override
        public void onPushStarted(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.start_push));
        }

        @Override
        public void onPushPauesed(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.pause_push));
        }

        @Override
        public void onPushResumed(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.resume_push));
        }

        @Override
        public void onPushStoped(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.stop_push));
        }

        @Override
        public void onPushRestarted(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.restart_success));
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.first_frame));
        }

        @Override
        public void onDropFrame(AlivcLivePusher alivcLivePusher, int countBefore, int countAfter) {

        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher alivcLivePusher, int currentBitrate, int targetBitrate) {

        }

        @Override
        public void onAdjustFps(AlivcLivePusher alivcLivePusher, int currentFps, int targetFps) {

        }

    };

    /**
     * The error's text is appended to a localized prefix; onSDKError skips a null error.
     */
    AlivcLivePushErrorListener mPushErrorListener = new AlivcLivePushErrorListener() {

        @Override
        public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError error) {
            showToast(getString(R.string.system_error) + error.toString());
        }

        @Override
        public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError error) {
            if (error != null) {
                showToast(getString(R.string.sdk_error) + error.toString());
            }
        }
    };

    /**
     * Each network event shows a localized toast and has no other effect here.
     */
    AlivcLivePushNetworkListener mPushNetworkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.network_poor));
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.network_recovery));
        }

        @Override
        public void onReconnectStart(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.reconnect_start));
        }

        @Override
        public void onReconnectFail(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.reconnect_fail));
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.reconnect_success));
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.senddata_timeout));
        }

        @Override
        public void onConnectFail(AlivcLivePusher alivcLivePusher) {
            showToast(getString(R.string.connect_fail));
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher alivcLivePusher) {
            // Returning null supplies no new URL when authentication of the push URL expires.
            return null;
        }

        @Override
        public void onSendMessage(AlivcLivePusher alivcLivePusher) {

        }
    };

    AlivcLivePushStatsInfo alivcLivePushStatsInfo = null;
    private final long REFRESH_INTERVAL = 1000;

    /**
     * Only progress is used. It updates the main fragment's music progress once that fragment
     * exists; before startLive, progress updates are dropped.
     */
    private AlivcLivePushBGMListener mPushBGMListener = new AlivcLivePushBGMListener() {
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

        @Override
        public void onProgress(long progress, long duration) {
            if (mLiveMainFragment != null) {
                mLiveMainFragment.updateBGMProgress(progress, duration);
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
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // destroy can throw IllegalStateException, which is only logged. The fields are cleared
        // afterwards either way, and startLive returns early on a null pusher.
        if (mAlivcLivePusher != null) {
            try {
                mAlivcLivePusher.destroy();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        mAlivcLivePushConfig = null;
        mAlivcLivePusher = null;
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Once the main live fragment exists, the back press is passed to it and the activity does
        // not close itself; before that, back behaves normally.
        if (mLiveMainFragment != null) {
            mLiveMainFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
