/*
 * Shows a full-screen profile page for the user in the public userid field, which the caller must
 * set before the view is created. onCreateView starts an HTTP request for the profile and binds
 * the views. The reply arrives in onGetCode, which parses it into moreUserInfoData and fills the
 * views; its nickname and uid also feed sharing and avatar reloads. onClick routes taps to the
 * rank dialog, a popup menu, sharing, a follow toggle request, or, on the viewer's own page only,
 * an edit dialog whose refresh events update the avatar and hometown. onCreate and onStart set up
 * a frameless, undimmed window that fills the screen.
 */
package com.dalretec.free.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.components.MyScrollView;
import com.dalretec.free.components.UserhomeGiftContributorList;
import com.dalretec.free.data.MoreUserInfoData;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeDialog extends DialogFragment implements GetImageCodeTask.OnImageCodeListener, View.OnClickListener {

    /**
     * Tag under which this dialog shows the rank and edit dialogs on the fragment manager.
     */
    public static final String TAG = "userhome_dialog";

    private ImageView mUserPortrait;
    private TextView mNicknameTxt;
    private ImageView mGenderImg;
    private TextView mFollowingTxt;
    private TextView mFansTxt;
    private TextView mIdTxt;
    private TextView mShouhuTxt;
    private ImageView mVLevelImg;
    private ImageView mVipImg;
    private ImageView mBackBtn;
    private ImageView mOpenMenuBtn;
    private ImageView mSharedBtn;
    private TextView mAccountInoutTxt;
    private TextView mHomeTownTxt;
    private TextView mConstellationTxt;
    private TextView mShencaiTxt;
    private TextView mProfession;
    private TextView mSignTxt;
    private TextView mHomePageFollowTxt;
    private ImageView mHomePageFollowImg;
    private TextView mHomePageEditBtn;
    private LinearLayout mFollowBtn;
    private MyScrollView mScrollView;
    private View mHomeTitleBg;
    private UserhomeGiftContributorList userhomeGiftContributorList;

    /**
     * Filled from the profile reply. Until then, share text is built with an empty nickname.
     */
    private String nickname = "";
    /**
     * Id of the profile owner. It is read in onCreateView for the request and the own-page check,
     * and later by the follow, rank and share actions, so set it before the dialog is shown.
     */
    public int userid;
    /**
     * Avatar id, 1 until a profile reply replaces it. The edit dialog's avatar refresh uses
     * whatever value it holds at that moment.
     */
    private int uid = 1;
    /**
     * Replaced by a new object on each parsed reply, so an edit dialog opened before the reply
     * keeps the older, empty instance.
     */
    private MoreUserInfoData moreUserInfoData = new MoreUserInfoData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A transparent window background means only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.other_user_home_head, container, false);

        // The request starts before the views are looked up. onGetCode writes to the views bound
        // below, so the reply must not be delivered before they are assigned.
        getData();

        mUserPortrait = (ImageView) view.findViewById(R.id.user_portrait);
        mNicknameTxt = (TextView) view.findViewById(R.id.tv_username);
        mGenderImg = (ImageView) view.findViewById(R.id.img_gender);
        mVipImg = (ImageView) view.findViewById(R.id.img_vip);
        mVLevelImg = (ImageView) view.findViewById(R.id.img_my_level);

        mFollowingTxt = (TextView) view.findViewById(R.id.txt_followings);
        mFansTxt = (TextView) view.findViewById(R.id.txt_fans);
        mIdTxt = (TextView) view.findViewById(R.id.txt_userid);

        mShouhuTxt = (TextView) view.findViewById(R.id.txt_guard);

        mBackBtn = (ImageView) view.findViewById(R.id.iv_home_page_back);
        mBackBtn.setOnClickListener(this);
        mOpenMenuBtn = (ImageView) view.findViewById(R.id.iv_home_page_more);
        mOpenMenuBtn.setOnClickListener(this);

        mAccountInoutTxt = (TextView) view.findViewById(R.id.txt_account_inout);
        mHomeTownTxt = (TextView) view.findViewById(R.id.home_town);
        mConstellationTxt = (TextView) view.findViewById(R.id.constellation);
        mShencaiTxt = (TextView) view.findViewById(R.id.shencai);
        mProfession = (TextView) view.findViewById(R.id.profession);
        mSignTxt = (TextView) view.findViewById(R.id.sign);
        mHomePageFollowTxt = (TextView) view.findViewById(R.id.tv_home_page_follow);
        mHomePageFollowImg = (ImageView) view.findViewById(R.id.iv_home_page_follow);
        mFollowBtn = (LinearLayout) view.findViewById(R.id.ll_home_page_follow_container);
        mHomePageEditBtn = (TextView) view.findViewById(R.id.home_page_edit);

        mFollowBtn.setOnClickListener(this);
        mSharedBtn = (ImageView) view.findViewById(R.id.iv_home_page_share);
        mSharedBtn.setOnClickListener(this);

        mScrollView = (MyScrollView) view.findViewById(R.id.scroll_view);
        mHomeTitleBg = view.findViewById(R.id.userhome_title_bar);

        userhomeGiftContributorList = (UserhomeGiftContributorList) view.findViewById(R.id.userhome_gift_contributors);
        userhomeGiftContributorList.setOnClickListener(this);

        // 显示当前用户 自己的主页
        if(((YChatApplication)getContext().getApplicationContext()).getUserid() == userid) {
            // The edit button is shown and made clickable only when the logged-in id equals
            // userid. Otherwise it keeps the visibility the layout gives it.
            mHomePageEditBtn.setVisibility(View.VISIBLE);
            mHomePageEditBtn.setOnClickListener(this);
        }

        mScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The title bar hides at scroll offsets of 2 pixels or less, and fades in over 300
                // ms when y first passes 2. The GONE check stops the fade from restarting on each
                // scroll step: scrolling through 0, 10 and 20 fades once, at 10.
                if (y <= 2) {
                    mHomeTitleBg.setVisibility(View.GONE);
                    mHomeTitleBg.clearAnimation();
                } else if (mHomeTitleBg.getVisibility() == View.GONE) {
                    mHomeTitleBg.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(300);
                    mHomeTitleBg.setAnimation(alphaAnimation);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.userhome_gift_contributors:
                showRank();
                break;

            case R.id.iv_home_page_back:
                onDismiss(null);
                break;

            case R.id.iv_home_page_more:
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                getActivity().getMenuInflater().inflate(R.menu.user_home_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemid = item.getItemId();
                        // The three menu items are consumed with no further action, and any other
                        // item id returns false.
                        if (itemid == R.id.cancel
                                || itemid == R.id.jubao
                                || itemid == R.id.lahei) {
                            return true;
                        }
                        return false;
                    }
                });

                popupMenu.show();

                break;
            case R.id.iv_home_page_share:
                showShare();
                break;
            case R.id.ll_home_page_follow_container:
                // The operation comes from the label text. If it reads the yes_follow string the
                // request unfollows with "del", otherwise it follows with "add". The label is the
                // only follow state this dialog keeps.
                String op = "add";
                if (mHomePageFollowTxt.getText().equals(getContext().getString(R.string.yes_follow))) {
                    op = "del";
                }
                // For example, userid 42 while followed gives "fuid=42&op=del".
                String params = "fuid=" + userid + "&op=" + op;
                GetHttpTask httpTask = new GetHttpTask(getContext());
                httpTask.execute("http://web.liveshow.example/index/show/follow", params);
                httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetBitmap(Bitmap bitmap) {

                    }

                    @Override
                    public void onGetCode(String result) {
                        // Returns early if the reply arrives after the dialog has detached,
                        // because getContext() is then null and the resource lookups below would
                        // fail.
                        if (getContext() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 changes the UI, and the op echoed in the reply picks
                            // the new state, not the op that was sent. "add" shows the followed
                            // label and icon; anything else shows the follow label. Malformed JSON
                            // is ignored and leaves the label unchanged.
                            if (jsonObject.getInt("status") == 1) {
                                if (jsonObject.getString("op").equals("add")) {
                                    mHomePageFollowTxt.setText(R.string.yes_follow);
                                    mHomePageFollowImg.setImageResource(R.drawable.other_home_page_unfollow);
                                    mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_228));
                                } else {
                                    mHomePageFollowTxt.setText(R.string.follow);
                                    mHomePageFollowImg.setImageResource(R.drawable.other_home_page_follow);
                                    mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_13));
                                }
                            }


                        } catch (JSONException e) {
                        }
                    }
                });
                break;
            case R.id.home_page_edit:
                //编辑 基本信息
                HomePageEditDialog editDialog = new HomePageEditDialog();
                // moreUserInfoData stays empty until the profile reply has been parsed.
                editDialog.setMoreUserInfoData(moreUserInfoData);
                editDialog.show(getFragmentManager(), UserHomeDialog.TAG);
                editDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String type, Object data) {
                        // refresh_data_avatar reloads the avatar for uid with a random r value, so
                        // the image URL differs each time and Glide does not reuse its cached
                        // copy. refresh_data_location shows the new location and stores it in
                        // moreUserInfoData.
                        switch (type) {
                            case "refresh_data_avatar":
                                Glide.with(getContext())
                                        .asBitmap()
                                        .load("http://web.liveshow.example/uc_server/avatar.php?size=big&"
                                                + "uid=" + uid
                                                + "&r=" + Math.random())
                                        .into(mUserPortrait);
                                break;
                            case "refresh_data_location":
                            	// 刷新显示
								mHomeTownTxt.setText(data.toString());
                            	// 同步数据
								moreUserInfoData.location = data.toString();
                            	break;
                            default:
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    private void showRank() {
        GiftContributorListDialog listDialog = new GiftContributorListDialog();
        // Only userid is passed to the ranking dialog.
        listDialog.userid = userid;

        listDialog.show(getFragmentManager(), UserHomeDialog.TAG);
    }

    private void showShare() {
        // The title link and the link both point at the mobile page for userid. The text and the
        // comment join nickname with three string resources, so a share made before the profile
        // reply arrives starts with an empty name.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getContext().getString(R.string.app_name));
        oks.setTitleUrl("http://web.liveshow.example/mobile/" + userid);
        oks.setText(nickname + getString(R.string.zhengzai) + getString(R.string.appname)
                + getString(R.string.kuailaikankan));
        oks.setUrl("http://web.liveshow.example/mobile/" + userid);
        oks.setComment(nickname + getString(R.string.zhengzai) + getString(R.string.appname)
                + getString(R.string.kuailaikankan));
        oks.show(getContext());
    }

    /**
     * Sends the profile request as form-style params, so userid 42 gives "userid=42". The reply
     * goes to onGetCode because this dialog registers itself as the listener.
     */
    private void getData() {
        String address = "http://web.liveshow.example/index/show/userinfohome";
        String params = "userid=" + userid;
        GetHttpTask httpTask = new GetHttpTask(getContext());
        httpTask.execute(address, params);
        httpTask.setOnImageCodeListener(this);
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {


    }

    @Override
    public void onGetCode(String result) {
        // Returns early when the dialog is detached, or when the trimmed reply is "error" or
        // empty.
        if (getContext() == null) return;
        if (result.trim().equals("error")
                || result.trim().equals("")) {
            return;
        }

        // A missing or mistyped key throws JSONException, which is swallowed. Because the getters
        // run in key order, a failure at incomeCredit leaves moreUserInfoData as the new empty
        // object while nickname and uid are already updated.
        try {
            moreUserInfoData = new MoreUserInfoData();
            JSONObject jsonObject = new JSONObject(result);
            // The value is discarded, but a reply without an int isadmin still stops parsing here.
            jsonObject.getInt("isadmin");
            nickname = jsonObject.getString("nickname");
            int vip = jsonObject.getInt("vip");
            int vlevel = jsonObject.getInt("vlevel");
            int zlevel = jsonObject.getInt("zlevel");
            String showid = jsonObject.getString("showid");
            uid = jsonObject.getInt("uid");
            long incomeCredit = jsonObject.getLong("incomeCredit");
            long spendingCredit = jsonObject.getLong("spendingCredit");
            String location = jsonObject.getString("location");
            int gender = jsonObject.getInt("gender");
            int follownum = jsonObject.getInt("follownum");
            int fansnum = jsonObject.getInt("fansnum");
            String follower = jsonObject.getString("follower");
            int shouhunum = jsonObject.getInt("shouhunum");
            String constellation = jsonObject.getString("constellation");
            String profession = jsonObject.getString("profession");
            String stature = jsonObject.getString("stature");
            String signature = jsonObject.getString("signature");

            JSONArray ranks = jsonObject.getJSONArray("rank");

            // 保存它们到类变量中
            moreUserInfoData.constellation = constellation;
            moreUserInfoData.fansnum = fansnum;
            moreUserInfoData.follower = follower;
            moreUserInfoData.follownum = follownum;
            moreUserInfoData.gender = gender;
            moreUserInfoData.incomeCredit = incomeCredit;

            // The literal text "null" becomes an empty string for location, profession and
            // signature. constellation and stature are kept exactly as sent.
            location = location.equals("null") ? "" : location;
            profession = profession.equals("null") ? "" : profession;
            signature = signature.equals("null") ? "" : signature;

            moreUserInfoData.location = location;
            moreUserInfoData.nickname = nickname;
            moreUserInfoData.profession = profession;
            moreUserInfoData.shouhunum = shouhunum;
            moreUserInfoData.showid = showid;
            moreUserInfoData.signature = signature;
            moreUserInfoData.spendingCredit = spendingCredit;
            moreUserInfoData.stature = stature;
            moreUserInfoData.uid = uid;
            moreUserInfoData.vip = vip;
            moreUserInfoData.vlevel = vlevel;
            moreUserInfoData.zlevel = zlevel;

            // 显示用户头像
            Glide.with(getContext())
                    .asBitmap()
                    .apply(new RequestOptions().placeholder(R.drawable.default_room))
                    .load("http://web.liveshow.example/uc_server/avatar.php?size=big&"
                            + "uid=" + uid
                            + "&r=" + Math.random())
                    .into(mUserPortrait);
            String starResName = "star_" + zlevel;
            // Finds a drawable by name, for example zlevel 3 gives "star_3". A name that is not
            // found gives 0.
            int star = getContext().getResources().getIdentifier(starResName, "drawable", getContext().getPackageName());
            // A level with no matching drawable gives id 0, which clears the image instead of
            // failing.
            mVLevelImg.setImageResource(star);

            mNicknameTxt.setText(nickname);
            // The numbers are turned into text by concatenation. An int passed straight to setText
            // would be read as a string resource id.
            mFollowingTxt.setText("" + follownum);
            mFansTxt.setText("" + fansnum);
            mIdTxt.setText("ID:" + showid);
            mShouhuTxt.setText("" + shouhunum);
            mAccountInoutTxt.setText("" + spendingCredit);
            mConstellationTxt.setText(constellation);
            mShencaiTxt.setText(stature);
            // A blank location shows the huoxing string instead, while moreUserInfoData keeps the
            // empty value.
            mHomeTownTxt.setText(location.trim().equals("") ? getString(R.string.huoxing) : location);
            mProfession.setText(profession);
            mSignTxt.setText(signature);

            // Gender 1 shows the male icon. Every other value, including 0, shows the female icon.
            if (gender == 1) {
                mGenderImg.setImageResource(R.drawable.global_icon_male);
            } else {
                mGenderImg.setImageResource(R.drawable.global_icon_female);
            }
            // Only vip levels 2 and 3 have badges; any other value hides the badge.
            if (vip == 2) {
                mVipImg.setVisibility(View.VISIBLE);
                mVipImg.setImageResource(R.drawable.vip2);
            } else if (vip == 3) {
                mVipImg.setVisibility(View.VISIBLE);
                mVipImg.setImageResource(R.drawable.vip3);
            } else {
                mVipImg.setVisibility(View.GONE);
            }
            // The follow toggle later reads the label set here, so its text must stay exactly the
            // yes_follow or follow string.
            if (follower.equals("yes")) {
                mHomePageFollowTxt.setText(R.string.yes_follow);
                mHomePageFollowImg.setImageResource(R.drawable.other_home_page_unfollow);
                mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_228));
            } else {
                mHomePageFollowTxt.setText(R.string.follow);
                mHomePageFollowImg.setImageResource(R.drawable.other_home_page_follow);
                mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_13));
            }
            // The raw rank array is handed to the contributor list unchanged, after all other
            // views are filled.
            userhomeGiftContributorList.setDatas(ranks);

        } catch (JSONException e) {
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, so the frameless MyDialog theme takes
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // 设置宽高为全屏、靠左。
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);  //设置窗口弹出动画
        // Zero decor padding together with MATCH_PARENT width and height makes the window cover
        // the whole screen, and a dim of 0 leaves nothing darkened behind it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.dimAmount = 0.0f;
        window.setAttributes(wlp);
    }

}
