/*
 * Shows a bottom-anchored gift panel in which the user picks a gift, a count and a recipient, and
 * sends the result over a Socket.IO socket as a JSON "gift" event. The gift catalogue is fetched
 * as XML over HTTP; onGetCode parses it into GiftCategory lists, and displayGift turns them into
 * one title tab and one GiftPageFragment per category plus a final package tab, all fed to a
 * ViewPager. Item clicks store the chosen gift in shared fields that startSendGift later reads.
 * Recipients come from two parallel lists driven by setChattingSpinner. The host must call
 * setSocket and set userinfoData before the view is built and a gift is sent.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.Config;
import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.GiftBaoguoPageFragment;
import com.dalretec.free.components.GiftPageFragment;
import com.dalretec.free.components.GiftTitleComponent;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.GiftCategory;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.jiekou.HongbaoInterface;
import com.dalretec.free.net.GiftSocket;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Also acts as the listener for the HTTP task started in getData, so the catalogue text comes back
 * through onGetCode.
 */
public class GiftDialog extends DialogFragment implements GetImageCodeTask.OnImageCodeListener {
    private OnDismissListener mListener;
    private View mView;
    private RelativeLayout mRootView;
    private RelativeLayout mGiftBgView;
    private LinearLayout mTitleContain;
    /**
     * Title tabs in pager order; each tab's ID equals its index here and its page position in
     * mGiftListPager.
     */
    private List<GiftTitleComponent> titleBtns;
    private ViewPager mGiftListPager;
    /**
     * Pages backing the pager; the package fragment is always appended last, and the item-click
     * handler relies on that when it casts the final entry.
     */
    private List<Fragment> mFragments;
    private Button mGiftSendBtn;
    private Spinner mGiftNumSpinner;

    private GiftfragmentPagerAdapter pagerAdapter;
    /**
     * Parsed catalogue; null means it has not been requested yet, so onCreateView fetches it only
     * once per dialog instance and reuses it when the view is rebuilt.
     */
    private ArrayList<GiftCategory> mGiftDatas = null;
    private TextView mAccountBalanceTxt;
    private LinearLayout mChargeBtn;
    private TextView mCurrentGiftNameTxt;
    private Gift mSelectedGift;
    public UserinfoData userinfoData;
    public int userid;
    private int roomid=0;
    /**
     * Set true in startSendGift just before emitting; while true, both item-click handlers ignore
     * taps so the selection cannot change during a send.
     */
    public Boolean sendGiftFlag = false;
    /**
     * Chooses the roomtype sent by startSendGift: 1 once displayChatting has been called,
     * otherwise 0.
     */
    private Boolean chattingFlag = false;
    private int selectChattingIndex = 0;
    public int roomtype = 1;

    private View mSelectedView;
    private Spinner mChattingSpinner;

    private ArrayAdapter<String> spinnerArrayAdapter;

    /**
     * Created with the dialog rather than in onCreateView, so changeKucunGift can forward stock
     * changes even before the pager exists.
     */
    private GiftBaoguoPageFragment giftBaoguoPageFragment =new GiftBaoguoPageFragment();

    /**
     * Parallel to shapes: both arrays hold 13 entries, and the shape at index i applies to any
     * count at or above giftNumData[i] and below the next threshold.
     */
    private String[] giftNumData = {"1", "8", "11", "50", "99", "100", "300", "520", "999", "1314", "3344", "5566", "9999"};
    private String[] shapes = {"none", "none", "none",
            "v", "xin", "xiaolian", "love", "v520", "x", "v1314", "v3344", "v3344", "v3344"};

    private Socket giftSocket;

    private HongbaoInterface mHongbaoInterface;
    private OpenQunshuaListener openQunshuaListener;
    private RoomItemEvent.OnClickSendGiftListener onClickSendGiftListener;
    private GiftSocket.onGiftResultListener onSendGiftListener;
    private WebChargeDialog webChargeDialog;
    private  Boolean sendFlag=true;
    private HongbaoDialog hongbaoDialog;

    private QunshuaGiftDialog qunshuaGiftDialog;
    private EditText et;
    private Button mZengyanBtn;

