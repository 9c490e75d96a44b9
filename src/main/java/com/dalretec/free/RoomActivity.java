/*
 * Runs a multi-mic live room. `onCreate` builds the views and starts two HTTP requests:
 * `checkJoin` may close the room, and `getData` returns XML that `onGetCode` parses into
 * `configData` and `userinfo`. `initView` then creates one `VideoPlayerView` per mic, asks for the
 * room password if needed, and `nextStep` opens the chat socket and, 200 ms later, the gift
 * socket. Socket callbacks are moved onto the main thread; chat "message" events go through
 * `onRoomMessage` to the chat pages, mic views, red-envelope and moderation handlers. Outgoing
 * actions are JSON objects emitted as "message". Shared state includes `users` (unique by userid),
 * `videoViews` (mic index is position plus one), the `mPublishVideoView`/`mLivePublisher` pair
 * while this user is on a mic, and one reused `mGiftDialog`.
 */
package com.dalretec.free;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.adapter.MusicAdapter;
import com.dalretec.free.components.ArcProgressBar;
import com.dalretec.free.components.GiftMessageItemView;
import com.dalretec.free.components.HongbaoScreenTipVIew;
import com.dalretec.free.components.VideoPlayerView;
import com.dalretec.free.data.Car;
import com.dalretec.free.data.DuoRoomConfigData;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.Song;
import com.dalretec.free.data.Userdiange;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.dialog.BaochangDialog;
import com.dalretec.free.dialog.GiftContributorListDialog;
import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.HongbaoListDialog;
import com.dalretec.free.dialog.LianmaiDialog;
import com.dalretec.free.dialog.MoreDialog;
import com.dalretec.free.dialog.MusicDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.OpenHongbaoDialog;
import com.dalretec.free.dialog.PasswordRoomDialog;
import com.dalretec.free.dialog.PushBeautyDialog;
import com.dalretec.free.dialog.QufengAlertDialog;
import com.dalretec.free.dialog.QunshuaGiftDialog;
import com.dalretec.free.dialog.RoomDayRankDialog;
import com.dalretec.free.dialog.RoomFunctionalDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.UserListDialog;
import com.dalretec.free.dialog.UserinfoDialog;
import com.dalretec.free.dialog.WebChargeDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.events.VideoPlayerEvent;
import com.dalretec.free.jiekou.HongbaoCaiInterface;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.jiekou.OpenHongbaoInterface;
import com.dalretec.free.net.GiftSocket;
import com.dalretec.free.net.LivePublisher;
import com.dalretec.free.room.RoomDayRankPageFragment;
import com.dalretec.free.room.RoomLianmaiDialog;
import com.dalretec.free.room.RoomMessagePageFragment;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.Md5Util;
import com.dalretec.free.utils.SharedPreferenceUtils;
import com.dalretec.free.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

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
 * 多人房间（duoren）：几个麦位的视频，公聊、私聊和日榜页，上麦，群刷礼物，点歌包场，观众列表。
 * 房间数据、进房检查、聊天和礼物服务器、用户卡片、礼物、红包的做法与单人房间 Player 相同。
 */
public class RoomActivity extends AppCompatActivity implements GetImageCodeTask.OnImageCodeListener, View.OnClickListener {

    public static final String TAG = "RoomActivity";
    /**
     * Set once from the "roomid" extra. It is sent in every room request and becomes
     * `userinfo.roomid` in `initView`.
     */
    private int roomid = 0;
    /**
     * A request to enter hidden; `initView` only honours it for nobleLevel of 26 or more, or
     * adminLevel of 5 or more.
     */
    private boolean yinshenFlag = false;
    private DuoRoomConfigData configData;
    private UserinfoData userinfo;
    private String serverip = "";
    /**
     * Room-level mute for this user, separate from the site-wide `userinfo.isJinyan`. It starts
     * from the XML "jinyan" field (1 means muted) and is switched by "jinzhifayan"/"yunxufayan"
     * messages aimed at this user.
     */
    private Boolean jinyanFlag = false;

    private RelativeLayout base_layout;
    private LinearLayout mVideoContainer;
    /**
     * Mic views in display order; the view for mic index i sits at position i-1, which is what
     * `getVideoView` relies on.
     */
    private ArrayList<VideoPlayerView> videoViews = new ArrayList<VideoPlayerView>();
    /**
     * Floating private-mic window, created on first use by `viewSimai` and then reused.
     */
    private VideoPlayerView mSimaiVideoView;
    private TextView mRoomNameTxt;
    private TextView mRoomIdTxt;
    private TextView tv_num;
    private TextView mFollowBtn;
    private TextView tv_chat;
    private TextView mChattingTxt;
    private LinearLayout lv_room_btn;
    private RelativeLayout lv_input;
    private EditText edittext_chat;
    private Button sendBtn;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private RoomMessagePageFragment publicMessagePage;
    private RoomMessagePageFragment privateMessagePage;
    private RoomDayRankPageFragment dayRankPage;
    private ArcProgressBar mArcProgressBar = null;
    private RelativeLayout mLianjiBtn = null;
    private ImageView mGiftnameImage = null;
    private TextView mGiftNumTxt = null;
    private TextView mAccountYue = null;
    private SVGAImageView svgaImageView = null;

