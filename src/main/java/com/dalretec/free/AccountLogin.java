/*
 * Runs the phone-number login screen. A tap on the login button checks that both fields are
 * filled, then `login` sends the credentials, an MD5 signature and the device id in one HTTP
 * request and shows a progress panel while it waits. When the response code is "000000", the user
 * fields go into the static `Config` values and `saveAccount` stores the account. The activity
 * then finishes with `RESULT_OK` and a "loginStatus" extra of "1". A successful result from the
 * registration screen is passed back to the caller the same way, so the caller handles both paths
 * alike.
 */
package com.dalretec.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.Md5Util;
import com.dalretec.free.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

//手机账号登录
public class AccountLogin extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the registration screen; `onActivityResult` only forwards results that
     * carry this code.
     */
    private static final int REQUEST_REGISTER = 1;
    private EditText mUsernameTxt;
    private EditText mPasswordTxt;
    private Button mLoginBtn;
    protected ImageView mBackBtn;
    protected TextView mTitleTxt;
    private TextView mRegisterTxt;
    private TextView mForgetPasswordTxt;
    /**
     * Progress panel that covers the form while a login request runs; the response callback hides
     * it before parsing.
     */
    private LinearLayout mLoadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(AccountLogin.this);
        setContentView(R.layout.activity_account_login);
        initView();
    }

    private void initView() {
        mUsernameTxt = (EditText) findViewById(R.id.edit_username);
        mPasswordTxt = (EditText) findViewById(R.id.edit_password);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mTitleTxt.setText(R.string.account_login_title);
        mRegisterTxt = (TextView) findViewById(R.id.txt_register);
        mRegisterTxt.setOnClickListener(this);
        mForgetPasswordTxt = (TextView) findViewById(R.id.txt_forget_password);
        mForgetPasswordTxt.setOnClickListener(this);
        mLoadingProgress = (LinearLayout) findViewById(R.id.progress_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_login:
                // Only the username is trimmed, so spaces inside or around the password are sent
                // as typed. The username is checked first, so with both fields empty only the
                // mobile-number toast appears.
                final String username = mUsernameTxt.getText().toString().trim();
                final String password = mPasswordTxt.getText().toString();
                if (username.equals("")) {
                    Toast.makeText(this, R.string.mobile_not_null, Toast.LENGTH_LONG).show();
                } else if (password.equals("")) {
                    Toast.makeText(this, R.string.password_not_null, Toast.LENGTH_LONG).show();
                } else {
                    login(username, password);
                }
                break;
            case R.id.txt_register:
                startActivityForResult(new Intent(AccountLogin.this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.txt_forget_password:
                startActivity(new Intent(AccountLogin.this, ForgetPasswordActivity.class));
                break;
        }
    }

    private void login(final String username, final String password) {
        mLoadingProgress.setVisibility(View.VISIBLE);
        // The signature is the MD5 of the fixed prefix, the username and the raw (not URL-encoded)
        // password, joined with "|"; the server can recompute it from the same values.
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + username + "|" + password);
        GetHttpTask task = new GetHttpTask(this);
        task.cookieFlag = true;
        DeviceUtils utils = new DeviceUtils(this);
        String phoneSign = utils.getPhoneSign();
        // Only the password goes through `Uri.encode`, so characters such as "&" or "=" in it
        // cannot split the query string.
        task.execute("https://web.app-host.example/mobile/appinterface/dologin.html?", "login_name=" + username + "&pwd=" + Uri.encode(password) + "&verify=" + sign + "&uuid=" + phoneSign);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    mLoadingProgress.setVisibility(View.GONE);
                    // The body is trimmed before parsing, so leading or trailing whitespace around
                    // the JSON does not cause a `JSONException`.
                    JSONObject jo = new JSONObject(code.trim());
                    String statusCode = jo.getString("code");
                    if (statusCode.equals("000000")) {
                        if (jo.has("user")) {
                            JSONObject userObj = jo.getJSONObject("user");
                            // Each of the three fields is copied only when present; a missing
                            // field leaves the value from any earlier login in `Config`.
                            if (userObj.has("nobleLevel")) {
                                Config.nobleLevel = userObj.getInt("nobleLevel");
                            }
                            if (userObj.has("groupid")) {
                                Config.groupid = userObj.getInt("groupid");
                            }
                            if (userObj.has("token")) {
                                Config.u_token = userObj.getString("token");
                            }
                        }
                        // `getString` throws if "userId" is absent, and the catch below then ends
                        // the callback. By that point `Config` has already been updated, but no
                        // account is saved and the screen stays open.
                        saveAccount(jo.getString("userId"), username, password);

                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        // The caller reads this "1" as logged in; `RegisterActivity` results reach
                        // the caller through `onActivityResult` instead.
                        extras.putString("loginStatus", "1");
                        intent.putExtras(extras);
                        AccountLogin.this.setResult(Activity.RESULT_OK, intent);
                        AccountLogin.this.finish();
                    } else {
                        // On any other code, the server's "info" text is shown in the shared alert
                        // dialog and the user stays on this screen to retry.
                        MyAlertDialog.getInstance(AccountLogin.this).show(getString(R.string.tip), jo.getString("info"), 1);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void saveAccount(String userId, String userName, String password) {
        ((YChatApplication) getApplicationContext()).setUserid(Integer.parseInt(userId));
        SecuritySharedPreferences.SecurityEditor editor = new SecuritySharedPreferences(
                getApplicationContext(), "accountinfo", MODE_PRIVATE).edit();
        editor.putInt("loginStatus", 1);
        editor.putString("userID", userId);
        editor.putString("username", userName);
        editor.putString("password", password);
        editor.putString("type", "phone");
        // `apply` writes asynchronously, so the activity can finish right after this call without
        // waiting for storage.
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册成功后已保存账号，直接把登录状态交给登录页面
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            // The registration screen's result intent, extras included, is handed back unchanged.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // `MyAlertDialog` is a shared instance created with this activity, so it is released
        // before the activity goes away.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
