/*
 * Runs the host's side of a live room. It binds the public chat, private chat, horn and viewer
 * lists to adapters and opens a socket.io connection to the room server. Each incoming event
 * becomes list entries, floating banners, gift rows or SVGA effects, and that work is moved onto
 * the UI thread. Outgoing actions such as chat text, admin toggles and hongbao notices go out as
 * JSON events on the same socket. The setters must inject the user info, room config and pusher
 * before the view is created, because view setup and the connection read them straight away.
 * Camera, beauty, mirror, mute and background-music controls pass the user's choices to the
 * AlivcLivePusher.
 */
package com.dalretec.free.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.live.pusher.AlivcLivePusher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.dalretec.free.LivefinishActivity;
import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.adapter.MessageAdapter;
import com.dalretec.free.adapter.MusicAdapter;
import com.dalretec.free.adapter.SpaceMessageItemDecoration;
import com.dalretec.free.adapter.UserAdapter;
import com.dalretec.free.data.Car;
import com.dalretec.free.data.RoomConfigData;
import com.dalretec.free.data.SendGiftData;
import com.dalretec.free.data.Song;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.dialog.EqDialog;
import com.dalretec.free.dialog.GiftContributorListDialog;
import com.dalretec.free.dialog.GiftDialog;
import com.dalretec.free.dialog.HongbaoDialog;
import com.dalretec.free.dialog.HongbaoListDialog;
import com.dalretec.free.dialog.HongbaoRecordDialog;
import com.dalretec.free.dialog.LiveFunctionalDialog;
import com.dalretec.free.dialog.MusicDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.OpenGuardDialog;
import com.dalretec.free.dialog.OpenHongbaoDialog;
import com.dalretec.free.dialog.PushBeautyDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.UserinfoDialog;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.jiekou.HongbaoCaiInterface;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.jiekou.OpenHongbaoInterface;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DateUtil;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.SharedPreferenceUtils;
import com.dalretec.free.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, layout-change and touch listener. One onClick switch, one
 * keyboard detector and one tap handler therefore serve the whole layout. Every socket callback
 * posts its work to the activity's UI thread before it touches views or the backing lists.
 */
public class LiveMainFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener, View.OnTouchListener {
    /**
     * Created in connectServer and shared by every emitter in this class. onDestroy disconnects it
     * and strips its listeners, so it must not be used after the fragment is destroyed.
     */
    private Socket socket;


    private RecyclerView messageList;
    private RecyclerView userRecyclerView;
    private RecyclerView privateMessageList;
    private RecyclerView hornMessageList;

    private ImageView closeBtn;
    private ImageView anchor_avatar;
    private TextView anchorNameTxt;
    private TextView showidTxt;
    private TextView tipTxt;
    private TextView tv_num;
    private TextView tv_follow;
    private LinearLayout btn_container;
    private EditText edittext_chat;
    private ImageView openChatBtn;//开启聊天
    private Button sendBtn;
    private LinearLayout lv_input;
    private ImageView mNewChatDot;//私聊有新消息消息

    private LiveFunctionalDialog dialogCameraController;

    private MessageAdapter messageAdapter;
    private MessageAdapter privateMessageAdapter;
    private MessageAdapter hornMessageAdapter;
    private UserAdapter userAdapter;


    /**
     * Backing lists handed to the adapters by reference. Each change is an add followed by
     * notifyItemInserted(size - 1), so the list and the adapter stay in step only if every
     * insertion goes through that pair.
     */
    private List<JSONObject> messages = new ArrayList<>();
    private List<JSONObject> privateMessages = new ArrayList<>();
    private List<JSONObject> hornMessages = new ArrayList<>();
    private List<UserinfoData> users = new ArrayList<>();
    private RelativeLayout base_layout;

    private AlivcLivePusher mAlivcLivePusher;

    /**
     * Minimum change in the root's bottom edge that counts as the soft keyboard opening or
     * closing. initView sets it to one fifth of the display height.
     */
    private int mKeyHeight = 0;

    private ImageView mFunctional;
    private RoomConfigData configData;
    private UserinfoData userinfo;

    private HongbaoDialog hongbaoDialog;//直播间发红包
    private UserinfoDialog mUserinfoDialog;//点击用户头像后的提示框
    private LinearLayout mDisplayGiftView;//展示礼物动画窗口
    private EqDialog mEqDialog;

    //SVGA 特效
    private SVGAImageView svgaImageView = null;
    private ScrollView giftScrollView;//礼物滚动视图
    private MusicControl mMusicControl;
    private ImageView mPrivateChatDisBtn;
    private LinearLayout mAnchorInfoLl;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHideAction;
    private MusicDialog musicDialog;
    private ImageView mHongbaoIcon;//发红包icon
    private ImageView mOpenGuard; //守护按钮
    private ImageView mRankBtn; //排行榜
    /**
     * Running viewer count shown in tv_num. Each userlist page adds its listnum, each joinuser
     * adds one, each logout subtracts one, and a socket error resets it to zero.
     */
    private int onlineCountNumber = 0; //当前房间在线人数
    /**
     * Cleared once a userlist page arrives with fewer than 20 entries. After that, scrolling to
     * the end of the viewer strip no longer requests another page.
     */
    private Boolean requestUserListFlag = true; //是否可以请求userlist 数据

    private BottomMenu adminMenuWindow;//管理员菜单
    /**
     * Kept only in memory. The admin menu adds or removes user ids here, and showAdminMenu reads
     * both lists to set the menu's toggle flags.
     */
    private ArrayList<Integer> jinxiaoxiList = new ArrayList<>();
    private ArrayList<Integer> jinyanList = new ArrayList<>();
    /**
     * Incremented for every userlist item and every joinuser event, and never decremented. It is
     * passed to the finish screen when the host ends the broadcast.
     */
    private int guanzhongNum = 0;
    /**
     * Cached root view. onCreateView inflates and wires everything only while this is null, so a
     * recreated view hierarchy reuses the same views, adapters and socket.
     */
    private View mview;


    public LiveMainFragment() {

    }

    /**
     * Must be called before the view is created. initView, connectServer and most emitters
     * dereference userinfo without a null check.
     */
    public void setUserinfo(UserinfoData userinfos) {
        this.userinfo = userinfos;

    }

    /**
     * Also required before view creation. initView reads uid, showid and nickname from it, and
     * connectServer reads the server address and announcements.
     */
    public void setConfigData(RoomConfigData configData) {
        this.configData = configData;
    }

    /**
     * The pusher is used directly by the camera controls, music control and EQ dialog. Only
     * startBGMAsync checks it for null.
     */
    public void setAlivcLivePusher(AlivcLivePusher mAlivcLivePusher) {
        this.mAlivcLivePusher = mAlivcLivePusher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, wiring and connection happen together and only once. The connection comes
        // last because its handlers write into the adapters that initView creates.
        if (mview == null) {
            mview = inflater.inflate(R.layout.creator_room, container, false);
            initView();
            initEvent();
            connectServer();
        }

        return mview;
    }