    /**
     * Chat socket. It stays null until `connectServer` runs, and is set back to null in
     * `onDestroy`; `connectServer` returns early when it already exists, so it is created at most
     * once.
     */
    private Socket socket;
    /**
     * Gift socket, made by `connectGiftServer` and handed to `mGiftDialog`, which does the actual
     * gift sending.
     */
    private Socket giftSocket;
    /**
     * Login payload built in `connectServer`; the gift socket sends the same object at its own
     * login, so `connectServer` must run first.
     */
    private JSONObject myuserobj;
    /**
     * Room audience, kept unique by userid through `searchUser` checks in the "userlist" and
     * "joinuser" handlers.
     */
    private ArrayList<UserinfoData> users = new ArrayList<UserinfoData>();
    private UserinfoClick userinfoClick;
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    /**
     * User picked through a user card's send-gift button; `openGiftPanel` adds it to the gift
     * target list.
     */
    private UserinfoData selectGiftUser;
    private UserinfoData chattingUser;              //私聊对象
    private GiftDialog mGiftDialog;
    private WebChargeDialog webChargeDialog;
    private LivePublisher mLivePublisher;
    private VideoPlayerView mPublishVideoView;      //自己所在的麦位
    private int mLianmaiType = 1;                   //申请的麦：1公麦 2确认麦 3VIP麦
    private RoomFunctionalDialog mRoomFunctionalDialog;
    private MoreDialog mMoreDialog;
    private MusicDialog musicDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_room);
        Bundle bundle = getIntent().getExtras();
        // The extra is a string and must hold a decimal integer, or `Integer.parseInt` throws
        // before any view is set up.
        roomid = Integer.parseInt(bundle.getString("roomid"));
        yinshenFlag = bundle.getBoolean("yinshen", false);

        base_layout = (RelativeLayout) findViewById(R.id.base_layout);
        mVideoContainer = (LinearLayout) findViewById(R.id.video_container);
        mRoomNameTxt = (TextView) findViewById(R.id.tv_roomname);
        mRoomIdTxt = (TextView) findViewById(R.id.tv_roomid);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num.setOnClickListener(this);
        mFollowBtn = (TextView) findViewById(R.id.tv_follow);
        mFollowBtn.setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_lianmai).setOnClickListener(this);
        findViewById(R.id.tv_gift).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        lv_room_btn = (LinearLayout) findViewById(R.id.lv_room_btn);
        lv_input = (RelativeLayout) findViewById(R.id.lv_input);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_chat.setOnClickListener(this);
        mChattingTxt = (TextView) findViewById(R.id.tv_chatting);
        mChattingTxt.setOnClickListener(this);
        edittext_chat = (EditText) findViewById(R.id.edittext_chat);
        sendBtn = (Button) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the keyboard's Send or Done action, or on a hardware Enter key-down.
                // Returning false lets the editor's default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction())) {
                    sendMessage();
                }
                return false;
            }
        });

        mArcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progress_bar);
        mArcProgressBar.setOnGiftTimeListener(new RoomItemEvent.OnGiftTimeListener() {
            @Override
            public void onFinished() {
                mLianjiBtn.setVisibility(View.GONE);
                mAccountYue.setVisibility(View.GONE);
            }
        });
        mArcProgressBar.setProgressColor(Color.parseColor("#ec2230"));
        mLianjiBtn = (RelativeLayout) findViewById(R.id.btn_lianji);
        mLianjiBtn.setVisibility(View.GONE);
        mLianjiBtn.setOnClickListener(this);
        mGiftnameImage = (ImageView) findViewById(R.id.img_giftname);
        mGiftNumTxt = (TextView) findViewById(R.id.tv_gift_num);
        mAccountYue = (TextView) findViewById(R.id.tv_yue);
        mAccountYue.setVisibility(View.GONE);

        svgaImageView = new SVGAImageView(this);
        // One loop per effect, so each car or gift animation plays once and stops; the view is
        // laid over the whole content.
        svgaImageView.setLoops(1);
        addContentView(svgaImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        userinfoClick = new UserinfoClick();
        initPages();

        // Both requests start together. `checkJoin` only acts when the server refuses entry, while
        // `getData` drives all further setup through `onGetCode`.
        getData();
        checkJoin();
    }

    /**
     * 公聊、私聊、日榜三页
     */
    private void initPages() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        publicMessagePage = new RoomMessagePageFragment();
        privateMessagePage = new RoomMessagePageFragment();
        dayRankPage = new RoomDayRankPageFragment();
        dayRankPage.roomid = roomid;
        dayRankPage.ctype = 0;
        dayRankPage.no_data_title = String.format(getString(R.string.empty_gift_record), "今天");
        publicMessagePage.initEvent(userinfoClick, mHongbaoCaiInterface);
        privateMessagePage.initEvent(userinfoClick, mHongbaoCaiInterface);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(publicMessagePage);
        fragments.add(privateMessagePage);
        fragments.add(dayRankPage);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.room_gongliao));
        titles.add(getString(R.string.room_siliao));
        titles.add(getString(R.string.ribang));
        GiftfragmentPagerAdapter pagerAdapter = new GiftfragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.setPageTitles(titles);
        // With three pages, a limit of 2 keeps every page alive whichever tab is shown, so
        // messages can be added to pages the user is not looking at.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Chat pages jump to their newest message when shown, and the day-rank page
                // reloads each time it is opened.
                switch (position) {
                    case 0:
                        publicMessagePage.toScroolBotton();
                        break;
                    case 1:
                        privateMessagePage.toScroolBotton();
                        break;
                    case 2:
                        dayRankPage.getData();
                        break;
                }
            }
        });
    }

    /**
     * 加入聊天室
     */
    private void checkJoin() {
        GetHttpTask mt = new GetHttpTask(this);
        DeviceUtils du = new DeviceUtils(this);
        // The random "r" value makes each request URL different from the last.
        mt.execute("http://live.example/mobile/appinterface/checkJoinRoom", "uuid=" + du.getPhoneSign() + "&roomid=" + roomid + "&r=" + Math.random());
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                // An empty body is ignored. A code other than "000000" shows the server's "info"
                // text and closes the room, even if `getData` has already finished setting it up.
                if (!responseStr.trim().equals("")) {
                    try {
                        JSONObject responsesObj = new JSONObject(responseStr.trim());
                        String code = responsesObj.getString("code");
                        if (!code.equals("000000")) {
                            String info = responsesObj.getString("info");
                            Toast.makeText(RoomActivity.this, info, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void getData() {
        GetHttpTask mt = new GetHttpTask(this);
        mt.setOnImageCodeListener(this);
        // The response arrives in this activity's own `onGetCode`, which is why the class
        // implements the listener.
        mt.execute("https://live.example/index/mobileapp/getRoomData", "roomid=" + roomid + "&r=" + Math.random());
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    @Override
    public void onGetCode(String responseStr) {
        // Fresh objects are built on every response, so fields missing from the XML keep the
        // defaults of `DuoRoomConfigData` and `UserinfoData`.
        configData = new DuoRoomConfigData();
        configData.roomID = roomid;
        userinfo = new UserinfoData();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(responseStr));
            Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            // Reads a flat layout: for each child element of the root, the element's name selects
            // the field and the value of each of its child nodes is stored. For example,
            // `<videonumber>4</videonumber>` sets videonumber to 4. An element with no content
            // sets nothing, and unknown names are skipped.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                NodeList children = node.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    String name = node.getNodeName();
                    String value = children.item(j).getNodeValue();
                    switch (name) {
                        //房间
                        case "roomtitle": configData.roomName = value; break;
                        case "announcement": configData.gongchengInfo = value; break;
                        case "announcementLink": configData.announcementLink = value; break;
                        case "pchatmsg": configData.pchatmsg = value; break;
                        case "pchatmsgLink": configData.pchatmsgLink = value; break;
                        case "password": configData.password = value; break;
                        case "homeowners": configData.homeowners = Integer.parseInt(value); break;
                        case "viceHomeowners1": configData.viceHomeowners1 = Integer.parseInt(value); break;
                        case "viceHomeowners2": configData.viceHomeowners2 = Integer.parseInt(value); break;
                        case "hornPrice": configData.hornPrice = Integer.parseInt(value); break;
                        case "videonumber": configData.videonumber = Integer.parseInt(value); break;
                        // Only the exact text "yes" counts as followed, which hides the follow
                        // button in `initView`.
                        case "follower": configData.favorite = value.equals("yes") ? 1 : 0; break;
                        case "serverip": serverip = value; break;
                        case "gift_server_addr": configData.giftServer = value; break;
                        case "mobileplayervideo": configData.PlayerVideoServer = value; break;
                        case "mobilesendvideo": configData.SendVideoServer = value; break;
                        case "isssl": configData.isssl = Integer.parseInt(value); break;
                        //自己
                        case "userID": userinfo.userID = Integer.parseInt(value); break;
                        case "userid": userinfo.userid = Integer.parseInt(value); break;
                        case "showid": userinfo.showid = Integer.parseInt(value); break;
                        case "avatar": userinfo.avatar = value; break;
                        case "credit": userinfo.credit = Long.parseLong(value); break;
                        case "xiubi": userinfo.xiubi = Long.parseLong(value); break;
                        case "xiudou": userinfo.xiudou = Long.parseLong(value); break;
                        case "sex": userinfo.sex = Integer.parseInt(value); break;
                        case "userLevel": userinfo.userLevel = Integer.parseInt(value); break;
                        case "zlevel": userinfo.zlevel = Integer.parseInt(value); break;
                        case "vlevel": userinfo.vlevel = Integer.parseInt(value); break;
                        case "vgroupicon": userinfo.vgroupicon = value; break;
                        case "zgroupicon": userinfo.zgroupicon = value; break;
                        case "vip": userinfo.vip = Integer.parseInt(value); break;
                        case "redVIP": userinfo.redVIP = Integer.parseInt(value); break;
                        case "yellowVIP": userinfo.yellowVIP = Integer.parseInt(value); break;
                        case "flower": userinfo.flower = Integer.parseInt(value); break;
                        case "name": userinfo.name = value; break;
                        case "isadmin": userinfo.isadmin = Integer.parseInt(value); break;
                        case "adminLevel": userinfo.adminLevel = Integer.parseInt(value); break;
                        case "nobleLevel": userinfo.nobleLevel = Integer.parseInt(value); break;
                        case "complete": userinfo.complete = Integer.parseInt(value); break;
                        case "token": userinfo.token = value; break;
                        case "carID": userinfo.carID = Integer.parseInt(value); break;
                        case "guard": userinfo.guard = Integer.parseInt(value); break;
                        case "isjinyan": userinfo.isJinyan = Integer.parseInt(value); break;
                        // Only the value 1 turns on the room mute; any other number leaves it off.
                        case "jinyan": jinyanFlag = Integer.parseInt(value) == 1; break;
                        default: break;
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        // A hidden entry uses a random alias "神秘人-" plus a number; `Math.round(random * 89999) +
        // 10000` stays within 10000 to 99999.
        if (yinshenFlag && (userinfo.nobleLevel >= 26 || userinfo.adminLevel >= 5)) {
            userinfo.yinshen = true;
            userinfo.shenmi = "神秘人-" + (Math.round(Math.random() * 89999) + 10000);
        }
        userinfo.roomid = roomid;
        mRoomNameTxt.setText(configData.roomName);
        mRoomIdTxt.setText("ID:" + roomid);
        if (configData.favorite == 1) {
            mFollowBtn.setVisibility(View.GONE);
        }
        // VIP levels 1 to 3, vlevel above 10, or admins may type 100 characters per message;
        // everyone else is held to 10.
        if ((userinfo.vip > 0 && userinfo.vip < 4) || userinfo.vlevel > 10 || userinfo.isadmin > 0) {
            edittext_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else {
            edittext_chat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        //麦位
        int micNumber = configData.videonumber > 0 ? configData.videonumber : 3;
        for (int i = 0; i < micNumber; i++) {
            VideoPlayerView videoView = new VideoPlayerView(this);
            videoView.setVideoIndex(i + 1);
            // Per-mic menus show only for managers, judged once here; a role change later does not
            // update existing views.
            videoView.isDisplayMenu = isManager();
            videoView.setOnVideoClickListener(onVideoClickListener);
            mVideoContainer.addView(videoView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            videoViews.add(videoView);
        }

        // Managers skip the password, and so does a room with a null or empty password. A
        // cancelled password dialog closes the room, and only a correct entry reaches `nextStep`.
        if (!isManager() && configData.password != null && !configData.password.equals("")) {
            PasswordRoomDialog pr = new PasswordRoomDialog();
            pr.roomid = roomid;
            pr.roompassword = configData.password;
            pr.setOnJoinPasswordListener(new PasswordRoomDialog.OnJoinPasswordListener() {
                @Override
                public void onFinish() {
                    nextStep();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            pr.show(getSupportFragmentManager(), TAG);
        } else {
            nextStep();
        }
    }

    private void nextStep() {
        // The chat socket is set up first because it builds `myuserobj`, which the gift socket
        // sends at login; the gift socket starts 200 ms later on the main thread.
        connectServer();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                connectGiftServer();
            }
        }, 200);
    }

    /**
     * 房主、副房主和管理员
     */
    private boolean isManager() {
        // Compares the user's lowercase userid with the owner and both vice-owner ids from the
        // room XML; any admin flag above 0 also counts.
        return userinfo.isadmin > 0 || userinfo.userid == configData.homeowners
                || userinfo.userid == configData.viceHomeowners1 || userinfo.userid == configData.viceHomeowners2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_chat:
                showInput();
                break;
            case R.id.tv_chatting:
                setChattingUser(null);
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.tv_gift:
                openGiftPanel();
                break;
            case R.id.tv_lianmai:
                openLianmaiMenu();
                break;
            case R.id.tv_more:
                openMoreMenu();
                break;
            case R.id.tv_num:
                openUserList();
                break;
            case R.id.tv_follow:
                addFollow();
                break;
            case R.id.btn_lianji:
                // Restarts the combo countdown: the ring is reset to 0, given a 6-second animation
                // and set to full (500) again, then the same gift is sent once more.
                mArcProgressBar.setProgress(0);
                mArcProgressBar.setAnimatorDuration(6000);
                mArcProgressBar.setProgress(500);
                mGiftDialog.startSendGift();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the chat input bar, if it is open, and only leaves the room on a
        // second press.
        if (lv_input.getVisibility() == View.VISIBLE) {
            hideInput();
            return;
        }
        super.onBackPressed();
    }

    private void showInput() {
        lv_input.setVisibility(View.VISIBLE);
        lv_room_btn.setVisibility(View.INVISIBLE);
        edittext_chat.requestFocus();
        // Puts the cursor after any prefilled text, such as the "@name " a reply inserts.
        edittext_chat.setSelection(edittext_chat.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edittext_chat, 0);
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext_chat.getWindowToken(), 0);
        }
        lv_input.setVisibility(View.GONE);
        lv_room_btn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置私聊对象，null 为公聊
     */
    private void setChattingUser(UserinfoData user) {
        chattingUser = user;
        if (user == null) {
            mChattingTxt.setVisibility(View.GONE);
        } else {
            mChattingTxt.setText(String.format(getString(R.string.room_dui_qiaoqiaoshuo), user.name));
            mChattingTxt.setVisibility(View.VISIBLE);
        }
    }

    private void sendMessage() {
        String message = edittext_chat.getText().toString().trim();
        // Checks run in order: empty text, site-wide ban, room mute, then a connected socket. Each
        // failed check drops the message, and the typed text stays in the box.
        if (message.equals("")) return;
        if (userinfo.isJinyan == 1) {
            Toast.makeText(this, getString(R.string.room_quanzhanjinyan), Toast.LENGTH_LONG).show();
            return;
        }
        if (jinyanFlag) {
            Toast.makeText(this, getString(R.string.nbjzfyle), Toast.LENGTH_LONG).show();
            return;
        }
        if (socket == null || !socket.connected()) return;

        JSONObject obj = chatMessage(message);
        try {
            if (chattingUser != null) {
                // Private messages carry the recipient's details and `siflag`, which
                // `addChatMessage` uses to route them to the private page.
                obj.put("chattingUserID", chattingUser.userid);
                obj.put("chattingName", chattingUser.name);
                obj.put("chattingShowid", chattingUser.showid);
                // The "…NobleLevel" keys carry vlevel, matching `chatMessage`, which sends the
                // sender's vlevel as "nobleLevel".
                obj.put("chattingNobleLevel", chattingUser.vlevel);
                // A red VIP level takes precedence, so at most one of the two VIP fields is
                // attached.
                if (chattingUser.redVIP > 0) {
                    obj.put("chattingRedVIP", chattingUser.redVIP);
                } else if (chattingUser.yellowVIP > 0) {
                    obj.put("chattingYellowVIP", chattingUser.yellowVIP);
                }
                obj.put("siflag", true);
            }
        } catch (JSONException ex) {
        }
        socket.emit("message", obj);
        // The input is cleared and closed only after the emit; a message blocked by a check above
        // keeps its text for editing.
        edittext_chat.setText("");
        hideInput();
    }

    private JSONObject chatMessage(String data) {
        // Base chat payload shared by typed messages, song requests in `openBaochang` and
        // red-envelope notes; callers add any extra fields afterwards.
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "message");
            obj.put("name", userinfo.name);
            obj.put("userid", userinfo.userid);
            obj.put("sex", userinfo.sex);
            obj.put("data", data);
            obj.put("nobleLevel", userinfo.vlevel);
            obj.put("redVIP", userinfo.redVIP);
            obj.put("yellowVIP", userinfo.yellowVIP);
            obj.put("showid", userinfo.showid);
        } catch (JSONException ex) {
        }
        return obj;
    }

    /**
     * 公聊的放公聊页，悄悄话放私聊页
     */
    private void addChatMessage(JSONObject obj) {
        // Messages without "siflag" default to the public page.
        boolean siflag = obj.optBoolean("siflag", false);
        if (siflag) {
            privateMessagePage.addMessage(obj);
        } else {
            publicMessagePage.addMessage(obj);
        }
    }

    //收藏房间
    private void addFollow() {
        String params = "fuid=" + roomid + "&op=add";
        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example/index/show/follow", params);
        mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String responseStr) {
                try {
                    JSONObject obj = new JSONObject(responseStr);
                    // Only status 1 marks the room as followed and hides the button; any other
                    // reply leaves it showing so the user can retry.
                    if (obj.getInt("status") == 1) {
                        configData.favorite = 1;
                        mFollowBtn.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /*
     * 麦位
     */

    private String streamName(int userid) {
        // The stream name is Base64 of "ychat_" plus the userid, with padding removed. For userid
        // 5, "ychat_5" encodes to "eWNoYXRfNQ==" and becomes "eWNoYXRfNQ". Publisher and players
        // must build it the same way.
        return Base64.encodeToString(("ychat_" + userid).getBytes(), Base64.NO_WRAP).replace("=", "");
    }

    private VideoPlayerView getVideoView(int micindex) {
        // Mic indexes are 1-based: 1 maps to position 0, and 0 (also what `optInt` gives for a
        // missing field) or anything past the last mic returns null.
        if (micindex < 1 || micindex > videoViews.size()) {
            return null;
        }
        return videoViews.get(micindex - 1);
    }

    /**
     * 有人上麦：自己上麦就推流，别人上麦就播放
     */
    private void onShangmai(JSONObject obj) {
        // Messages naming an unknown mic are ignored.
        VideoPlayerView videoView = getVideoView(obj.optInt("micindex"));
        if (videoView == null) return;
        UserinfoData user = parseUser(obj);
        videoView.userinfoData = user;
        videoView.setNickname(user.name);
        // The same message either starts this device publishing or starts playback of the other
        // user's stream from the player server.
        if (user.userid == userinfo.userid) {
            startPublish(videoView);
        } else {
            videoView.player(configData.PlayerVideoServer + "/" + streamName(user.userid));
        }
        // Mute state arrives with the message; a missing flag means unmuted.
        videoView.setJinYin(obj.optBoolean("jinyin", false));
    }

    private void onXiamai(JSONObject obj) {
        VideoPlayerView videoView = getVideoView(obj.optInt("micindex"));
        if (videoView == null) return;
        // If the freed mic is this user's own, the publisher is torn down; otherwise only playback
        // stops. Mute is cleared either way.
        if (videoView == mPublishVideoView) {
            stopPublish();
        } else {
            videoView.stopPlayer();
        }
        videoView.setJinYin(false);
    }

    private void startPublish(VideoPlayerView videoView) {
        // The publisher may already exist from the preview dialog, so it is created only if
        // needed. The view is recorded before publishing so `onXiamai` and `onMicAudio` can
        // recognise the user's own mic.
        initLivePublisher();
        mPublishVideoView = videoView;
        videoView.startPublish();
        mLivePublisher.publish(configData.SendVideoServer + "/" + streamName(userinfo.userid));
        mLivePublisher.startPreview(videoView.getSurfaceView());
        // Publishing starts unmuted, whatever the mute switch showed before.
        mLivePublisher.setMute(false);
    }

    /**
     * 下麦时推流器也一起销毁，下次上麦重新创建：旧预览画面的回调不会再改动新推流器的状态
     */
    private void stopPublish() {
        if (mLivePublisher != null) {
            mLivePublisher.stopPublish();
            mLivePublisher.onDestory();
            mLivePublisher = null;
        }
        if (mPublishVideoView != null) {
            mPublishVideoView.stopPublish();
            mPublishVideoView = null;
        }
        if (mRoomFunctionalDialog != null) {
            mRoomFunctionalDialog.reset();
        }
    }

    private void initLivePublisher() {
        if (mLivePublisher == null) {
            mLivePublisher = new LivePublisher(this);
            mLivePublisher.init();
        }
    }

    /**
     * 上麦菜单：不在麦上时选公麦、确认麦、VIP麦，在麦上时放麦
     */
    private void openLianmaiMenu() {
        // Without a chat socket nothing can be requested, so the menu stays closed.
        if (socket == null) return;
        RoomLianmaiDialog lianmaiMenu = new RoomLianmaiDialog();
        // Menu 1 offers the three mic types when off-mic; menu 2 offers only giving up the mic.
        lianmaiMenu.displayMenu(mPublishVideoView == null ? 1 : 2);
        lianmaiMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_gongmai:
                        openLianmaiPreview(1);
                        break;
                    case R.id.btn_querenmai:
                        openLianmaiPreview(2);
                        break;
                    case R.id.btn_vipmai:
                        // The VIP mic is open to red or yellow VIPs and to VIP levels 1 to 3;
                        // everyone else gets a toast.
                        if (userinfo.redVIP > 0 || userinfo.yellowVIP > 0 || (userinfo.vip > 0 && userinfo.vip < 4)) {
                            openLianmaiPreview(3);
                        } else {
                            Toast.makeText(RoomActivity.this, getString(R.string.room_vipmai_tip), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.btn_fangmai:
                        // Nothing is torn down here; publishing stops only when a "xiamai" message
                        // reaches `onXiamai`.
                        emitMessage("xiamai", "userid", userinfo.userid);
                        break;
                }
            }
        });
        lianmaiMenu.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 上麦前的预览和美颜，点申请后发出上麦请求
     */
    private void openLianmaiPreview(int type) {
        // The type is kept in a field because the dialog's callback reads it later. The publisher
        // is created now so the dialog can show the camera preview and beauty settings.
        mLianmaiType = type;
        initLivePublisher();
        LianmaiDialog lianmaiDialog = new LianmaiDialog();
        lianmaiDialog.setLayoutID(R.layout.dialog_lianmai_beauty);
        lianmaiDialog.setmLivePublisher(mLivePublisher);
        lianmaiDialog.setOnLianmaiListener(new LianmaiDialog.LianmaiListener() {
            @Override
            public void onRequest(int flag) {
                // Only flag 1 sends the request; other flags do nothing. A confirmation-mic
                // request also tells the user to wait for an owner's answer.
                if (flag == 1) {
                    emitMessage("shenqingmai", "mictype", mLianmaiType);
                    if (mLianmaiType == 2) {
                        Toast.makeText(RoomActivity.this, getString(R.string.room_querenmai_wait), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        lianmaiDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 房主收到确认麦的申请
     */
    private void showQuerenmai(JSONObject obj) {
        QufengAlertDialog alertDialog = new QufengAlertDialog();
        // The dialog keeps the applicant's id and hands it back, so the agree or refuse reply
        // names the right user.
        alertDialog.userid = obj.optInt("userid");
        alertDialog.setContent(String.format(getString(R.string.room_querenmai_shenqing), obj.optString("name")));
        alertDialog.setOnAlertListener(new QufengAlertDialog.OnAlertListener() {
            @Override
            public void onFinish(int userid) {
                emitMessage("tongyimai", "userid", userid);
            }

            @Override
            public void onCancel(int userid) {
                emitMessage("jujuemai", "userid", userid);
            }
        });
        alertDialog.show(getSupportFragmentManager(), TAG);
    }

    private VideoPlayerEvent.OnVideoClickListener onVideoClickListener = new VideoPlayerEvent.OnVideoClickListener() {
        @Override
        public void onClick(View v, SurfaceView outView, UserinfoData item) {
            // Tapping a mic opens the same user card as tapping a name in chat.
            userinfoClick.onMessageClick(v, item.userid);
        }

        @Override
        public void onLongClick(View v, SurfaceView outView, UserinfoData item) {
            //放大：只留这一个麦位
            VideoPlayerView videoView = (VideoPlayerView) v;
            // A long press toggles enlargement. While enlarged, every other mic is hidden;
            // pressing again shows them all.
            videoView.bigVideo = !videoView.bigVideo;
            videoView.fangda(outView, videoView.bigVideo);
            for (int i = 0; i < videoViews.size(); i++) {
                if (videoViews.get(i) != videoView) {
                    videoViews.get(i).setVisibility(videoView.bigVideo ? View.GONE : View.VISIBLE);
                }
            }
        }

        @Override
        public void onQiemaiClick(UserinfoData item, int videoIndex) {
            // Managers' per-mic menu removes a user with the same "xiamai" message used for giving
            // up a mic.
            emitMessage("xiamai", "userid", item.userid);
        }

        @Override
        public void onOpenAudioClick(int videoIndex, boolean isPlay) {
            //isPlay 为 true 时关闭该麦的声音
            if (socket == null || !socket.connected()) return;
            // Only the request is sent; views and the publisher change when the echoed "micaudio"
            // reaches `onMicAudio`.
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "micaudio");
                obj.put("micindex", videoIndex);
                obj.put("jinyin", isPlay);
            } catch (JSONException e) {
            }
            socket.emit("message", obj);
        }
    };

    private void onMicAudio(JSONObject obj) {
        VideoPlayerView videoView = getVideoView(obj.optInt("micindex"));
        if (videoView == null) return;
        boolean jinyin = obj.optBoolean("jinyin", false);
        // For the user's own mic the publisher is muted to match. `mPublishVideoView` is only set
        // in `startPublish` after the publisher exists, and `stopPublish` clears both together.
        videoView.setJinYin(jinyin);
        if (videoView == mPublishVideoView) {
            mLivePublisher.setMute(jinyin);
        }
    }

    /**
     * 私麦：悬浮的小窗，可拖动，可关闭
     */
    private void viewSimai(int userid) {
        // Users not in `users` are ignored.
        int index = searchUser(userid);
        if (index == -1) return;
        UserinfoData user = users.get(index);
        if (mSimaiVideoView == null) {
            mSimaiVideoView = new VideoPlayerView(this);
            mSimaiVideoView.isSimai(false);
            // The window is 120×160 dp and sits 100 dp from the top of the base layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(this, 120), Utils.dip2px(this, 160));
            params.topMargin = Utils.dip2px(this, 100);
            base_layout.addView(mSimaiVideoView, params);
        }
        // Any earlier stream is stopped before the new user's stream plays, so switching users
        // reuses one window.
        mSimaiVideoView.stopPlayer();
        mSimaiVideoView.setVisibility(View.VISIBLE);
        mSimaiVideoView.userinfoData = user;
        mSimaiVideoView.setNickname(user.name);
        mSimaiVideoView.player(configData.PlayerVideoServer + "/" + streamName(user.userid));
    }

    /*
     * 菜单
     */

    private void openMoreMenu() {
        // A new menu is built each time, so the live-tools flag matches the current mic state.
        mMoreDialog = new MoreDialog();
        //true 隐藏直播工具，只有在麦上推流时才显示
        mMoreDialog.displayLiveSetting(mPublishVideoView == null);
        mMoreDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_bangdan: {
                        mMoreDialog.dismiss();
                        RoomDayRankDialog rankDialog = new RoomDayRankDialog();
                        rankDialog.roomid = roomid;
                        rankDialog.show(getSupportFragmentManager(), TAG);
                        break;
                    }
                    case R.id.btn_qingping:
                        mMoreDialog.dismiss();
                        // Clears both chat pages; the rank page is left alone.
                        publicMessagePage.clearAllMessage();
                        privateMessagePage.clearAllMessage();
                        break;
                    case R.id.btn_hongbao: {
                        mMoreDialog.dismiss();
                        HongbaoDialog hongbaoDialog = new HongbaoDialog();
                        hongbaoDialog.roomid = roomid;
                        // Room type 1 is the value this multi-user room passes to both the
                        // red-envelope and gift dialogs.
                        hongbaoDialog.roomtype = 1;
                        hongbaoDialog.setOnHongbaoInterface(mHongbaoInterface);
                        hongbaoDialog.show(getSupportFragmentManager(), "hongbao");
                        break;
                    }
                    case R.id.iv_seting:
                        mMoreDialog.dismiss();
                        openFunctionalMenu();
                        break;
                    // Song booking and horn open over the menu without closing it.
                    case R.id.btn_baochang:
                        openBaochang();
                        break;
                    case R.id.btn_laba:
                        openHorn();
                        break;
                }
            }
        });
        mMoreDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 在麦上时的摄像头、美颜、静音等
     */
    private void openFunctionalMenu() {
        // The tools only work while publishing, and the early return also guarantees
        // `mLivePublisher` exists for every button below.
        if (mPublishVideoView == null) return;
        if (mRoomFunctionalDialog == null) {
            mRoomFunctionalDialog = new RoomFunctionalDialog(this);
            mRoomFunctionalDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_flash:
                            // Flash is changed only if the current camera supports it. The button
                            // state is updated first, and its selected state is then passed to the
                            // pusher.
                            if (mLivePublisher.getAlivcLivePusher().isCameraSupportFlash()) {
                                mRoomFunctionalDialog.setFlashBtnStatus();
                                mLivePublisher.getAlivcLivePusher().setFlash(view.isSelected());
                            }
                            break;
                        case R.id.btn_beauty:
                            // The beauty choice is saved in preferences as well as applied, and
                            // `PushBeautyDialog` reads it back as its starting state.
                            SharedPreferenceUtils.setBeautyOn(getApplicationContext(), view.isSelected());
                            mLivePublisher.getAlivcLivePusher().setBeautyOn(view.isSelected());
                            break;
                        case R.id.btn_mirror:
                            mLivePublisher.getAlivcLivePusher().setPushMirror(view.isSelected());
                            break;
                        case R.id.btn_mute_switch:
                            mLivePublisher.setMute(view.isSelected());
                            break;
                        case R.id.btn_cameraswitch:
                            try {
                                mLivePublisher.getAlivcLivePusher().switchCamera();
                                // Flash support is checked again 500 ms after switching, because
                                // the other camera may not have one. A `RuntimeException` from the
                                // switch leaves the current camera as it was.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLivePublisher.getAlivcLivePusher() != null) {
                                            mRoomFunctionalDialog.setIsSupportFlag(mLivePublisher.getAlivcLivePusher().isCameraSupportFlash());
                                        }
                                    }
                                }, 500);
                            } catch (java.lang.RuntimeException e) {

                            }
                            break;
                        case R.id.btn_setbeauty: {
                            PushBeautyDialog pushBeautyDialog = PushBeautyDialog.newInstance(SharedPreferenceUtils.isBeautyOn(getApplicationContext()));
                            pushBeautyDialog.setAlivcLivePusher(mLivePublisher.getAlivcLivePusher());
                            pushBeautyDialog.show(getSupportFragmentManager(), "beauty");
                            break;
                        }
                        case R.id.btn_sing:
                            openMusicList();
                            break;
                    }
                }
            });
        }
        // Flash support is refreshed on every opening, since a dialog reused after a mic change
        // may hold old state.
        mRoomFunctionalDialog.setIsSupportFlag(mLivePublisher.getAlivcLivePusher().isCameraSupportFlash());
        mRoomFunctionalDialog.show();
    }

    /**
     * 点歌：伴奏随推流播放
     */
    private void openMusicList() {
        if (musicDialog == null) {
            musicDialog = MusicDialog.newInstance();
            musicDialog.setOnMusicItemClickListener(new MusicAdapter.MusicItemClickListener() {
                @Override
                public void onClick(Song song) {
                    // A song plays only with a non-empty file URL and while on a mic; otherwise
                    // the list stays open.
                    if (song.getFileUrl() != null && !song.getFileUrl().isEmpty() && mPublishVideoView != null) {
                        mLivePublisher.getAlivcLivePusher().startBGMAsync(song.getFileUrl());
                        musicDialog.dismiss();
                    }
                }
            });
        }
        musicDialog.show(getSupportFragmentManager(), "music");
    }

    /**
     * 点歌包场：给麦上的人送点歌娃娃，公麦 type 1，私麦 type 2
     */
    private void openBaochang() {
        // Targets are the other users on mics (type 1), then the other users on private mics (type
        // 2); the user's own entries are left out.
        ArrayList<Userdiange> singers = new ArrayList<Userdiange>();
        for (int i = 0; i < videoViews.size(); i++) {
            UserinfoData user = videoViews.get(i).userinfoData;
            if (user != null && user.userid != userinfo.userid) {
                singers.add(toUserdiange(user, 1));
            }
        }
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).simai == 1 && users.get(i).userid != userinfo.userid) {
                singers.add(toUserdiange(users.get(i), 2));
            }
        }
        // The booking is sent through `mGiftDialog.qunshua`, so the gift dialog must exist even if
        // the panel was never opened.
        initGiftDialog();
        BaochangDialog baochangDialog = new BaochangDialog();
        baochangDialog.setLayoutID(R.layout.dialog_baochang);
        baochangDialog.setData(singers);
        baochangDialog.setOnBaochangInterface(new BaochangDialog.OnBaochangInterface() {
            @Override
            public void start(Gift gift, ArrayList<Integer> selectUsers, int giftnum, String yaoqiu) {
                // Each selected user gets the full gift count; three users at 10 each means three
                // sends of 10.
                for (int i = 0; i < selectUsers.size(); i++) {
                    mGiftDialog.qunshua(giftnum, gift, selectUsers.get(i));
                }
                // The request text goes out as an ordinary public chat message, and only when at
                // least one user was picked and the text is not empty.
                if (selectUsers.size() > 0 && !yaoqiu.equals("") && socket != null) {
                    socket.emit("message", chatMessage(getString(R.string.room_diange_yaoqiu) + yaoqiu));
                }
            }
        });
        baochangDialog.show(getSupportFragmentManager(), TAG);
    }

    private Userdiange toUserdiange(UserinfoData user, int type) {
        Userdiange singer = new Userdiange();
        singer.userid = user.userid;
        singer.name = user.name;
        singer.showid = user.showid;
        singer.type = type;
        return singer;
    }

    /**
     * 喇叭：全房间醒目显示，每条收 hornPrice 钻石
     */
    private void openHorn() {
        final EditText editText = new EditText(this);
        // Horn text is capped at 50 characters. The title shows the price from the room's
        // "hornPrice".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        new android.app.AlertDialog.Builder(this)
                .setTitle(String.format(getString(R.string.room_laba_title), configData.hornPrice))
                .setView(editText)
                .setNegativeButton(getString(R.string.ucancel), null)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendHorn(editText.getText().toString().trim());
                    }
                }).show();
    }

    private void sendHorn(String content) {
        if (content.equals("") || socket == null || !socket.connected()) return;
        // The balance check is local and uses `userinfo.xiubi`, which `processResultGift` and
        // red-envelope sends keep up to date. When it is short, the alert offers to open the
        // top-up page.
        if (userinfo.xiubi < configData.hornPrice) {
            MyAlertDialog.getInstance(this).setmOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openCharge();
                }
            }).show(getString(R.string.tip), getString(R.string.zhyebuzu), 4);
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "hanhua");
            obj.put("name", userinfo.name);
            obj.put("userid", userinfo.userid);
            obj.put("showid", userinfo.showid);
            obj.put("nobleLevel", userinfo.vlevel);
            obj.put("redVIP", userinfo.redVIP);
            obj.put("yellowVIP", userinfo.yellowVIP);
            obj.put("data", content);
        } catch (JSONException e) {
        }
        socket.emit("message", obj);
    }

    /**
     * 观众列表
     */
    private void openUserList() {
        // Private-mic users are listed twice: once in the full list and once in their own list.
        ArrayList<UserinfoData> simaiList = new ArrayList<UserinfoData>();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).simai == 1) {
                simaiList.add(users.get(i));
            }
        }
        UserListDialog userListDialog = new UserListDialog();
        // The dialog gets a copy, so joins and leaves after it opens do not change the list being
        // shown.
        userListDialog.setUserinfoDataList(new ArrayList<UserinfoData>(users), simaiList);
        userListDialog.setOnCItemClickListener(userinfoClick);
        userListDialog.setOnViewSimaiListener(new RoomItemEvent.OnMessageClickListener() {
            @Override
            public void onMessageClick(View v, int userid) {
                viewSimai(userid);
            }
        });
        userListDialog.setOnLongUserListener(onLongUserListener);
        userListDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 管理菜单（用户列表长按、用户卡片的管理按钮）
     */
    private RoomItemEvent.OnLongUserListener onLongUserListener = new RoomItemEvent.OnLongUserListener() {
        @Override
        public void onUserLongClick(View v, UserinfoData item, int who) {
            if (item == null) return;
            // Only managers may act; others get a no-permission toast.
            if (!isManager()) {
                Toast.makeText(RoomActivity.this, getString(R.string.room_meiyouquanxian), Toast.LENGTH_LONG).show();
                return;
            }
            // Mute, unmute and kick each send a socket message, which the room sees at once, and
            // an HTTP call to the server. Removing from a mic uses only the socket.
            switch (who) {
                case R.id.item_user_jinyan:
                    emitAdminMessage("jinzhifayan", item.userid);
                    jinyanFun("/index/show/cjinyan", item.userid + "", roomid + "", "jinyan");
                    break;
                case R.id.item_user_yunxu:
                    emitAdminMessage("yunxufayan", item.userid);
                    jinyanFun("/index/show/cjinyan", item.userid + "", roomid + "", "yunxufayan");
                    break;
                case R.id.item_user_tichu:
                    emitAdminMessage("tiren", item.userid);
                    jinyanFun("/index/show/tiuser", item.userid + "", roomid + "", "tichu");
                    break;
                case R.id.item_user_xiamai:
                    emitMessage("xiamai", "userid", item.userid);
                    break;
            }
        }
    };

    private void emitAdminMessage(String type, int userid) {
        // Sends nothing while disconnected. The "userID" key is what the "tiren" and
        // "jinzhifayan"/"yunxufayan" branches of `onRoomMessage` compare with.
        if (socket == null || !socket.connected()) return;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("userID", userid);
            obj.put("adminName", userinfo.name);
        } catch (JSONException ex) {
        }
        socket.emit("message", obj);
    }

    private void emitMessage(String type, String key, int value) {
        // Builds a two-field message, such as {"type":"xiamai","userid":…}; dropped while the
        // socket is disconnected.
        if (socket == null || !socket.connected()) return;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put(key, value);
        } catch (JSONException ex) {
        }
        socket.emit("message", obj);
    }

    private void jinyanFun(String url, String userid, String roomid, String type) {
        // The token is an MD5 over a fixed prefix, the user id and the room id joined with "|". No
        // listener is attached, so the reply is not read.
        String token = Md5Util.encrypt("YOUR_TOKEN_SALT|" + userid + "|" + roomid);
        String params = "userid=" + userid + "&roomid=" + roomid + "&token=" + token + "&type=" + type;
        GetHttpTask mt = new GetHttpTask(this);
        mt.execute("http://live.example" + url, params);
    }

    /*
     * 用户卡片
     */

    public class UserinfoClick implements RoomItemEvent.OnMessageClickListener {
        @Override
        public void onMessageClick(View v, final int userid) {
            // `UserinfoDialog` is a shared instance; the button listener is created and attached
            // only on the first tap and then serves every later card.
            UserinfoDialog.getInstance(RoomActivity.this).setData(userid, userinfo.userid, roomid, true).show();
            if (onUserinfoDialogListener == null) {
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View view, Object obj) {
                        switch (view.getId()) {
                            case R.id.btn_send_gift:
                                selectGiftUser = (UserinfoData) obj;
                                openGiftPanel();
                                break;
                            case R.id.btn_reply:
                                setChattingUser(null);
                                // For the reply button, `obj` is used as the user's name text; the
                                // other buttons treat it as `UserinfoData` or a numeric id, so its
                                // type depends on which button was pressed.
                                edittext_chat.setText("@" + obj + " ");
                                showInput();
                                break;
                            case R.id.btn_private_chat:
                                setChattingUser((UserinfoData) obj);
                                showInput();
                                break;
                            case R.id.btn_goto_home: {
                                UserHomeDialog dialog = new UserHomeDialog();
                                // Here `obj` must print as a decimal user id, or `parseInt`
                                // throws.
                                dialog.userid = Integer.parseInt(obj.toString());
                                dialog.show(getSupportFragmentManager(), "UserHome");
                                break;
                            }
                            case R.id.btn_rank: {
                                GiftContributorListDialog gd = new GiftContributorListDialog();
                                gd.userid = ((UserinfoData) obj).userid;
                                gd.show(getSupportFragmentManager(), TAG);
                                break;
                            }
                        }
                    }
                };
                UserinfoDialog.getInstance(RoomActivity.this).setOnUserinfoDialogListener(onUserinfoDialogListener);
                UserinfoDialog.getInstance(RoomActivity.this).setOnLongUserListener(onLongUserListener);
            }
        }
    }

    /*
     * 礼物
     */

    private void initGiftDialog() {
        // The dialog and its listeners are built once. The socket and user data below are set on
        // every call, because the gift socket may connect after the dialog was created.
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog();
            mGiftDialog.roomtype = 1;
            mGiftDialog.userid = userinfo.userid;
            mGiftDialog.displayChatting();
            mGiftDialog.setRoomid(roomid);
            mGiftDialog.setOnHongbaoInterface(mHongbaoInterface);
            mGiftDialog.setOnClickSendGiftListener(new RoomItemEvent.OnClickSendGiftListener() {
                @Override
                public void onSendClick(Gift gift, int num) {
                    // The combo ring shows only when `Config.isdisplayLianji` is on and a gift was
                    // chosen; the panel then closes so the combo button can be reached.
                    if (Config.isdisplayLianji && gift != null) {
                        displayArcProgress(gift, num);
                        mGiftDialog.dismiss();
                    }
                }
            });
            mGiftDialog.setonGiftResultListener(new GiftSocket.onGiftResultListener() {
                @Override
                public void onSendResult(String data) {
                    processResultGift(data);
                    if (mGiftDialog != null) {
                        // Sending is re-enabled after each result, whatever its status.
                        mGiftDialog.setSendFlag(true);
                    }
                }
            });
            mGiftDialog.setOnQunshuaInterface(new GiftDialog.OpenQunshuaListener() {
                @Override
                public void open() {
                    openQunshua();
                }
            });
            mGiftDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                @Override
                public void onDialogDismiss() {
                    lv_room_btn.setVisibility(View.VISIBLE);
                }
            });
        }
        mGiftDialog.setSocket(giftSocket);
        mGiftDialog.userinfoData = userinfo;
    }

    private void openGiftPanel() {
        initGiftDialog();
        //送礼对象：麦上的人，再加上卡片里选的人
        for (int i = videoViews.size() - 1; i >= 0; i--) {
            UserinfoData user = videoViews.get(i).userinfoData;
            if (user != null && user.userid != userinfo.userid) {
                mGiftDialog.setChattingSpinner(user);
            }
        }
        mGiftDialog.setChattingSpinner(selectGiftUser);
        mGiftDialog.show(getSupportFragmentManager(), TAG);
        lv_room_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * 群刷：选中的人每人送一份
     */
    private void openQunshua() {
        final QunshuaGiftDialog qunshuaGiftDialog = new QunshuaGiftDialog();
        qunshuaGiftDialog.setLayoutID(R.layout.dialog_qunshua_gift);
        qunshuaGiftDialog.myuserid = userinfo.userid;
        qunshuaGiftDialog.setData(users);
        qunshuaGiftDialog.setOnQunshuaListener(new QunshuaGiftDialog.OnQunshuaInterface() {
            @Override
            public void start(Gift gift, ArrayList<Integer> userlist, int num) {
                for (int i = 0; i < userlist.size(); i++) {
                    mGiftDialog.qunshua(num, gift, userlist.get(i));
                }
                // The dialog is told the group send went out once every selected user has been
                // handled.
                qunshuaGiftDialog.setQunfaFlag(true);
            }
        });
        qunshuaGiftDialog.show(getSupportFragmentManager(), TAG);
    }

    private void displayArcProgress(Gift gift, int num) {
        // The icon path is relative to the site root and shown as a circle crop.
        Glide.with(this)
                .load("http://live.example" + gift.icon)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mGiftnameImage);
        mGiftNumTxt.setText("X" + num);
        mLianjiBtn.setVisibility(View.VISIBLE);
        mAccountYue.setVisibility(View.VISIBLE);
        // Filling the ring to 500 starts the countdown that `onFinished` ends.
        mArcProgressBar.setProgress(500);
    }

    /**
     * 处理礼物服务器返回的送礼结果
     */
    private void processResultGift(final String data) {
        // The work runs through `runOnUiThread`, so views are updated on the main thread whichever
        // thread delivers the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGiftDialog != null) {
                    // Cleared before parsing, so a result that fails to parse still releases the
                    // send flag.
                    mGiftDialog.sendGiftFlag = false;
                }
                try {
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("status");
                    // Status 1 means sent, -1 means the balance is too low, and any other status
                    // shows the server's "message" if present.
                    if (status == 1) {
                        Long credit = obj.getLong("credit");
                        int isGold = obj.getInt("ernie");
                        int giftnum = obj.getInt("giftnum");
                        Long xiudouGold = obj.has("baoxiangJine") ? obj.getLong("baoxiangJine") : 0L;
                        String dajiang = obj.has("dajiangName") ? obj.getString("dajiangName") : "";
                        int gtop = obj.has("gtop") ? obj.getInt("gtop") : 0;
                        JSONObject giftinfo = obj.getJSONObject("giftItem");
                        JSONObject touserinfo = obj.getJSONObject("touserinfo");

                        // The server's "credit" becomes the new balance shown in the panel and on
                        // the combo label.
                        userinfo.xiubi = credit;
                        //包场送礼时礼物面板可能还没打开过
                        if (mGiftDialog != null && mGiftDialog.getView() != null) {
                            if (obj.has("shenyuGiftNum")) {
                                mGiftDialog.changeKucunGift(giftinfo.getInt("id"), obj.getInt("shenyuGiftNum"));
                            }
                            mGiftDialog.setXiubi(userinfo.xiubi);
                        }
                        mAccountYue.setText(getString(R.string.room_yue) + userinfo.xiubi);

                        // The room is told about the gift by the sender's client. A missing key
                        // such as "shape" or "touserinfo" throws, and then nothing is announced.
                        JSONObject eoby = new JSONObject();
                        eoby.put("type", "gift");
                        eoby.put("giftid", giftinfo.get("id"));
                        eoby.put("giftname", giftinfo.get("name"));
                        eoby.put("userID", userinfo.userid);
                        eoby.put("name", userinfo.name);
                        eoby.put("showid", userinfo.showid);
                        eoby.put("nobleLevel", userinfo.vlevel);
                        eoby.put("redVIP", userinfo.redVIP);
                        eoby.put("yellowVIP", userinfo.yellowVIP);
                        eoby.put("gifttop", giftinfo.getInt("top"));
                        eoby.put("richgifturl", giftinfo.getString("richgifturl"));
                        eoby.put("giftpicact", giftinfo.get("picAct"));
                        eoby.put("chattingUserID", touserinfo.getInt("userid"));
                        eoby.put("chattingName", touserinfo.getString("nickname"));
                        eoby.put("chattingShowid", touserinfo.getString("showid"));
                        eoby.put("chattingNobleLevel", touserinfo.getInt("nobleLevel"));
                        eoby.put("giftnumber", giftnum);
                        eoby.put("giftprice", giftinfo.getInt("price"));
                        eoby.put("shape", obj.getString("shape"));
                        eoby.put("avatar", userinfo.avatar);
                        socket.emit("message", eoby);

                        // An "ernie" value of 2 marks a lucky-gift win, announced through
                        // `sendErnie`.
                        if (isGold == 2) {
                            sendErnie(obj, giftinfo.getString("name"));
                        }

                        // A treasure-box amount above 0 goes out as "fullservermessage", a
                        // different event from the room's "message".
                        if (xiudouGold > 0) {
                            JSONObject baoxiangObj = new JSONObject();
                            baoxiangObj.put("type", "xizhongbaoxiang");
                            baoxiangObj.put("gtop", gtop);
                            baoxiangObj.put("roomid", roomid);
                            baoxiangObj.put("dajiangName", dajiang);
                            baoxiangObj.put("jiangjin", xiudouGold);
                            baoxiangObj.put("userID", userinfo.userID);
                            baoxiangObj.put("name", userinfo.name);
                            baoxiangObj.put("showid", userinfo.showid);
                            baoxiangObj.put("nobleLevel", userinfo.vlevel);
                            baoxiangObj.put("vlevel", userinfo.vlevel);
                            baoxiangObj.put("redVIP", userinfo.redVIP);
                            baoxiangObj.put("yellowVIP", userinfo.yellowVIP);
                            baoxiangObj.put("avatar", userinfo.avatar);
                            socket.emit("fullservermessage", baoxiangObj);
                        }
                    } else if (status == -1) {
                        if (mGiftDialog != null) {
                            // Sending stays disabled until the alert closes. The top-up button,
                            // cancel button and cancel gesture each turn it back on.
                            mGiftDialog.setSendEnabled(false);
                        }
                        MyAlertDialog.getInstance(RoomActivity.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openCharge();
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).show(getString(R.string.tip), getString(R.string.zhyebuzu), 4);
                    } else {
                        if (obj.has("message")) {
                            Toast.makeText(RoomActivity.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException exp) {

                }
            }
        });
    }

    /**
     * 幸运礼物中奖，告诉房间
     */
    private void sendErnie(JSONObject obj, String giftname) throws JSONException {
        // All six counts must be present, or `getInt` throws to `processResultGift`'s catch.
        int cishuxiao = obj.getInt("cishu");
        int cishu2000 = obj.getInt("cishu2000");
        int cishu1000 = obj.getInt("cishu1000");
        int cishu500 = obj.getInt("cishu500");
        int cishu50 = obj.getInt("cishu50");
        int cishu10 = obj.getInt("cishu10");
        // Nothing is sent when every count is 0.
        if (cishuxiao > 0 || cishu2000 > 0 || cishu1000 > 0 || cishu500 > 0 || cishu50 > 0 || cishu10 > 0) {
            JSONObject eoby3 = new JSONObject();
            eoby3.put("type", "ernie2");
            // Each "beishu…" holds the fixed multiplier for the matching "cishu…" count; the plain
            // "cishu"/"frequency" pair uses 5000.
            eoby3.put("beishu2000", 2000);
            eoby3.put("cishu2000", cishu2000);
            eoby3.put("beishu1000", 1000);
            eoby3.put("cishu1000", cishu1000);
            eoby3.put("beishu500", 500);
            eoby3.put("cishu500", cishu500);
            eoby3.put("beishu50", 50);
            eoby3.put("cishu50", cishu50);
            eoby3.put("beishu10", 10);
            eoby3.put("cishu10", cishu10);
            eoby3.put("beishu", 5000);
            eoby3.put("frequency", cishuxiao);
            eoby3.put("cishu", cishuxiao);
            eoby3.put("showid", userinfo.showid);
            eoby3.put("avatar", userinfo.avatar);
            eoby3.put("vlevel", userinfo.vlevel);
            eoby3.put("userID", userinfo.userID);
            eoby3.put("name", userinfo.name);
            eoby3.put("giftname", giftname);
            eoby3.put("credit", obj.getLong("jiangjin"));
            eoby3.put("redVIP", userinfo.redVIP);
            eoby3.put("yellowVIP", userinfo.yellowVIP);
            socket.emit("message", eoby3);
        }
    }

    private void openCharge() {
        // One top-up dialog is reused, and it is not shown again while already visible.
        if (webChargeDialog == null) {
            webChargeDialog = new WebChargeDialog();
        }
        if (!webChargeDialog.isVisible()) {
            webChargeDialog.url = "https://live.example/mobile/pay.html?v=1";
            webChargeDialog.title = getString(R.string.homepage_account);
            webChargeDialog.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * 播放SVGA特效
     */
    private void loadSVGA(String url) {
        SVGAParser parser = new SVGAParser(this);
        URL u = null;
        try {
            // A malformed URL leaves `u` null, and that null is what `parse` receives.
            u = new URL(url);
        } catch (MalformedURLException e) {
        }
        parser.parse(u, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // Each finished parse replaces whatever the shared overlay was showing and plays
                // once.
                SVGADrawable drawable = new SVGADrawable(videoItem, Player.requestDynamicItem());
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    /*
     * 红包
     */

    private HongbaoInterface mHongbaoInterface = new HongbaoInterface() {
        @Override
        public void finish(long hongbao, int hongbaoid, String sendType, int hongbaoNum, int hbtype, String kouling, Long credit) {
            //广播红包消息
            try {
                JSONObject eoby = new JSONObject();
                eoby.put("type", "hongbao");
                eoby.put("userid", userinfo.userid);
                eoby.put("userID", userinfo.userID);
                eoby.put("nickname", userinfo.name);
                eoby.put("showid", userinfo.showid);
                eoby.put("nobleLevel", userinfo.vlevel);
                eoby.put("vlevel", userinfo.vlevel);
                eoby.put("redVIP", userinfo.redVIP);
                eoby.put("yellowVIP", userinfo.yellowVIP);
                eoby.put("vip", userinfo.vip);
                eoby.put("hongbao", hongbao);
                eoby.put("hongbaoid", hongbaoid);
                eoby.put("hongbaonum", hongbaoNum);
                eoby.put("hbtype", hbtype);
                eoby.put("kouling", kouling);
                // The balance the server returned after paying the envelope replaces the local
                // one.
                userinfo.xiubi = credit;
                socket.emit("message", eoby);
                if (mGiftDialog != null) {
                    mGiftDialog.setXiubi(credit);
                    // If the gift panel exists, its balance is updated and its red-envelope entry
                    // is hidden.
                    mGiftDialog.hideHongbvao();
                }
                mAccountYue.setText(getString(R.string.room_yue) + credit);
            } catch (JSONException e) {

            }
        }
    };

    private OpenHongbaoInterface mOpenHongbaoResult = new OpenHongbaoInterface() {
        @Override
        public void finish(int hongbaoid, Long credit, String Tishi) {
            // Only a positive amount counts as a grab. Any note is posted as ordinary chat, a
            // floating tip shows 90 dp from the top, and the grab is broadcast.
            if (credit > 0) {
                if (!Tishi.equals("")) {
                    socket.emit("message", chatMessage(Tishi));
                }
                HongbaoScreenTipVIew tipView = new HongbaoScreenTipVIew(RoomActivity.this);
                tipView.refreshView("恭喜您抢到" + credit + "钻石！");
                tipView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View giftView) {
                        // Each tip view removes itself when its animation ends.
                        base_layout.removeView(giftView);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(RoomActivity.this, 90);
                base_layout.addView(tipView, layoutParams);

                try {
                    JSONObject eoby = new JSONObject();
                    eoby.put("type", "qiangdaohongbao");
                    eoby.put("message", userinfo.name + "（" + userinfo.showid + "）抢到" + credit + "钻石！");
                    socket.emit("message", eoby);
                } catch (JSONException ex) {

                }
            }
        }
    };

    private void displayOpenHongbao(JSONObject obj) {
        try {
            // For type 2, the password the envelope needs is shown in the dialog.
            int type = obj.getInt("hbtype");
            OpenHongbaoDialog mOpenHongbaoDialog = new OpenHongbaoDialog();
            mOpenHongbaoDialog.hongbaoid = obj.getInt("hongbaoid");
            mOpenHongbaoDialog.nickname = obj.getString("nickname");
            mOpenHongbaoDialog.tishi = "（" + obj.getInt("showid") + "）发来的红包";
            if (type == 2) {
                mOpenHongbaoDialog.koulingTishi = "口令：" + obj.getString("kouling");
            }
            mOpenHongbaoDialog.type = type;
            mOpenHongbaoDialog.show(getSupportFragmentManager(), TAG);
            // The result listener is set right after `show`, and `mOpenHongbaoResult` handles the
            // outcome.
            mOpenHongbaoDialog.setOnOpenHongbaoInterface(mOpenHongbaoResult);
        } catch (JSONException e) {

        }
    }

    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface() {
        @Override
        public void onclick(final JSONObject obj, int hongbaoid) {
            GetHttpTask mt = new GetHttpTask(RoomActivity.this);
            // Before opening, the server is asked whether the envelope can still be grabbed.
            // Status 1 opens it; otherwise the list of who grabbed it is shown.
            mt.execute("http://live.example/index/hongbao/check", "hongbaoid=" + hongbaoid + "&r=" + Math.random());
            mt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                @Override
                public void onGetCode(String responseStr) {
                    try {
                        JSONObject object = new JSONObject(responseStr.trim());
                        if (object.getInt("status") == 1) {
                            displayOpenHongbao(obj);
                        } else {
                            HongbaoListDialog gd = new HongbaoListDialog();
                            gd.hongbaoid = object.getInt("hongbaoid");
                            gd.show(getSupportFragmentManager(), TAG);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onGetBitmap(Bitmap bitmap) {

                }
            });
        }
    };

    /*
     * 聊天服务器
     */

    private UserinfoData parseUser(JSONObject item) {
        UserinfoData userData = new UserinfoData();
        userData.userid = item.optInt("userid");
        // Socket user objects carry only "userid", so the uppercase userID copies it.
        userData.userID = userData.userid;
        userData.name = item.optString("name");
        // Missing levels become -1 instead of 0; the "joinuser" handler uses this to post a join
        // line only when vlevel was sent.
        userData.vlevel = item.optInt("vlevel", -1);
        userData.zlevel = item.optInt("zlevel", -1);
        userData.userLevel = item.optInt("userLevel", -1);
        userData.showid = item.optInt("showid");
        userData.avatar = item.optString("avatar");
        userData.guard = item.optInt("guard");
        userData.carID = item.optInt("carID");
        userData.isadmin = item.optInt("isadmin");
        userData.ishostress = item.optInt("ishostress");
        userData.redVIP = item.optInt("redVIP");
        userData.yellowVIP = item.optInt("yellowVIP");
        userData.simai = item.optInt("simai");
        userData.yinshen = item.optBoolean("yinshen", false);
        userData.shenmi = item.optString("shenmi");
        return userData;
    }

    /**
     * Linear search by lowercase userid; returns -1 if not found, which callers use to skip
     * duplicates and unknown users.
     */
    public int searchUser(int id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == id) {
                return i;
            }
        }
        return -1;
    }

    private void connectServer() {

        // A second call returns at once, so there is only ever one chat socket and one set of
        // listeners.
        if (socket != null) return;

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
            userobj.put("redVIP", userinfo.redVIP);
            userobj.put("yellowVIP", userinfo.yellowVIP);
            userobj.put("flower", userinfo.flower);
            userobj.put("name", userinfo.name);
            userobj.put("isadmin", userinfo.isadmin);
            userobj.put("complete", userinfo.complete);
            userobj.put("token", userinfo.token);
            userobj.put("roomid", userinfo.roomid);
            userobj.put("carID", userinfo.carID);
            // Guard level is sent only when above 0, and the hidden fields only for a hidden
            // entry.
            if (userinfo.guard > 0)
                userobj.put("guard", userinfo.guard);
            if (userinfo.yinshen) {
                userobj.put("yinshen", userinfo.yinshen);
                userobj.put("shenmi", userinfo.shenmi);
            }
            DeviceUtils du = new DeviceUtils(this);
            userobj.put("uuid", du.getPhoneSign());
            myuserobj = userobj;
        } catch (JSONException e) {
        }
        try {
            // Only `isssl` 1 uses https; any other value uses http.
            if (configData.isssl == 1) {
                socket = IO.socket("https://" + serverip);
            } else {
                socket = IO.socket("http://" + serverip);
            }
        } catch (URISyntaxException e) {
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
            return;
        }

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Login is sent 1 s after the connection opens. The room and private-chat notices
                // from the room data are posted locally at the same time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The null check covers the room being destroyed during the delay.
                                if (socket != null) {
                                    socket.emit("login", userobj);
                                }
                            }
                        }, 1000);
                        try {
                            if (configData.gongchengInfo != null && configData.gongchengInfo.length() > 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type", "gonggao");
                                obj.put("msg", configData.gongchengInfo);
                                obj.put("url", configData.announcementLink);
                                publicMessagePage.addMessage(obj);
                            }
                            if (configData.pchatmsg != null && configData.pchatmsg.length() > 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type", "gonggao");
                                obj.put("msg", configData.pchatmsg);
                                obj.put("url", configData.pchatmsgLink);
                                privateMessagePage.addMessage(obj);
                            }
                        } catch (JSONException ex) {
                        }
                    }
                });
            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RoomActivity.this, getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RoomActivity.this, getString(R.string.ljfwqcs), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each incoming message is handed to `onRoomMessage` on the main thread.
                        onRoomMessage((JSONObject) args[0]);
                    }
                });
            }
        }).on("userlist", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // New users are added and known ones skipped, and the count label is
                            // refreshed.
                            JSONArray list = ((JSONObject) args[0]).getJSONArray("lists");
                            for (int i = 0; i < list.length(); i++) {
                                UserinfoData userData = parseUser(list.getJSONObject(i));
                                if (searchUser(userData.userid) == -1) {
                                    users.add(userData);
                                }
                            }
                            tv_num.setText(users.size() + getString(R.string.ren));
                            //每页20人，满页就接着要下一页
                            if (list.length() >= 20) {
                                // With 45 users, pages of 20, 20 and 5 arrive: the two full pages
                                // each trigger another "inituserlist" request, and the short page
                                // ends the chain.
                                JSONObject obj = new JSONObject();
                                obj.put("type", "inituserlist");
                                socket.emit("message", obj);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        }).on("joinuser", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject) args[0];
                        UserinfoData userData = parseUser(obj);
                        // A repeated join does not add the user twice, but its join line and car
                        // effect still play.
                        if (searchUser(userData.userid) == -1) {
                            users.add(userData);
                        }
                        tv_num.setText(users.size() + getString(R.string.ren));
                        // The join line shows only when the user data included vlevel, since
                        // `parseUser` defaults it to -1.
                        if (userData.vlevel > -1) {
                            try {
                                obj.put("type", "joinuser");
                            } catch (JSONException e) {
                            }
                            publicMessagePage.addMessage(obj);
                        }
                        // A car entrance effect plays only for a non-zero carID known to the
                        // application and when car effects are not blocked.
                        if (userData.carID != 0 && !Config.pingbiCarTexiao) {
                            Car car = ((YChatApplication) getApplicationContext()).getCar(userData.carID);
                            if (car != null) {
                                loadSVGA("http://live.example" + car.image);
                            }
                        }
                    }
                });
            }
        }).on("logout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A leaving user who is not in the list still gets a "left the room"
                            // line.
                            JSONObject logoutUser = ((JSONObject) args[0]).getJSONObject("user");
                            int index = searchUser(logoutUser.getInt("userid"));
                            if (index != -1) {
                                users.remove(index);
                            }
                            tv_num.setText(users.size() + getString(R.string.ren));
                            JSONObject obj = new JSONObject();
                            obj.put("type", "systemmsg");
                            obj.put("message", logoutUser.getString("name") + "退出房间了");
                            publicMessagePage.addMessage(obj);
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
        // Listeners are registered before connecting, so the first connect event is not missed.
        socket.connect();
    }

    private void onRoomMessage(JSONObject obj) {
        String type = obj.optString("type");
        switch (type) {
            // All these kinds are plain chat lines, split into public or private by `siflag`.
            case "message":
            case "caitiao":
            case "flower":
            case "image":
            case "magic":
            case "touzi":
            case "hanhua":
                addChatMessage(obj);
                break;
            case "gift":
                publicMessagePage.addMessage(obj);
                if (obj.optInt("gifttop") == 1 && !Config.pingbiGiftTexiao) {
                    // The gift's ".swf" path is played as ".svga", e.g. "/x/rose.swf" becomes
                    // "/x/rose.svga". Effects play only for gifts with "gifttop" 1 when gift
                    // effects are not blocked.
                    loadSVGA("http://live.example" + obj.optString("richgifturl").replace(".swf", ".svga"));
                }
                break;
            case "gonggao":
            case "siliaogonggao": {
                JSONObject data = obj.optJSONObject("data");
                // A notice without a "data" object is skipped. The inner object is re-tagged
                // "gonggao" so both pages draw it as a notice.
                if (data == null) break;
                try {
                    data.put("type", "gonggao");
                } catch (JSONException e) {
                }
                if (type.equals("gonggao")) {
                    publicMessagePage.addMessage(data);
                } else {
                    privateMessagePage.addMessage(data);
                }
                break;
            }
            case "hongbao":
                // Every envelope message opens the grab dialog right away and also appears in
                // public chat.
                displayOpenHongbao(obj);
                publicMessagePage.addMessage(obj);
                break;
            case "qiangdaohongbao":
                try {
                    JSONObject eoby = new JSONObject();
                    eoby.put("type", "systemmsg");
                    eoby.put("message", obj.getString("message"));
                    publicMessagePage.addMessage(eoby);
                } catch (JSONException e) {
                }
                break;
            case "ernie2":
                // Lucky-gift and treasure-box lines respect the blocking switches in `Config`.
                if (!Config.pingbiXingyunGift) {
                    publicMessagePage.addMessage(obj);
                }
                break;
            case "xizhongbaoxiang":
                if (!Config.pingbiZhongjiang) {
                    publicMessagePage.addMessage(obj);
                }
                break;
            case "tiren":
                // Only the kicked user leaves; other clients ignore it.
                if (obj.optInt("userID") == userinfo.userid) {
                    Toast.makeText(this, getString(R.string.room_beitichu), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case "jichu":
                // "jichu" closes the room for any client that receives it, with no user check.
                Toast.makeText(this, getString(R.string.room_beijichu), Toast.LENGTH_LONG).show();
                finish();
                break;
            case "jinzhifayan":
            case "yunxufayan":
                if (obj.optInt("userID") == userinfo.userid) {
                    // The mute flag follows the message type, so unmute clears it. The toast names
                    // the admin, or "管理员" when no name was sent.
                    jinyanFlag = type.equals("jinzhifayan");
                    String adminName = obj.optString("adminName", "管理员");
                    Toast.makeText(this, String.format(getString(jinyanFlag ? R.string.nbglyszjzfy : R.string.nbglyszjy), adminName), Toast.LENGTH_LONG).show();
                }
                break;
            case "shangmai":
                onShangmai(obj);
                break;
            case "xiamai":
                onXiamai(obj);
                break;
            case "micaudio":
                onMicAudio(obj);
                break;
            case "querenmai":
                // Only owners, vice-owners and admins see confirmation-mic requests.
                if (isManager()) {
                    showQuerenmai(obj);
                }
                break;
            case "jujuemai":
                // A refusal is shown only to the applicant.
                if (obj.optInt("userid") == userinfo.userid) {
                    Toast.makeText(this, getString(R.string.room_jujuemai), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 礼物服务器
     */
    private void connectGiftServer() {

        // Same one-time guard as `connectServer`; the host comes from the XML "gift_server_addr"
        // field and uses the same https switch.
        if (giftSocket != null) return;

        try {
            if (configData.isssl == 1) {
                giftSocket = IO.socket("https://" + configData.giftServer);
            } else {
                giftSocket = IO.socket("http://" + configData.giftServer);
            }
        } catch (URISyntaxException e) {
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
            return;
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
                                    // Logs in with the chat socket's payload 1 s after connecting;
                                    // a null `myuserobj` would mean `connectServer` did not build
                                    // it first.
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
                        Toast.makeText(RoomActivity.this, getString(R.string.room_liwufuwuqicuowu), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        giftSocket.connect();
        // If the gift dialog was created before this socket existed, it gets the socket now; later
        // dialogs get it in `initGiftDialog`.
        if (mGiftDialog != null) {
            mGiftDialog.setSocket(giftSocket);
        }
    }

    @Override
    public void onDestroy() {
        // Mic and private-mic players are released first, then the publisher, so no stream
        // outlives the room.
        for (int i = 0; i < videoViews.size(); i++) {
            videoViews.get(i).destroy();
        }
        if (mSimaiVideoView != null) {
            mSimaiVideoView.destroy();
        }
        if (mLivePublisher != null) {
            mLivePublisher.stopPublish();
            mLivePublisher.onDestory();
            mLivePublisher = null;
        }
        if (socket != null) {
            // `disconnect` closes the connection and `off` drops every listener, so late events
            // are not delivered to this finished activity.
            socket.disconnect();
            socket.off();
            socket = null;
        }
        if (giftSocket != null) {
            giftSocket.disconnect();
            giftSocket.off();
            giftSocket = null;
        }
        // The shared user-card and alert dialogs were created with this activity and are released
        // with it.
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
