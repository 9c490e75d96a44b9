/*
 * "More tools" bottom sheet built as a support DialogFragment with a transparent, undimmed window.
 * onCreate sets the frameless style, onCreateView binds and wires the buttons, and onStart
 * positions the window. onClick either forwards a tap to the host listener, closes the sheet, or
 * does both, and the settings button swaps this sheet for a RoomSettingDialog. displayLiveSetting
 * stores a flag so it can be called before or after the view exists.
 */
package com.dalretec.free.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.room.RoomSettingDialog;

/*
*
*  更多工具
* */

public class MoreDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private LinearLayout mBangdanBtn, mQingpingBtn, mLabaBtn, mSettingBtn, mLiveToolBtn, mHongbaoBtn, mDiangeBaochangBtn;

    private RelativeLayout mRootView;

    private View.OnClickListener liveEvent;

    private View mView;

    /**
     * Read by onCreateView, so a value set through displayLiveSetting before showing still takes
     * effect.
     */
    private Boolean mLiveToolFlag = true;

    public void setOnClickListener(View.OnClickListener liveEvent) {
        this.liveEvent = liveEvent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_more, container, false);
        mView = v;

        mBangdanBtn = (LinearLayout) v.findViewById(R.id.btn_bangdan);
        mQingpingBtn = (LinearLayout) v.findViewById(R.id.btn_qingping);
        mLabaBtn = (LinearLayout) v.findViewById(R.id.btn_laba);
        mSettingBtn = (LinearLayout) v.findViewById(R.id.btn_setting);
        mHongbaoBtn = (LinearLayout) v.findViewById(R.id.btn_hongbao);
        mLiveToolBtn = (LinearLayout) v.findViewById(R.id.iv_seting);
        mDiangeBaochangBtn = (LinearLayout) v.findViewById(R.id.btn_baochang);

        mBangdanBtn.setOnClickListener(this);
        mQingpingBtn.setOnClickListener(this);
        mLabaBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mHongbaoBtn.setOnClickListener(this);
        mRootView = (RelativeLayout) v.findViewById(R.id.rootview);
        mRootView.setOnClickListener(this);
        mLiveToolBtn.setOnClickListener(this);
        mDiangeBaochangBtn.setOnClickListener(this);

        // Applies any flag stored before the view was created.
        displayLiveSetting(mLiveToolFlag);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built; setting it later has no effect
        // on this dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set here because getDialog() has a window by this point.
        Window window = this.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // A dim amount of zero leaves the screen behind the sheet undimmed.
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // bangdan, qingping, hongbao and iv_seting forward the tap and keep the sheet open;
        // baochang and laba forward the tap and then close it; a tap on the root view only closes
        // it.
        switch (v.getId()) {
            case R.id.btn_bangdan:
            case R.id.btn_qingping:
            case R.id.btn_hongbao:
            case R.id.iv_seting:
                if (liveEvent != null) {
                    liveEvent.onClick(v);
                }
                break;
            case R.id.btn_baochang:
            case R.id.btn_laba:
                if (liveEvent != null)
                    liveEvent.onClick(v);
                this.dismiss();
                break;
            // Not forwarded: the sheet closes and RoomSettingDialog is shown through the same
            // fragment manager.
            case R.id.btn_setting:
                this.dismiss();
                new RoomSettingDialog().show(getFragmentManager(), "moredialog");
                break;
            case R.id.rootview:
                this.dismiss();
                break;
        }

    }

    /**
     * The logic is inverted: true makes the live tool button INVISIBLE, and false shows it.
     */
    public void displayLiveSetting(Boolean isDisplay){
        mLiveToolFlag = isDisplay;
        if(mLiveToolBtn!=null){
            mLiveToolBtn.setVisibility(isDisplay?View.INVISIBLE:View.VISIBLE);
        }
    }
}
