/*
 * Runs the viewer screen of a live room. On create it records the visit in local history, asks the
 * server whether this device may join, and fetches the room and viewer data as XML. When that data
 * has been parsed, the views are bound and the room's access mode decides whether playback starts
 * at once or waits on a password, a one-off payment, a level check or per-minute charging. Playing
 * starts KSYMediaPlayer on the surface, opens the main socket.io chat connection and, 200 ms
 * later, a second gift socket that logs in with the same user object. Socket events feed three
 * message lists (public, private, horn), the viewer strip, floating banners and SVGA effects,
 * while chat, admin, gift and hongbao actions go out on the main socket or as HTTP requests.
 * onDestroy releases the player, both sockets and the charging timer.
 */
package com.dalretec.free;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.dalretec.free.adapter.MessageAdapter;
import com.dalretec.free.adapter.SpaceMessageItemDecoration;
import com.dalretec.free.adapter.UserAdapter;
import com.dalretec.free.components.ArcProgressBar;
import com.dalretec.free.components.BottomMenu;
import com.dalretec.free.components.ErnieView;
import com.dalretec.free.components.FlyMessageItemView;
import com.dalretec.free.components.GiftMessageItemView;
import com.dalretec.free.components.HongbaoScreenTipVIew;
import com.dalretec.free.components.MarqueeMessageItemView;
import com.dalretec.free.data.Car;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.RoomConfigData;
import com.dalretec.free.data.SendGiftData;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.dialog.GameListDialog;
import com.dalretec.free.dialog.GiftContributorListDialog;
import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.HongbaoListDialog;
import com.dalretec.free.dialog.HongbaoRecordDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.OpenGuardDialog;
import com.dalretec.free.dialog.OpenHongbaoDialog;
import com.dalretec.free.dialog.PasswordRoomDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.UserinfoDialog;
import com.dalretec.free.dialog.WebChargeDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.jiekou.HongbaoCaiInterface;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.jiekou.OpenHongbaoInterface;
import com.dalretec.free.net.GiftSocket;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DateUtil;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.Md5Util;
import com.dalretec.free.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serves as its own layout, touch, click and HTTP-result listener. The HTTP callback onGetCode
 * receives only the room-data response that getData requests. Every other request registers its
 * own anonymous listener.
 */
public class Player extends AppCompatActivity implements View.OnLayoutChangeListener,GetImageCodeTask.OnImageCodeListener,View.OnClickListener,View.OnTouchListener {

    public static final String TAG = "Player";
    private boolean mHardware = true;
    private String mVideoPath;
    private Uri mUri;
    private String mTitle;
    private String mMediaType;
    private boolean isScreenOff;
    private boolean isBackground;
    private String mDecodeType;
    private boolean mBackPressed;
    private View mBuffer;
    /**
     * Holds the default until onCreate replaces it with the integer parsed from the "roomid"
     * string extra. It is then used as the room key in every request and socket message, and as
     * the anchor's user id for follow and payment calls.
     */
    public int roomid = 19;
    /**
     * Passed to KSYMediaPlayer.setVideoScalingMode each time the surface changes or the player is
     * prepared. initView switches it to 1 when the room uses the fixed 4:3 video box.
     */
    private int mVideoScaleMode = 2;
    private KSYMediaPlayer ksyMediaPlayer;
    private SurfaceView mSurfaceView;
    private MessageAdapter messageAdapter;
    private RecyclerView messageList;
    private EditText edittext_chat;
    private Button sendBtn;
    private LinearLayout lv_room_btn;
    private RelativeLayout lv_input;
    private ScrollView giftScrollView;
    /**
     * The login object built in connectServer and kept so that the gift socket can send the same
     * payload on its own connect.
     */
    private JSONObject myuserobj;
    private RelativeLayout base_layout;
    /**
     * Filled field by field from the room-data XML in onGetCode. It is the source of identity,
     * balance (xiubi) and level for every outgoing message. Gift, hongbao and charging results
     * write the new balance back into it.
     */
    private UserinfoData userinfo;
    /**
     * Room settings parsed from the same XML. property selects the access mode in ifRoomProperty
     * and is replaced when a "livetype" socket message arrives.
     */
    private RoomConfigData configData;
    /**
     * Created anew by each startAnshi call and cancelled and cleared by stopJishi.
     */
    private Timer jishiTimer;
    /**
     * A TimerTask can be scheduled only once, so stopJishi clears this field, and the next
     * startAnshi then builds a fresh task.
     */
    private TimerTask timerTask;
    private ImageView iv_close;
    private TextView tv_num;
    private RecyclerView userRecyclerView;
    /**
     * User ids the viewer chose to stop receiving messages from. The list is changed only through
     * the admin menu and read back by showAdminMenu to label its button.
     */
    private ArrayList<Integer> jinxiaoxiList = new ArrayList<Integer>();
    /**
     * User ids known to be muted in this room. Admin actions add and remove ids here, and so do
     * incoming "jinzhifayan"/"yunxufayan" messages. showAdminMenu reads it to choose the mute or
     * unmute label.
     */
    private ArrayList<Integer> jinyanList = new ArrayList<Integer>();
    private BottomMenu adminMenuWindow;
    private UserAdapter userAdapter;
    private UserinfoClick userinfoClick;
    private GiftDialog mGiftDialog;
    private ProgressBar mVideoBufferIcon;
    private LinearLayout mDisplayGiftView;
    private ImageView mLianmaiBtn;
    private ImageView mGameListBtn;
    private Socket socket;
    private ImageView mGiftBtn;
    private TranslateAnimation mHideAction;
    private TranslateAnimation mShowAction;
    private RecyclerView privateMessageList;
    private MessageAdapter privateMessageAdapter;
    private ImageView mPrivateChatDisBtn;
    private ImageView mNewChatDot;
    private RecyclerView hornMessageList;
    private MessageAdapter hornMessageAdapter;
    private LinearLayout mInputLayout;
    private ErnieView ernieView = null;
    private RelativeLayout mChatBtnContainer;
    private ImageView mMuneBtn;
    private ArcProgressBar mArcProgressBar = null;
    private RelativeLayout mLianjiBtn = null;
    private LinearLayout mJiange;
    private ImageView mGiftnameImage = null;
    private TextView mGiftNumTxt = null;
    private TextView mAccountYue = null;
    private boolean mEnableBackgroundPlay = true;
    /**
     * Backing list of the public message adapter. Items are appended here first and the adapter is
     * then told the new last index.
     */
    private List<JSONObject> messages = new ArrayList<JSONObject>();
    /**
     * Backing list of the private message adapter. It also receives the private announcement and
     * hongbao messages.
     */
    private List<JSONObject> privateMessages = new ArrayList<JSONObject>();
    /**
     * Backing list of the horn adapter, which shows gifts, horn broadcasts and Paodao/topgift
     * summaries with a time stamp.
     */
    private List<JSONObject> hornMessages = new ArrayList<JSONObject>();
    /**
     * Threshold in pixels for deciding in onLayoutChange that the soft keyboard opened or closed.
     * onCreate sets it to a fifth of the screen height.
     */
    private int mKeyHeight = 0;
    /**
     * Backing list of the horizontal viewer strip. searchUser keeps it free of duplicate userids,
     * and logout messages remove entries through the adapter.
     */
    private List<UserinfoData> users = new ArrayList<UserinfoData>();
    private SVGAImageView svgaImageView = null;
    /**
     * Gift target chosen from the profile dialog's send-gift button. openGiftPanel passes it to
     * the dialog on every show.
     */
    private UserinfoData selectGiftUser;
    private ImageView hostressImg;
    /**
     * Anchor profile assembled from configData at the end of initView. It is the first gift target
     * when the gift dialog is created.
     */
    private UserinfoData hostressData;
    /**
     * Paging switch for the viewer strip. It starts true, and the "userlist" handler sets it false
     * once a page comes back with fewer than 20 entries, after which scrolling to the end stops
     * asking for more.
     */
    private Boolean requestUserListFlag = true;
    /**
     * Running viewer count shown in tv_num. It is increased by each userlist page's listnum and by
     * each join, decreased by each logout, and reset to 0 on a socket "error" event.
     */
    private int onlineCountNumber = 0;
    /**
     * True until the room's mode changes during the session. Payment and password callbacks use it
     * to choose between first-time setup (nextStep) and resuming the existing player.
     */
    private Boolean firstFlag = true;
    private TextView mFollowBtn;
    private LinearLayout mAnchorInfoLL;
    /**
     * Room-level mute state of this viewer. It is set from the "jinyan" XML tag, then flipped by
     * "jinzhifayan"/"yunxufayan" messages, and sendMessage checks it.
     */
    private Boolean jinyanFlag = false;
    private ImageView anchor_avatar;
    private TextView showidTxt;
    private TextView tipTxt;
    private TextView anchorNameTxt;
    /**
     * Video size captured in onPrepared. onVideoSizeChanged compares against it and re-applies
     * scaling only when the size really changes after preparation.
     */
    private int mVideoWidth = 0, mVideoHeight = 0;
    private LinearLayout mMosaicLayout;
    private TextView mMosaicTxt;
    private ImageView mOpenGuard;
    private WebChargeDialog webChargeDialog;
    /**
     * Read once in initView. When true and the viewer's nobleLevel is at least 26 or adminLevel at
     * least 5, the login object carries the yinshen flag and a generated display name.
     */
    public boolean yinshenFlag = false;
    /**
     * Counts marquee banners so that each new one goes to the next of three rows. With a base of
     * 150 dp, counts 0, 1, 2, 3 give top margins of 150, 180, 210 and again 150 dp.
     */
    private int marqueeCountNum = 0;
    private ImageView mHongbaoIcon;
    private ImageView mSharedBtn;
    /**
     * Built the first time a profile is opened and then kept. The shared UserinfoDialog instance
     * is registered with one listener only.
     */
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Room and viewer data arrive later through onGetCode, so this method only binds the views
        // that exist up front and starts the requests.
        super.onCreate(savedInstanceState);

        // Keeps the display awake for the whole time the screen is shown, not only while video
        // plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        // mFollowBtn must be found before getData runs, because onGetCode may hide it when the XML
        // reports the viewer already follows the anchor.
        mFollowBtn = (TextView) findViewById(R.id.tv_follow);
        hostressImg = (ImageView) findViewById(R.id.hostress_img);
        mSharedBtn = (ImageView) findViewById(R.id.iv_share);
        mSharedBtn.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // Throws if the extra is missing or not numeric. Every later request depends on this
        // value, so it has to be set before getData and checkJoin.
        roomid = Integer.parseInt(bundle.getString("roomid"));
        // Both requests run asynchronously. The room-data response triggers initView and
        // initEvent, and checkJoin may close the screen if the server refuses entry.
        getData();
        checkJoin();

        mHongbaoIcon = (ImageView)findViewById(R.id.hongbao_icon);
        mHongbaoIcon.setOnClickListener(this);

        sendBtn = (Button) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        lv_input = (RelativeLayout) findViewById(R.id.lv_input);
        lv_room_btn = (LinearLayout) findViewById(R.id.lv_room_btn);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_chat.setOnTouchListener(this);
        edittext_chat = (EditText) findViewById(R.id.edittext_chat);
        base_layout = (RelativeLayout) findViewById(R.id.base_layout);
        // Layout changes of the root view are used to detect the soft keyboard (see
        // onLayoutChange).
        base_layout.addOnLayoutChangeListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1920-pixel-high screen gives 384, so the root bottom must move by more
        // than 384 pixels to count as the keyboard opening or closing.
        mKeyHeight = dm.heightPixels / 5; //设置软键盘的高度

        tv_num = (TextView) findViewById(R.id.tv_num);
        userRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        mGiftBtn = (ImageView) findViewById(R.id.iv_gift);
        mGiftBtn.setOnClickListener(this);
        mVideoBufferIcon = (ProgressBar)findViewById(R.id.video_buffer_progress);
        mDisplayGiftView = (LinearLayout) findViewById(R.id.display_gift_view);
        // One SVGA view is shared by every full-screen effect. It is added over the content below
        // and restarted each time loadSVGA finishes parsing.
        svgaImageView = new SVGAImageView(this);
        mJiange = (LinearLayout) findViewById(R.id.jiange);