    public boolean isQunfa=false;

    public String zengyanMessage="";

    /**
     * Time in milliseconds of the last emitted gift; 0 means nothing has been sent yet, so the
     * first send always passes the throttle in startSendGift.
     */
    private long deltatime=0;

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setonGiftResultListener(GiftSocket.onGiftResultListener listener){
        this.onSendGiftListener = listener;
    }

    public void setSendFlag(Boolean flag){
        this.sendFlag=flag;
    }

    //设置发红包的回调
    public void setOnHongbaoInterface(HongbaoInterface hongbaoInterface) {
        this.mHongbaoInterface = hongbaoInterface;
    }

    // 打开群发礼物的回调
    public void setOnQunshuaInterface(OpenQunshuaListener listener){
        this.openQunshuaListener = listener;
    }

    // 点击发送时候的回调
    public void setOnClickSendGiftListener(RoomItemEvent.OnClickSendGiftListener onClickSendGiftListener) {
        this.onClickSendGiftListener=onClickSendGiftListener;
    }


    public interface OpenQunshuaListener{
        void open();
    }

    public void setSocket(Socket socket){
        this.giftSocket=socket;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog frame colour behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_gift_list, container, false);
        mView = view;
        mGiftListPager = (ViewPager) view.findViewById(R.id.gift_view_pager);
        mTitleContain = (LinearLayout) view.findViewById(R.id.gift_title_contain);
        mGiftNumSpinner = (Spinner) view.findViewById(R.id.gift_num);
        mGiftSendBtn = (Button) view.findViewById(R.id.btn_gift_send);
        et = (EditText)view.findViewById(R.id.et_ceshi);
        titleBtns = new ArrayList<GiftTitleComponent>();
        mFragments = new ArrayList<Fragment>();
        mAccountBalanceTxt = (TextView)view.findViewById(R.id.txt_account_balance);
        mChargeBtn = (LinearLayout)view.findViewById(R.id.btn_charge);
        mCurrentGiftNameTxt = (TextView)view.findViewById(R.id.tv_current_gift_name);
        mZengyanBtn = (Button) view.findViewById(R.id.zengyan_btn);
        // Hidden until a gift whose top value is 1 is picked outside a roomtype 2 room; see the
        // gift item click handler.
        mZengyanBtn.setVisibility(View.GONE);
        ImageView iv_value = (ImageView) view.findViewById(R.id.iv_value);
        iv_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup is anchored to the count field and writes the chosen menu title into
                // it; startSendGift later reads the count from this field.
                PopupMenu popupMenu = new PopupMenu(getContext(),et);
                popupMenu.getMenuInflater().inflate(R.menu.gift_num,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        et.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        mChattingSpinner = (Spinner) view.findViewById(R.id.chatting_spinner);
        // ArrayAdapter uses chattingDataList as its backing list, so names added by
        // setChattingSpinner appear in the spinner through this same adapter.
        spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_adapter, chattingDataList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mChattingSpinner.setAdapter(spinnerArrayAdapter);
        // Listeners are wired before the catalogue is shown, and the fetch branch shows nothing
        // until onGetCode calls displayGift.
        displayGiftNum();
        initEvent();
        if (mGiftDatas == null) {
            mGiftDatas = new ArrayList<>();
            getData();
        } else {
            displayGift();
        }

        mRootView = (RelativeLayout) mView.findViewById(R.id.rootview);
        // Taps on the outer area outside the gift panel close the dialog.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mGiftBgView = (RelativeLayout) mView.findViewById(R.id.gift_down_bg);
        // An empty click listener makes the panel background consume taps, so touches inside the
        // panel do not fall through to the root view and dismiss the dialog.
        mGiftBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Shows whichever recipient setChattingSpinner last moved to the front; it is always index
        // 0 once one has been set.
        mChattingSpinner.setSelection(selectChattingIndex, true);


        return mView;

    }

    /**
     * Names shown in the recipient spinner; index i always matches entry i of
     * chattingUserinfoDataList, and both lists are reordered together.
     */
    private ArrayList<String> chattingDataList = new ArrayList<String>();
    private ArrayList<UserinfoData> chattingUserinfoDataList = new ArrayList<UserinfoData>();