    private void initView() {

        mHongbaoIcon = (ImageView) mview.findViewById(R.id.hongbao_icon);
        mHongbaoIcon.setOnClickListener(this);
        mOpenGuard = (ImageView) mview.findViewById(R.id.img_open_room_guard);//点亮守护
        mRankBtn = (ImageView) mview.findViewById(R.id.img_rank_btn);//金榜、银榜
        mOpenGuard.setOnClickListener(this);
        giftScrollView = (ScrollView) mview.findViewById(R.id.gift_scrollview);
        anchor_avatar = (ImageView) mview.findViewById(R.id.anchor_avatar);
        showidTxt = (TextView) mview.findViewById(R.id.showidTxt);
        tipTxt = (TextView) mview.findViewById(R.id.inke_tip);

        anchorNameTxt = (TextView) mview.findViewById(R.id.anchor_name);
        mNewChatDot = (ImageView) mview.findViewById(R.id.iv_more_red_dot);
        // Loads the host avatar for configData.uid, cropped to a circle by Glide.
        Glide.with(this).load("http://live.example/uc_server/avatar.php?uid=" + configData.uid).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(anchor_avatar);
        showidTxt.setText(configData.showid + "");
        tipTxt.setText("ID:");
        anchorNameTxt.setText(configData.nickname);
        // Sets the room id to the user's own id. The login payload built in connectServer
        // therefore names the host's own room.
        userinfo.roomid = userinfo.userid;

        messageList = (RecyclerView) mview.findViewById(R.id.message_list);
        messageAdapter = new MessageAdapter(getContext(), messages);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4)));


        userAdapter = new UserAdapter(getContext(), users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView = (RecyclerView) mview.findViewById(R.id.user_recyclerview);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4), 1));


        privateMessageList = (RecyclerView) mview.findViewById(R.id.private_message_list);
        privateMessageAdapter = new MessageAdapter(getContext(), privateMessages);
        privateMessageList.setLayoutManager(new LinearLayoutManager(getContext()));
        privateMessageList.setAdapter(privateMessageAdapter);
        privateMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4)));


        hornMessageList = (RecyclerView) mview.findViewById(R.id.horn_message_list);
        hornMessageAdapter = new MessageAdapter(getContext(), hornMessages);
        // The horn adapter gets roomType 1 while the other two adapters keep their default. The
        // meaning of this flag is defined in MessageAdapter.
        hornMessageAdapter.roomType = 1;
        hornMessageList.setLayoutManager(new LinearLayoutManager(getContext()));
        hornMessageList.setAdapter(hornMessageAdapter);
        hornMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 2)));


        // Only the public and private chat adapters get the hongbao callback. A tap on a hongbao
        // entry in either list goes through checkCaiInterface.
        messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
        privateMessageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);


        tv_num = (TextView) mview.findViewById(R.id.tv_num);
        mFunctional = (ImageView) mview.findViewById(R.id.creator_room_functional_center);
        closeBtn = (ImageView) mview.findViewById(R.id.img_shutdown);
        tv_follow = (TextView) mview.findViewById(R.id.tv_follow);
        tv_follow.setVisibility(View.GONE);
        openChatBtn = (ImageView) mview.findViewById(R.id.img_chat);
        mAnchorInfoLl = (LinearLayout) mview.findViewById(R.id.ll_anchor_info);

        sendBtn = (Button) mview.findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        lv_input = (LinearLayout) mview.findViewById(R.id.lv_input);
        edittext_chat = (EditText) mview.findViewById(R.id.edittext_chat);
        // Example: on a 1920-pixel-tall display the threshold is 1920 / 5 = 384 pixels. Smaller
        // resizes, such as a status bar change, are ignored by onLayoutChange.
        mKeyHeight = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 5;

        base_layout = (RelativeLayout) mview.findViewById(R.id.base_layout);
        // The layout-change listener on the root detects the keyboard. The touch listener on
        // base_layout hides the keyboard when the user taps outside the input.
        mview.addOnLayoutChangeListener(this);
        base_layout.setOnTouchListener(this);
        mPrivateChatDisBtn = (ImageView) mview.findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);
        btn_container = (LinearLayout) mview.findViewById(R.id.btn_container);

        // The SVGA player is added to base_layout as a full-size overlay. loadSVGA reuses this
        // single view for gift and car effects, so a new effect replaces the drawable of any
        // effect still playing.
        svgaImageView = new SVGAImageView(getContext());
        //添加到跟布局
        mDisplayGiftView = (LinearLayout) mview.findViewById(R.id.display_gift_view);
        base_layout.addView(svgaImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //Callback 监听，重写接口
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
            public void onStep(int i, double v) {

            }
        });

        // Each loaded effect plays once instead of looping.
        svgaImageView.setLoops(1);//设置循环次数

        // Paging for the viewer strip. The check is true once the visible extent plus the offset
        // reaches the total range. For example, extent 400 + offset 600 >= range 1000 means the
        // end of the strip is visible.
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollOffset = recyclerView.computeHorizontalScrollOffset();//当前滚动偏移
                int scollExtent = recyclerView.computeHorizontalScrollExtent();//当前滚动长度
                int scrollRange = recyclerView.computeHorizontalScrollRange();//视图总长度
                if ((scollExtent + scrollOffset) >= scrollRange) {
                    // The request is sent on each scroll callback at the end for as long as the
                    // flag stays set. Only a short page (fewer than 20 entries) in the userlist
                    // handler clears it.
                    if (requestUserListFlag) {
                        JSONObject m = new JSONObject();
                        try {
                            m.put("type", "inituserlist");
                        } catch (JSONException e) {

                        }
                        socket.emit("message", m);
                    }

                }
            }
        });


        mMusicControl = (MusicControl) mview.findViewById(R.id.music_control);

        // Slides a view up from one of its own heights below into place over 300 ms. It is used
        // when a chat list becomes visible.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setRepeatMode(TranslateAnimation.REVERSE);
        mShowAction.setDuration(300);

        // The reverse movement: slides a view from its place down by its own height over 500 ms.
        // It is used on the list being hidden.
        mHideAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(500);
    }

    private void initEvent() {
        mAnchorInfoLl.setOnClickListener(this);
        mFunctional.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        openChatBtn.setOnClickListener(this);
        mRankBtn.setOnClickListener(this);
        // Send, Done, Next and an Enter key-down all send the text. Returning false lets the
        // editor keep its default handling of the action.
        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    sendMessage();
                }
                return false;
            }
        });

        userAdapter.setOnMessageClickListener(userinfoClick);
        messageAdapter.setOnMessageClickListener(userinfoClick);

        // One listener serves the three buttons inside the music control, told apart by id.
        mMusicControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_music_effect:
                        openEqSetting();
                        break;
                    case R.id.btn_music_close:
                        // Closing hides the control first and then asks the pusher to stop the
                        // background music.
                        mMusicControl.setVisibility(View.GONE);
                        mAlivcLivePusher.stopBGMAsync();
                        break;
                    case R.id.btn_music_change:
                        openMusicList();
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.creator_room_functional_center:
                // The functional dialog and its listener are built once and kept. Later taps only
                // refresh showid and show the same instance again.
                if (dialogCameraController == null) {
                    dialogCameraController = new LiveFunctionalDialog(this.getContext());
                    dialogCameraController.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_flash://闪光灯
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The flash is switched only when the current camera
                                            // supports it. Otherwise the tap changes nothing.
                                            if (mAlivcLivePusher.isCameraSupportFlash()) {
                                                dialogCameraController.setFlashBtnStatus();
                                                mAlivcLivePusher.setFlash(view.isSelected());
                                            }
                                        }
                                    });

                                    break;
                                case R.id.btn_beauty:
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The beauty state is saved to preferences so that
                                            // PushBeautyDialog, opened from this same dialog,
                                            // starts from the value the user last chose.
                                            SharedPreferenceUtils.setBeautyOn(getActivity().getApplicationContext(), view.isSelected());
                                            mAlivcLivePusher.setBeautyOn(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_mirror://镜像
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAlivcLivePusher.setPushMirror(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_mute_switch://静音
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAlivcLivePusher.setMute(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_cameraswitch://切换摄像头
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mAlivcLivePusher.switchCamera();
                                                // The flash capability is read again 500 ms after
                                                // the switch so that the dialog reflects the newly
                                                // active camera. A RuntimeException thrown by
                                                // switchCamera is swallowed, and then the flash
                                                // state is not refreshed.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogCameraController.setIsSupportFlag(mAlivcLivePusher.isCameraSupportFlash());
                                                    }
                                                }, 500);
                                            } catch (java.lang.RuntimeException e) {

                                            }
                                        }
                                    });
                                    break;
                                case R.id.btn_setbeauty://美颜设置
                                    PushBeautyDialog pushBeautyDialog = PushBeautyDialog.newInstance(SharedPreferenceUtils.isBeautyOn(getContext()));
                                    pushBeautyDialog.setAlivcLivePusher(mAlivcLivePusher);
                                    pushBeautyDialog.show(getFragmentManager(), "beauty");
                                    break;
                                case R.id.btn_live_title://直播间发红包
                                    // A fresh hongbao dialog is made each time and kept in
                                    // hongbaoDialog so that hideHongbvao can dismiss it. Its
                                    // result returns through mHongbaoInterface.finish.
                                    hongbaoDialog = new HongbaoDialog();
                                    hongbaoDialog.setOnHongbaoInterface(mHongbaoInterface);
                                    hongbaoDialog.roomid = configData.userid;
                                    hongbaoDialog.roomtype = 2;
                                    hongbaoDialog.show(getFragmentManager(), "hongbao");
                                    break;
                                case R.id.btn_sing://唱歌，播放音乐
                                    openMusicList();
                                    break;
                            }

                        }
                    });
                }


                dialogCameraController.showid = "" + userinfo.showid;
                dialogCameraController.show();
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.img_chat://开启文字聊天 房主可以发言
                // Shows the input row in place of the button bar before focusing, so the keyboard
                // opens over a visible EditText.
                lv_input.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.GONE);
                displayInputMode();
                break;
            case R.id.img_shutdown:
                // Ending the broadcast from the close button goes through the same confirmation as
                // onBackPressed.
                onBackPressed();
                break;
            case R.id.hongbao_icon://直播间红包记录
                HongbaoRecordDialog dialog = new HongbaoRecordDialog();
                dialog.roomtype = 2;//直播间
                dialog.roomid = configData.userid;
                dialog.show(getFragmentManager(), "live");
                // A tapped record goes through the server check in checkCaiInterface. A record
                // without an integer hongbaoid is ignored.
                dialog.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View view, JSONObject js) {
                        try {
                            int hongbaoid = js.getInt("hongbaoid");
                            checkCaiInterface(js, hongbaoid);
                        } catch (JSONException e) {
                        }

                    }
                });
                break;
            case R.id.iv_private_chat_dis://公聊私聊切换
                // Swaps the public and private lists with opposite slide animations. Showing the
                // private list also clears its new-message dot, and the button icon marks which
                // list can be switched to.
                if (messageList.getVisibility() == View.VISIBLE) {
                    privateMessageList.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.INVISIBLE);
                    privateMessageList.startAnimation(mShowAction);
                    messageList.startAnimation(mHideAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.zong_chat);
                    mNewChatDot.setVisibility(View.GONE);
                } else {
                    privateMessageList.setVisibility(View.INVISIBLE);
                    messageList.setVisibility(View.VISIBLE);
                    privateMessageList.startAnimation(mHideAction);
                    messageList.startAnimation(mShowAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.private_chat);
                }
                break;
            case R.id.ll_anchor_info://房主信息
                // The host's own info panel opens the same user dialog as a tap on any viewer,
                // with the host's user id.
                userinfoClick.onMessageClick(mAnchorInfoLl, configData.userid);
                break;
            case R.id.img_open_room_guard://开启守护
                OpenGuardDialog guardDialog = new OpenGuardDialog();
                guardDialog.roomid = userinfo.userid;
                guardDialog.show(getFragmentManager(), "Live");
                guardDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {// 开启守护提示框关闭事件
                    @Override
                    public void onDialogDismiss() {

                    }
                });
                break;
            case R.id.img_rank_btn://排行榜功能
                showRank();
                break;

        }
    }

    /**
     * 显示排行榜
     */
    private void showRank() {
        // Opens the contributor ranking for the host's room id.
        GiftContributorListDialog mDialog = new GiftContributorListDialog();
        mDialog.userid = configData.userid;
        mDialog.show(getFragmentManager(), "live");
    }

    /**
     * Starts background music only when a pusher is set. An IllegalStateException from the pusher
     * is swallowed, so a failed start leaves the music control in whatever state the caller set.
     */
    private void startBGMAsync(String music) {
        if (mAlivcLivePusher != null) {
            try {
                mAlivcLivePusher.startBGMAsync(music);
            } catch (IllegalStateException e) {
            }
        }

    }

    private void displayInputMode() {
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        edittext_chat.setSelection(edittext_chat.getText().length());
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /****************键盘盲操开始********************/

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {


        // Keyboard detection by root height. Take a 1920-pixel display, so the threshold is 384.
        // If the bottom falls from 1920 to 1100 (a drop of 820), the keyboard is treated as open
        // and the input row is shown. A rise of more than 384 is treated as closed and restores
        // the button bar. Zero bottoms from the first layout pass are skipped.
        if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > mKeyHeight) {
            lv_input.setVisibility(View.VISIBLE);
            btn_container.setVisibility(View.GONE);

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
            lv_input.setVisibility(View.GONE);
            btn_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击EditText之外区域隐藏键盘
     *
     * @param v          EditText
     * @param ev         FocusChangeEvent
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        // Hit test for the input. The band spans the full display width and the EditText's
        // vertical extent in window coordinates. A touch inside that band returns false, and a
        // touch outside returns true. Any view that is not an EditText also returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = 0;
            int right = left
                    + ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hides the keyboard on a touch-down on the base layout, but only while something in the
        // activity holds focus with a window token. Returning false lets the touch continue to
        // other handlers.
        if (view.getId() == R.id.base_layout) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
        return false;
    }

    /****************键盘盲操结束********************/


    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    private RoomItemEvent.OnMessageClickListener userinfoClick = new RoomItemEvent.OnMessageClickListener() {
        @Override
        public void onMessageClick(View view, int userid) {
            // The dialog is a shared singleton, so setData replaces whatever user it showed
            // before.
            UserinfoDialog.getInstance(getContext()).setData(userid, userinfo.userid, userinfo.userid, false).show();
            if (onUserinfoDialogListener == null) {
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View view, Object value) {
                        switch (view.getId()) {
                            case R.id.btn_reply:
                                lv_input.setVisibility(View.VISIBLE);
                                btn_container.setVisibility(View.GONE);
                                // Reply prefills the input with "@" plus the value the dialog
                                // passed and a space, then opens the input row and the keyboard.
                                edittext_chat.setText("@" + value + " ");
                                displayInputMode();
                                break;
                            case R.id.btn_goto_home://进入主页
                                UserHomeDialog userHomeDialog = new UserHomeDialog();
                                // Here the dialog's value is parsed as an integer user id. A
                                // non-numeric value would throw NumberFormatException.
                                userHomeDialog.userid = Integer.parseInt(value.toString());
                                userHomeDialog.show(getFragmentManager(), "UserHome");
                                break;
                            case R.id.img_report:
                                // The admin menu is anchored to the dialog's root view and targets
                                // the same parsed user id.
                                showAdminMenu(view.getRootView(), Integer.parseInt(value.toString()));
                                break;
                        }

                    }
                };
                UserinfoDialog.getInstance(getContext()).setOnUserinfoDialogListener(onUserinfoDialogListener);
            }

        }
    };
    /**
     * Each admin button decides its action from its current label, compared with string resources.
     * The menu's labels must therefore match those resources exactly.
     */
    private View.OnClickListener adminMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.jujue_xiaoxi_btn: //拒绝接受消息
                    String jinbtntext = ((Button) view).getText().toString();
                    if (jinbtntext.equals(getString(R.string.reject_accept_message))) {//拒绝接受消息
                        // Only the local list changes here and nothing is emitted. The toast takes
                        // the nickname from the UserinfoDialog singleton, so it names whichever
                        // user that dialog last showed.
                        jinxiaoxiList.add(adminMenuWindow.userid);//增加个人信息到禁消息list中
                        Toast.makeText(getContext(), getString(R.string.ninjinzhilejieshou) + UserinfoDialog.getInstance(getContext()).nickname + getString(R.string.dexiaoxi), Toast.LENGTH_LONG).show();
                    } else if (jinbtntext.equals(getString(R.string.allow_accept_message))) {//允许接受消息
                        // Wrapping in Integer.valueOf removes the element by value. A plain int
                        // argument would call remove(index) instead.
                        jinxiaoxiList.remove(Integer.valueOf(adminMenuWindow.userid));
                        Toast.makeText(getContext(), getString(R.string.ninyunxulejieshou) + UserinfoDialog.getInstance(getContext()).nickname + getString(R.string.dexiaoxi), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.jinyan_btn://禁止发言按钮
                    String btntext = ((Button) view).getText().toString();
                    if (btntext.equals(getString(R.string.stop_say))) { //如果用户没有被禁言
                        // The local list is updated whether or not the socket is connected, but
                        // the server event is emitted only while connected.
                        jinyanList.add(adminMenuWindow.userid);
                        if (socket.connected()) {
                            JSONObject m = new JSONObject();
                            try {
                                m.put("type", "jinzhifayan");
                                m.put("userID", adminMenuWindow.userid);
                                m.put("adminName", userinfo.name);
                            } catch (JSONException e) {
                            }
                            socket.emit("message", m);
                        }
                    } else { //如果用户已经被禁言
                        jinyanList.remove(Integer.valueOf(adminMenuWindow.userid));
                        if (socket.connected()) {
                            JSONObject m = new JSONObject();
                            try {
                                m.put("type", "yunxufayan");
                                m.put("userID", adminMenuWindow.userid);
                                m.put("adminName", userinfo.name);
                            } catch (JSONException e) {
                            }
                            socket.emit("message", m);
                        }
                    }
                    break;
                case R.id.set_admin_btn:
                    String msContent = "";
                    String adminMsg = "";
                    btntext = ((Button) view).getText().toString();
                    // The label decides the direction. The del_admin label sends "del_admin" and
                    // records "deladmin"; any other label sends "add_admin" and "addadmin".
                    if (btntext.equals(getString(R.string.del_admin))) { //如果用户已经是房管，则取消房管
                        adminMsg = "del_admin";
                        msContent = "deladmin";
                    } else { //否则设为房管
                        adminMsg = "add_admin";
                        msContent = "addadmin";
                    }
                    if (socket.connected()) {
                        JSONObject m = new JSONObject();
                        try {
                            m.put("type", adminMsg);
                            m.put("suid", adminMenuWindow.userid);
                        } catch (JSONException e) {
                        }
                        socket.emit("message", m);
                    }
                    // The HTTP update runs even when the socket is disconnected and the event was
                    // not emitted.
                    setAdminToDatabase(msContent);
                    break;
            }
        }
    };

    /**
     * 连接聊天服务器
     */
    private void connectServer() {


        // Login payload sent after connecting. It copies the user's profile fields, marks the
        // sender with ishostress 1, adds guard only when positive and adds a per-device id from
        // DeviceUtils. A JSONException stops filling the fields but the partly built object is
        // still sent.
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
            userobj.put("ishostress", 1);
            if (userinfo.guard > 0) {
                userobj.put("guard", userinfo.guard);
            }
            DeviceUtils mDeviceUtils = new DeviceUtils(getContext());
            userobj.put("uuid", mDeviceUtils.getPhoneSign());//用户唯一标识码

        } catch (JSONException e) {

        }
        try {
            // isssl equal to 1 selects https for the server address. Any other value selects http.
            if (configData.isssl == 1) {
                socket = IO.socket("https://" + configData.serverip);
            } else {
                socket = IO.socket("http://" + configData.serverip);
            }
        } catch (URISyntaxException e) {
            Log.i("uri rcvrpy", e.toString());
        }
        // On each connect the login is emitted after a 1000 ms delay on the UI thread. The
        // configured announcement is added to the public list and the private-chat notice to the
        // private list, each only when it is non-empty.
        socket.on("connect", new Emitter.Listener() {


            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                socket.emit("login", userobj);
                            }
                        }, 1000);
                        try {
                            if (configData.announcement != null && configData.announcement.length() > 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type", "gonggao");
                                obj.put("msg", configData.announcement);
                                obj.put("url", configData.announcementLink);
                                messages.add(obj);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                            }

                            if (configData.pchatmsg != null && configData.pchatmsg.length() > 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type", "gonggao");
                                obj.put("msg", configData.pchatmsg);
                                obj.put("url", configData.pchatmsgLink);
                                privateMessages.add(obj);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                            }
                        } catch (JSONException e) {

                        }
                    }
                });

            }


        });
        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the counter is reset. tv_num keeps showing the old number until the
                        // next user event rewrites it.
                        onlineCountNumber = 0;
                    }
                });
            }
        });
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "连接主服务器错误，请检测您的网络是否正常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "与主服务器连接断开", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        socket.on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "主服务器正在重连", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


        // Main dispatcher. Every server "message" event is routed by its type field, and a missing
        // type leaves an empty string that matches no case.
        socket.on("message", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        String type = "";
                        try {
                            type = data.getString("type");
                        } catch (JSONException e) {
                        }

                        // Each event first calls clear() on all three adapters. How many entries
                        // survive is decided by MessageAdapter.
                        messageAdapter.clear();//清理过期消息
                        privateMessageAdapter.clear();
                        hornMessageAdapter.clear();


                        switch (type) {
                            case "Flyscreen"://消息飞屏
                                try {
                                    // Fly-screen items sit 190 dp from the top of base_layout and
                                    // remove themselves from it when their animation ends.
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.topMargin = Utils.dip2px(getContext(), 190);
                                    FlyMessageItemView flyMessageItem = new FlyMessageItemView(getContext());
                                    flyMessageItem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View view) {
                                            base_layout.removeView(view);
                                        }
                                    });

                                    flyMessageItem.refreshView(data.getString("data"));
                                    base_layout.addView(flyMessageItem, params);
                                } catch (JSONException e) {

                                }

                                break;
                            case "siliaogonggao":
                                try {
                                    // The dot appears only when the private list is GONE. The swap
                                    // button hides it with INVISIBLE, which this check does not
                                    // match.
                                    if (privateMessageList.getVisibility() == View.GONE) {
                                        mNewChatDot.setVisibility(View.VISIBLE);
                                    }
                                    JSONObject js = data.getJSONObject("data");
                                    // The server's inner data object is stored as a "gonggao"
                                    // entry, so the adapter draws it as a notice.
                                    js.put("type", "gonggao");
                                    privateMessages.add(js);
                                    privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                                } catch (JSONException e) {

                                }
                                break;
                            case "horn":
                                hornMessages.add(data);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                break;
                            //全服中将提醒
                            case "ernie2":
                                hornMessages.add(data);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                try {
                                    int cishu = data.getInt("cishu");
                                    int cishu2000 = data.getInt("cishu2000");
                                    int cishu1000 = data.getInt("cishu1000");
                                    int cishu500 = data.getInt("cishu500");

                                    int cishu50 = data.getInt("cishu50");
                                    int cishu10 = data.getInt("cishu10");
                                    // The total multiplier is a weighted sum of the counts. For
                                    // example, cishu 1, cishu500 2 and cishu10 3 give 5000 + 1000
                                    // + 30 = 6030.
                                    int beishu = cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu50 * 50 + cishu10 * 10;


                                    // Only the four largest counters trigger the marquee. cishu50
                                    // and cishu10 add to the multiplier but never cause a banner
                                    // on their own.
                                    Boolean flag = false;
                                    if (cishu > 0) {
                                        flag = true;
                                    }
                                    if (cishu2000 > 0) {
                                        flag = true;
                                    }
                                    if (cishu1000 > 0) {
                                        flag = true;
                                    }
                                    if (cishu500 > 0) {
                                        flag = true;
                                    }
                                    if (flag) {
                                        String name = data.getString("name");
                                        String avatar = data.getString("avatar");
                                        String giftname = data.getString("giftname");
                                        MarqueeMessageItemView gift = new MarqueeMessageItemView(getContext());
                                        // The gift name is HTML-escaped before it goes into the
                                        // font markup, so markup inside a name shows as text.
                                        gift.refreshView(avatar, name, "送出 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font> 中得 <font color='#00d8c9'>" + beishu + "</font> 倍大奖");
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        params.topMargin = Utils.dip2px(getContext(), 120);
                                        base_layout.addView(gift, params);
                                    }
                                } catch (JSONException e) {

                                }
                                break;


                            //全服泡泡信息2

                            case "Paodao":
                                try {
                                    // The values read from userID and chattingUserID are
                                    // discarded. Their lookups still throw if a key is missing,
                                    // and that aborts the whole case before anything is shown.
                                    String avatar = data.getString("avatar");
                                    String name = data.getString("name");
                                    data.getString("userID");

                                    String chattingname = data.getString("chattingname");
                                    data.getString("chattingUserID");
                                    String giftname = data.getString("giftname");
                                    String giftnum = data.getString("giftnum");
                                    MarqueeMessageItemView gift = new MarqueeMessageItemView(getContext());
                                    gift.refreshView(avatar, name, "赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.topMargin = Utils.dip2px(getContext(), 150);
                                    base_layout.addView(gift, params);

                                    // Besides the banner, a "horntext" entry with the same wording
                                    // plus the current time is added to the horn list.
                                    JSONObject js = new JSONObject();
                                    js.put("type", "horntext");
                                    js.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                    hornMessages.add(js);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                    scrollToBottom();
                                } catch (JSONException e) {

                                }
                                break;
                            //送中进前三
                            case "topgift":
                                try {
                                    JSONObject myuserinfo = data.getJSONObject("myuserinfo");
                                    JSONObject touserinfo = data.getJSONObject("touserinfo");
                                    // The sender's avatar is built from myuserinfo's uid. The bare
                                    // showid lookups only make the case abort when those keys are
                                    // absent.
                                    String avatar = "http://live.example/uc_server/avatar.php?uid=" + myuserinfo.getString("uid");
                                    String name = myuserinfo.getString("name");
                                    myuserinfo.getString("showid");
                                    String chattingname = touserinfo.getString("name");
                                    touserinfo.getString("showid");
                                    String giftname = data.getString("giftname");
                                    String giftnum = data.getString("giftnum");
                                    String zengyan;
                                    // zengyan is optional. When it is present and non-empty, it is
                                    // appended in brackets to both the banner and the horn text.
                                    if (data.has("zengyan"))
                                        zengyan = data.getString("zengyan");
                                    else
                                        zengyan = "";
                                    MarqueeMessageItemView gift = new MarqueeMessageItemView(getActivity());
                                    if (zengyan.equals("")) {
                                        gift.refreshView(avatar, name, "赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");

                                    } else {
                                        gift.refreshView(avatar, name, "赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>【" + TextUtils.htmlEncode(zengyan) + "】");

                                    }

                                    gift.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View view) {
                                            base_layout.removeView(view);
                                        }
                                    });
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.topMargin = Utils.dip2px(getActivity(), 150);

                                    base_layout.addView(gift, params);
                                    JSONObject js = new JSONObject();
                                    js.put("type", "horntext");
                                    if (zengyan.equals("")) {
                                        js.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                    } else {
                                        js.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>【" + TextUtils.htmlEncode(zengyan) + "】<font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                    }
                                    hornMessages.add(js);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                    scrollToBottom();
                                } catch (JSONException e) {

                                }

                                break;
                            //系统公告（在公共聊）
                            case "gonggao":
                                try {
                                    // Public notices are stored like private ones: the inner data
                                    // object retagged as "gonggao".
                                    JSONObject js = data.getJSONObject("data");
                                    js.put("type", "gonggao");

                                    messages.add(js);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                } catch (JSONException e) {

                                }
                                break;

                            case "qiangdaohongbao"://抢到的红包
                                try {
                                    // A claimed-hongbao notice becomes a "systemmsg" entry in the
                                    // public chat.
                                    String str = data.getString("message");
                                    JSONObject js = new JSONObject();
                                    js.put("type", "systemmsg");
                                    js.put("message", str);
                                    messages.add(js);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                    scrollToBottom();
                                } catch (JSONException e) {
                                }

                                break;

                            case "tiren"://踢人
                                // The toast is shown before the activity finishes. The getActivity
                                // check covers a fragment that is already detached.
                                Toast.makeText(getContext(), "您的账号涉嫌违规，被房管踢出房间了", Toast.LENGTH_LONG).show();
                                if (getActivity() != null)
                                    getActivity().finish();
                                break;


                            case "gift":
                                // The raw gift event goes into the horn list before parsing. A
                                // later JSONException therefore still leaves that entry in place.
                                hornMessages.add(data);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                try {
                                    int userID = data.getInt("userID");
                                    String name = data.getString("name");
                                    String giftname = data.getString("giftname");
                                    int gifttop = data.getInt("gifttop");
                                    final String richgifturl = data.getString("richgifturl");
                                    final String giftpicact = data.getString("giftpicact");
                                    final String chatting = data.getString("chatting");
                                    final int giftnumber = data.getInt("giftnumber");
                                    // The default avatar uses the numeric uid, or 0 when absent.
                                    // An avatar path in the payload replaces it.
                                    String avatarurl = "http://live.example/uc_server/avatar.php?uid=" + (data.has("uid") ? data.getInt("uid") : 0);

                                    if (data.has("avatar")) {
                                        avatarurl = "http://live.example" + data.getString("avatar");
                                    }

                                    // A gifttop of 1 plays a full-screen SVGA, with every ".swf"
                                    // in the path replaced by ".svga". Other gifts go to the
                                    // stacked gift rows.
                                    if (gifttop == 1) {

                                        String filename = "http://live.example" + richgifturl.replace(".swf", ".svga");
                                        loadSVGA(filename);
                                    } else {
                                        SendGiftData sendGiftData = new SendGiftData();
                                        sendGiftData.userid = userID;
                                        sendGiftData.nickname = name;
                                        // replace swaps every "swf" substring in the path, not
                                        // only the extension.
                                        sendGiftData.giftimg = "http://live.example" + giftpicact.replace("swf", "gif");
                                        sendGiftData.avatar = avatarurl;
                                        sendGiftData.chatting = chatting;
                                        sendGiftData.giftname = giftname;
                                        sendGiftData.giftnum = giftnumber;
                                        // If one of the last two rows shows the same gift from the
                                        // same sender to the same target, that row's count is
                                        // updated. Otherwise a new row is appended, the scroll
                                        // view moves to the bottom, and the row removes itself
                                        // when it ends.
                                        if (ifGiftDisplayList(sendGiftData) == false) {
                                            GiftMessageItemView giftMessageItem = new GiftMessageItemView(getContext());
                                            giftMessageItem.setGift(sendGiftData);
                                            mDisplayGiftView.addView(giftMessageItem);
                                            giftScrollView.scrollTo(0, mDisplayGiftView.getHeight());

                                            giftMessageItem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                                @Override
                                                public void finish(View view) {
                                                    mDisplayGiftView.removeView(view);
                                                }
                                            });
                                        }

                                    }

                                } catch (JSONException e) {

                                }
                                break;
                            case "message":
                                try {
                                    // siflag is read only when present and not null. A true value
                                    // routes the message to the private list, and anything else to
                                    // the public list.
                                    Boolean siflag = false;
                                    if (!data.isNull("siflag"))
                                        siflag = data.getBoolean("siflag");
                                    if (siflag) { //如果是私聊信息，则接受信息到私聊列表显示
                                        if (privateMessageList.getVisibility() == View.GONE) {
                                            mNewChatDot.setVisibility(View.VISIBLE);
                                        }
                                        privateMessages.add(data);
                                        privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                                    } else { //如果是公聊信息，则在公聊列表显示
                                        messages.add(data);
                                        messageAdapter.notifyItemInserted(messages.size() - 1);
                                    }

                                    scrollToBottom();
                                } catch (JSONException e) {

                                }
                                break;
                            case "hongbao":
                                // A hongbao event opens the open-hongbao dialog at once and is
                                // also recorded in both chat lists.
                                displayOpenHongbao(data);
                                privateMessages.add(data);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                                messages.add(data);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                break;

                        }


                    }
                });

            }

        });


        socket.on("userlist", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        try {

                            // One page of the viewer list. listnum is added to the online count,
                            // and a page shorter than 20 disables further page requests.
                            JSONArray lists = data.getJSONArray("lists");
                            int listnum = data.getInt("listnum");
                            onlineCountNumber += listnum;
                            tv_num.setText("" + onlineCountNumber);
                            if (lists.length() < 20) {
                                requestUserListFlag = false;
                            }
                            for (int i = 0; i < lists.length(); i++) {
                                guanzhongNum++;
                                JSONObject item = (JSONObject) lists.get(i);
                                UserinfoData userinfo = new UserinfoData();
                                userinfo.userid = item.getInt("userid");
                                userinfo.zlevel = item.getInt("zlevel");
                                userinfo.vlevel = item.getInt("vlevel");
                                userinfo.name = item.getString("name");
                                // showid and avatar are read only when vlevel is above -1. Entries
                                // with a lower vlevel still increase guanzhongNum but are never
                                // added to the strip.
                                if (userinfo.vlevel > -1) {
                                    userinfo.showid = item.getInt("showid");
                                    userinfo.avatar = item.getString("avatar");
                                }


                                if (item.has("guard")) {
                                    userinfo.guard = item.getInt("guard");
                                }

                                // searchUser keeps a user already present from a join event or an
                                // earlier page from being listed twice.
                                if (userinfo.vlevel > -1 && searchUser(userinfo.userid) == -1) {
                                    users.add(userinfo);
                                    userAdapter.notifyItemInserted(users.size() - 1);
                                }


                            }


                        } catch (JSONException e) {

                        }
                    }
                });
            }
        });

        socket.on("joinuser", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            UserinfoData userinfo = new UserinfoData();
                            guanzhongNum++;
                            userinfo.userid = data.getInt("userid");
                            userinfo.vlevel = data.getInt("vlevel");
                            userinfo.zlevel = data.getInt("zlevel");
                            userinfo.name = data.getString("name");
                            // carID is read only when present and non-null. A non-zero id whose
                            // car the application can look up plays that car's SVGA entrance.
                            if (!data.isNull("carID")) {
                                userinfo.carID = data.getInt("carID");//用户座驾
                            }

                            if (userinfo.vlevel > -1) {
                                userinfo.avatar = data.getString("avatar");
                                userinfo.showid = data.getInt("showid");
                            }
                            if (data.has("guard")) {
                                userinfo.guard = data.getInt("guard");
                            }

                            // Joiners with vlevel above -1 go into the viewer strip and also
                            // appear in public chat as a "joinuser" entry.
                            if (userinfo.vlevel > -1) {
                                users.add(userinfo);
                                userAdapter.notifyItemInserted(users.size() - 1);
                                data.put("type", "joinuser");
                                messages.add(data);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                            }

                            if (userinfo.carID != 0) {
                                Car car = ((YChatApplication) getContext().getApplicationContext()).getCar(userinfo.carID);
                                if (car != null) {
                                    String filename = "http://live.example" + car.image;
                                    loadSVGA(filename);

                                }
                            }


                        } catch (JSONException e) {
                        }
                        // The count update is outside the try, so a join event that fails to parse
                        // still raises the online count by one.
                        onlineCountNumber++;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });
        socket.on("logout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            JSONObject js = data.getJSONObject("user");
                            UserinfoData userinfo = new UserinfoData();
                            userinfo.userid = js.getInt("userid");
                            userinfo.name = js.getString("name");
                            // removeItem receives a new object carrying only userid and name. How
                            // it matches the listed entry is decided by UserAdapter.
                            userAdapter.removeItem(userinfo);
                            JSONObject obj = new JSONObject();
                            obj.put("type", "systemmsg");
                            obj.put("message", userinfo.name + "退出房间了");
                            messages.add(obj);
                            messageAdapter.notifyItemInserted(messages.size() - 1);
                        } catch (JSONException e) {
                        }
                        // As with joins, the decrement happens even when the payload fails to
                        // parse.
                        onlineCountNumber--;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });

        // Connecting only after every handler is registered means no early event arrives without a
        // listener.
        socket.connect();

    }

    /**
     * 加载SVGA
     *
     * @param file
     */
    private void loadSVGA(String file) {

        // Parsing is asynchronous. On completion the effect replaces the overlay's drawable and
        // starts. Parse errors are ignored and leave the overlay unchanged. A malformed URL leaves
        // url null.
        SVGAParser parser = new SVGAParser(getContext());
        URL url = null;
        try {
            url = new URL(file);
        } catch (MalformedURLException e) {
        }
        parser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, requestDynamicItem());
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Supplies the dynamic entity for each effect. It sets text for the "banner" key with red
     * paint at 28 px.
     */
    private SVGADynamicEntity requestDynamicItem() {
        // 设置动态文字内容
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(28f);
        dynamicEntity.setDynamicText("", textPaint, "banner");
        return dynamicEntity;
    }

    private void scrollToBottom() {
        // Moves all three lists to their last item after an insertion, whichever list received it.
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);

        privateMessageList.scrollToPosition(privateMessageAdapter.getItemCount() - 1);

        hornMessageList.scrollToPosition(hornMessageAdapter.getItemCount() - 1);
    }

    private void sendMessage() {
        String message = edittext_chat.getText().toString().trim();
        // Blank or whitespace-only input is dropped. A disconnected socket also returns silently
        // and keeps the typed text.
        if (message.equals(""))
            return;
        if (!socket.connected()) {

            return;
        }
        // An isJinyan value of 1 on the local user blocks sending and shows a toast instead.
        int jinyan = userinfo.isJinyan;
        if (jinyan == 1) {
            Toast.makeText(getContext(), "您已被禁止发送消息", Toast.LENGTH_LONG).show();
            return;
        }
        // The outgoing chat mirrors the fields of incoming "message" events: name, ids, sex, text,
        // nobleLevel, vip and showid.
        final JSONObject m = new JSONObject();
        try {
            m.put("type", "message");
            m.put("name", userinfo.name);
            m.put("userid", userinfo.userid);
            m.put("sex", userinfo.sex);
            m.put("data", message);
            m.put("nobleLevel", userinfo.vlevel);
            m.put("vip", userinfo.vip);
            m.put("showid", userinfo.showid);
            Boolean siflag = false;
        } catch (JSONException e) {

        }

        socket.emit("message", m);
        // The field is cleared only after the emit, so blocked or offline attempts keep the text.
        edittext_chat.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting and then removing every listener stops late socket callbacks from reaching
        // the activity after the fragment is destroyed.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        // Both dialogs are shared singletons and are released here together with the fragment.
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
    }


    public void onBackPressed() {
        // Ending the broadcast needs confirmation. On confirm, the finish screen opens with the
        // user's userID and the viewer tally. The fragment's onStop is then invoked directly and
        // the activity finishes.
        MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), LivefinishActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle mbundle = new Bundle();
                mbundle.putInt("userid", userinfo.userID);
                mbundle.putInt("guanzhongNum", guanzhongNum);
                intent.putExtras(mbundle);
                startActivity(intent);
                LiveMainFragment.this.onStop();
                getActivity().finish();
            }
        }).show(getString(R.string.tip), getString(R.string.ninquedingjieshuzhibo), 2);


    }

    /**
     * 展示管理员菜单
     *
     * @param view
     * @param userid
     */
    private void showAdminMenu(View view, int userid) {
        // The menu is built once and retargeted on each call. It gets the user id, the admin state
        // from the UserinfoDialog singleton, and two flags from the local lists.
        if (adminMenuWindow == null)
            adminMenuWindow = new BottomMenu(getActivity(), adminMenuClickListener);
        adminMenuWindow.userid = userid;
        int toisadmin = UserinfoDialog.getInstance(getContext()).toisadmin;//获取用户是否是房管
        adminMenuWindow.toisadmin = toisadmin;
        int jinxiaoxiIndex = searchJinxiaoList(jinxiaoxiList, userid);
        if (jinxiaoxiIndex != -1) {
            adminMenuWindow.isXiaoxiFlag = true;
        } else {
            adminMenuWindow.isXiaoxiFlag = false;

        }
        int jinyanIndex = searchJinxiaoList(jinyanList, userid);
        if (jinyanIndex != -1) {
            adminMenuWindow.isJinyanFlag = true;
        } else {
            adminMenuWindow.isJinyanFlag = false;

        }
        adminMenuWindow.show(view);
    }


    /**
     * 设置房管到服务器
     *
     * @param action
     */
    private void setAdminToDatabase(String action) {
        // The form body names the action ("addadmin" or "deladmin"), the host's room id and the
        // target user id.
        String params = "action=" + action + "&roomid=" + userinfo.userid + "&adminid=" + adminMenuWindow.userid;
        GetHttpTask task = new GetHttpTask(getContext());
        task.execute("http://live.example/index/show/doact", params);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {//请求返回后执行
            @Override
            public void onGetCode(String result) {
                try {
                    // The response must be JSON with status and message. The message is always
                    // shown. On status 1 the singleton's toisadmin becomes 1 for type "add" and 0
                    // for any other type, which changes the admin menu's label the next time it
                    // opens.
                    JSONObject obj = new JSONObject(result.trim());
                    int status = obj.getInt("status");
                    String message = obj.getString("message");
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    if (status == 1) {
                        String type = obj.getString("type");
                        if (type.equals("add")) {
                            UserinfoDialog.getInstance(getContext()).toisadmin = 1;
                        } else {
                            UserinfoDialog.getInstance(getContext()).toisadmin = 0;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }


    /**
     * 查找禁言或者禁消息列表中是否有这个人
     * 如果有，则返回角标，否则返回-1
     *
     * @param searchArr
     * @param userid
     * @return
     */
    public int searchJinxiaoList(ArrayList<Integer> searchArr, int userid) {
        // Linear scan. Unboxing each Integer makes == compare values, so id 200 matches an element
        // 200 even above the small-integer cache.
        for (int i = 0; i < searchArr.size(); i++) {
            if (searchArr.get(i) == userid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 调整到点歌列表
     */
    private void openMusicList() {
        // The music dialog and its listener are built once. A song with a non-empty file URL
        // starts the background track, updates and shows the control, and closes the dialog. Songs
        // without a URL are ignored.
        if (musicDialog == null) {
            musicDialog = MusicDialog.newInstance();
            musicDialog.setOnMusicItemClickListener(new MusicAdapter.MusicItemClickListener() {
                @Override
                public void onClick(Song song) {
                    if (song.getFileUrl() != null && !song.getFileUrl().isEmpty()) {
                        startBGMAsync(song.getFileUrl());
                        mMusicControl.setSong(song);
                        musicDialog.onDismiss(null);
                        mMusicControl.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        musicDialog.show(getFragmentManager(), "music");
    }

    /**
     * 均衡器控制
     */
    public void openEqSetting() {
        // The EQ dialog is created and bound to the pusher on first use only. A pusher set later
        // through the setter does not reach an existing instance.
        if (mEqDialog == null) {
            mEqDialog = new EqDialog();
            mEqDialog.setAlivcLivePusher(mAlivcLivePusher);
        }
        mEqDialog.show(getFragmentManager(), "music");
    }


    /**
     * Called from outside this fragment with the playback position and duration. It posts to the
     * UI thread and shows the remaining time, for example 180000 - 45000 = 135000 in the units the
     * caller uses.
     */
    public void updateBGMProgress(final Long position, final Long duration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMusicControl != null) {
                    mMusicControl.setSongTime(duration - position);
                }

            }
        });
    }

    /**
     * Returns the index of the first listed viewer with this id, or -1 when none is present.
     */
    public int searchUser(int userid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == userid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 请求服务器判断用户是否可以拆开红包
     *
     * @param hb
     * @param hongbaoid
     */
    private void checkCaiInterface(JSONObject hb, int hongbaoid) {//可以创开红包
        GetHttpTask task = new GetHttpTask(getContext());
        // A random r value makes every query string different. The request carries the hongbao id.
        task.execute("http://live.example/index/hongbao/check", "hongbaoid=" + hongbaoid + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {//请求返回后执行
            @Override
            public void onGetCode(String result) {


                try {
                    JSONObject obj = new JSONObject(result.trim());
                    int status = obj.getInt("status");
                    int hongbaoid = obj.getInt("hongbaoid");
                    // Status 1 opens the dialog built from the original entry hb. Any other status
                    // shows the result list for the hongbaoid that the server returned.
                    if (status == 1) {
                        displayOpenHongbao(hb);
                    } else {
                        HongbaoListDialog dialog = new HongbaoListDialog();
                        dialog.hongbaoid = hongbaoid;
                        dialog.show(getFragmentManager(), "live");
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * 显示打开红包弹框
     */
    private void displayOpenHongbao(JSONObject obj) {
        // The entry must carry hongbaoid, nickname, showid and hbtype, and hbtype 2 also needs
        // kouling. Any missing key aborts without showing a dialog.
        try {
            int hongbaoid = obj.getInt("hongbaoid");
            String nickname = obj.getString("nickname");
            int showid = obj.getInt("showid");
            int hbtype = obj.getInt("hbtype");


            OpenHongbaoDialog dialog = new OpenHongbaoDialog();
            dialog.hongbaoid = hongbaoid;
            dialog.nickname = nickname;
            dialog.tishi = "（" + showid + "）发来的红包";
            if (hbtype == 2) { //口令红包
                String kouling = obj.getString("kouling");
                dialog.koulingTishi = "口令：" + kouling;
            }
            dialog.type = hbtype;
            dialog.show(getFragmentManager(), "live");
            dialog.setOnOpenHongbaoInterface(mOpenHongbaoInterface);
        } catch (JSONException e) {
        }


    }

    /**
     * 隐藏发红包窗口
     */
    public void hideHongbvao() {
        // Dismisses only a dialog that exists and is not hidden, then drops the reference so the
        // next send makes a new one.
        if (hongbaoDialog != null && hongbaoDialog.isHidden() == false) {
            hongbaoDialog.dismiss();
            hongbaoDialog = null;
        }
    }


    /**
     * 礼物展示动画逻辑
     *
     * @param giftData
     * @return
     */
    private Boolean ifGiftDisplayList(SendGiftData giftData) {

        // Only the last two rows are compared. With five rows the loop checks index 4 and then 3.
        // With one row it checks index 0, then reaches -1 and returns false. Every child must be a
        // GiftMessageItemView because of the cast.
        int startIndex = mDisplayGiftView.getChildCount() - 1;
        for (int i = startIndex; i > startIndex - 2; i--) {
            if (i < 0) {
                return false;
            }
            GiftMessageItemView item = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            if (giftData.giftname.equals(item.getGiftData().giftname) && giftData.userid == item.getGiftData().userid && giftData.chatting.equals(item.getGiftData().chatting)) {
                // A match updates that row with the new gift count and suppresses a new row.
                item.setGiftNumer(giftData.giftnum);
                return true;
            }

        }
        return false;


    }


    /**************************************************
     * 上边是正常的逻辑代码    => 下边是接口部分
     ************************************************/


    /**
     * 发红包窗口接口
     */
    private HongbaoInterface mHongbaoInterface = new HongbaoInterface() {
        @Override
        public void finish(long hongbao, int hongbaoid, String message, int hongbaoNum, int hbtype, String kouling, Long xiubi) {
            // The send dialog is closed first. The hongbao is then announced to the room, and the
            // local balance takes the xiubi value the dialog reported.
            hideHongbvao();

            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "hongbao");
                obj.put("userid", userinfo.userid);
                obj.put("userID", userinfo.userID);
                obj.put("nickname", userinfo.name);
                obj.put("showid", userinfo.showid);
                obj.put("nobleLevel", userinfo.vlevel);

                obj.put("redVIP", userinfo.redVIP);
                obj.put("yellowVIP", userinfo.yellowVIP);
                obj.put("hongbao", hongbao);
                obj.put("hongbaoid", hongbaoid);
                obj.put("hongbaonum", hongbaoNum);
                obj.put("hbtype", hbtype);
                // If kouling is null, JSONObject.put removes the key, so the event simply has no
                // kouling field.
                obj.put("kouling", kouling);
                userinfo.xiubi = xiubi;
                socket.emit("message", obj);

                //单个红包金额较大时，进行全服喇叭播报
                if (hongbao >= 4500000) {
                    JSONObject js = new JSONObject();
                    js.put("type", "horn");
                    js.put("idx", userinfo.userID);
                    js.put("nickname", userinfo.name);
                    js.put("content", "我在" + configData.nickname + "(" + configData.showid + ")" + "直播间发送了一个大额红包");
                    js.put("time", "");
                    js.put("showid", userinfo.showid);
                    js.put("nobleLevel", userinfo.vlevel);
                    js.put("redVIP", userinfo.redVIP);
                    js.put("yellowVIP", userinfo.yellowVIP);
                    js.put("vip", userinfo.vip);

                    js.put("gotoUrl", "/" + configData.showid);
                    socket.emit("fullservermessage", js);
                }

            } catch (JSONException e) {
            }
        }
    };

    /**
     * 拆开红包接口
     */
    private OpenHongbaoInterface mOpenHongbaoInterface = new OpenHongbaoInterface() {
        @Override
        public void finish(int hongbaoid, Long hongbaoMoney, String kouling) {
            // Nothing happens for a zero or negative amount. kouling must be non-null because
            // equals is called on it.
            if (hongbaoMoney > 0) {
                // A non-empty kouling is posted to public chat as the user's own chat message,
                // with the same fields sendMessage uses.
                if (!kouling.equals("")) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", "message");
                        obj.put("name", userinfo.name);
                        obj.put("userid", userinfo.userid);
                        obj.put("sex", userinfo.sex);
                        obj.put("data", kouling);
                        obj.put("nobleLevel", userinfo.vlevel);
                        obj.put("vip", userinfo.vip);
                        obj.put("showid", userinfo.showid);
                        socket.emit("message", obj);
                    } catch (JSONException e) {

                    }
                }

                final String message = "恭喜您抢到" + hongbaoMoney + "钻石！";
                // A congratulation overlay is placed 90 dp from the top and removes itself when
                // its animation ends.
                HongbaoScreenTipVIew tipMessageItem = new HongbaoScreenTipVIew(getContext());
                tipMessageItem.refreshView(message);
                tipMessageItem.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View view) {
                        base_layout.removeView(view);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = Utils.dip2px(getContext(), 90);
                base_layout.addView(tipMessageItem, params);

                final String qiang = userinfo.name + "（" + userinfo.showid + "）抢到" + hongbaoMoney + "钻石！";
                try {
                    // Tells the room who claimed how much. Receivers show it as a "systemmsg"
                    // entry through the "qiangdaohongbao" case.
                    JSONObject obj = new JSONObject();
                    obj.put("type", "qiangdaohongbao");
                    obj.put("message", qiang);
                    socket.emit("message", obj);
                } catch (JSONException e) {
                }


            }

        }
    };

    /**
     * 与前端拆红包接口校验接口
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface() {
        // Taps on hongbao entries in the chat lists take the same server check as taps in the
        // record dialog.
        @Override
        public void onclick(JSONObject obj, int hongbaoid) {
            checkCaiInterface(obj, hongbaoid);
        }
    };

}