        mSurfaceView = (SurfaceView) findViewById(R.id.video_view);
        // Connects the player to the surface only while the surface exists. The player may not
        // exist yet when the surface is created, so onPrepared also sets the display.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setKeepScreenOn(true);
                if(ksyMediaPlayer != null) {
                    ksyMediaPlayer.setDisplay(surfaceHolder);
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, "onSurfaceChanged is valid ? " + surfaceHolder.getSurface().isValid());
                if (ksyMediaPlayer != null && ksyMediaPlayer.isPlaying()) {
                    // Re-applies the scaling mode after a size change so that the picture fits the
                    // new surface dimensions.
                    ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (ksyMediaPlayer != null ) {
                    // Detaches the player from the destroyed surface so that it no longer draws
                    // into a dead holder.
                    ksyMediaPlayer.setDisplay(null);
                }
            }
        });

        addContentView(svgaImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
        // Each SVGA effect plays once and then stops.
        svgaImageView.setLoops(1);
        userinfoClick = new UserinfoClick();

        // Stores this room in the local history before any network reply arrives.
        saveHistory();
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the visible extent plus the scroll offset has reached the total range,
                // which means the strip is scrolled to its right end. For example, extent 1080
                // plus offset 920 against range 2000 requests the next page.
                if (recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset() >= recyclerView.computeHorizontalScrollRange()) {
                    if(requestUserListFlag) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "inituserlist");
                        } catch (JSONException e) {
                        }
                        // The server answers with a "userlist" event that appends the next page.
                        // requestUserListFlag stops the requests once a short page has been seen.
                        socket.emit("message", obj);
                    }
                }
            }
        });

        mGameListBtn = (ImageView) findViewById(R.id.iv_gone);
        mGameListBtn.setOnClickListener(this);

        mChatBtnContainer = (RelativeLayout) findViewById(R.id.rl_more_container);
        mChatBtnContainer.setVisibility(View.VISIBLE);
        mLianmaiBtn = (ImageView) findViewById(R.id.iv_lianmai);
        // The lianmai and menu buttons stay hidden on this screen, and only the chat container is
        // shown.
        mLianmaiBtn.setVisibility(View.GONE);
        mMuneBtn = (ImageView) findViewById(R.id.btn_more_menu);
        mMuneBtn.setVisibility(View.GONE);



        mArcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progress_bar);
        // When the combo countdown arc runs out, the combo button and the balance label are hidden
        // again.
        mArcProgressBar.setOnGiftTimeListener(new RoomItemEvent.OnGiftTimeListener() {
            @Override
            public void onFinished() {
                mLianjiBtn.setVisibility(View.GONE);
                mAccountYue.setVisibility(View.GONE);
            }
        });
        mArcProgressBar.setProgressColor(Color.parseColor("#ec2230"));

        mLianjiBtn = (RelativeLayout)findViewById(R.id.btn_lianji);
        mLianjiBtn.setVisibility(View.GONE);
        mLianjiBtn.setOnClickListener(this);

        mGiftnameImage = (ImageView)findViewById(R.id.img_giftname);
        mGiftNumTxt = (TextView) findViewById(R.id.tv_gift_num);
        mAccountYue = (TextView) findViewById(R.id.tv_yue);
        mAccountYue.setVisibility(View.GONE);

    }

    /**
     * 加入聊天室
     */
    private void checkJoin(){
        // Asks the join endpoint with the device signature and room id. The random r parameter
        // makes each URL distinct.
        GetHttpTask mt = new GetHttpTask(this);
        DeviceUtils du = new DeviceUtils(this);
        mt.execute("http://live.example/mobile/appinterface/checkJoinRoom","uuid="+du.getPhoneSign()+"&roomid="+roomid+"&r="+Math.random());
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                // An empty reply is ignored and entry goes ahead. Any code other than "000000"
                // shows the server's info text and closes the screen, and unparseable JSON is
                // silently ignored.
                if(!responseStr.trim().equals("")){
                    try{
                        JSONObject responsesObj = new JSONObject(responseStr.trim());
                        String code = responsesObj.getString("code");
                        if(!code.equals("000000")){
                            String info = responsesObj.getString("info");
                            Toast.makeText(Player.this, info, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }catch (JSONException e){
                    }

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftKey();
            }
            // The down event is always passed on, so the tap still reaches its target after the
            // keyboard is hidden.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events that no view consumed fall back to the activity's own onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKey() {
        // toggleSoftInput flips the keyboard state, so this hides it only when it is currently
        // shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true when an EditText has focus and the touch lies outside the vertical band of
     * mInputLayout. It uses mInputLayout, which initView assigns, so it depends on room data
     * having been parsed first.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            //获得输入区域的坐标
            int[] leftTop = {0, 0};
            mInputLayout.getLocationInWindow(leftTop);

            int top = leftTop[1];
            int bottom = top + mInputLayout.getHeight();

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int widthPixels = metric.widthPixels;
            // The band spans the whole screen width from x = 0, so only the y range decides. A
            // touch at y = 500 with the input band from 1600 to 1720 returns true.
            int aloneWidth = 0 + widthPixels;

            return !(event.getX() > 0 && event.getX() < aloneWidth
                    && event.getY() > top && event.getY()< bottom);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_private_chat_dis: {
                // Toggles between the public and private lists, sliding one in and the other out.
                // The red dot is cleared only when switching to the private list.
                if (messageList.getVisibility() == View.VISIBLE) {
                    privateMessageList.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.INVISIBLE);
                    privateMessageList.startAnimation(mShowAction);
                    messageList.startAnimation(mHideAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.zong_chat);
                    mNewChatDot.setVisibility(View.GONE);
                }else {
                    privateMessageList.setVisibility(View.INVISIBLE);
                    messageList.setVisibility(View.VISIBLE);
                    privateMessageList.startAnimation(mHideAction);
                    messageList.startAnimation(mShowAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.private_chat);
                }

                break;
            }
            case R.id.btn_send: {
                sendMessage();
                break;
            }
            case R.id.iv_close: {
                finish();
                break;
            }
            case R.id.iv_gift: {
                openGiftPanel();
                break;
            }
            case R.id.btn_lianji: {
                // Restarts the combo countdown: the arc is reset to 0, then animated to 500 over 6
                // seconds, and the gift dialog repeats the last send.
                mArcProgressBar.setProgress(0);
                mArcProgressBar.setAnimatorDuration(6000);
                mArcProgressBar.setProgress(500);
                mGiftDialog.startSendGift();
                break;
            }
            case R.id.iv_gone: {
                GameListDialog gd = new GameListDialog();
                gd.show(getSupportFragmentManager(),TAG);
                break;
            }
            case R.id.hongbao_icon:{
                HongbaoRecordDialog hd = new HongbaoRecordDialog();
                // The record dialog is keyed by the anchor's user id from configData, not by
                // roomid.
                hd.roomtype = 2;
                hd.roomid = configData.userid;
                hd.show(getSupportFragmentManager(),TAG);
                hd.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View itemView, JSONObject obj) {
                        try{
                            // A record without an integer hongbaoid is ignored. Otherwise the
                            // server is asked whether it can still be opened.
                            int hongbaoid = obj.getInt("hongbaoid");
                            checkCaiInterface(obj,hongbaoid);
                        }catch (JSONException e){

                        }
                    }
                });
                break;
            }
            case R.id.img_open_room_guard:{
                OpenGuardDialog gd = new OpenGuardDialog();
                gd.roomid = roomid;
                gd.show(getSupportFragmentManager(),TAG);
                // The room button row is hidden while the guard dialog is open and shown again by
                // its dismiss listener.
                lv_room_btn.setVisibility(View.INVISIBLE);
                gd.setOnDismissListener(new GiftDialog.OnDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        lv_room_btn.setVisibility(View.VISIBLE);
                    }
                });
                break;
            }
            case R.id.ll_anchor_info: {
                // Opens the anchor's profile by treating the room id as the anchor's user id.
                userinfoClick.onMessageClick(mAnchorInfoLL,roomid);
                break;
            }
            case R.id.tv_follow:{
                addFollow();
                break;
            }
            case R.id.iv_share:{
                showShare();
                break;
            }
        }
    }

    //添加关注
    private void addFollow(){
        // Follows the anchor of this room. Only a reply with status 1 hides the follow button, and
        // any other reply or parse error leaves it visible.
        String params = "fuid="+roomid+"&op=add";
        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example/index/show/follow",params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                try{
                    JSONObject obj = new JSONObject(responseStr);
                    int status = obj.getInt("status");
                    if(status == 1){
                        mFollowBtn.setVisibility(View.GONE);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * Creates the gift dialog once and reuses it. The viewer data and gift target are refreshed on
     * every show, and the room button row is hidden until the dialog is dismissed.
     */
    private void openGiftPanel(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if(mGiftDialog == null) {
            mGiftDialog = new GiftDialog();
            mGiftDialog.roomtype = 2;
            mGiftDialog.userid = userinfo.userid;
            // giftSocket may still be null here if the gift server has not connected yet.
            // connectGiftServer passes the socket to an existing dialog, so either order ends with
            // the dialog holding it.
            mGiftDialog.setSocket(giftSocket);
            mGiftDialog.setOnHongbaoInterface(mHongbaoInterface);
            mGiftDialog.setOnClickSendGiftListener(new RoomItemEvent.OnClickSendGiftListener() {
                @Override
                public void onSendClick(Gift gift,int num) {
                    // When combo display is enabled, a send closes the dialog and shows the combo
                    // button with the gift's icon and count instead.
                    if (Config.isdisplayLianji) {
                        displayArcProgress(gift, num);
                        mGiftDialog.dismiss();
                    }
                }
            });
            mGiftDialog.setonGiftResultListener(new GiftSocket.onGiftResultListener() {
                @Override
                public void onSendResult(String data) {
                    // Handles the gift server's reply, then allows the dialog to send again.
                    processResultGift(data);
                    if(mGiftDialog != null){
                        mGiftDialog.setSendFlag(true);
                    }
                }
            });
            mGiftDialog.setRoomid(roomid);
            mGiftDialog.setChattingSpinner(hostressData);
            mGiftDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                @Override
                public void onDialogDismiss() {
                    lv_room_btn.setVisibility(View.VISIBLE);
                }
            });
        }
        mGiftDialog.userinfoData = userinfo;
        // On the first open selectGiftUser is still unset and overrides the anchor target passed
        // at creation. After a profile's send-gift button it is that user.
        mGiftDialog.setChattingSpinner(selectGiftUser);
        mGiftDialog.show(fm, "player");
        lv_room_btn.setVisibility(View.INVISIBLE);
    }

    private TextView tv_chat;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.tv_chat:{
                displayInputMode();
                break;
            }
        }
        return false;
    }

    /**
     * Makes the chat field focusable, focuses it, puts the cursor at the end of the existing text
     * and toggles the keyboard. onLayoutChange then shows the input row once the layout shrinks.
     */
    private void displayInputMode(){
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        edittext_chat.setSelection(edittext_chat.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //只要控件将Activity向上推的高度超过了1/5屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > mKeyHeight)) {
            // For example, with mKeyHeight 384, a bottom going from 1920 to 1100 (difference 820)
            // shows the input row and hides the room buttons.
            lv_input.setVisibility(View.VISIBLE);
            lv_room_btn.setVisibility(View.INVISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
            lv_input.setVisibility(View.GONE);
            lv_room_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    /**
     * Requests the room and viewer data as XML. The reply arrives in onGetCode on this activity.
     */
    private void getData(){
        GetHttpTask mt = new GetHttpTask(this);
        mt.setOnImageCodeListener(this);
        mt.execute("https://live.example/index/mobileapp/getRoomData","roomid="+roomid+"&r="+Math.random());
    }

    /**
     * Parses the room-data XML into new configData and userinfo objects, then builds the views and
     * events. Any parse or number-format error shows a connection-failure toast and closes the
     * screen before initView runs.
     */
    @Override
    public void onGetCode(String responseStr) {
        configData = new RoomConfigData();
        userinfo = new UserinfoData();
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            // Only two levels are read. Each child of the root is a field whose name chooses the
            // target, and the value of each of its own child nodes (normally one text node) is
            // assigned.
            for(int i=0;i<nodes.getLength();i++) {
                Node node = nodes.item(i);
                NodeList children = node.getChildNodes();
                for(int j=0;j<children.getLength();j++){
                    Node c = children.item(j);
                    String name = node.getNodeName();
                    // For example, <hostressuserid>123</hostressuserid> has one text child "123",
                    // which sets configData.userid to 123. An empty tag has no children, so its
                    // case never runs and the field keeps its default.
                    String value = c.getNodeValue();
                    switch (name){
                        case "roomtitle":{
                            configData.roomtitle = value;
                            break;
                        }
                        case "announcement":{
                            configData.announcement = value;
                            break;
                        }
                        case "announcementLink":{
                            configData.announcementLink = value;
                            break;
                        }
                        case "pchatmsg":{
                            configData.pchatmsg = value;
                            break;
                        }
                        case "pchatmsgLink":{
                            configData.pchatmsgLink = value;
                            break;
                        }
                        case "property":{
                            // Integer fields are parsed without a fallback. A non-numeric value
                            // throws out of the whole loop into the catch, which closes the
                            // screen.
                            configData.property = Integer.parseInt(value);
                            break;
                        }
                        case "pubchatstatus":{
                            configData.pubchatstatus = Integer.parseInt(value);
                            break;
                        }
                        case "livestatus":{
                            configData.livestatus = Integer.parseInt(value);
                            break;
                        }
                        case "useraccessinfo":{
                            configData.useraccessinfo = Integer.parseInt(value);
                            break;
                        }
                        case "pubchatswitch":{
                            configData.pubchatswitch = Integer.parseInt(value);
                            break;
                        }
                        case "songswitch":{
                            configData.songswitch = Integer.parseInt(value);
                            break;
                        }
                        case "siliaolevel":{
                            configData.siliaolevel = Integer.parseInt(value);
                            break;
                        }
                        case "videonoblelevel":{
                            configData.videonoblelevel = Integer.parseInt(value);
                            break;
                        }
                        case "lixianvideo":{
                            configData.lixianvideo = value;
                            break;
                        }
                        case "serverip":{
                            configData.serverip = value;
                            break;
                        }
                        case "gift_server_addr":{
                            // The gift_server_addr tag feeds giftServer, the host that
                            // connectGiftServer connects to.
                            configData.giftServer = value;
                            break;
                        }
                        case "mobilesendvideo":{
                            configData.mobilesendvideo = value;
                            break;
                        }
                        case "mobileplayervideo":{
                            configData.mobileplayervideo = value;
                            break;
                        }
                        case "jishiprice":{
                            configData.jishiprice = Integer.parseInt(value);
                            break;
                        }
                        case "videoquality":{
                            configData.videoquality = Integer.parseInt(value);
                            break;
                        }
                        case "hostressuserid":{
                            // The hostress-prefixed tags describe the anchor and fill configData,
                            // and the unprefixed user tags further down fill userinfo.
                            configData.userid = Integer.parseInt(value);
                            break;
                        }
                        case "hostressuid":{
                            configData.uid = Integer.parseInt(value);
                            break;
                        }
                        case "hostressshowid":{
                            configData.showid = Integer.parseInt(value);
                            break;
                        }
                        case "hostressnickname":{
                            configData.nickname = value;
                            break;
                        }
                        case "hostresshostressLevel":{
                            configData.hostressLevel = Integer.parseInt(value);
                            break;
                        }
                        case "hostressnobleLevel":{
                            configData.nobleLevel = Integer.parseInt(value);
                            break;
                        }
                        case "watchCredit":{
                            configData.watchCredit = Integer.parseInt(value);
                            break;
                        }
                        case "livetype":{
                            configData.livetype = Integer.parseInt(value);
                            break;
                        }
                        case "follower":{
                            if(value.equals("yes")){
                                // Any value other than "yes" leaves the follow button in its
                                // current state.
                                mFollowBtn.setVisibility(View.GONE);
                            }
                            break;
                        }

                        case "userID":{
                            userinfo.userID = Integer.parseInt(value);
                            break;
                        }
                        case "userid":{
                            userinfo.userid = Integer.parseInt(value);
                            break;
                        }
                        case "showid":{
                            userinfo.showid = Integer.parseInt(value);
                            break;
                        }
                        case "avatar":{
                            userinfo.avatar = value;
                            break;
                        }
                        case "credit":{
                            userinfo.credit = Long.parseLong(value);
                            break;
                        }
                        case "xiubi":{
                            userinfo.xiubi = Long.parseLong(value);
                            break;
                        }
                        case "xiudou":{
                            userinfo.xiudou = Long.parseLong(value);
                            break;
                        }
                        case "sex":{
                            userinfo.sex = Integer.parseInt(value);
                            break;
                        }
                        case "userLevel":{
                            userinfo.userLevel = Integer.parseInt(value);
                            break;
                        }
                        case "zlevel":{
                            userinfo.zlevel = Integer.parseInt(value);
                            break;
                        }
                        case "vlevel":{
                            userinfo.vlevel = Integer.parseInt(value);
                            break;
                        }
                        case "vgroupicon":{
                            userinfo.vgroupicon = value;
                            break;
                        }
                        case "zgroupicon":{
                            userinfo.zgroupicon = value;
                            break;
                        }
                        case "vip":{
                            userinfo.vip = Integer.parseInt(value);
                            break;
                        }
                        case "flower":{
                            userinfo.flower = Integer.parseInt(value);
                            break;
                        }
                        case "name":{
                            userinfo.name = value;
                            break;
                        }
                        case "isadmin":{
                            userinfo.isadmin = Integer.parseInt(value);
                            break;
                        }
                        case "complete":{
                            userinfo.complete = Integer.parseInt(value);
                            break;
                        }
                        case "token":{
                            userinfo.token = value;
                            break;
                        }
                        case "carID":{
                            userinfo.carID = Integer.parseInt(value);
                            break;
                        }
                        case "mskcredit":{
                            configData.mskcredit = Integer.parseInt(value);
                            break;
                        }
                        case "msktime":{
                            configData.msktime = Integer.parseInt(value);
                            break;
                        }
                        case "videoscalingmode":{
                            configData.videoscalingmode = Integer.parseInt(value);
                            break;
                        }
                        case "guard":{
                            userinfo.guard = Integer.parseInt(value);
                            break;
                        }

                        case "isjinyan":{
                            userinfo.isJinyan = Integer.parseInt(value);
                            break;
                        }

                        case "jinyan":{
                            // Sets the room-level mute flag, which sendMessage checks before
                            // emitting.
                            jinyanFlag = Integer.parseInt(value) == 1 ? true : false;
                            break;
                        }
                        case "isssl":{
                            configData.isssl = Integer.parseInt(value);
                            break;
                        }
                        // Tags that are not listed are ignored, so new server fields do not break
                        // parsing.
                        default:{
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
            Toast.makeText(this, getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Both calls need configData and userinfo, which is why they run only after a successful
        // parse.
        initView();
        initEvent();
    }

    /**
     * Binds the views that depend on room data, runs the access check that may start playback, and
     * sets up the three message lists, the viewer strip, the chat field, the slide animations, the
     * optional 4:3 video box, the chat length limit and the anchor profile used as the first gift
     * target.
     */
    private void initView(){
        if(yinshenFlag && (userinfo.nobleLevel >= 26 || userinfo.adminLevel >= 5)) {
            userinfo.yinshen = true;
            // The generated name is a prefix plus a number from 10000 to 99999 (round of a random
            // value below 89999, plus 10000).
            userinfo.shenmi = "神秘人-"+(Math.round(Math.random() * 89999) + 10000);
        }
        mMosaicTxt = (TextView)findViewById(R.id.mosaic_tv);
        // The mosaic hint text has the mosaic credit threshold formatted into it.
        // processResultGift hides the mosaic when a single send reaches that amount.
        mMosaicTxt.setText(String.format(getString(R.string.mosaic_tip_text),configData.mskcredit));
        mMosaicLayout = (LinearLayout)findViewById(R.id.mosaic_layout);
        mInputLayout = (LinearLayout) findViewById(R.id.input_layout);
        mNewChatDot = (ImageView) findViewById(R.id.iv_more_red_dot);
        anchor_avatar = (ImageView) findViewById(R.id.anchor_avatar);
        mAnchorInfoLL = (LinearLayout) findViewById(R.id.ll_anchor_info);
        giftScrollView = (ScrollView) findViewById(R.id.gift_scrollview);
        showidTxt = (TextView) findViewById(R.id.showidTxt);
        tipTxt = (TextView) findViewById(R.id.inke_tip);
        anchorNameTxt = (TextView) findViewById(R.id.anchor_name);
        Glide.with(this)
                .load("http://live.example/uc_server/avatar.php?uid="+configData.uid)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(anchor_avatar);
        showidTxt.setText(configData.showid+"");
        tipTxt.setText("ID:");
        anchorNameTxt.setText(configData.nickname);
        // userinfo.roomid goes into the login object built by connectServer, so it must be set
        // before nextStep.
        userinfo.roomid = roomid;

        // When the viewer is exempt or the mode needs no confirmation, playback and both
        // connections start now. Otherwise a dialog callback starts them later.
        if(ifRoomProperty()){
            nextStep();
        }

        // The list views are created after nextStep has started. Socket events arrive later on the
        // UI thread, after this method has returned.
        messageList = (RecyclerView)findViewById(R.id.message_list);
        messageAdapter = new MessageAdapter(this,messages);
        messageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4)));

        privateMessageList = (RecyclerView)findViewById(R.id.private_message_list);
        privateMessageAdapter = new MessageAdapter(this,privateMessages);
        privateMessageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        privateMessageList.setAdapter(privateMessageAdapter);
        privateMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4)));

        hornMessageList = (RecyclerView)findViewById(R.id.horn_message_list);
        hornMessageAdapter = new MessageAdapter(this,hornMessages);
        // Gives the horn adapter its own display mode.
        hornMessageAdapter.roomType = 1;
        hornMessageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        hornMessageList.setAdapter(hornMessageAdapter);
        hornMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 2)));

        mPrivateChatDisBtn = (ImageView) findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);

        userAdapter = new UserAdapter(this,users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4),1));

        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Enter, Send and Done all send. Returning false lets the editor keep its
                    // default handling.
                    sendMessage();
                }
                return false;
            }
        });

        // Slides a list up from one full height below its own position to its place, over 300 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setDuration(300);

        // Slides a list from its place down by its own height, over 500 ms.
        mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHideAction.setDuration(500);

        mOpenGuard = (ImageView) findViewById(R.id.img_open_room_guard);
        mOpenGuard.setOnClickListener(this);

        // Videoscalingmode 1 on livetype 0 puts the video in a fixed box below the top bar. Its
        // height is three quarters of the screen width, so a 1080-pixel-wide screen gives 1080 × 3
        // / 4 = 810, placed 55 dp from the top.
        if(configData.videoscalingmode == 1 && configData.livetype == 0) {
            mJiange.setVisibility(View.VISIBLE);
            mVideoScaleMode = 1;
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = width * 3 / 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = Utils.dip2px(this, 55);
            mSurfaceView.setLayoutParams(params);
        }

        // VIP levels 1 to 3, vlevel above 10, or any admin may type up to 100 characters, and
        // everyone else up to 10.
        if((userinfo.vip >0 && userinfo.vip < 4) || userinfo.vlevel > 10 || userinfo.isadmin > 0) {
            edittext_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }else{
            edittext_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        // Builds the anchor as a gift target from configData. userID and userid both take the
        // anchor's user id.
        hostressData = new UserinfoData();
        hostressData.name = configData.nickname;
        hostressData.userID = configData.userid;
        hostressData.userid = configData.userid;
        hostressData.showid = configData.showid;
        hostressData.hostressLevel = configData.hostressLevel;
        hostressData.nobleLevel = configData.nobleLevel;
        hostressData.uid = configData.uid;

    }

    /**
     * Starts the stream and the chat socket at once, then opens the gift socket 200 ms later. By
     * then connectServer has stored myuserobj, which the gift socket sends at login.
     */
    private void nextStep(){
        startPlay();
        connectServer();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                connectGiftServer();
            }
        }, 200);
    }


    /**
     * Decides whether playback may start now. It returns true for exempt viewers (isadmin 1 or
     * complete 0, 1 or 2), for mode 5 (mosaic shown), for mode 3 when the viewer's vlevel is high
     * enough, and for any unlisted mode. Modes 0, 2 and 4, and mode 3 with a low level, open a
     * dialog and return false.
     */
    private Boolean ifRoomProperty() {
        Boolean nextFlag = true;
        if(userinfo.isadmin == 1 || userinfo.complete == 0 || userinfo.complete == 1 || userinfo.complete == 2){
            return nextFlag;
        }
        switch (configData.property){
            case 0:{
                nextFlag = false;
                PasswordRoomDialog pr = new PasswordRoomDialog();
                pr.roomid = roomid;
                pr.setOnJoinPasswordListener(new PasswordRoomDialog.OnJoinPasswordListener() {
                    @Override
                    public void onFinish() {
                        // The same dialog is reused after a mode change. firstFlag tells whether
                        // to run the initial setup or only resume the paused player.
                        if (firstFlag) {
                            nextStep();
                        } else {
                            if(ksyMediaPlayer!= null) {
                                ksyMediaPlayer.start();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                pr.show(getSupportFragmentManager(), TAG);
                break;
            }
            case 2:{
                nextFlag = false;
                MyAlertDialog.getInstance(this).setmOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 2 charges watchCredit once. The server reply in koufeiInterface
                        // starts or resumes playback or ends the screen.
                        koufeiInterface();
                    }
                }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show(getString(R.string.tip),getString(R.string.jrbfjxsqn)+configData.watchCredit+getString(R.string.xbnqdjrm),4);
                break;
            }
            case 3:{
                // Mode 3 lets in viewers whose vlevel is at least videonoblelevel. For example,
                // vlevel 5 against a required 8 shows a notice whose confirm or cancel closes the
                // screen.
                if(userinfo.vlevel < configData.videonoblelevel) {
                    nextFlag = false;
                    MyAlertDialog.getInstance(this).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).setmOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show(getString(R.string.tip), getString(R.string.ndfhdjbg), 3);
                }
                break;
            }
            case 4:{
                nextFlag = false;
                MyAlertDialog.getInstance(this).setmOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 4 starts the per-minute charge as soon as the viewer accepts, then
                        // starts or resumes playback.
                        startAnshi();
                        if (firstFlag) {
                            nextStep();
                        } else {
                            if(ksyMediaPlayer!= null) {
                                ksyMediaPlayer.start();
                            }
                        }
                    }
                }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show(getString(R.string.tip),String.format(getString(R.string.zbyszjssf),configData.jishiprice),4);
                break;
            }
            case 5:{
                // Mode 5 covers the video with the mosaic hint but still lets playback start.
                mMosaicLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        return nextFlag;
    }

    /**
     * Connects the adapters and anchor views to the shared profile-click handler and hongbao
     * handler. It runs after initView, which creates the adapters.
     */
    private void initEvent(){
        messageAdapter.setOnMessageClickListener(userinfoClick);
        privateMessageAdapter.setOnMessageClickListener(userinfoClick);
        userAdapter.setOnMessageClickListener(userinfoClick);
        mAnchorInfoLL.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
        privateMessageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
    }

    /**
     * Shows the combo button with the gift icon and "X" count and fills the arc to 500. Clicking
     * the button restarts the arc from 0, and when it finishes the button and balance label are
     * hidden.
     */
    private void displayArcProgress(Gift gift,int num){
        Glide.with(this)
                .load("http://live.example"+gift.icon)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mGiftnameImage);
        mGiftNumTxt.setText("X"+num);
        mLianjiBtn.setVisibility(View.VISIBLE);
        mAccountYue.setVisibility(View.VISIBLE);
        mArcProgressBar.setProgress(500);
    }

    private void connectServer(){

        // A second call while a socket exists does nothing, so listeners are never registered
        // twice.
        if (socket != null) return;

        // Final because the connect listener sends this same object after a delay. It is also
        // stored in myuserobj for the gift socket.
        final JSONObject userobj = new JSONObject();
        try {
            userobj.put("userid", userinfo.userid);
            userobj.put("userID", userinfo.userID);
            userobj.put("showid", userinfo.showid);
            userobj.put("avatar", userinfo.avatar);
            userobj.put("credit", userinfo.credit);
            userobj.put("xiubi", userinfo.xiubi);
            userobj.put("xiudou", userinfo.xiudou);
            userobj.put("sex", userinfo.sex);
            userobj.put("userLevel", userinfo.userLevel);
            userobj.put("zlevel", userinfo.zlevel);
            userobj.put("vlevel", userinfo.vlevel);
            userobj.put("vgroupicon", userinfo.vgroupicon);
            userobj.put("zgroupicon", userinfo.zgroupicon);
            userobj.put("vip", userinfo.vip);
            userobj.put("flower", userinfo.flower);
            userobj.put("name", userinfo.name);
            userobj.put("isadmin", userinfo.isadmin);
            userobj.put("complete", userinfo.complete);
            userobj.put("token", userinfo.token);
            userobj.put("roomid", userinfo.roomid);
            userobj.put("carID", userinfo.carID);
            // guard is sent only when positive, and yinshen/shenmi only for a viewer chosen in
            // initView.
            if(userinfo.guard > 0)
                userobj.put("guard",userinfo.guard);
            if(userinfo.yinshen){
                userobj.put("yinshen",userinfo.yinshen);
                userobj.put("shenmi",userinfo.shenmi);
            }
            DeviceUtils du = new DeviceUtils(this);
            userobj.put("uuid", du.getPhoneSign());
            myuserobj = userobj;
        }catch (JSONException e){
            Toast.makeText(this, "yichang", Toast.LENGTH_LONG).show();
        }
        try {
            // isssl selects https or http for the same serverip host.
            if(configData.isssl == 1) {
                socket = IO.socket("https://" + configData.serverip);
            }else{
                socket = IO.socket("http://" + configData.serverip);
            }
        } catch (URISyntaxException e) {
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
        }

        // socket.io calls these listeners off the main thread, so each one moves its UI work onto
        // it with runOnUiThread.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Login is sent one second after connecting. The socket is checked again
                        // because onDestroy may have cleared it in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (socket != null) {
                                    socket.emit("login", userobj);
                                    Log.i("ddfe", "延时");
                                }
                            }
                        }, 1000);
                        Log.i("ddfe", "zhixingle");

                        try{
                            // Inserts the room announcement at the top of the public list and the
                            // private announcement in the private list, each with its link. They
                            // are shown on every connect, reconnects included.
                            if(configData.announcement != null && configData.announcement.length() > 0){
                                JSONObject obj = new JSONObject();
                                obj.put("type","gonggao");
                                obj.put("msg",configData.announcement);
                                obj.put("url",configData.announcementLink);
                                messages.add(obj);
                                messageAdapter.notifyItemChanged(messages.size()-1);
                            }

                            if(configData.pchatmsg != null && configData.pchatmsg.length() > 0){
                                JSONObject obj = new JSONObject();
                                obj.put("type","gonggao");
                                obj.put("msg",configData.pchatmsg);
                                obj.put("url",configData.pchatmsgLink);
                                privateMessages.add(obj);
                                privateMessageAdapter.notifyItemChanged(privateMessages.size()-1);
                            }
                        }catch (JSONException ex){}
                    }
                });
            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A socket error only resets the viewer count, and userlist pages rebuild
                        // it afterwards.
                        onlineCountNumber = 0;
                    }
                });
            }
        }).on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, getString(R.string.ljfwqcs), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "与主服务器连接断开", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "主服务器正在重连", Toast.LENGTH_LONG).show();

                    }
                });
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every "message" event carries one JSON object whose "type" chooses the
                        // case below. A missing type leaves it empty and matches no case.
                        JSONObject obj = (JSONObject) args[0];
                        String type = "";
                        try {
                            type = obj.getString("type");
                        } catch (JSONException e) {
                        }
                        messageAdapter.clear();
                        privateMessageAdapter.clear();
                        hornMessageAdapter.clear();
                        switch (type){
                            // Paodao shows a marquee banner in the next of three rows and also
                            // adds a time-stamped summary to the horn list. User-supplied names
                            // and counts are HTML-escaped before going into the font markup.
                            case "Paodao":{
                                try{
                                    String avatar = obj.getString("avatar");
                                    String name = obj.getString("name");
                                    obj.getString("userID");
                                    String chattingname = obj.getString("chattingname");
                                    obj.getString("chattingUserID");
                                    String giftname = obj.getString("giftname");
                                    String giftnum = obj.getString("giftnum");

                                    MarqueeMessageItemView giftitem = new MarqueeMessageItemView(Player.this);
                                    giftitem.refreshView(avatar, name, "赠送给 <font color='#66d8c9'>"+TextUtils.htmlEncode(chattingname)+" </font>"+TextUtils.htmlEncode(giftnum)+" 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");
                                    giftitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View giftView) {
                                            // Each banner removes itself from the root layout when
                                            // its animation ends.
                                            base_layout.removeView(giftView);
                                        }
                                    });
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(Player.this,150+marqueeCountNum%3*30);
                                    base_layout.addView(giftitem,layoutParams);
                                    marqueeCountNum++;

                                    JSONObject eoby = new JSONObject();
                                    eoby.put("type","horntext");
                                    eoby.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>"+
                                            TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                    hornMessages.add(eoby);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                    scrollToBottom();
                                }catch (JSONException e){
                                }
                                break;
                            }
                            case "gonggao":{
                                try{
                                    JSONObject data = obj.getJSONObject("data");
                                    // Server announcements are retyped as "gonggao" so that the
                                    // adapter draws them like the initial announcement.
                                    data.put("type","gonggao");
                                    messages.add(data);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                }catch (JSONException e){

                                }
                                break;
                            }
                            case "siliaogonggao":{
                                try{
                                    // A private announcement lights the red dot unless the private
                                    // list is already visible.
                                    if(privateMessageList.getVisibility() != View.VISIBLE){
                                        mNewChatDot.setVisibility(View.VISIBLE);
                                    }
                                    JSONObject data = obj.getJSONObject("data");
                                    data.put("type","gonggao");
                                    privateMessages.add(data);
                                    privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                }catch (JSONException e){

                                }
                                break;
                            }
                            case "tiren":{
                                Toast.makeText(Player.this, "您的账号涉嫌违规，被房管踢出房间了", Toast.LENGTH_LONG).show();
                                // Being kicked or logged in elsewhere closes the screen, and
                                // onDestroy then tears down the player and sockets.
                                finish();
                                break;
                            }
                            case "livetype":{
                                try{
                                    // Handles a change of the room's access mode. Nothing happens
                                    // when cmode equals the current property. Otherwise the old
                                    // mode's effects are undone, and for non-exempt viewers the
                                    // player is paused (for the new modes 0, 2, 4 and 5) before
                                    // the new mode is checked.
                                    int newLiveType = obj.getInt("cmode");
                                    if(configData.property != newLiveType){
                                        // From now on dialog callbacks resume the existing player
                                        // instead of running nextStep again.
                                        firstFlag = false;
                                        initLiveType();
                                        if(userinfo.isadmin == 1 || userinfo.complete == 0 || userinfo.complete == 1 || userinfo.complete == 2){
                                            // This return only ends this Runnable. Exempt viewers
                                            // keep playing, and configData.property keeps the old
                                            // mode.
                                            return;
                                        }
                                        if(newLiveType == 0 || newLiveType == 2 || newLiveType == 4 || newLiveType == 5) {
                                            if(ksyMediaPlayer != null){
                                                ksyMediaPlayer.pause();
                                            }
                                        }
                                        configData.property = newLiveType;
                                        // The return value is not needed here, because modes that
                                        // allow playback leave the player as it is.
                                        ifRoomProperty();
                                    }
                                }catch (JSONException e){

                                }
                                break;
                            }
                            case "jichu": {
                                Toast.makeText(Player.this,"您的账号在别处登录，被挤出房间了", Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            }
                            case "jinzhifayan": {
                                // The mute applies to this viewer, and the named user is also
                                // recorded in jinyanList. A missing adminName keeps the default
                                // label in the toast.
                                jinyanFlag = true;
                                String adminName = "管理员";
                                try {
                                    adminName = obj.getString("adminName");
                                    int zjyuserid = obj.getInt("userID");
                                    jinyanList.add(Integer.valueOf(zjyuserid));
                                } catch (JSONException e) {

                                }
                                Toast.makeText(Player.this, String.format(getString(R.string.nbglyszjzfy),adminName), Toast.LENGTH_LONG).show();
                                break;
                            }
                            case "yunxufayan": {
                                jinyanFlag = false;
                                String adminName = "管理员";
                                try {
                                    adminName = obj.getString("adminName");
                                    int zjyuserid = obj.getInt("userID");
                                    jinyanList.remove(Integer.valueOf(zjyuserid));
                                } catch (JSONException e) {

                                }
                                Toast.makeText(Player.this, String.format(getString(R.string.nbglyszjy),adminName), Toast.LENGTH_LONG).show();
                                break;
                            }
                            case "message":
                            case "caitiao":
                            {
                                try {
                                    // siflag routes a chat line to the private list (lighting the
                                    // red dot when that list is hidden) or to the public list. A
                                    // missing or null siflag counts as public.
                                    boolean siflag = obj.isNull("siflag") ? false : obj.getBoolean("siflag");
                                    if (siflag) {
                                        if(privateMessageList.getVisibility() != View.VISIBLE){
                                            mNewChatDot.setVisibility(View.VISIBLE);
                                        }
                                        privateMessages.add(obj);
                                        privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                    } else {
                                        messages.add(obj);
                                        messageAdapter.notifyItemInserted(messages.size()-1);
                                    }
                                    scrollToBottom();
                                } catch (JSONException e) {
                                }
                                break;
                            }
                            case "gift":{
                                // Every gift goes to the horn list first. The visual effect below
                                // is chosen by gifttop.
                                hornMessages.add(obj);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                scrollToBottom();
                                try{
                                    int touserid = obj.getInt("userID");
                                    String name = obj.getString("name");
                                    String giftname = obj.getString("giftname");
                                    int gifttop = obj.getInt("gifttop");
                                    String richgifturl = obj.getString("richgifturl");
                                    String gifttupian = obj.getString("giftpicact");
                                    String chattingname = obj.getString("chatting");
                                    int giftnum = obj.getInt("giftnumber");
                                    // The avatar uses the uid-based avatar endpoint, with uid 0
                                    // when absent, and is replaced by the site-relative "avatar"
                                    // path when present.
                                    String avator = "http://live.example/uc_server/avatar.php?uid="+(obj.has("uid") ? obj.getInt("uid") : 0);
                                    if(obj.has("avatar")){
                                        avator = "http://live.example"+obj.getString("avatar");
                                    }
                                    // 礼物横幅显示
                                    if(gifttop == 1){
                                        // Top gifts play a full-screen SVGA whose URL is the
                                        // richgifturl path with ".swf" replaced by ".svga".
                                        loadSVGA("http://live.example"+richgifturl.replace(".swf",".svga"));

                                    }
                                    else
                                    {
                                        SendGiftData giftData = new SendGiftData();
                                        giftData.userid = touserid;
                                        // Other gifts show a side banner with the action image's
                                        // "swf" replaced by "gif". ifGiftDisplayList first tries
                                        // to merge it into one of the two newest banners.
                                        giftData.nickname = name+getString(R.string.songgei)+chattingname;
                                        giftData.giftimg = "http://live.example"+gifttupian.replace("swf","gif");
                                        giftData.avatar = avator;
                                        giftData.chatting = chattingname;
                                        giftData.giftname = giftname;
                                        giftData.giftnum = giftnum;

                                        if(!ifGiftDisplayList(giftData)){
                                            GiftMessageItemView giftitem = new GiftMessageItemView(getApplicationContext());
                                            giftitem.setGift(giftData);
                                            mDisplayGiftView.addView(giftitem);
                                            // Scrolls so that the newest banner at the bottom of
                                            // the stack is visible.
                                            giftScrollView.scrollTo(0, mDisplayGiftView.getHeight());

                                            giftitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                                @Override
                                                public void finish(View giftView) {
                                                    mDisplayGiftView.removeView(giftView);
                                                }
                                            });
                                        }
                                    }

                                }catch (JSONException ex){

                                }
                                break;
                            }
                            case "Flyscreen": {
                                try {
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Fly-screen items always use a fixed 190 dp top margin and
                                    // remove themselves when finished.
                                    layoutParams.topMargin = Utils.dip2px(Player.this,190);
                                    FlyMessageItemView flyitem = new FlyMessageItemView(Player.this);
                                    flyitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View giftView) {
                                            base_layout.removeView(giftView);
                                        }
                                    });
                                    flyitem.refreshView(obj.getString("data"));
                                    base_layout.addView(flyitem,layoutParams);
                                } catch (JSONException e) {
                                }
                                break;
                            }
                           case "topgift":{
                               try{
                                   JSONObject myuserinfo = obj.getJSONObject("myuserinfo");
                                   JSONObject touserinfo = obj.getJSONObject("touserinfo");

                                   String avator = "http://live.example/uc_server/avatar.php?uid="+myuserinfo.getString("uid");
                                   String name = myuserinfo.getString("name");
                                   myuserinfo.getString("showid");
                                   String chattingname = touserinfo.getString("name");
                                   touserinfo.getString("showid");
                                   String giftname = obj.getString("giftname");
                                   String giftnum = obj.getString("giftnum");
                                   // zengyan is optional. When present it is appended in brackets
                                   // to both the banner and the horn summary.
                                   String zengyan = obj.has("zengyan")?obj.getString("zengyan"):"";

                                   MarqueeMessageItemView giftitem = new MarqueeMessageItemView(Player.this);
                                   if(zengyan.equals("")) {
                                       giftitem.refreshView(avator, name, "赠送给 <font color='#66d8c9'>"+TextUtils.htmlEncode(chattingname)+" </font>"+TextUtils.htmlEncode(giftnum)+" 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");
                                   }else{
                                       giftitem.refreshView(avator, name, "赠送给 <font color='#66d8c9'>"+TextUtils.htmlEncode(chattingname)+" </font>"+TextUtils.htmlEncode(giftnum)+" 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>【"+TextUtils.htmlEncode(zengyan)+"】");
                                   }

                                   giftitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                       @Override
                                       public void finish(View giftView) {
                                           base_layout.removeView(giftView);
                                       }
                                   });
                                   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                   layoutParams.topMargin = Utils.dip2px(Player.this,150+marqueeCountNum%3*30);
                                   base_layout.addView(giftitem,layoutParams);
                                   marqueeCountNum++;


                                   JSONObject eoby = new JSONObject();
                                   eoby.put("type","horntext");
                                   if(zengyan.equals("")) {
                                       eoby.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>"+
                                               TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                   }else{
                                       eoby.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>"+
                                               TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>【"+TextUtils.htmlEncode(zengyan)+"】<font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                   }
                                   hornMessages.add(eoby);
                                   hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                   scrollToBottom();

                               }catch (JSONException e){
                               }
                               break;
                           }
                           case "horn":{
                               hornMessages.add(obj);
                               hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                               scrollToBottom();
                               // Only horn messages with both cox and piao also get a marquee.
                               // These use a 120 dp base row instead of 150.
                               if(obj.has("cox")){
                                   try{
                                       obj.getString("cox");
                                       if(obj.has("piao")){
                                           String nickname = obj.getString("nickname");
                                           // Without an avatar field the banner falls back to the
                                           // uid-0 avatar path.
                                           String avatar = (obj.has("avatar") && obj.get("avatar") != null) ? obj.getString("avatar") :"/uc_server/avatar.php?uid=0";
                                           String content = obj.getString("piao");
                                           MarqueeMessageItemView giftitem = new MarqueeMessageItemView(Player.this);
                                           giftitem.refreshView(avatar,nickname,content);
                                           giftitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                               @Override
                                               public void finish(View giftView) {
                                                   base_layout.removeView(giftView);
                                               }
                                           });
                                           RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                           layoutParams.topMargin = Utils.dip2px(Player.this,120+marqueeCountNum%3*30);
                                           base_layout.addView(giftitem,layoutParams);
                                           marqueeCountNum++;
                                       }
                                   }catch (JSONException e){
                                   }
                               }
                               break;
                           }
                           case "ernie2":{
                               try{
                                   int cishuxiao = obj.getInt("cishu");
                                   int cishu2000 = obj.getInt("cishu2000");
                                   int cishu1000 = obj.getInt("cishu1000");
                                   int cishu500 = obj.getInt("cishu500");
                                   int cishu50 = obj.getInt("cishu50");
                                   int cishu10 = obj.getInt("cishu10");
                                   long jiangjin = obj.getLong("credit");

                                   // The total multiple sums each tier count times its multiple.
                                   // For example, cishu 1, cishu50 2 and every other tier 0 give
                                   // 5000 + 2 × 50 = 5100.
                                   int bs = cishuxiao *5000+cishu2000*2000+cishu1000*1000+cishu500*500+cishu50*50+cishu10*10;

                                   // The ernie ticker is created on first use and reused
                                   // afterwards, 95 dp from the top and 24 dp high.
                                   if(ernieView == null){
                                       ernieView = new ErnieView(getApplicationContext());
                                       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(Player.this,24));
                                       layoutParams.topMargin = Utils.dip2px(Player.this,95);
                                       base_layout.addView(ernieView,layoutParams);
                                   }

                                   String contents = obj.getString("name")+"("+obj.getString("showid")+")喜中“"+obj.getString("giftname")+"“"+bs+"倍，获得"+jiangjin+"钻石";
                                   ernieView.setContentText(contents);

                                   Boolean doFlag = false;

                                   if(cishuxiao>0){

                                       doFlag = true;
                                   }
                                   if(cishu2000>0){

                                       doFlag = true;
                                   }
                                   if(cishu1000>0){

                                       doFlag = true;
                                   }
                                   if(cishu500>0){

                                       doFlag = true;
                                   }

                                   // The ticker shakes only when a 5000, 2000, 1000 or 500 tier
                                   // hit occurred. 50 and 10 tiers only update its text.
                                   if(doFlag){
                                       ernieView.doudong();
                                   }
                               }catch (JSONException e){

                               }
                               break;
                           }
                            case "hongbao":{
                                // A hongbao opens the open dialog at once and is also listed in
                                // both the private and the public list.
                                displayOpenHongbao(obj);
                                privateMessages.add(obj);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                messages.add(obj);
                                messageAdapter.notifyItemInserted(messages.size()-1);
                                break;
                           }
                            case "qiangdaohongbao":{
                                try{
                                    String message = obj.getString("message");
                                    JSONObject eoby = new JSONObject();
                                    // Converts the claim notice into a system line in the public
                                    // list.
                                    eoby.put("type","systemmsg");
                                    eoby.put("message",message);
                                    messages.add(eoby);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                    scrollToBottom();
                                }catch (JSONException e){

                                }
                                break;
                           }
                            case "xizhongbaoxiang":{
                                processXinyunJiangchi(obj);
                                break;
                            }
                        }
                    }
                });
            }
        });

        socket.on("userlist", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Handles one page of the online list. The page size is listnum, and a
                        // page shorter than 20 marks the end of paging.
                        JSONObject obj = (JSONObject) args[0];
                        try {
                            JSONArray list = obj.getJSONArray("lists");
                            int listnum = obj.getInt("listnum");
                            onlineCountNumber += listnum;
                            tv_num.setText(onlineCountNumber+getString(R.string.ren));
                            if (list.length() < 20) {
                                requestUserListFlag = false;
                            }
                            for(int i = 0;i<list.length();i++){
                                JSONObject item = (JSONObject)list.get(i);
                                UserinfoData userData = new UserinfoData();
                                userData.userid = item.getInt("userid");
                                userData.zlevel = item.getInt("zlevel");
                                userData.vlevel = item.getInt("vlevel");
                                userData.name = item.getString("name");
                                if(item.has("guard")){
                                    userData.guard = item.getInt("guard");
                                }
                                // Users with a negative vlevel are counted but not shown.
                                // searchUser keeps an id from being added twice when pages overlap
                                // with joins.
                                if(userData.vlevel>-1) {
                                    userData.showid = item.getInt("showid");
                                    userData.avatar = item.getString("avatar");
                                    if (searchUser(userData.userid) == -1) {
                                        users.add(userData);
                                        userAdapter.notifyItemInserted(users.size() - 1);
                                    }
                                }
                            }

                        }catch (JSONException e){

                        }
                    }
                });
            }
        });

        socket.on("joinuser", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject)args[0];
                        try {
                            UserinfoData userData = new UserinfoData();
                            userData.userid = obj.getInt("userid");
                            userData.vlevel = obj.getInt("vlevel");
                            userData.zlevel = obj.getInt("zlevel");
                            userData.name = obj.getString("name");
                            // carID is read only when present and non-null, so it stays 0 for
                            // users without a car.
                            if(!obj.isNull("carID")){
                                userData.carID = obj.getInt("carID");
                            }
                            if(userData.vlevel>-1) {
                                userData.avatar = obj.getString("avatar");
                                userData.showid = obj.getInt("showid");
                            }
                            if(obj.has("guard")){
                                userData.guard = obj.getInt("guard");
                            }
                            // Only visible users (vlevel above -1) get a strip entry and a join
                            // line in the public list. The join event itself is retyped "joinuser"
                            // for the adapter.
                            if(userData.vlevel>-1) {
                                    if (searchUser(userData.userid) == -1) {
                                        users.add(userData);
                                        userAdapter.notifyItemInserted(users.size() - 1);
                                    }
                                obj.put("type", "joinuser");
                                messages.add(obj);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                scrollToBottom();
                            }
                            if(userData.carID != 0){
                                // A joining user's car, looked up in the application's car table,
                                // plays its SVGA. An id with no entry plays nothing.
                                Car car = ((YChatApplication)getApplicationContext()).getCar(userData.carID);
                                if(car != null){
                                    loadSVGA("http://live.example"+car.image);
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // The count is increased even when parsing failed.
                        onlineCountNumber+=1;
                        tv_num.setText(onlineCountNumber+getString(R.string.ren));
                    }
                });
            }
        });

        socket.on("logout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject)args[0];
                        try {
                            JSONObject logoutUser = obj.getJSONObject("user");
                            UserinfoData userData = new UserinfoData();
                            userData.userid = logoutUser.getInt("userid");
                            userData.name = logoutUser.getString("name");
                            // The strip entry is removed through the adapter using only the userid
                            // and name taken from the event.
                            userAdapter.removeItem(userData);
                            JSONObject logoutMsg = new JSONObject();
                            logoutMsg.put("type","systemmsg");
                            logoutMsg.put("message",userData.name+"退出房间了");
                            messages.add(logoutMsg);
                            messageAdapter.notifyItemInserted(messages.size() - 1);
                            scrollToBottom();
                        }catch (JSONException e){

                        }
                        onlineCountNumber-=1;
                        tv_num.setText(onlineCountNumber+getString(R.string.ren));
                    }
                });
            }
        });
        // Listeners are all registered before connect, so no early event is missed.
        socket.connect();
    }

    /**
     * Sends the typed line as a chat "message". The checks run in order: empty text, site-wide
     * mute, room mute, connection. The field is cleared and the keyboard hidden only after a
     * successful emit.
     */
    private void sendMessage(){
        String message = edittext_chat.getText().toString().trim();
        // Leading and trailing spaces are trimmed, so a line of spaces is not sent.
        if (message.equals("")) return;
        if(userinfo.isJinyan == 1){
            Toast.makeText(this, "您被全站禁言了，请联系站务申请解封。", Toast.LENGTH_LONG).show();
            return;
        }
        if(jinyanFlag){
            Toast.makeText(this, getString(R.string.nbjzfyle), Toast.LENGTH_LONG).show();
            return;
        }

        if (!socket.connected()) return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "message");
            obj.put("name", userinfo.name);
            obj.put("userid", userinfo.userid);
            obj.put("sex", userinfo.sex);
            obj.put("data", message);
            // The server message carries vlevel under the nobleLevel key.
            obj.put("nobleLevel",userinfo.vlevel);
            obj.put("vip",userinfo.vip);
            obj.put("showid",userinfo.showid);
        } catch (JSONException ex) {
        }
        socket.emit("message", obj);
        edittext_chat.setText("");
        hideSoftKey();
    }


    /**
     * Scrolls all three lists to their last item, whichever list received the new entry.
     * getItemCount() - 1 is -1 for an empty list.
     */
    private void scrollToBottom() {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        privateMessageList.scrollToPosition(privateMessageAdapter.getItemCount() - 1);
        hornMessageList.scrollToPosition(hornMessageAdapter.getItemCount() - 1);
    }

    /**
     * Chooses the media URL and type, then creates the player once with its listeners and limits,
     * and starts asynchronous preparation. Playback starts in onPrepared.
     */
    private void startPlay(){
        // Offline rooms (livestatus 0) that have a replay path play it, and all others play the
        // live stream.
        if(configData.livestatus == 0 && !configData.lixianvideo.equals("")){
            // The first four characters select the source: "rtmp" is played as a live stream,
            // "http" (which also covers https) as video on demand, and anything else is treated as
            // a site-relative path with the site host prefixed.
            String protocol = configData.lixianvideo.substring(0, 4);
            if (protocol.equals("rtmp")) {
                mMediaType = "livestream";
                mVideoPath = configData.lixianvideo;
            }
            else if (protocol.equals("http")) {
                mMediaType = "videoondemand";
                mVideoPath = configData.lixianvideo;
            }
            else {
                mMediaType = "videoondemand";
                mVideoPath = "http://live.example" + configData.lixianvideo;
            }
        }else {
            mMediaType = "livestream";
            // The live stream name is the Base64 of "ychat_" plus the room id, without line wraps
            // and with "=" padding removed, appended to the mobile player base URL.
            String streamName = Base64.encodeToString(("ychat_"+roomid).getBytes(),Base64.NO_WRAP).replace("=","");
            mVideoPath = configData.mobileplayervideo+"/"+streamName;
        }
        // The only media types set above are livestream and videoondemand, so mHardware ends up
        // true for both.
        mDecodeType = "hardware";
        if (mMediaType.equals("localaudio")) {
            mDecodeType = "software";
        }
        if (mDecodeType.equals("hardware")) {
            mHardware = true;
        } else if (mDecodeType.equals("software")) {
            mHardware = false;
        }

        mUri = Uri.parse(mVideoPath);
        if (mUri != null) {
            // The last path segment becomes the title, or the literal "null" when the path has
            // none.
            final List<String> segments = mUri.getPathSegments();
            String fileName = "null";
            if (segments != null && !segments.isEmpty()) {
                fileName = segments.get(segments.size() - 1);
            }
            setFileName(fileName);
        }
        mBuffer = findViewById(R.id.buffering_prompt);

        // The player survives mode changes. Only onDestroy releases it, so later calls reuse it
        // and only reset the data source.
        if(ksyMediaPlayer == null) {
            ksyMediaPlayer = new KSYMediaPlayer.Builder(this).build();
            ksyMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayEnd();
                        }
                    });
                }
            });
            ksyMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    // Once prepared, the anchor placeholder image is hidden, the surface shown,
                    // the display and scaling set, and playback started.
                    mVideoWidth = ksyMediaPlayer.getVideoWidth();
                    mVideoHeight = ksyMediaPlayer.getVideoHeight();
                    hostressImg.setVisibility(View.GONE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    ksyMediaPlayer.setDisplay(mSurfaceView.getHolder()); //设置显示View
                    ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);  //设置画面缩放模式
                    ksyMediaPlayer.start();
                    mVideoBufferIcon.setVisibility(View.GONE);
                }
            });
            ksyMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // Returning false leaves error handling to the player's default behaviour.
                    return false;
                }
            });
            ksyMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                    // Reacts only after onPrepared has recorded a size, and only when the reported
                    // size differs from it.
                    if (mVideoWidth > 0 && mVideoHeight > 0) {
                        if (width != mVideoWidth || height != mVideoHeight) {
                            mVideoWidth = mp.getVideoWidth();
                            mVideoHeight = mp.getVideoHeight();
                            if (ksyMediaPlayer != null) {
                                ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);  //设置画面缩放模式
                            }
                        }
                    }
                }
            });
            ksyMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            mVideoBufferIcon.setVisibility(View.VISIBLE);
                            break;
                        }
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            Log.d(TAG, "Buffering End.");
                            mVideoBufferIcon.setVisibility(View.GONE);
                            break;
                        }
                        // Info code 50001 shows a toast and returns at once.
                        case 50001:{
                            Toast.makeText(Player.this, "直播已成功重载", Toast.LENGTH_SHORT).show();
                            Log.d(TAG,"Succeed to reload video.");
                            return false;
                        }
                        // On info code 40020 the same URL is reloaded in accurate mode. Control
                        // then reaches the common return false.
                        case 40020:
                            if (ksyMediaPlayer != null) {
                                ksyMediaPlayer.reload(mVideoPath, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                            }
                    }
                    return false;
                }
            });
            ksyMediaPlayer.setScreenOnWhilePlaying(true);           // 播放时保持屏幕常亮
            // Caps buffering at 2 seconds and sets the network timeouts passed to KSYMediaPlayer.
            ksyMediaPlayer.setBufferTimeMax(2.0f);                  // 设置最大缓冲时间
            ksyMediaPlayer.setTimeout(50, 100);                    // 设置网络超时
        }
        if(ksyMediaPlayer != null) {
            try {
                ksyMediaPlayer.setDataSource(mVideoPath);
                ksyMediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When a stream completes, the same URL is reloaded in accurate mode, so a restarted broadcast
     * resumes, and a toast is shown.
     */
    private void videoPlayEnd(){
        if (ksyMediaPlayer != null) {
            ksyMediaPlayer.reload(mVideoPath,false,KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
        Toast.makeText(this, "直播已结束", Toast.LENGTH_LONG).show();

    }

    /**
     * Opens the shared profile dialog for the clicked user id and, on first use, registers one
     * listener that turns the dialog's buttons into gift, reply, admin-menu, home-page and ranking
     * actions in this activity.
     */
    public class UserinfoClick implements RoomItemEvent.OnMessageClickListener {
        @Override
        public void onMessageClick(View v ,final int userid) {
            UserinfoDialog.getInstance(Player.this).rankFlag = true;
            UserinfoDialog.getInstance(Player.this).setData(userid,userinfo.userid,roomid,false).show();
            if(onUserinfoDialogListener == null) {
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View view, Object obj) {
                        switch (view.getId()) {
                            case R.id.btn_send_gift: {
                                // The dialog passes the full user object for the gift button, the
                                // nickname for reply, and the user id as text for report and home.
                                selectGiftUser = (UserinfoData) obj;
                                openGiftPanel();
                                break;
                            }
                            case R.id.btn_reply: {
                                lv_input.setVisibility(View.VISIBLE);
                                lv_room_btn.setVisibility(View.INVISIBLE);
                                // Prefills an "@nickname " mention and opens the keyboard with the
                                // cursor after it.
                                edittext_chat.setText("@" + obj + " ");
                                displayInputMode();
                                break;
                            }
                            case R.id.img_report: {
                                // The admin menu is anchored on the dialog's root view and targets
                                // the parsed user id.
                                showAdminMenu(view.getRootView(), Integer.parseInt(obj.toString()));
                                break;
                            }
                            case R.id.btn_goto_home:{
                                UserHomeDialog dialog = new UserHomeDialog();
                                dialog.userid = Integer.parseInt(obj.toString());
                                dialog.show(getSupportFragmentManager(),"UserHome");
                                break;
                            }
                            case R.id.btn_rank:{
                                showRank();
                                break;
                            }

                        }
                    }
                };
                UserinfoDialog.getInstance(Player.this).setOnUserinfoDialogListener(onUserinfoDialogListener);
            }
        }
    }


    public void setFileName(String name) {
        mTitle = name;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Records the back press so that onStop does not mark the screen as backgrounded while it
        // is closing.
        mBackPressed = true;
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "NEVideoPlayerActivity onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "NEVideoPlayerActivity onDestroy");
        // Releases the player and both sockets and clears them. The socket and Handler callbacks
        // check for null, so a delayed login after this does nothing.
        if (ksyMediaPlayer != null) {
            ksyMediaPlayer.release();
            ksyMediaPlayer = null;
        }
        if(socket != null){
            socket.disconnect();
            // off() removes every listener, so late events can no longer reach this activity.
            socket.off();
            socket = null;
        }
        if(giftSocket != null){
            giftSocket.disconnect();
            giftSocket.off();
            giftSocket = null;
        }
        // Stops per-minute charging, then disposes the shared profile and alert dialog instances.
        stopJishi();
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "NEVideoPlayerActivity onResume");
        super.onResume();

        // Clears the background flag when returning to the screen, unless it is closing or the
        // screen was off.
        if (!mBackPressed && !isScreenOff) {
                if (isBackground) {
                    isBackground = false;
                }
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "NEVideoPlayerActivity onStop");
        super.onStop();
        if (!mBackPressed && !isScreenOff) {
            isBackground = true;
        }
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "NEVideoPlayerActivity onRestart");
        super.onRestart();
    }

    private void showRank(){
        GiftContributorListDialog gd = new GiftContributorListDialog();
        // The ranking dialog is keyed by the anchor's user id.
        gd.userid = configData.userid;
        gd.show(getSupportFragmentManager(),"player");
    }

    /**
     * Linear search returning the index of id in the list, or -1. The Integer elements are unboxed
     * for the comparison, so values are compared, not references.
     */
    public int searchJinxiaoList(ArrayList<Integer> lists,int id){
        for(int i=0;i<lists.size();i++){
            if(lists.get(i) == id){
                return i;
            }
        }
        return -1;
    }


    /**
     * Acts on the bottom admin menu. Each button's current label, compared against string
     * resources, tells whether it adds or removes a state, and the target is
     * adminMenuWindow.userid.
     */
    private View.OnClickListener adminMenuClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.set_admin_btn:{
                    String btnText = ((Button)v).getText().toString();
                    String adminType = "";
                    String intType = "";
                    // The del_admin label means the user is already an admin. The socket message
                    // uses del_admin/add_admin, and the HTTP call uses deladmin/addadmin.
                    if(btnText.equals(getString(R.string.del_admin))){
                        adminType = "deladmin";
                        intType = "del_admin";
                    }
                    else{
                        adminType = "addadmin";
                        intType = "add_admin";
                    }
                    // The socket notice is skipped when disconnected, but the HTTP change below is
                    // always sent.
                    if(socket.connected()) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", intType);
                            obj.put("suid", adminMenuWindow.userid);
                        } catch (JSONException ex) {
                        }
                        socket.emit("message", obj);
                    }

                    setAdminToDatabase(adminType);
                    break;
                }
                case R.id.jujue_xiaoxi_btn:{
                    String btnSt = ((Button)v).getText().toString();
                    if(btnSt.equals(getString(R.string.reject_accept_message))){
                        // Refusing messages is local only. The id is kept in jinxiaoxiList and
                        // nothing is sent to the server.
                        jinxiaoxiList.add(adminMenuWindow.userid);
                        Toast.makeText(Player.this,getString(R.string.ninjinzhilejieshou)+UserinfoDialog.getInstance(Player.this).nickname+getString(R.string.dexiaoxi),Toast.LENGTH_LONG).show();
                    }else if(btnSt.equals(getString(R.string.allow_accept_message))){
                        // Removes by value with Integer.valueOf; remove(int) would remove by index
                        // instead.
                        jinxiaoxiList.remove(Integer.valueOf(adminMenuWindow.userid));
                        Toast.makeText(Player.this,getString(R.string.ninyunxulejieshou)+UserinfoDialog.getInstance(Player.this).nickname+getString(R.string.dexiaoxi),Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.jinyan_btn:{
                    // The label decides between mute and unmute. Both update jinyanList, notify
                    // the room when connected, and record the change over HTTP.
                    if(((Button)v).getText().toString().equals(getString(R.string.stop_say))){
                        jinyanList.add(adminMenuWindow.userid);

                        if(socket.connected()) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("type", "jinzhifayan");
                                obj.put("userID", adminMenuWindow.userid);
                                obj.put("adminName", userinfo.name);
                            } catch (JSONException ex) {
                            }
                            socket.emit("message", obj);
                        }
                        // The HTTP record for a mute or unmute uses the same endpoint with type
                        // "jinyan" or "yunxufayan".
                        jinyanFun("/index/show/cjinyan",adminMenuWindow.userid+"",roomid+"","jinyan");
                    }else{
                        jinyanList.remove(Integer.valueOf(adminMenuWindow.userid));
                        if(socket.connected()) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("type", "yunxufayan");
                                obj.put("userID", adminMenuWindow.userid);
                                obj.put("adminName", userinfo.name);
                            } catch (JSONException ex) {
                            }
                            socket.emit("message", obj);
                        }
                        jinyanFun("/index/show/cjinyan",adminMenuWindow.userid+"",roomid+"","yunxufayan");
                    }
                    break;
                }
                case R.id.tichu_btn:{
                    if(socket.connected()) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "tiren");
                            obj.put("userID", adminMenuWindow.userid);
                            obj.put("adminName", userinfo.name);
                        } catch (JSONException ex) {
                        }
                        socket.emit("message", obj);
                    }

                    // Kicking sends a "tiren" message, which the target's handler turns into
                    // leaving the room, and records it through the tiuser endpoint.
                    jinyanFun("/index/show/tiuser",adminMenuWindow.userid+"",roomid+"","tichu");

                    break;
                }
            }
        }
    };

    /**
     * Records the admin change on the server and shows its message. On status 1, the reply's type
     * ("add" or other) updates the profile dialog's toisadmin, which labels the button the next
     * time the menu opens.
     */
    private void setAdminToDatabase(String doType){
        String params = "action="+doType+"&roomid="+roomid+"&adminid="+adminMenuWindow.userid;

        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example/index/show/doact",params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                try {
                    JSONObject obj = new JSONObject(responseStr.trim());
                    int status = obj.getInt("status");
                    String tipStr = obj.getString("message");
                    Toast.makeText(Player.this, tipStr, Toast.LENGTH_LONG).show();
                    if (status == 1) {
                        String type = obj.getString("type");
                        if (type.equals("add")) {
                            UserinfoDialog.getInstance(Player.this).toisadmin = 1;
                        } else {
                            UserinfoDialog.getInstance(Player.this).toisadmin = 0;
                        }
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * Posts a moderation action. The token is the MD5 of a fixed prefix, the userid and the roomid
     * joined by "|", and the reply is ignored.
     */
    private void jinyanFun(String url,String userid,String roomid,String type){
        String token = Md5Util.encrypt("YOUR_TOKEN_SALT|"+userid+"|"+roomid);
        String params = "userid="+userid+"&roomid="+roomid+"&token="+token+"&type="+type;

        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example"+url,params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }

    /**
     * 显示管理员菜单
     * @param view
     * @param userid
     */
    private void showAdminMenu(View view,int userid){
        // The bottom menu is created once and reused. Its target and its admin, message and mute
        // states are refreshed before each show.
        if(adminMenuWindow==null){
            adminMenuWindow = new BottomMenu(this, adminMenuClickListener);
        }
        adminMenuWindow.userid = userid;
        adminMenuWindow.toisadmin = UserinfoDialog.getInstance(this).toisadmin;
        // The refuse-messages button reflects whether the user is in jinxiaoxiList.
        int jinxiaoIndex = searchJinxiaoList(jinxiaoxiList,userid);
        if(jinxiaoIndex!=-1){
            adminMenuWindow.isXiaoxiFlag = true;
        }else{
            adminMenuWindow.isXiaoxiFlag = false;
        }

        // The mute button reflects whether the user is in jinyanList.
        int jinyanIndex = searchJinxiaoList(jinyanList,userid);
        if(jinyanIndex!=-1){
            adminMenuWindow.isJinyanFlag = true;
        }else{
            adminMenuWindow.isJinyanFlag = false;
        }
        adminMenuWindow.show(view);
    }

    /**
     * Drops history entries whose userid equals id. From API 24 JSONArray.remove is available, and
     * on older versions the array is rebuilt without that index.
     */
    private JSONArray removeHistory(JSONArray jsonArray,int id){
        for(int i=0;i<jsonArray.length();i++){
            try{
                int userid = jsonArray.getJSONObject(i).getInt("userid");
                if(id == userid){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jsonArray.remove(i);
                    }else {
                        jsonArray = removeJSONArray(jsonArray,i);
                    }
                }
            }catch (JSONException e){

            }
        }
        return jsonArray;
    }

    /**
     * Copies every element except the one at removeIndex into a new array. For example, removing
     * index 1 from [a, b, c] gives [a, c].
     */
    private JSONArray removeJSONArray(JSONArray jsonArray, int removeIndex)
    {
        JSONArray newJsonArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            if (i != removeIndex)
            {
                try {
                    newJsonArray.put(jsonArray.get(i));
                } catch (JSONException e) {

                }
            }
        }

        return newJsonArray;
    }

    /**
     * Keeps a visit history in encrypted preferences. The room's earlier entries are removed and
     * one entry with this room id and today's date is appended, so a room appears once, at the
     * end.
     */
    private void saveHistory(){

        JSONArray historyDatas = null;

        SecuritySharedPreferences sharedPreferences = new SecuritySharedPreferences(getApplicationContext(),"historydata", Context.MODE_PRIVATE);
        try{
            // An empty or unparseable stored value throws, which leaves historyDatas null and
            // starts a new array.
            historyDatas = new JSONArray(sharedPreferences.getString("history",""));
        }catch (JSONException e){
        }


        if(historyDatas == null){
            historyDatas = new JSONArray();
        }else{
            historyDatas = removeHistory(historyDatas,roomid);
        }
        // Dates are stored as year-month-day text, for example 2024-05-01.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());

        try {
            JSONObject obj = new JSONObject();
            obj.put("userid", roomid);
            obj.put("date", sfd.format(date));
            historyDatas.put(obj);
        }catch (JSONException e){

        }
        SecuritySharedPreferences.SecurityEditor sharedPreferencesEdit = sharedPreferences.edit();
        sharedPreferencesEdit.putString("history",historyDatas.toString());
        sharedPreferencesEdit.apply();
    }

    /**
     * Pays the one-off entry fee for mode 2. The XML reply carries result, tishi and, on success,
     * credit. Result "1" updates the balance and starts or resumes playback, and any other result
     * shows tishi with a confirm that closes the screen.
     */
    private void koufeiInterface(){
        String params = "hostressid="+roomid+"&r="+Math.random();
        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example/index/show/fufeiroom",params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource(); //InputSource用来传入SAX解析的xml源文件
                    is.setCharacterStream(new StringReader(responseStr.trim()));
                    Document doc = builder.parse(is); //开始进行xml文件解析
                    // Each value is the text of the first element with that tag. A missing tag
                    // throws into the catch-all, which leaves the screen waiting without playback.
                    String result = doc.getElementsByTagName("result").item(0).getChildNodes().item(0).getNodeValue();
                    String tishi = doc.getElementsByTagName("tishi").item(0).getChildNodes().item(0).getNodeValue();
                    if(result.equals("1")) {
                        String credit = doc.getElementsByTagName("credit").item(0).getChildNodes().item(0).getNodeValue();
                        userinfo.xiubi = Long.parseLong(credit);
                        if (firstFlag) {
                            nextStep();
                        } else {
                            if(ksyMediaPlayer != null) {
                                ksyMediaPlayer.start();
                            }
                        }
                    }else{
                        MyAlertDialog.getInstance(Player.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show(getString(R.string.tip),tishi,3);

                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }

    // 计时
    private void startAnshi(){
        // A new Timer is made per call. An existing task is kept, so stopJishi must run before a
        // second start.
        jishiTimer = new Timer();
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The request runs every minute, first after one second. The reply's root
                    // attributes give the result and the new balance.
                    GetHttpTask mt = new GetHttpTask(Player.this);
                    mt.execute("http://live.example/index/show/credit","type=jishi&uid="+userinfo.userid+"&touid="+roomid+"&r="+Math.random());
                    mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String responseStr) {
                            try {
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(responseStr.trim())); //设置输入流
                                Document doc = builder.parse(is); //开始进行xml文件解析
                                Element root = doc.getDocumentElement();
                                String result = root.getAttribute("result");
                                long credit = Long.parseLong(root.getAttribute("xiubi"));
                                // Result "2" means the minute was charged and only the balance is
                                // stored. Any other result stores the balance and shows a notice
                                // whose confirm or cancel opens the charge page and closes the
                                // screen.
                                if (result.equals("2")) {
                                    userinfo.xiubi = credit;
                                } else {
                                    userinfo.xiubi = credit;
                                    MyAlertDialog.getInstance(Player.this).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            openCharge();
                                            finish();
                                        }
                                    }).setmOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openCharge();
                                            finish();
                                        }
                                    }).show(getString(R.string.tip),getString(R.string.zhyebuzu), 3);
                                }
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
            };
        }
        jishiTimer.schedule(timerTask,1000, 60000);
    }

    /**
     * Cancels and clears both the timer and the task so that startAnshi can schedule a fresh task
     * later, and so that no charge request runs after the screen closes.
     */
    private void stopJishi(){
        if (jishiTimer != null){
            jishiTimer.cancel();
            jishiTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Opens the web charge page. The dialog is created once and shown only when it is not already
     * visible.
     */
    private void openCharge(){
        if(webChargeDialog==null){
            webChargeDialog = new WebChargeDialog();
        }
        if(!webChargeDialog.isVisible()) {
            webChargeDialog.url = "https://live.example/mobile/pay.html?v=1";
            Log.e(TAG,webChargeDialog.url);
            webChargeDialog.title = getString(R.string.homepage_account);
            webChargeDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Undoes the effects of the mode being left: any open alert is hidden, mode 4 stops charging
     * and mode 5 removes the mosaic. It must run before configData.property is replaced.
     */
    private void initLiveType(){
        MyAlertDialog.hideAlertDialog();
        switch (configData.property){
            case 4:{
                stopJishi();
                break;
            }
            case 5:{
                mMosaicLayout.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Called by the gift dialog after the viewer sent a hongbao. It broadcasts the hongbao to the
     * room, stores the new balance and, for amounts of at least 4500000, also sends a server-wide
     * horn naming this room.
     */
    private HongbaoInterface mHongbaoInterface = new HongbaoInterface() {
        @Override
        public void finish(long hongbao, int hongbaoid,String sendType,int hongbaoNum,int hbtype,String kouling,Long credit) {
            //广播红包消息
            try{
                JSONObject eoby = new JSONObject();
                eoby.put("type","hongbao");
                eoby.put("userid",userinfo.userid);
                eoby.put("userID",userinfo.userID);
                eoby.put("nickname",userinfo.name);
                eoby.put("showid",userinfo.showid);
                eoby.put("nobleLevel",userinfo.vlevel);
                eoby.put("vlevel",userinfo.vlevel);
                eoby.put("redVIP",userinfo.redVIP);
                eoby.put("yellowVIP",userinfo.yellowVIP);
                eoby.put("vip",userinfo.vip);
                eoby.put("hongbao",hongbao);
                eoby.put("hongbaoid",hongbaoid);
                eoby.put("hongbaonum",hongbaoNum);
                eoby.put("hbtype",hbtype);
                eoby.put("kouling",kouling);
                // The balance returned with the send result becomes the viewer's new xiubi and is
                // shown in the gift dialog and the balance label.
                userinfo.xiubi = credit;
                socket.emit("message",eoby);
                if(mGiftDialog != null){
                    mGiftDialog.setXiubi(credit);
                    mAccountYue.setText("余额："+credit);
                    mGiftDialog.hideHongbvao();
                }

                // For example, 5000000 triggers the server-wide horn and 4000000 does not.
                if(hongbao >= 4500000L){
                    JSONObject hornObj = new JSONObject();
                    hornObj.put("type","horn");
                    hornObj.put("idx",userinfo.userID);
                    hornObj.put("nickname",userinfo.name);
                    hornObj.put("content","我在"+configData.nickname+"("+configData.showid+")直播间发送了一个大额红包");
                    hornObj.put("time","");
                    hornObj.put("showid",userinfo.showid);
                    hornObj.put("nobleLevel",userinfo.vlevel);
                    hornObj.put("redVIP",userinfo.redVIP);
                    hornObj.put("yellowVIP",userinfo.yellowVIP);
                    hornObj.put("vip",userinfo.vip);
                    hornObj.put("gotoUrl","/"+configData.showid);
                    socket.emit("fullservermessage",hornObj);
                }
            }catch (JSONException e){

            }
        }
    };


    /**
     * Shares the anchor's room page through the one-key share dialog, with the app name as title
     * and the anchor nickname in the text and comment.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://live.example/"+configData.showid);
        oks.setText(String.format(getString(R.string.nwozaizhibokuailaikan),configData.nickname));
        oks.setImageUrl("http://live.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
        oks.setUrl("http://live.example/"+configData.showid);
        oks.setComment(String.format(getString(R.string.nwozaizhibokuailaikan),configData.nickname));
        oks.show(this);
    }

    /**
     * Linear search of the viewer strip by userid. It returns the index or -1 and is used to avoid
     * duplicate entries.
     */
    public int searchUser(int id){
        for(int i=0;i<users.size();i++){

            if(users.get(i).userid == id){

                return i;
            }
        }
        return -1;
    }

    /**
     * 礼物服务器
     */
    private Socket giftSocket;
    /**
     * Opens the gift server connection once, with the same scheme rule as the main socket. The
     * socket is handed to an existing gift dialog, and after connecting it logs in one second
     * later with the stored login object.
     */
    private void connectGiftServer(){

        if (giftSocket != null) return;

        try {
            if(configData.isssl == 1){
                giftSocket = IO.socket("https://" + configData.giftServer);
            }else {
                giftSocket = IO.socket("http://" + configData.giftServer);
            }
        } catch (URISyntaxException e) {
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
        }
        // If the gift dialog was opened before this connection, it would otherwise still hold a
        // null socket.
        if(mGiftDialog != null){
            mGiftDialog.setSocket(giftSocket);
        }

        giftSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (giftSocket != null) {
                                    giftSocket.emit("login", myuserobj);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "礼物服务器连接错误", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "礼物服务器连接超时", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        giftSocket.connect();
    }

    /**
     * 主要处理发送返回的数据
     * @param data
     */
    private void processResultGift(String data){
        // The gift server reply may arrive off the main thread, so all handling runs through
        // runOnUiThread. Status 1 is a successful send, -1 is insufficient balance, and any other
        // status shows the reply's message if present.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mGiftDialog != null){
                    // Clears the dialog's sending state before parsing, so a malformed reply does
                    // not block further sends.
                    mGiftDialog.sendGiftFlag = false;
                }
                try{
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("status");
                    if(status == 1){
                        obj.getInt("result");
                        Long credit = obj.getLong("credit");
                        int isGold = obj.getInt("ernie");
                        int giftnum = obj.getInt("giftnum");
                        String giftShape = obj.getString("shape");
                        Long xiudouGold = 0l;
                        if(obj.has("baoxiangJine"))
                            xiudouGold = obj.getLong("baoxiangJine");
                        String dajiang = "";
                        if(obj.has("dajiangName"))
                            dajiang = obj.getString("dajiangName");
                        int gtop = obj.has("gtop") ? obj.getInt("gtop") : 0;
                        JSONObject giftinfo = obj.getJSONObject("giftItem");

                        // The reply's credit is the new balance and is mirrored into the gift
                        // dialog and the balance label.
                        userinfo.xiubi = credit;
                        if(obj.has("shenyuGiftNum")){
                            int giftSid = giftinfo.getInt("id");
                            int shenyuGiftNum = obj.getInt("shenyuGiftNum");
                            // When the reply reports remaining stock, the dialog's count for that
                            // gift id is updated.
                            mGiftDialog.changeKucunGift(giftSid,shenyuGiftNum);
                        }
                        if(mGiftDialog != null){
                            mGiftDialog.setXiubi(userinfo.xiubi);
                            mAccountYue.setText("余额："+userinfo.xiubi);
                        }

                        JSONObject touserinfo = obj.getJSONObject("touserinfo");

                        JSONObject eoby = new JSONObject();
                        // Broadcasts the gift to the room in the same shape that the "gift" case
                        // above parses (userID, giftname, gifttop, richgifturl, giftpicact,
                        // chatting, giftnumber, uid/avatar).
                        eoby.put("type","gift");
                        eoby.put("giftid",giftinfo.get("id"));
                        eoby.put("giftname",giftinfo.get("name"));
                        eoby.put("userID",userinfo.userid);
                        eoby.put("uid",userinfo.uid);
                        eoby.put("gifttop", giftinfo.getInt("top"));
                        eoby.put("richgifturl", giftinfo.getString("richgifturl"));
                        eoby.put("name",userinfo.name);
                        eoby.put("giftpicact",giftinfo.get("picAct"));
                        eoby.put("chatting",touserinfo.getString("nickname"));
                        eoby.put("chattingUserID",touserinfo.getString("userid"));
                        eoby.put("giftnumber",giftnum);
                        eoby.put("giftprice",giftinfo.getInt("price"));
                        eoby.put("shape",giftShape);
                        eoby.put("avatar",userinfo.avatar);
                        socket.emit("message",eoby);
                        // A single send whose total price reaches mskcredit lifts the mosaic. For
                        // example, price 500 × 10 = 5000 against mskcredit 3000 hides it.
                        if(giftinfo.getInt("price")*giftnum>=configData.mskcredit){
                            mMosaicLayout.setVisibility(View.GONE);
                        }
                        int giftTop = giftinfo.getInt("top");
                        // Top gifts, and any other send totalling at least 10000000, also go out
                        // server-wide as a Paodao banner.
                        if(giftTop == 1 || (giftTop != 1 && giftinfo.getInt("price") * giftnum >=10000000)){

                            JSONObject eoby2 = new JSONObject();
                            eoby2.put("type","Paodao");
                            eoby2.put("avatar",userinfo.avatar);
                            eoby2.put("name",userinfo.name);
                            eoby2.put("userID",userinfo.showid);
                            eoby2.put("showid",userinfo.showid);
                            eoby2.put("nobleLevel",userinfo.vlevel);
                            eoby2.put("vip",userinfo.vip);
                            eoby2.put("chattingname",touserinfo.getString("nickname"));
                            eoby2.put("chattingUserID",touserinfo.getString("userid"));
                            eoby2.put("toshowid",touserinfo.getString("showid"));
                            eoby2.put("tonobleLevel",touserinfo.getString("nobleLevel"));
                            eoby2.put("tovip",4);
                            eoby2.put("giftname", giftinfo.getString("name"));
                            eoby2.put("giftid",giftinfo.getString("id"));
                            eoby2.put("giftnum",giftnum);
                            eoby2.put("time",DateUtil.getNowTime());
                            eoby2.put("giftpic", giftinfo.getString("picAct"));
                            eoby2.put("danwei","个");
                            socket.emit("fullservermessage",eoby2);
                        }

                        // An ernie value of 2 means tier hits occurred. A text summary is built,
                        // the ernie2 event is broadcast to the room, and large wins also go
                        // server-wide as a horn.
                        if(isGold == 2){
                            long jiangjin = obj.getLong("jiangjin");
                            int cishuxiao = obj.getInt("cishu");
                            int cishu2000 = obj.getInt("cishu2000");
                            int cishu1000 = obj.getInt("cishu1000");
                            int cishu500 = obj.getInt("cishu500");
                            int cishu50 = obj.getInt("cishu50");
                            int cishu10 = obj.getInt("cishu10");
                            Boolean doFlag = false;
                            if(cishuxiao > 0 || cishu2000>0 || cishu1000>0 || cishu500> 0 || cishu50>0 || cishu10>0) {
                                String contents = "送出" + giftinfo.getString("name") + "，得到";
                                // Each tier with hits appends "count × multiple" text. For
                                // example, cishuxiao 1 and cishu10 3 give one 5000 part and one 10
                                // part before the total.
                                if (cishuxiao > 0) {
                                    contents += (cishuxiao + "个5000倍，");
                                    doFlag = true;
                                }
                                if (cishu2000 > 0) {
                                    contents += (cishu2000 + "个2000倍，");
                                    doFlag = true;
                                }
                                if (cishu1000 > 0) {
                                    contents += (cishu1000 + "个1000倍，");
                                    doFlag = true;
                                }
                                if (cishu500 > 0) {
                                    contents += (cishu500 + "个500倍，");
                                    doFlag = true;
                                }
                                if (cishu50 > 0) {
                                    contents += (cishu50 + "个50倍，");
                                }
                                if (cishu10 > 0) {
                                    contents += (cishu10 + "个10倍");
                                }
                                contents += ("奖金共"+jiangjin+"钻石");
                                // Collapses the doubled separator left behind when a middle tier
                                // is skipped.
                                contents = contents.replace("，，","，");

                                JSONObject eoby3 = new JSONObject();
                                eoby3.put("type","ernie2");
                                eoby3.put("beishu2000",2000);
                                eoby3.put("cishu2000",cishu2000);
                                eoby3.put("beishu1000",1000);
                                eoby3.put("cishu1000",cishu1000);
                                eoby3.put("beishu500",500);
                                eoby3.put("cishu500",cishu500);
                                eoby3.put("beishu50",50);
                                eoby3.put("cishu50",cishu50);
                                eoby3.put("beishu10",10);
                                eoby3.put("cishu10",cishu10);
                                eoby3.put("beishu",5000);
                                eoby3.put("frequency",cishuxiao);
                                eoby3.put("cishu",cishuxiao);
                                eoby3.put("showid",userinfo.showid);
                                eoby3.put("avatar",userinfo.avatar);
                                eoby3.put("vlevel",userinfo.nobleLevel);
                                eoby3.put("userID",userinfo.userID);
                                eoby3.put("name",userinfo.name);
                                eoby3.put("giftname",giftinfo.getString("name"));
                                eoby3.put("credit",jiangjin);
                                eoby3.put("redVIP",userinfo.redVIP);
                                eoby3.put("yellowVIP",userinfo.yellowVIP);
                                socket.emit("message",eoby3);

                                // The server-wide horn is sent only when a 500-or-higher tier hit
                                // and the prize reaches Config.sendhornJine.
                                if(doFlag && jiangjin >= Config.sendhornJine) {
                                    JSONObject piaoObj = new JSONObject();
                                    piaoObj.put("type","horn");
                                    piaoObj.put("cox","ernie");
                                    // The horn repeats the combined multiple, for example 5000 + 3
                                    // × 10 = 5030.
                                    piaoObj.put("piao","送出"+giftinfo.getString("name")+"中得"+(cishuxiao*5000+cishu2000*2000+cishu1000*1000+cishu500*500+cishu50*50+cishu10*10)+"倍奖金");
                                    piaoObj.put("avatar",userinfo.avatar);
                                    piaoObj.put("idx", userinfo.userID);
                                    piaoObj.put("userID", userinfo.userID);
                                    piaoObj.put("nickname", userinfo.name);
                                    piaoObj.put("showid", userinfo.showid);
                                    piaoObj.put("nobleLevel",userinfo.vlevel);
                                    piaoObj.put("vip",userinfo.vip);
                                    piaoObj.put("content", contents);
                                    piaoObj.put("time", DateUtil.getNowTime());

                                    socket.emit("fullservermessage",piaoObj);
                                }
                            }
                        }

                        // A positive chest amount (baoxiangJine) is broadcast server-wide as
                        // "xizhongbaoxiang" together with the prize name and gtop.
                        if(xiudouGold > 0){
                            JSONObject baoxiangObj = new JSONObject();
                            baoxiangObj.put("type","xizhongbaoxiang");
                            baoxiangObj.put("gtop",gtop);
                            baoxiangObj.put("roomid",roomid);
                            baoxiangObj.put("dajiangName",dajiang);
                            baoxiangObj.put("jiangjin",xiudouGold);
                            baoxiangObj.put("userID",userinfo.userID);
                            baoxiangObj.put("name",userinfo.name);
                            baoxiangObj.put("showid",userinfo.showid);
                            baoxiangObj.put("nobleLevel",userinfo.nobleLevel);
                            baoxiangObj.put("vlevel",userinfo.nobleLevel);
                            baoxiangObj.put("redVIP",userinfo.redVIP);
                            baoxiangObj.put("yellowVIP",userinfo.yellowVIP);
                            baoxiangObj.put("avatar",userinfo.avatar);
                            socket.emit("fullservermessage",baoxiangObj);
                        }
                    }else if(status == -1){
                        if(mGiftDialog != null){
                            // Sending is blocked until the viewer acts on the low-balance alert.
                            // Every way out of the alert enables it again, and confirm also opens
                            // the charge page.
                            mGiftDialog.setSendEnabled(false);
                        }
                        MyAlertDialog.getInstance(Player.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openCharge();
                                if(mGiftDialog != null){
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(mGiftDialog != null){
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(mGiftDialog != null){
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).show("系统提示","账户余额不足，请先充值",4);

                    }else{
                        if(obj.has("message")){
                            String label = obj.getString("message");
                            Toast.makeText(Player.this,label,Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (JSONException exp){

                }
            }
        });
    }

    /**
     * 播放SVGA特效
     * @param url
     */
    private void loadSVGA(String url){
        // Downloads and parses the SVGA file at url and plays it on the shared view. Parse errors
        // are ignored, so nothing plays.
        SVGAParser parser = new SVGAParser(this);
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
        }
        parser.parse(u,new SVGAParser.ParseCompletion(){
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // Each play gets a fresh dynamic entity from requestDynamicItem.
                SVGADrawable drawable = new SVGADrawable(videoItem, requestDynamicItem());
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * SVGA 动态文字
     * @return
     */
    static SVGADynamicEntity requestDynamicItem() {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(28.0f);
        dynamicEntity.setDynamicText("", textPaint, "banner");
        return dynamicEntity;
    }

    /**
     * Called when the open-hongbao dialog finishes. Only a positive credit has any effect: an
     * optional chat line, a screen tip and a room notice.
     */
    private OpenHongbaoInterface mOpenHongbaoResult = new OpenHongbaoInterface() {
        @Override
        public void finish(int hongbaoid, Long credit,String Tishi) {
            if(credit > 0){
                // A non-empty Tishi is posted as an ordinary chat line from this viewer.
                if(!Tishi.equals("")) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", "message");
                        obj.put("name", userinfo.name);
                        obj.put("userid", userinfo.userid);
                        obj.put("sex", userinfo.sex);
                        obj.put("data",Tishi);
                        obj.put("nobleLevel", userinfo.vlevel);
                        obj.put("vip", userinfo.vip);
                        obj.put("showid", userinfo.showid);
                        socket.emit("message", obj);
                    } catch (JSONException ex) {
                    }
                }
                HongbaoScreenTipVIew giftitem = new HongbaoScreenTipVIew(Player.this);
                giftitem.refreshView("恭喜您抢到"+credit+"钻石！");
                giftitem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View giftView) {
                        base_layout.removeView(giftView);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // The tip appears 90 dp from the top and removes itself when it ends.
                layoutParams.topMargin = Utils.dip2px(Player.this,90);
                base_layout.addView(giftitem,layoutParams);

                try{
                    JSONObject eoby = new JSONObject();
                    eoby.put("type","qiangdaohongbao");
                    eoby.put("message",userinfo.name+"（"+userinfo.showid+"）抢到"+credit+"钻石！");
                    // Tells the room who claimed how much, and every client shows it as a system
                    // line in the public list.
                    socket.emit("message", eoby);

                }catch (JSONException ex){

                }
            }
        }
    };

    /**
     * Opens the open-hongbao dialog for a hongbao message. A missing hongbaoid, nickname, showid
     * or hbtype makes it do nothing.
     */
    private void displayOpenHongbao(JSONObject obj){
        try {
            int hongbaoid = obj.getInt("hongbaoid");
            String nickname = obj.getString("nickname");
            int showid = obj.getInt("showid");
            int type = obj.getInt("hbtype");

            OpenHongbaoDialog mOpenHongbaoDialog = new OpenHongbaoDialog();
            mOpenHongbaoDialog.hongbaoid = hongbaoid;
            mOpenHongbaoDialog.nickname = nickname;
            mOpenHongbaoDialog.tishi = "（" + showid + "）发来的红包";
            // Type 2 hongbaos also show their kouling text in the dialog.
            if(type == 2){
                mOpenHongbaoDialog.koulingTishi = "口令："+obj.getString("kouling");
            }
            mOpenHongbaoDialog.type = type;
            mOpenHongbaoDialog.show(getSupportFragmentManager(), TAG);
            // The result listener is attached after show. Results arrive through
            // mOpenHongbaoResult.
            mOpenHongbaoDialog.setOnOpenHongbaoInterface(mOpenHongbaoResult);
        }catch (JSONException e){

        }
    }

    /**
     * Handles taps on hongbao entries in the public and private lists by checking them on the
     * server first.
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface() {
        @Override
        public void onclick(JSONObject obj, int hongbaoid) {
            checkCaiInterface(obj,hongbaoid);
        }
    };

    /**
     * Asks whether a hongbao can still be opened. Status 1 opens the dialog with the original
     * message, and any other status shows the list of claims for the hongbao id returned by the
     * server.
     */
    private void checkCaiInterface(JSONObject obj, int hongbaoid){
        String params = "hongbaoid="+hongbaoid+"&r="+Math.random();
        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example/index/hongbao/check",params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                try{
                    JSONObject  object = new JSONObject(responseStr.trim());
                    int status = object.getInt("status");
                    int hongbaoid = object.getInt("hongbaoid");
                     if(status == 1){
                        displayOpenHongbao(obj);
                    }else{
                         HongbaoListDialog gd = new HongbaoListDialog();
                         gd.hongbaoid = hongbaoid;
                         gd.show(getSupportFragmentManager(),TAG);
                     }
                }catch (JSONException e){
                }

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * Looks at the two newest gift banners, from the bottom up. A banner with the same gift name,
     * sender userID and recipient gets its count updated, and true is returned so no new banner is
     * added.
     */
    private Boolean ifGiftDisplayList(SendGiftData giftData){

        // The loop stops above childCount - 3. For example, with 5 children it checks indexes 4
        // and 3, and with 1 child it checks index 0 and then breaks at -1.
        for(int i=mDisplayGiftView.getChildCount()-1;i>mDisplayGiftView.getChildCount()-3;i--){
            if(i<0){
                break;
            }
            GiftMessageItemView roomListItemView = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            if(giftData.giftname.equals(roomListItemView.getGiftData().giftname) && giftData.userid == roomListItemView.getGiftData().userid
                    && giftData.chatting.equals(roomListItemView.getGiftData().chatting)){
                roomListItemView.setGiftNumer(giftData.giftnum);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a chest win in both the public and the horn list. The integer gtop and roomid fields
     * are required, and a message missing either is dropped by the catch.
     */
    private void processXinyunJiangchi(JSONObject obj){
        try{
            obj.getInt("gtop");
            obj.getInt("roomid");
            messages.add(obj);
            messageAdapter.notifyItemChanged(messages.size()-1);
            hornMessages.add(obj);
            hornMessageAdapter.notifyItemChanged(hornMessages.size()-1);
        }catch (JSONException e){

        }
    }

}