    public void displayChatting() {
        chattingFlag = true;
    }

    /**
     * Linear scan by userID; returns the position in the parallel lists or -1 when that user is
     * not present.
     */
    private int searchChattingSpinner(int userid) {
        for (int i = 0; i < chattingUserinfoDataList.size(); i++) {
            if (chattingUserinfoDataList.get(i).userID == userid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the given user to the front of both lists, adding them if new, so the most recent
     * recipient is always index 0. For example, with users [A, B, C] and B passed in, both lists
     * become [B, A, C]. A null argument is ignored.
     */
    public void setChattingSpinner(UserinfoData userinfoData) {
        if (userinfoData != null) {
            int chattingIndex = searchChattingSpinner(userinfoData.userID);
            if (chattingIndex == -1) {
                chattingUserinfoDataList.add(0, userinfoData);
                chattingDataList.add(0, userinfoData.name);
                selectChattingIndex = 0;
            } else {
                String name  = chattingDataList.remove(chattingIndex);
                chattingDataList.add(0,name);

                UserinfoData info = chattingUserinfoDataList.get(chattingIndex);
                chattingUserinfoDataList.remove(chattingIndex);
                chattingUserinfoDataList.add(0,info);

                selectChattingIndex = 0;

            }

        }
    }

    /**
     * Reads the entry at the spinner position, so the list must hold at least one user; entries
     * whose userid field is not positive are reported as null.
     */
    public UserinfoData getChattingSpinner() {
        int selIndex = mChattingSpinner.getSelectedItemPosition();
        if (chattingUserinfoDataList.get(selIndex).userid > 0) {
            return chattingUserinfoDataList.get(selIndex);
        } else {
            return null;
        }

    }



    /**
     * Sends a batch gift to one target without the throttle, the recipient check, the VIP fields
     * or the count-range check that startSendGift applies; roomtype is always 1 and the recipient
     * comes from the unid argument.
     */
    public void qunshua(int giftnum, Gift qunshuaGift, int unid) {
        isQunfa = true;
        JSONObject sendData = new JSONObject();
        final double r = Math.random();
        // The token is the MD5 of a fixed prefix, the sender id, the literal "gift" and a fresh
        // random number; r is sent alongside it in the payload.
        String packStr = "YOUR_GIFT_TOKEN_SALT" + "|" + userid + "|" + "gift" + "|" + r;
        String token = Md5Util.encrypt(packStr);
        String shape = "none";
        // Scans thresholds from largest to smallest and takes the first one the count reaches. For
        // example, 520 stops at index 7 and gives "v520", 60 stops at index 3 ("50") and gives
        // "v", and 0 matches nothing and keeps "none".
        for (int i = giftNumData.length - 1; i >= 0; i--) {
            if (giftnum >= Integer.parseInt(giftNumData[i])) {
                shape = shapes[i];
                break;
            }
        }

        try {
            sendData.put("type", "gift");
            sendData.put("uid", this.userid);
            sendData.put("giftid", qunshuaGift.id);
            sendData.put("giftnum", giftnum);
            sendData.put("cid", qunshuaGift.cid);
            sendData.put("touid", unid);
            sendData.put("roomtype", 1);
            sendData.put("roomid", this.roomid);
            sendData.put("token", token);
            sendData.put("r", r);
            sendData.put("shape", shape);
            this.sendGift(sendData);
        } catch (JSONException e1) {
        }
    }

    private void initEvent() {
        // Detects whether startSendGift actually emitted by comparing deltatime before and after,
        // since that field changes only after a successful emit; only then is the click listener
        // told. That same guard means the count text was already parsed and range-checked, so
        // parsing it again here cannot fail.
        mGiftSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long lastSent = deltatime;
                startSendGift();
                if (onClickSendGiftListener != null && deltatime != lastSent) {
                    int giftnum = Integer.parseInt(et.getText().toString());
                    onClickSendGiftListener.onSendClick(mSelectedGift, giftnum);
                }
            }
        });

        mChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single charge dialog instance is reused while this dialog lives; onDismiss
                // drops the reference so the next open builds a new one.
                if (webChargeDialog == null) {
                    webChargeDialog = new WebChargeDialog();
                }
                // Skips the call while the charge dialog is already on screen, so repeated taps do
                // not show it twice.
                if (!webChargeDialog.isVisible()) {
                    webChargeDialog.url = "https://web.giftshop.example/mobile/pay.html?v=1";
                    webChargeDialog.title = getString(R.string.homepage_account);
                    webChargeDialog.show(getFragmentManager(), "Shop");
                }
            }
        });
        mZengyanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
    }

    public void setSendEnabled(Boolean enable) {
        mGiftSendBtn.setEnabled(enable);
    }

    private void displayGiftNum() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_adapter, giftNumData);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mGiftNumSpinner.setAdapter(spinnerArrayAdapter);
        // Always starts on the first entry, a count of 1; gift item clicks reset to this same
        // position.
        mGiftNumSpinner.setSelection(0);
    }

    public void sendGift(JSONObject data) {
        // Emits nothing when the socket is disconnected unless Config.isMainServer is set; in that
        // case the emit is attempted anyway.
        if (!this.giftSocket.connected() && !Config.isMainServer) return;
        this.giftSocket.emit("gift", data, new Ack() {
                        @Override
                        public void call(final Object... args) {
                            // Only the first acknowledgement argument is passed on, as a string,
                            // and only when a result listener is registered.
                            if (args.length > 0) {
                                if (onSendGiftListener != null) {
                                    onSendGiftListener.onSendResult(args[0].toString());
                                }
                            }
                        }
                    });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style with custom theming; the window size and position are applied later in
        // onStart, once the dialog window exists.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Pins the dialog to the bottom of the screen, and together with the zeroed decor padding
        // lets the panel span the full width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.0f;//去掉背景遮罩
        // 将属性设置给窗口
        window.setAttributes(lp);


    }

    public void getData() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.setOnImageCodeListener(this);
        // The second argument is empty; the XML response is delivered to onGetCode.
        getHttpTask.execute("http://web.giftshop.example/index/show/getgifts", "");
    }

    /**
     * Required by the listener interface; the catalogue request returns text only, so bitmaps are
     * ignored here.
     */
    @Override
    public void onGetBitmap(Bitmap bitmap) {
        //donoting
    }

    @Override
    public void onGetCode(String result) {
        // Expects a root element whose data children are categories (attributes name, cid, top),
        // each holding element children that are gifts (attributes top, name, id, price, pic,
        // picAct, richgifturl).
        result = result.trim();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // 禁止DOCTYPE，防止外部实体注入
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时使用默认设置
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(result));
            // Any exception from here on, such as bad XML, a missing attribute or a non-numeric
            // value, abandons the rest of the parse, but categories already added stay in
            // mGiftDatas and are still displayed.
            Document document = db.parse(inputSource);
            Element element = document.getDocumentElement();
            NodeList headerNodeList = element.getElementsByTagName("data");
            for (int i = 0; i < headerNodeList.getLength(); i++) {
                GiftCategory category = new GiftCategory();
                category.categoryNmae =
                        headerNodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
                category.categoryID = Integer
                        .parseInt(headerNodeList.item(i).getAttributes().getNamedItem("cid").getNodeValue());

                category.top = Integer
                        .parseInt(headerNodeList.item(i).getAttributes().getNamedItem("top").getNodeValue());
                //头部节点获得item节点
                NodeList itemNodeList = headerNodeList.item(i).getChildNodes();
                ArrayList<Gift> gifts = new ArrayList<>();
                for (int j = 0; j < itemNodeList.getLength(); j++) {
                    // Two local entries are put at the front of the first category: red packet
                    // with id 0 and group gift with id -1. The check runs before the non-element
                    // skip, so they are added even when the first child is whitespace text.
                    if (i == 0 && j == 0) {
                        Gift firstGift0 = new Gift();
                        firstGift0.top = 0;
                        firstGift0.name = "发红包";
                        firstGift0.id = 0;
                        firstGift0.price = 0;
                        firstGift0.icon = "/public/static/images/gift/hongbao.png";
                        firstGift0.giftpicact = "";
                        firstGift0.richgifturl = "";
                        gifts.add(firstGift0);


                        firstGift0 = new Gift();
                        firstGift0.top = 0;
                        firstGift0.name = "群发礼物";
                        firstGift0.id = -1;
                        firstGift0.price = 0;
                        firstGift0.icon = "/public/static/images/gift/qunshua.png";
                        firstGift0.giftpicact = "";
                        firstGift0.richgifturl = "";
                        gifts.add(firstGift0);

                    }
                    // Child nodes include whitespace text between elements; only element nodes
                    // carry gift attributes.
                    if (itemNodeList.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
                    NamedNodeMap itemNodeMap = itemNodeList.item(j).getAttributes();
                    Gift gift = new Gift();
                    gift.top = Integer.parseInt(itemNodeMap.getNamedItem("top").getNodeValue());
                    gift.name = itemNodeMap.getNamedItem("name").getNodeValue();
                    gift.id = Integer.parseInt(itemNodeMap.getNamedItem("id").getNodeValue());
                    gift.price = Integer.parseInt(itemNodeMap.getNamedItem("price").getNodeValue());
                    gift.icon = itemNodeMap.getNamedItem("pic").getNodeValue();
                    gift.giftpicact = itemNodeMap.getNamedItem("picAct").getNodeValue();
                    gift.richgifturl = itemNodeMap.getNamedItem("richgifturl").getNodeValue();

                    gifts.add(gift);

                }
                category.gifts = gifts;
                mGiftDatas.add(category);
            }

        } catch (Exception e) {
            //donoting
        }

        displayGift();
    }

    /**
     * Forwards a stock count change for one gift to the package page.
     */
    public void changeKucunGift(int giftid, int giftaccount) {

        giftBaoguoPageFragment.changeKucunGift(giftid, giftaccount);

    }

    public void setXiubi(long xiubi) {
        // Updates the balance label directly; displayGift also writes it from userinfoData.xiubi
        // when the catalogue is first shown.
        this.mAccountBalanceTxt.setText("" + xiubi);
    }

    private void displayGift() {
        // Requires userinfoData to be set by the host before the catalogue is displayed.
        this.mAccountBalanceTxt.setText("" + userinfoData.xiubi);
        for (int i = 0; i < mGiftDatas.size(); i++) {
            // Each category gets a tab whose ID is its index, so a tap on it can move the pager to
            // the matching page.
            GiftTitleComponent component = new GiftTitleComponent(getContext());
            component.setTitleTxt(mGiftDatas.get(i).categoryNmae);
            component.setID(i);
            mTitleContain.addView(component);
            GiftPageFragment fragment = new GiftPageFragment();
            fragment.setData(mGiftDatas.get(i).gifts);
            mFragments.add(fragment);
            titleBtns.add(component);
            fragment.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
                @Override
                public void onGiftItemClick(View v, Gift data) {

                    if (sendGiftFlag) {
                        return;
                    }

                    // Clears selection on every page; the last page is the package fragment, hence
                    // the different cast.
                    for (int i = 0; i < mFragments.size(); i++) {
                        if (i == mFragments.size() - 1) {
                            ((GiftBaoguoPageFragment) mFragments.get(i)).unSelected();
                        } else {
                            ((GiftPageFragment) mFragments.get(i)).unSelected();
                        }
                    }

                    // The special entries are recognised by name. Red packet replaces any open
                    // red-packet dialog with a new one, passes it the room data, then closes this
                    // panel; group gift closes this panel only when an open listener is
                    // registered.
                    if (data.name == "发红包") {

                        if (hongbaoDialog != null) {
                            hongbaoDialog.dismiss();
                            hongbaoDialog = null;
                        }
                        if (hongbaoDialog == null) {
                            hongbaoDialog = new HongbaoDialog();
                            hongbaoDialog.setOnHongbaoInterface(mHongbaoInterface);
                        }
                        hongbaoDialog.roomid = roomid;
                        hongbaoDialog.roomtype = roomtype;
                        hongbaoDialog.show(getFragmentManager(), "hongbao");

                        dismiss();
                    } else if (data.name == "群发礼物") {
                        if (openQunshuaListener != null) {
                            dismiss();
                            openQunshuaListener.open();
                        }
                    }

                    // The tapped gift is recorded even for the two special entries; startSendGift
                    // returns early for them by name, so they are never emitted.
                    mSelectedView = v;
                    mSelectedGift = data;
                    mGiftSendBtn.setEnabled(true);
                    mGiftNumSpinner.setSelection(0);
                    mCurrentGiftNameTxt.setText(mSelectedGift.name);

                    // The gift-message button is offered only for gifts whose top value is 1 and
                    // only when roomtype is not 2.
                    if (mSelectedGift.top == 1 && roomtype != 2) {
                        mZengyanBtn.setVisibility(View.VISIBLE);
                    } else {
                        mZengyanBtn.setVisibility(View.GONE);
                    }
                }
            });

            component.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftTitleComponent component = (GiftTitleComponent) v;
                    Log.i("iii", component.getID() + ":_----------------:");
                    mGiftListPager.setCurrentItem(component.getID());
                    selectedTab(component.getID());
                }
            });
        }
        // The package tab always comes last with ID equal to the category count, matching the page
        // position of giftBaoguoPageFragment in mFragments.
        GiftTitleComponent component = new GiftTitleComponent(getContext());
        component.setTitleTxt("包裹");
        component.setID(mGiftDatas.size());
        mTitleContain.addView(component);
        mFragments.add(giftBaoguoPageFragment);
        titleBtns.add(component);

        // Package items only move the selection: the previous view's background is cleared, the
        // new one is stored, and sending is enabled; unlike catalogue items, the gift name label
        // and the message button are left unchanged.
        giftBaoguoPageFragment.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
            @Override
            public void onGiftItemClick(View v, Gift data) {
                if (sendGiftFlag) {
                    return;
                }
                //如果之前有选中的，需要取消之前的选中
                if (mSelectedView != null) {
                    // setBackground exists from API 16; older platforms need the deprecated
                    // setBackgroundDrawable with the same null argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mSelectedView.setBackground(null);
                    } else {
                        mSelectedView.setBackgroundDrawable(null);
                    }
                }
                mSelectedView = v;
                mSelectedGift = data;
                mGiftSendBtn.setEnabled(true);
                mGiftNumSpinner.setSelection(0);
            }
        });
        component.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftTitleComponent component = (GiftTitleComponent) v;
                Log.i("iii", component.getID() + ":_----------------:");
                mGiftListPager.setCurrentItem(component.getID());
                selectedTab(component.getID());
            }
        });
        // Pages are fixed once the adapter is built; tabs and the pager stay in step through
        // selectedTab, called from both tab clicks and page swipes.
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        mGiftListPager.setAdapter(pagerAdapter);
        mGiftListPager.setCurrentItem(0);
        selectedTab(0);

        mGiftListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Stores the entered text in zengyanMessage only on the confirm button; cancelling leaves the
     * previous message in place.
     */
    private void showInputDialog() {
        /*@setView 装入一个EditView
         */
        final EditText editText = new EditText(getContext());
        android.app.AlertDialog.Builder inputDialog =
            new android.app.AlertDialog.Builder(getContext());
        inputDialog.setTitle("设置礼物赠言").setView(editText);
        inputDialog.setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    zengyanMessage = editText.getText().toString();
                }
            }).show();
    }

    /**
     * Highlights exactly one tab, and reloads the package contents each time the last tab is
     * selected.
     */
    private void selectedTab(int pos) {
        resetColor();
        titleBtns.get(pos).mSetSelected(true);
        if(pos == titleBtns.size() - 1){
            giftBaoguoPageFragment.getData();
        }
    }

    private void resetColor() {
        for (int i = 0; i < titleBtns.size(); i++) {
            titleBtns.get(i).mSetSelected(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
        if (webChargeDialog != null) {
            webChargeDialog = null;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    public interface onGiftResultListener {
        void onSendResult(String res);
    }

    public interface OnDismissListener {

        void onDialogDismiss();
    }

    /**
     * Closes both the red-packet dialog and this panel, but only when a red-packet dialog exists
     * and is not hidden.
     */
    public void hideHongbvao() {

        if (hongbaoDialog != null && !hongbaoDialog.isHidden()) {
            hongbaoDialog.dismiss();
            dismiss();
            hongbaoDialog = null;
        }
    }

    /**
     * Sends the selected gift as a single gift to the chosen recipient. Each guard returns without
     * sending: no selection, one of the two special entries, a send inside the
     * Config.shualiwujiagetime throttle window, no recipient, a count outside 1 to
     * Config.maxgiftNumber, or a disconnected socket when Config.isMainServer is not set.
     */
    public void startSendGift() {
        if (mSelectedGift == null) {
            return;
        }
        if ((mSelectedGift.name.equals("发红包"))) {
            return;
        } else if (mSelectedGift.name.equals("群发礼物")) {
            return;
        }

        // Throttle: with a window of, for example, 1000 ms and the last send at t = 5000, clicks
        // before t = 6000 are dropped silently.
        if (System.currentTimeMillis() - deltatime < Config.shualiwujiagetime)return;

        sendFlag=false;

        if(mSelectedGift != null){
            if(chattingUserinfoDataList.size() < 1){
                Toast.makeText(getContext(),getString(R.string.qingxuanzheduixing),Toast.LENGTH_LONG).show();
                return;
            }

            int giftid = mSelectedGift.id;
            int giftnum;
            try {
                // Non-numeric or empty text becomes 0, which the range check below turns into a
                // warning toast.
                giftnum = Integer.parseInt(et.getText().toString());
            } catch (NumberFormatException e) {
                giftnum = 0;
            }

            if(giftnum<1||giftnum>Config.maxgiftNumber){
                Toast.makeText(getContext(), "礼物数量在1-"+Config.maxgiftNumber+"之间", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!giftSocket.connected() && !Config.isMainServer) return;
            // Blocks item clicks from here on; nothing in this class clears this flag again after
            // a send.
            sendGiftFlag = true;


            JSONObject sendData = new JSONObject();
            final double r = Math.random();
            String packStr = "YOUR_GIFT_TOKEN_SALT" + "|" + userid + "|" + "gift" + "|" + r;
            String token = Md5Util.encrypt(packStr);
            String shape = "none";
            for (int i = giftNumData.length - 1; i >= 0; i--) {
                if (giftnum >= Integer.parseInt(giftNumData[i])) {
                    shape = shapes[i];
                    break;
                }
            }

            try {
                sendData.put("type", "gift");
                sendData.put("uid", userid);
                sendData.put("giftid", giftid);
                sendData.put("giftnum", giftnum);
                sendData.put("cid", mSelectedGift.cid);
                // The recipient is the entry at the spinner position in the parallel user list,
                // already known to be non-empty.
                sendData.put("touid", chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).userID);
                // At most one VIP field is added for the sender, with red taking priority over
                // yellow; the recipient block below follows the same rule.
                if(userinfoData.redVIP > 0){
                    sendData.put("redVIP",userinfoData.redVIP);
                }else if(userinfoData.yellowVIP > 0){
                    sendData.put("yellowVIP",userinfoData.yellowVIP);
                }

                if(chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).redVIP > 0){
                    sendData.put("toRedVIP", chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).redVIP);
                }else if(chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yellowVIP > 0){
                    sendData.put("toYellowVIP",chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yellowVIP);
                }

                if (chattingFlag) {
                    sendData.put("roomtype", 1);
                } else {
                    sendData.put("roomtype", 0);
                }

                sendData.put("roomid", roomid);
                sendData.put("token", token);
                sendData.put("r", r);
                sendData.put("shape", shape);
            } catch (JSONException e) {return;}

            isQunfa = false;
            sendGift(sendData);
            // Recording the time only after the emit is what lets the send button's click handler
            // tell a real send from an early return.
            deltatime = System.currentTimeMillis();
        }
    }
}
