/*
 * Shows a full-screen profile card for one user in a room, loaded from a server response and
 * offering follow, reply, private chat, gift, rank, home and admin actions. Callers get the shared
 * instance from getInstance, call setData with the target, viewer and room, and the dialog then
 * fetches the profile and fills its views. Button state depends on the order of onCreate and
 * setData, so displayButton runs from both. Most actions close the dialog and forward the target
 * to the registered OnUserinfoDialogListener, while follow and the admin menu act here or through
 * onLongUserListener.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalretec.free.R;
import com.dalretec.free.components.VideoPopupMenu;
import com.dalretec.free.data.UserinfoData;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Target user; when it equals myuserid the card is the viewer's own, which hides the social
	 * buttons and the report button.
	 */
	private int touserid;
	private int myuserid;
	private int roomid;
	/**
	 * Built only when a profile response parses; setData does not reset it, so until the new reply
	 * arrives it is null or still holds the previous target.
	 */
	private UserinfoData userinfoData;
	private TextView mShowidTxt;
	private TextView mLocationTxt;
	private TextView mFollowsTxt;
	private TextView mFansTxt;
	private TextView mGainTxt;
	private TextView mOutGoldTxt;
	private ImageView mUserPortrait;
	private ImageView mVLevelImg;
	private ImageView mVipImg;
	private ImageView mGenderImg;
	private TextView mUsernameTxt;
	private ImageView mCloseBtn;
	private TextView mReportImg;
	private TextView mReport2Img;
	private Button mFollowBtn;
	private Button mReplyBtn;
	private Button mPrivateChatBtn;
	private Button mSendGiftBtn;
	private Button mRankBtn;
	private Button mGotoHomeBtn;
	private LinearLayout mFollowRootBtn;
	private LinearLayout mReplyRootBtn;
	private LinearLayout mPrivateChatRootBtn;
	private LinearLayout mSendGiftRootBtn;

	private LinearLayout mGongxianRootBtn;

	private LinearLayout mGotoHomeRootBtn;
	private OnUserinfoDialogListener onUserinfoDialogListener;
	/**
	 * Shared instance created by getInstance and cleared by dispose; the close and backdrop clicks
	 * dismiss through this reference.
	 */
	private static UserinfoDialog userinfoDialog;
	/**
	 * Admin ranks of the viewer (isAdmin) and of the target (toisadmin), both taken from the
	 * profile response and compared to decide whether the report button shows.
	 */
	private int isAdmin = 0;
	public int toisadmin = 0;
	private Context mContext;
	private RelativeLayout mRootView;
	/**
	 * Chosen by the caller in setData; true shows the gift and private chat buttons for other
	 * users.
	 */
	private Boolean roomtype = false;
	public String nickname;

	public Boolean rankFlag = false;

	private RoomItemEvent.OnLongUserListener onLongUserListener = null;

	public void setOnLongUserListener(RoomItemEvent.OnLongUserListener onLongUserListener) {
		this.onLongUserListener = onLongUserListener;
	}

	public UserinfoDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_users);
		initView();
	}

	/**
	 * Window settings are applied after super.show() because the dialog window is set up by then;
	 * the dialog fills the screen with no dimming behind it.
	 */
	@Override
	public void show() {
		super.show();
		Window mWindow = getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setWindowAnimations(R.style.dialog_down_show);
		mWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0f;
		mWindow.setAttributes(lp);
	}

	/**
	 * Runs once from onCreate, so any setData call made before the first show is applied here
	 * through displayButton.
	 */
	private void initView() {
		mReportImg = (TextView) findViewById(R.id.img_report);
		mReport2Img = findViewById(R.id.img_report2);
		mUserPortrait = findViewById(R.id.user_portrait);
		mUsernameTxt = findViewById(R.id.tv_username);
		mVLevelImg = findViewById(R.id.img_level);
		mVipImg = findViewById(R.id.img_vip);
		mGenderImg = findViewById(R.id.img_gender);
		mShowidTxt = findViewById(R.id.tv_userinfo_showid);
		mLocationTxt = findViewById(R.id.txt_location);
		mOutGoldTxt = findViewById(R.id.txt_out_gold);
		mGainTxt = findViewById(R.id.txt_gain);
		mFollowsTxt = findViewById(R.id.txt_follows);
		mFansTxt = findViewById(R.id.txt_fans);
		mCloseBtn = findViewById(R.id.img_close);
		mCloseBtn.setOnClickListener(this);
		mFollowRootBtn = findViewById(R.id.btn_follow_root);
		mReplyRootBtn = findViewById(R.id.btn_reply_root);
		mPrivateChatRootBtn = findViewById(R.id.btn_private_chat_root);
		mGotoHomeRootBtn = findViewById(R.id.btn_goto_home_root);
		mFollowBtn = findViewById(R.id.btn_follow);
		mReplyBtn = findViewById(R.id.btn_reply);
		mPrivateChatBtn = findViewById(R.id.btn_private_chat);
		mGotoHomeBtn = findViewById(R.id.btn_goto_home);
		mFollowBtn.setOnClickListener(this);
		mReplyBtn.setOnClickListener(this);
		mPrivateChatBtn.setOnClickListener(this);
		mGotoHomeBtn.setOnClickListener(this);
		mReportImg.setOnClickListener(this);
		mSendGiftBtn = findViewById(R.id.btn_send_gift);
		mSendGiftBtn.setOnClickListener(this);
		mSendGiftRootBtn = findViewById(R.id.btn_send_gift_root);

		mGongxianRootBtn = findViewById(R.id.btn_send_rank_root);

		mRankBtn = findViewById(R.id.btn_rank);
		mRankBtn.setOnClickListener(this);

		// The full-screen root also takes clicks, so tapping outside the card closes the dialog
		// the same way the close icon does.
		mRootView = (RelativeLayout) findViewById(R.id.rootview);
		mRootView.setOnClickListener(this);
		displayButton();
	}

	private VideoPopupMenu popup = null;

	/**
	 * The data passed to the listener depends on the button: UserinfoData for gift, chat and rank,
	 * the target id as a String for report and home, and the nickname for reply.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Dismisses before notifying, so the listener can open its own UI over the room.
			case R.id.btn_send_gift:
				onBackPressed();
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mSendGiftBtn, userinfoData);
				}
				break;
			case R.id.img_report:
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mReportImg, "" + touserid);
				}
				// The admin menu opens only when a long-press listener was set, in addition to the
				// plain report callback above.
				if (onLongUserListener != null) {
					showPopupMenu(mReportImg, userinfoData);
				}

				break;
			case R.id.img_close:
			case R.id.rootview:
				userinfoDialog.onBackPressed();
				break;
			case R.id.btn_follow: {
				String op;
				// The action comes from the current label: if it reads as followed, the request
				// unfollows. Example: label yes_follow gives op "del", and a reply with status 1
				// and op "del" sets the label back to follow.
				if (mFollowBtn.getText().equals(getContext().getString(R.string.yes_follow))) {
					op = "del";
				} else {
					op = "add";
				}
				String param = "fuid=" + touserid + "&op=" + op;
				GetHttpTask httpTask = new GetHttpTask(getContext());
				httpTask.execute("http://web.showroom.example/index/show/follow", param);
				httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
					@Override
					public void onGetCode(String code) {
						// Replies that are not JSON or have a status other than 1 leave the label
						// unchanged.
						try {
							JSONObject jsonObject = new JSONObject(code);
							if (jsonObject.getInt("status") == 1) {
								String opStr = jsonObject.getString("op");
								if (opStr.equals("add")) {
									mFollowBtn.setText(R.string.yes_follow);
								} else {
									mFollowBtn.setText(R.string.follow);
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
			break;
			// Unlike the other closing actions, this one notifies the listener before dismissing.
			case R.id.btn_private_chat:
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mPrivateChatBtn, userinfoData);
				}
				onBackPressed();
				break;
			case R.id.btn_reply:
				onBackPressed();
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mReplyBtn, nickname);
				}
				break;
			case R.id.btn_goto_home:
				onBackPressed();
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mGotoHomeBtn, "" + touserid);
				}
				break;

			// Rank does not close the dialog.
			case R.id.btn_rank:
				if (onUserinfoDialogListener != null) {
					onUserinfoDialogListener.onClick(mRankBtn, userinfoData);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the popup once and keeps it anchored to the first view passed in; later calls only
	 * swap the user data, so menu clicks report whoever was set most recently.
	 */
	private void showPopupMenu(View mBtnImg, UserinfoData userinfoData) {
		if (popup == null) {
			popup = new VideoPopupMenu(mBtnImg.getContext(), mBtnImg);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.admin_user_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (onLongUserListener != null) {
						// Reads popup.userinfoData at click time rather than the captured
						// parameter, so it reflects the latest showPopupMenu call.
						onLongUserListener.onUserLongClick(item.getActionView(), popup.userinfoData, item.getItemId());
					}
					return true;
				}
			});
		}
		popup.userinfoData = userinfoData;
		popup.show();
	}

	/**
	 * Self view hides follow, reply, private chat, gift and rank. For other users follow, reply
	 * and rank show; gift and private chat show only when roomtype is true, and when it is false
	 * private chat hides while gift keeps its previous visibility. The home button is never
	 * changed here.
	 */
	private void displayButton() {
		if (touserid == myuserid) {
			mFollowRootBtn.setVisibility(View.GONE);
			mReplyRootBtn.setVisibility(View.GONE);
			mPrivateChatRootBtn.setVisibility(View.GONE);
			mSendGiftRootBtn.setVisibility(View.GONE);

			mGongxianRootBtn.setVisibility(View.GONE);
		} else {
			mFollowRootBtn.setVisibility(View.VISIBLE);
			mReplyRootBtn.setVisibility(View.VISIBLE);
			if (roomtype) {
				mSendGiftRootBtn.setVisibility(View.VISIBLE);
				mPrivateChatRootBtn.setVisibility(View.VISIBLE);
			} else {
				mPrivateChatRootBtn.setVisibility(View.GONE);
			}

			mGongxianRootBtn.setVisibility(View.VISIBLE);

		}
	}

	private void init() {
		// Views exist only after onCreate; before that, initView calls displayButton itself.
		if (mFollowRootBtn != null) {
			displayButton();
		}
		GetHttpTask task = new GetHttpTask(getContext());
		task.execute("http://web.showroom.example/index/show/moreuserinfo",
				"roomid=" + roomid + "&userid=" + touserid);
		task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
			@Override
			public void onGetCode(String code) {
				// An "error" or blank reply returns early, leaving every view and field as it was.
				if (code.trim().equals("error") || code.trim().equals("")) {
					return;
				}
				// On a JSONException the catch swallows it, so values already assigned above it,
				// such as isAdmin and nickname, stay changed while the views keep their old
				// content.
				try {
					JSONObject obj = new JSONObject(code);
					isAdmin = obj.getInt("isadmin");
					nickname = obj.getString("nickname");
					int vip = obj.getInt("vip");
					int vlevel = obj.getInt("vlevel");
					int zlevel = obj.getInt("zlevel");
					String showid = obj.getString("showid");
					int uid = obj.getInt("uid");
					long incomeCredit = obj.getLong("incomeCredit");
					long spendingCredit = obj.getLong("spendingCredit");
					String location = obj.getString("location");
					int gender = obj.getInt("gender");
					int follownum = obj.getInt("follownum");
					int fansnum = obj.getInt("fansnum");
					String follower = obj.getString("follower");
					toisadmin = obj.getInt("toisadmin");
					userinfoData = new UserinfoData();
					userinfoData.userid = touserid;
					userinfoData.userID = touserid;
					userinfoData.name = nickname;
					userinfoData.vlevel = vlevel;
					userinfoData.nobleLevel = vlevel;
					userinfoData.hostressLevel = zlevel;
					userinfoData.vip = vip;

					// adminLevel is optional in the reply; when absent the UserinfoData default is
					// kept.
					if (obj.has("adminLevel")) {
						userinfoData.adminLevel = obj.getInt("adminLevel");
					}

					// vip 2 is the red VIP, vip 3 the yellow one
					if (vip == 2) {
						userinfoData.redVIP = 1;
					} else if (vip == 3) {
						userinfoData.yellowVIP = 1;
					}
					userinfoData.sex = gender;
					userinfoData.zlevel = zlevel;
					userinfoData.showid = Integer.parseInt(showid);
					// Math.random() makes every avatar URL distinct, so Glide's URL-keyed cache
					// never reuses an earlier image for this request.
					Glide.with(getContext()).load("http://web.showroom.example/uc_server/avatar.php?size=big&uid="
							+ uid + "&r=" + Math.random()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserPortrait);
					// The level badge is looked up by name at runtime, for example vlevel 5 gives
					// the drawable "rich_5"; getIdentifier returns 0 when no such drawable exists.
					String resName = "rich_" + vlevel;
					int resId = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
					mVLevelImg.setImageResource(resId);
					mUsernameTxt.setText(nickname);
					if (vip == 2) {
						mVipImg.setVisibility(View.VISIBLE);
						mVipImg.setImageResource(R.drawable.vip2);
					} else if (vip == 3) {
						mVipImg.setVisibility(View.VISIBLE);
						mVipImg.setImageResource(R.drawable.vip3);
					} else {
						mVipImg.setVisibility(View.GONE);
					}
					// Only gender 1 shows the male icon; every other value shows the female icon.
					if (gender == 1) {
						mGenderImg.setImageResource(R.drawable.global_icon_male);
					} else {
						mGenderImg.setImageResource(R.drawable.global_icon_female);
					}
					mShowidTxt.setText(String.format(getContext().getString(R.string.showid), showid));
					mOutGoldTxt.setText(String.format(getContext().getString(R.string.songchu_xiubi), spendingCredit));
					mGainTxt.setText(String.format(getContext().getString(R.string.huode_xiudou), incomeCredit));
					mFollowsTxt.setText(String.format(getContext().getString(R.string.follownum), follownum));
					mFansTxt.setText(String.format(getContext().getString(R.string.fansnum), fansnum));
					// A blank location or the literal text "null" is replaced by the huoxing
					// string.
					if (location.trim().equals("") || location.trim().equals("null")) {
						location = getContext().getString(R.string.huoxing);
					}
					mLocationTxt.setText(location);
					if (follower.equals("yes")) {
						mFollowBtn.setText(R.string.yes_follow);
					} else {
						mFollowBtn.setText(R.string.follow);
					}
					// Report shows only when the viewer outranks the target and is not viewing
					// themself. Example: isAdmin 2 and toisadmin 1 shows it; equal ranks, or any
					// self view, hide it.
					if (isAdmin > toisadmin && touserid != myuserid) {
						mReportImg.setVisibility(View.VISIBLE);
					} else if (isAdmin == 0 && touserid != myuserid) {
						mReportImg.setVisibility(View.GONE);
					} else {
						mReportImg.setVisibility(View.GONE);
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
	 * Stores the target and immediately starts the profile request, so the listener and views
	 * should be ready before this call; returns this for chaining with show().
	 */
	public UserinfoDialog setData(int touserid, int myuserid, int roomid, Boolean roomtype) {
		this.touserid = touserid;
		this.myuserid = myuserid;
		this.roomid = roomid;
		this.roomtype = roomtype;
		init();
		return this;
	}

	/**
	 * Keeps the context from the first call until dispose clears the instance.
	 */
	public static synchronized UserinfoDialog getInstance(Context mContext) {
		if (null == userinfoDialog) {
			userinfoDialog = new UserinfoDialog(mContext);
		}
		return userinfoDialog;
	}

	/**
	 * Dismisses and drops the shared instance so the next getInstance builds a fresh dialog with
	 * the caller's context.
	 */
	public static void dispose() {
		if (null != userinfoDialog) {
			userinfoDialog.dismiss();
			userinfoDialog = null;
		}
	}

	public void setOnUserinfoDialogListener(OnUserinfoDialogListener onUserinfoDialogListener) {
		this.onUserinfoDialogListener = onUserinfoDialogListener;
	}

	public interface OnUserinfoDialogListener {
		/**
		 * data is an Object whose type varies per button; receivers tell the cases apart by the
		 * btn view.
		 */
		void onClick(View btn, Object data);
	}
}
