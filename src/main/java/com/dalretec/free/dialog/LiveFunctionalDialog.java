/*
 * Bottom-sheet control panel for a live broadcast that toggles beauty, mirror, mute and flash
 * states and starts sharing. onCreate binds the button views, sets the starting labels and wires
 * every button to onClick. onClick updates the local selected state and label first, then forwards
 * the same view to the host listener set through setOnClickListener. The host can call
 * setIsSupportFlag before or after the view exists, and setFlashBtnStatus once it does.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalretec.free.R;

/*
*
* 底部 包含分享 摄像头切换 镜像 美颜 静音 直播标题
* */

public class LiveFunctionalDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for string lookups and as the context that launches the share UI.
     */
    private Context mContext;

    private LinearLayout mBeautyBtn, mMirrorBtn, mCameraSwitchBtn, mMuteSwitchBtn, mShareBtn, mLiveTitleBtn, mFlashBtn, mBeautySetBtn,mSingBtn;
    private TextView mBeautyTxt, mMirrorTxt, mMuteTxt, mFlashTxt;

    /**
     * Host callback; it receives every click after this dialog has updated its own state, or
     * nothing if it was never set.
     */
    private View.OnClickListener liveEvent;

    /**
     * beautyFlag stays null until onCreate sets it to true; isSupportFlash may be set before
     * onCreate and is read there.
     */
    private Boolean beautyFlag, isSupportFlash = false;

    /**
     * Appended to both share link addresses in showShare, so it must be set before the share
     * button is tapped.
     */
    public String showid = "";

    public LiveFunctionalDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
    }


    public void setOnClickListener(View.OnClickListener liveEvent) {
        this.liveEvent = liveEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_controller);
        mShareBtn = (LinearLayout) findViewById(R.id.btn_share);
        mLiveTitleBtn = (LinearLayout) findViewById(R.id.btn_live_title);
        mBeautyBtn = (LinearLayout) findViewById(R.id.btn_beauty);
        mMirrorBtn = (LinearLayout) findViewById(R.id.btn_mirror);
        mCameraSwitchBtn = (LinearLayout) findViewById(R.id.btn_cameraswitch);
        mMuteSwitchBtn = (LinearLayout) findViewById(R.id.btn_mute_switch);
        mSingBtn = (LinearLayout) findViewById(R.id.btn_sing);

        mBeautyTxt = (TextView) findViewById(R.id.beauty_txt);
        // Beauty starts switched on, so the button is selected and the label offers to turn it
        // off.
        mBeautyBtn.setSelected(true);
        mBeautyTxt.setText(R.string.close_beauty_btn);
        beautyFlag = true;

        mMirrorTxt = (TextView) findViewById(R.id.jinxiang_txt);
        mMirrorTxt.setText(R.string.open_jinxiang_btn);

        mFlashBtn = (LinearLayout) findViewById(R.id.btn_flash);

        mFlashTxt = (TextView) findViewById(R.id.flash_txt);

        mBeautySetBtn = (LinearLayout) findViewById(R.id.btn_setbeauty);

        mMuteTxt = (TextView) findViewById(R.id.mute_tv);

        // Applies a flash flag given before the view existed; INVISIBLE rather than GONE keeps the
        // slot, so the other buttons keep their positions.
        if (isSupportFlash) {
            mFlashBtn.setVisibility(View.VISIBLE);
        } else {
            mFlashBtn.setVisibility(View.INVISIBLE);
        }
        this.initEvent();
    }

    private void initEvent() {
        mSingBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mLiveTitleBtn.setOnClickListener(this);
        mBeautyBtn.setOnClickListener(this);
        mMirrorBtn.setOnClickListener(this);
        mCameraSwitchBtn.setOnClickListener(this);
        mMuteSwitchBtn.setOnClickListener(this);
        mFlashBtn.setOnClickListener(this);
        mBeautySetBtn.setOnClickListener(this);
    }


    /**
     * Window settings are applied after super.show(), which gives a full-width sheet at the bottom
     * that slides in.
     */
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Toggles happen before the forward at the end, so a host that reads isSelected() on the
        // same view sees the new state.
        switch (v.getId()) {
            case R.id.btn_share:
                showShare();
                break;
            case R.id.btn_beauty:
                // Example: beautyFlag true becomes false, selection is cleared and the label
                // switches to the "open beauty" text.
                beautyFlag = !beautyFlag;
                mBeautyBtn.setSelected(beautyFlag);
                if (beautyFlag)
                    mBeautyTxt.setText(R.string.close_beauty_btn);
                else
                    mBeautyTxt.setText(R.string.open_beauty_btn);
                break;
            case R.id.btn_mirror:
                mMirrorBtn.setSelected(!mMirrorBtn.isSelected());
                if (mMirrorBtn.isSelected())
                    mMirrorTxt.setText(R.string.close_jinxiang_btn);
                else
                    mMirrorTxt.setText(R.string.open_jinxiang_btn);
                break;
            case R.id.btn_mute_switch:
                mMuteSwitchBtn.setSelected(!mMuteSwitchBtn.isSelected());
                if (mMuteSwitchBtn.isSelected())
                    mMuteTxt.setText(R.string.close_mute);
                else
                    mMuteTxt.setText(R.string.open_mute);
                break;
            case R.id.btn_setbeauty:
                // Closes this dialog; the click is still forwarded to liveEvent below.
                onBackPressed();
                break;
            case R.id.btn_sing:
                onBackPressed();
                break;
        }
        if (liveEvent != null) {
            liveEvent.onClick(v);
        }
    }


    /**
     * Builds a OnekeyShare request with the app name as title, a show link built from showid, and
     * the same formatted text as both text and comment, then opens its chooser.
     */
    private void showShare() {
        String title = mContext.getString(R.string.app_name);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://app.example/" + showid);
        // text是分享文本
        String name = "我";
        // The format string takes one argument, which is filled with name.
        oks.setText(String.format(getContext().getResources().getString(R.string.nwozaizhibokuailaikan), name));
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://app.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
        // url是分享内容的链接
        oks.setUrl("http://app.example/" + showid);

        oks.setComment(String.format(getContext().getResources().getString(R.string.nwozaizhibokuailaikan), name));
        // 启动分享GUI
        oks.show(mContext);
    }


    /**
     * Stores the flag for onCreate and, if the view is already bound, updates the flash button
     * right away.
     */
    public void setIsSupportFlag(Boolean isSupportFlag) {
        isSupportFlash = isSupportFlag;
        if (mFlashBtn != null) {
            if (isSupportFlag) {
                mFlashBtn.setVisibility(View.VISIBLE);
            } else {
                mFlashBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Flips the flash button's selection and label; it relies on onCreate having bound mFlashBtn
     * and mFlashTxt, since neither is checked for null.
     */
    public void setFlashBtnStatus() {
        this.mFlashBtn.setSelected(!mFlashBtn.isSelected());
        if (mFlashBtn.isSelected())
            mFlashTxt.setText(R.string.close_flash);
        else
            mFlashTxt.setText(R.string.open_flash);
    }
}
