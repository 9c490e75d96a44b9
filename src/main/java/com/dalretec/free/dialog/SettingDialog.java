/*
 * Shows a settings dialog built on BaseFragmentDialog. The constructor picks the layout, initView
 * binds each setting row to this click listener and shows the app version, and onClick sends each
 * row to a sub-dialog, a web page dialog, an update check or logout. Logout clears the saved login
 * status, opens LoginActivity, then closes this dialog and the current activity.
 */
package com.dalretec.free.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretec.free.LoginActivity;
import com.dalretec.free.R;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.utils.Utils;
import com.dalretec.free.utils.VersionCheck;

//设置的dialog
public class SettingDialog extends BaseFragmentDialog implements View.OnClickListener {
    private static final String TAG = "settingDialog";
    private RelativeLayout mModifyPasswordBtn, mLogoutBtn, mCheckUpdate, mHelpBtn, mFeedbackBtn, mAboutus;
    private TextView mVersionNameTxt;

    /**
     * Hands the base class the settings layout id; initView later reads the rows from the base
     * class's view field.
     */
    public SettingDialog() {
        setLayoutID(R.layout.user_settings);
    }

    @Override
    public void initView() {
        setTitle(R.string.userhome_nodisturb);
        //修改密码
        mModifyPasswordBtn = (RelativeLayout) view.findViewById(R.id.account_safe);
        mModifyPasswordBtn.setOnClickListener(this);
        //退出当前账号
        mLogoutBtn = (RelativeLayout) view.findViewById(R.id.btn_logout);
        mLogoutBtn.setOnClickListener(this);
        //版本号
        mVersionNameTxt = (TextView) view.findViewById(R.id.version_no_tv);
        // The version label is formatted from the version_no string with the name returned by
        // Utils.getVersionName.
        mVersionNameTxt.setText(String.format(getString(R.string.version_no), Utils.getVersionName(getContext())));
        //检查新版本
        mCheckUpdate = (RelativeLayout) view.findViewById(R.id.setting_check_update);
        mCheckUpdate.setOnClickListener(this);
        //关于我们
        mAboutus = (RelativeLayout) view.findViewById(R.id.about_us);
        mAboutus.setOnClickListener(this);
        //帮助
        mHelpBtn = (RelativeLayout) view.findViewById(R.id.help_btn);
        mHelpBtn.setOnClickListener(this);
        //反馈意见
        mFeedbackBtn = (RelativeLayout) view.findViewById(R.id.feed_back_btn);
        mFeedbackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_safe:
                ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog();
                modifyPasswordDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.btn_logout:
                // The login status is written first, so the stored state already reads logged out
                // when LoginActivity starts.
                saveAccount();
                //打开登录页面
                Intent i = new Intent(getContext(), LoginActivity.class);
                startActivity(i);
                //关闭对话框
                onDismiss(null);
                //关闭当前界面
                getActivity().finish();
                //退出QQ登录
                if (LoginActivity.mTencent != null) {
                    // Skipped when LoginActivity's static client was never set.
                    LoginActivity.mTencent.logout(getContext());
                }
                break;
            case R.id.setting_check_update:
                checkUpdate();
                break;
            case R.id.about_us:
                WebViewDialog aboutUsDialog = new WebViewDialog();
                // Both web rows reuse WebViewDialog and differ only in the url and title fields
                // set before show.
                aboutUsDialog.url = "http://web.sample-host.example/mobile/notice/view/id/31.html";
                aboutUsDialog.title = getString(R.string.settings_about_we);
                aboutUsDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.help_btn:
                WebViewDialog helpDialog = new WebViewDialog();
                helpDialog.url = "http://web.sample-host.example/mobile/help.html";
                helpDialog.title = getString(R.string.settings_help);
                helpDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.feed_back_btn:
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(getFragmentManager(), TAG);
                break;
            default:
                break;
        }
    }

    private void saveAccount() {
        // Uses the application context and the private accountinfo store; apply updates memory at
        // once and saves to disk in the background.
        SecuritySharedPreferences sp = new SecuritySharedPreferences(view.getContext().getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sp.edit();
        editor.putInt("loginStatus", 0);
        editor.apply();
    }


    private void checkUpdate() {
        VersionCheck versionCheck = new VersionCheck(getContext());
        versionCheck.checkUpdate(1);
    }

    @Override
    public void onDestroy() {
        // Disposes MyAlertDialog's class-level dialog when this settings dialog is destroyed,
        // before the base teardown runs.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
