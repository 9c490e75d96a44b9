/*
 * Shows the signed-in user's profile page: it inflates the layout once, caches the view and wires
 * each row to open a dialog or activity, then fetches the profile from the server every time the
 * view is created. The HTTP callback fills avatar, level badges, gender, VIP badge, counts,
 * nickname, ID and balances, and stores ishostress and status for later taps. The live row reads
 * those two fields to choose between starting a broadcast and showing an apply or status prompt,
 * and onActivityResult moves status to applying when the application activity reports FINISH.
 * Dialogs opened from here report changes back through listeners that patch the matching views in
 * place.
 */
package com.dalretec.free.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.BillActivity;
import com.dalretec.free.LiveActivity;
import com.dalretec.free.PerfechBackcardActivity;
import com.dalretec.free.R;
import com.dalretec.free.UploadStarIDCardActivity;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.dialog.GiftContributorListDialog;
import com.dalretec.free.dialog.HistoryDialog;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.MyMidouDialog;
import com.dalretec.free.dialog.SettingDialog;
import com.dalretec.free.dialog.ShopDialog;
import com.dalretec.free.dialog.UserHomeDialog;
import com.dalretec.free.dialog.WebChargeDialog;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so returning to this page reuses the same widgets
     * instead of inflating again.
     */
    private View mview;
    private ImageView mUserPortraitImg,mGenderImg,mVipImg,mZlevelImg,mVlevelImg;
    private TextView mUseridTxt,mEditUserinfoTxt, mFansTxt, mFollowingTxt,mNicknameTxt;

    private UserhomeGiftContributorList mUserhomeGiftContributorList;
    private RelativeLayout mHistoryBtn,mMyLiveBtn,mMyZhangdanBtn,mSetBtn,mMyShopBtn;
    private RelativeLayout  mEditInfoLayout;
    private TextView  mMyAccountTxt,mMyXiudouTxt;
    private LinearLayout mMyAccountBtn,mMyTixianBtn;
    /**
     * Host flag from the server; only the value 1 lets the live row open the live activity
     * directly.
     */
    private int ishostress     = 0;
    /**
     * Application status taken from the server's status field, read by the live row to pick which
     * prompt to show.
     */
    private int userstatus     = 0;
    private final String TAG = "mine";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lookups and listener wiring run only on first inflation; later calls fall through to
        // getData with the cached view.
        if (mview == null) {
            mview = inflater.inflate(R.layout.main_mine_detail, container, false);
            mUserPortraitImg = (ImageView) mview.findViewById(R.id.user_portrait);
            mGenderImg = (ImageView) mview.findViewById(R.id.img_gender);
            mVipImg = (ImageView) mview.findViewById(R.id.img_vip);
            mVlevelImg = (ImageView) mview.findViewById(R.id.img_my_level);


            mUseridTxt = (TextView) mview.findViewById(R.id.txt_userid);
            mEditUserinfoTxt = (TextView) mview.findViewById(R.id.txt_to_edit_home_page);
            mFansTxt = (TextView) mview.findViewById(R.id.txt_fans);
            mFollowingTxt = (TextView) mview.findViewById(R.id.txt_followings);
            mNicknameTxt = (TextView) mview.findViewById(R.id.tv_username);
            mUserhomeGiftContributorList = (UserhomeGiftContributorList) mview.findViewById(R.id.userhome_gift_contributors);
            mZlevelImg = (ImageView) mview.findViewById(R.id.img_my_zlevel);

            mHistoryBtn = (RelativeLayout) mview.findViewById(R.id.btn_history);
            mHistoryBtn.setOnClickListener(this);

            mMyAccountBtn = (LinearLayout) mview.findViewById(R.id.btn_my_account);
            mMyAccountBtn.setOnClickListener(this);

            mMyLiveBtn = (RelativeLayout) mview.findViewById(R.id.btn_my_live);
            mMyTixianBtn = (LinearLayout) mview.findViewById(R.id.btn_my_tixian);

            mMyZhangdanBtn = (RelativeLayout) mview.findViewById(R.id.btn_my_zhangdan);
            mSetBtn = (RelativeLayout) mview.findViewById(R.id.btn_no_disturb);
            mEditInfoLayout = (RelativeLayout) mview.findViewById(R.id.edit_user_info_layout);

            mMyAccountTxt = (TextView) mview.findViewById(R.id.txt_my_account);
            mMyXiudouTxt = (TextView) mview.findViewById(R.id.txt_my_sliver);
            mMyLiveBtn.setOnClickListener(this);
            mMyTixianBtn.setOnClickListener(this);
            mMyZhangdanBtn.setOnClickListener(this);
            mSetBtn.setOnClickListener(this);
            mEditInfoLayout.setOnClickListener(this);
            // The contributor strip has its own listener rather than going through this fragment's
            // switch, and opens the ranking dialog.
            mUserhomeGiftContributorList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRank();
                }
            });
            mMyShopBtn = (RelativeLayout) mview.findViewById(R.id.btn_my_vip);
            mMyShopBtn.setOnClickListener(this);

        }

        // Runs on every onCreateView, not just the first, so coming back to this page reloads the
        // profile and balances.
        getData();

        return mview;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; each case matches one of the rows registered above, and any other
        // id does nothing.
        switch (view.getId()) {
            case R.id.btn_my_account:
                WebChargeDialog webChargeDialog = new WebChargeDialog();
                webChargeDialog.url = "https://web.liveshow.example/mobile/pay.html?v=1";
                Log.e(TAG, "webcharge"+webChargeDialog.url);
                webChargeDialog.title = getString(R.string.homepage_account);
                webChargeDialog.show(getFragmentManager(), TAG);
                // When the charge dialog closes it hands back the new balance string, which
                // replaces the account figure without a reload.
                webChargeDialog.setChargeClose(new WebChargeDialog.ChargeInterface() {
                    @Override
                    public void finish(String midou) {
                        mMyAccountTxt.setText(""+midou);
                    }
                });
                break;
            case R.id.btn_my_live:
                // Both fields hold the latest getData response; before it arrives they are still
                // 0, so a tap goes to the apply prompt.
                if (ishostress == 1) {
                    startActivity(new Intent(getContext(), LiveActivity.class));

                } else {

                    if (userstatus == 0 || userstatus == 2) {//没用申请过主播或者审核未通过
                        String message = getString(R.string.mobile_show_apply_dialog_sub_title);
                        if (userstatus == 2) { //审核失败
                            message = getString(R.string.mobile_show_apply_shenhe_fail);
                        }
                        // The confirm button starts the application activity for a result;
                        // onActivityResult below reads what comes back.
                        MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getContext(), PerfechBackcardActivity.class);
                                startActivityForResult(intent, 1);
                            }
                        }).show(getString(R.string.tip), message, 2);
                    } else if (userstatus == 1) {//正在申请中
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), getString(R.string.mobile_show_appling), 1);
                    } else if (userstatus == 3) {//已经是主播了
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), getString(R.string.yishi_zhubo), 1);
                    }

                }


                break;
            case R.id.btn_my_tixian:

                MyMidouDialog myMidouDialog = new MyMidouDialog();
                myMidouDialog.show(getFragmentManager(), TAG);
                myMidouDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String type, Object datas) {
                        // Only an exchange event is handled: datas is cast to a JSONObject whose
                        // xiubi and xiudou go to the two balance texts. A missing key throws and
                        // leaves both texts unchanged.
                        if(type.equals("exchange")){
                            try {
                                JSONObject object = (JSONObject) datas;
                                String xiubi = object.getString("xiubi");
                                String xiudou = object.getString("xiudou");
                                mMyAccountTxt.setText(""+xiubi);
                                mMyXiudouTxt.setText(""+xiudou);
                            } catch (JSONException e) {
                            }
                        }
                    }
                });
                break;
            case R.id.btn_my_vip:
                ShopDialog shopDialog = new ShopDialog();
                shopDialog.show(getFragmentManager(), TAG);
                shopDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String type, Object datas) {
                        // The shop reports one of three string types; any other type is ignored.
                        switch (type) {
                            case "refresh_data_vip":
                                // For this type datas is a drawable resource id in text form,
                                // parsed to an int and shown as the VIP badge.
                                mVipImg.setImageResource(Integer.parseInt(datas.toString()));
                                mVipImg.setVisibility(View.VISIBLE);
                                break;
                            case "refresh_data_showid":
                                mUseridTxt.setText("ID:" + datas);
                                break;

                            case "close_shop_dialog":
                                // setStatusBarColor exists only from Lollipop on; the check is
                                // strictly greater, so Lollipop itself is skipped. The color is
                                // written only when it differs from the constant.
                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                                    if (getActivity().getWindow().getStatusBarColor() != 0xff554A5B){
                                        getActivity().getWindow().setStatusBarColor(0xff554A5B);
                                    }
                                }
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_my_zhangdan:
                Intent intent = new Intent(getContext(), BillActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_no_disturb:
                SettingDialog dialog = new SettingDialog();
                dialog.show(getFragmentManager(), TAG);
                break;
            case R.id.btn_history:
                HistoryDialog historyDialog = new HistoryDialog();
                historyDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.edit_user_info_layout:
                // Opens the profile dialog for the signed-in user's id, read from the application
                // object.
                YChatApplication application =(YChatApplication) getActivity().getApplication();
                UserHomeDialog userHomeDialog = new UserHomeDialog();
                userHomeDialog.userid = application.getUserid();
                userHomeDialog.show(getFragmentManager(), "UserHome");
                break;
        }
    }

    private void getData() {

        // Final so the response callback can store showid on the application object.
        final YChatApplication application = (YChatApplication) getActivity().getApplication();

        GetHttpTask mGetHttpTask = new GetHttpTask(getContext());
        // Sends the current user id as the query; the response arrives later through the listener
        // set below.
        mGetHttpTask.execute("http://web.liveshow.example/index/show/userinfohome", "userid=" + application.getUserid());

        mGetHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                // The fragment may be detached by the time the response arrives; getContext is
                // then null and the resource and image calls below would fail, so the result is
                // dropped.
                if (getContext() == null) {
                    return;
                }
                try {
                    // Every field read here is required: a missing or mistyped key throws
                    // JSONException, and every assignment and view update after it is skipped.
                    JSONObject obj = new JSONObject(result);
                    int userid = obj.getInt("userid");
                    final int showid = obj.getInt("showid");
                    String nickname = obj.getString("nickname");
                    final int vip = obj.getInt("vip");
                    final int zlevel = obj.getInt("zlevel");
                    final int vlevel = obj.getInt("vlevel");
                    final int uid = obj.getInt("uid");
                    long incomeCredit = obj.getLong("incomeCredit");
                    long spendingCredit = obj.getLong("spendingCredit");
                    int flowerCount = obj.getInt("flowerCount");
                    String loaction = obj.getString("location");
                    final int gender = obj.getInt("gender");
                    int fansnum = obj.getInt("fansnum");
                    int follownum = obj.getInt("follownum");
                    Long xiubi = obj.getLong("xiubi");
                    Long xiudou = obj.getLong("xiudou");

                    // Kept in fields because the live row's click handler reads them later.
                    ishostress = obj.getInt("ishostress");
                    userstatus = obj.getInt("status");
                    JSONArray rank_array = obj.getJSONArray("rank");
                    // The random r parameter makes the avatar URL differ on each load, so an image
                    // cached for an earlier URL of the same uid is not reused; CircleCrop draws it
                    // as a circle.
                    Glide.with(getContext()).load("http://web.liveshow.example/uc_server/avatar.php?uid=" + uid + "&r=" + Math.random())
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(mUserPortraitImg);
                    // Badge drawables are found by name at run time: vlevel 5 looks up drawable
                    // rich_5, and zlevel 3 looks up star_3. getIdentifier returns 0 when no
                    // drawable has that name.
                    String vlevel_name = "rich_" + vlevel;
                    int resid = getContext().getResources().getIdentifier(vlevel_name, "drawable", getContext().getPackageName());
                    mVlevelImg.setImageResource(resid);

                    String zlevel_name = "star_" + zlevel;
                    int res = getContext().getResources().getIdentifier(zlevel_name, "drawable", getContext().getPackageName());
                    mZlevelImg.setImageResource(res);

                    // Stores the display id on the shared application object.
                    application.setShowid(showid);
                    // Any gender other than 1, including 0, shows the female icon.
                    if (gender == 1) {
                        mGenderImg.setImageResource(R.drawable.global_icon_male);
                    } else {
                        mGenderImg.setImageResource(R.drawable.global_icon_female);
                    }
                    // Only VIP levels 2 and 3 have badges; for example vip 1 or 0 hides the badge
                    // with GONE, so it takes no space in the layout.
                    if (vip == 2) {
                        mVipImg.setImageResource(R.drawable.vip2);
                        mVipImg.setVisibility(View.VISIBLE);
                    } else if (vip == 3) {
                        mVipImg.setVisibility(View.VISIBLE);
                        mVipImg.setImageResource(R.drawable.vip3);
                    } else {
                        mVipImg.setVisibility(View.GONE);
                    }
                    mFansTxt.setText("" + fansnum);
                    mFollowingTxt.setText("" + follownum);
                    mNicknameTxt.setText(nickname);
                    mUseridTxt.setText("ID:" + showid);
                    mUserhomeGiftContributorList.setDatas(rank_array);

                    // The Long balances are shown by string concatenation, so 1200 displays as
                    // 1200 with no grouping.
                    mMyAccountTxt.setText(""+xiubi);
                    mMyXiudouTxt.setText(""+xiudou);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bm) {

            }
        });


    }

    /**
     * Opens the gift contributor ranking for the signed-in user, reading the id through the
     * application context.
     */
    private void showRank() {

        GiftContributorListDialog d = new GiftContributorListDialog();
        d.userid = ((YChatApplication) getActivity().getApplicationContext()).getUserid();
        d.show(getFragmentManager(), TAG);
    }

    @Override
    public void onDestroy() {
        // MyAlertDialog hands out a shared instance built from this fragment's context; the static
        // dispose call runs before the fragment finishes destroying.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result equal to FINISH, whatever the request code, sets status to 1. The next tap on
        // the live row then shows the applying message until getData reloads the real status.
        if(resultCode == UploadStarIDCardActivity.FINISH){
            userstatus = 1;
        }
    }
}
