/*
 * Offers a room's gold and silver guard for purchase. On the first onCreateView it wires the views
 * and asks the server for both prices, keeping a progress layout up until the reply arrives.
 * Tapping a tier posts a buy request for roomid. The reply status then shows the message, offers a
 * charge page through WebChargeDialog, or shows the message as an alert. The shared MyAlertDialog
 * used for replies is disposed in onDestroy.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.R;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyGuardDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Sent in every buy request, so it must be set before the user taps a tier. Otherwise 0 is
	 * sent.
	 */
	public int roomid = 0;
	private RelativeLayout mProgressBar;
	private RelativeLayout mContentLayout;
	private TextView mSilverPrice;
	private TextView mGoldPrice;
	private RelativeLayout mBuyGoldGuard;
	private RelativeLayout mBuySilverGuard;
	private View mView;
	private ImageView mCloseBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = inflater.inflate(R.layout.dialog_fullscreen_open_guard, container, false);
		// Wiring and the price request run only while mView is still null, that is, on this
		// instance's first onCreateView.
		if (mView == null) {
			mView = v;
			initView();
			initData();
		}
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		Window window = dialog.getWindow();

		// Anchors the full-size window to the bottom with the downward animation and no dimming.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_down_show);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0;
		dialog.getWindow().setAttributes(lp);
	}

	private void initView() {
		mProgressBar = (RelativeLayout) mView.findViewById(R.id.progressBar);
		mContentLayout = (RelativeLayout) mView.findViewById(R.id.rl_content);
		mSilverPrice = (TextView) mView.findViewById(R.id.silver_price);
		mGoldPrice = (TextView) mView.findViewById(R.id.gold_price);
		mBuyGoldGuard = (RelativeLayout) mView.findViewById(R.id.rl_gold_guard);
		mBuySilverGuard = (RelativeLayout) mView.findViewById(R.id.rl_silver_guard);
		mBuyGoldGuard.setOnClickListener(this);
		mBuySilverGuard.setOnClickListener(this);
		mCloseBtn = (ImageView) mView.findViewById(R.id.iv_close);
        mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Gold maps to type 2 and silver to type 1 in the request body.
		case R.id.rl_gold_guard:
			buyGuard(2);
			break;
		case R.id.rl_silver_guard:
			buyGuard(1);
			break;
        case R.id.iv_close:
        	dismiss();
        	break;
		}
	}

	/**
	 * Runs a GetHttpTask with a URL and form body. The reply arrives as text in onGetCode.
	 */
	private void buyGuard(int type) {
		String urlStr = "http://web.liveroom.example/index/show/buyguard";
		// For roomid 123 and gold the body reads roomid=123&type=2&num=1, always one guard per
		// request.
		String bodyStr = "roomid=" + roomid + "&type=" + type + "&num=1";
		GetHttpTask task = new GetHttpTask(getContext());
		task.execute(urlStr, bodyStr);
		task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

			@Override
			public void onGetCode(String data) {
				try {
					// The reply must be JSON with an integer status and a string message.
					// Otherwise the JSONException is caught and nothing is shown.
					JSONObject object = new JSONObject(data.trim());
					int status = object.getInt("status");
					final String message = object.getString("message");
					// Status 1 shows the server message and calls this fragment's onStop directly.
					if (status == 1) {
						MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
						BuyGuardDialog.this.onStop();
					} else if (status == 3) {
						MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WebChargeDialog webChargeDialog = new WebChargeDialog();
								webChargeDialog.url = "https://web.liveroom.example/mobile/pay.html?v=1";
								webChargeDialog.title = getString(R.string.homepage_account);
								webChargeDialog.show(getFragmentManager(), "Shop");
							}
						}).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								BuyGuardDialog.this.onStop();
							}
						}).show(getString(R.string.tip), message, 4);
					} else {
						MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
					}
				} catch (JSONException e) {

				}
			}

			// GetHttpTask reports through GetImageCodeTask's listener interface, and only the text
			// callback is used here.
			@Override
			public void onGetBitmap(Bitmap bitmap) {
			}
		});
	}

	private void initData() {
		GetHttpTask task = new GetHttpTask(getContext());
		task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

			@Override
			public void onGetCode(String data) {
				// The progress layout is hidden before parsing, so a reply that fails to parse
				// still reveals the content with the price texts unchanged.
				mProgressBar.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				try {
					JSONObject object = new JSONObject(data.trim());
					// Needs integer keys gold_guard_price and yin_guard_price. A reply of 500
					// shows as "500" followed by the xiubi string.
					int golg = object.getInt("gold_guard_price");
					int silver = object.getInt("yin_guard_price");
					mGoldPrice.setText(golg + getString(R.string.xiubi));
					mSilverPrice.setText(silver + getString(R.string.xiubi));
				} catch (JSONException e) {
				}
			}

			@Override
			public void onGetBitmap(Bitmap bitmap) {
			}
		});
		// The body is empty because the price query carries no parameters.
		task.execute("http://web.liveroom.example/index/show/getguardprice", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared alert instance used by buyGuard once this fragment is destroyed.
		MyAlertDialog.disposeAlertDialog();
	}
}
