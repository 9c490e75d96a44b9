/*
 * Registers a user by phone number with an SMS code. sendVerifyCode asks the SMS endpoint for a
 * code and, on success, starts a countdown on the shared mhandle that keeps the send button
 * disabled. onClick checks the phone and password, posts the registration with an MD5 verify
 * digest, and on success saves the account and finishes with RESULT_OK. Both requests report back
 * through the task listener's onGetCode. onDestroy cancels the countdown and clears the handler,
 * which later callbacks test before posting.
 */
package com.dalretec.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Md5Util;
import com.dalretec.free.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mMobileTxt;
    private EditText mPasswordTxt;
    private Button mRegisterBtn;
    protected ImageView mBackBtn;
    protected TextView mTitleTxt;
    private LinearLayout mLoadingProgress;
    private EditText mDuanxinTxt;

    private Button mSendCodeBtn;
    /**
     * Seconds left before the send button is re-enabled; timeRunable counts it down and resets it
     * to 60.
     */
    private int jishitime = 60;

    private TextView mZhucexieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(RegisterActivity.this);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mMobileTxt = (EditText) findViewById(R.id.edit_mobile);
        mDuanxinTxt = (EditText) findViewById(R.id.edit_yanzhenma);
        mSendCodeBtn = (Button) findViewById(R.id.btn_send_verify);
        mSendCodeBtn.setOnClickListener(this);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mBackBtn.setOnClickListener(this);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mRegisterBtn.setOnClickListener(this);
        mPasswordTxt = (EditText) findViewById(R.id.edit_password);
        mLoadingProgress = (LinearLayout) findViewById(R.id.progress_loading);
        mTitleTxt.setText(R.string.user_register_title);
        mZhucexieyi = (TextView) findViewById(R.id.zhucexieyi);
        mZhucexieyi.setOnClickListener(this);
    }

    /**
     * The button is disabled before the request so it cannot be tapped twice. Only a response that
     * starts the countdown or returns status 0 enables it again.
     */
    private void sendVerifyCode() {
        mSendCodeBtn.setEnabled(false);
        GetHttpTask getCodeTask = new GetHttpTask(this);
        getCodeTask.cookieFlag = true;
        getCodeTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                // Status 0 re-enables the button and toasts the server message; status 1 starts
                // the countdown. Any other status, or a body that is not JSON, leaves the button
                // disabled.
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        mSendCodeBtn.setEnabled(true);
                        String msg = json.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else if (status == 1 && mhandle != null) {
                        mhandle.post(timeRunable);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        // The phone number is trimmed; the random r value gives each request a different query
        // string.
        String param = "phone=" + mMobileTxt.getText().toString().trim() + "&r=" + Math.random();
        getCodeTask.execute("http://web.app-server.example/index.php/index/sms/send", param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_register:
                // The checks run in order: empty phone, then empty password, then a password under
                // 6 characters. Only input that passes all three sends a request.
                final String mobile = mMobileTxt.getText().toString();
                final String password = mPasswordTxt.getText().toString();
                if (mobile.equals("")) {
                    Toast.makeText(this, R.string.mobile_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty password only shows a toast. The else-if chain then skips the request,
                // so no return is needed here.
                if (password.equals(""))
                    Toast.makeText(this, R.string.password_not_null, Toast.LENGTH_LONG).show();
                else if (password.length() < 6) {
                    Toast.makeText(this, R.string.password_length_budui,
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    mLoadingProgress.setVisibility(View.VISIBLE);

                    // The digest covers the fixed prefix, the untrimmed phone text and the
                    // password, joined by "|". Example: phone 13800000000 and password abc123 hash
                    // "<prefix>|13800000000|abc123".
                    String verify = "YOUR_VERIFY_SALT|" + mobile + "|" + password;
                    String md5Pwd = Md5Util.encrypt(verify);
                    // Only the password is URI-encoded; the phone number and SMS code are sent
                    // trimmed as typed.
                    String param = "regtype=2&pwd=" + Uri.encode(password) + "&verify=" + md5Pwd + "&tuijianren=0&phone=" + mMobileTxt.getText().toString().trim() + "&sms_code=" + mDuanxinTxt.getText().toString().trim();

                    GetHttpTask regTask = new GetHttpTask(this);
                    regTask.execute("https://web.app-server.example/mobile/appinterface/doregshiming", param);
                    regTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String result) {
                            try {
                                // Hidden before parsing, so the spinner is cleared even when the
                                // body is not valid JSON.
                                mLoadingProgress.setVisibility(View.GONE);
                                JSONObject json = new JSONObject(result.trim());
                                String code = json.getString("code");
                                // "000000" is the only success code; the response must then also
                                // hold userName and userId.
                                if (code.equals("000000")) {
                                    String userName = json.getString("userName");
                                    String userId = json.getString("userId");
                                    saveAccount(userId, userName, password);

                                    Intent intent = new Intent();
                                    Bundle extras = new Bundle();
                                    // The caller receives loginStatus "1" as a string extra, while
                                    // saveAccount stores it as an int.
                                    extras.putString("loginStatus", "1");
                                    intent.putExtras(extras);

                                    RegisterActivity.this.setResult(Activity.RESULT_OK, intent);
                                    RegisterActivity.this.finish();

                                } else if (!isDestroyed()) {
                                    // Shown only while the activity is not destroyed, since a
                                    // dialog cannot attach to a destroyed activity's window. A
                                    // missing "info" field throws JSONException, which is caught
                                    // and ignored.
                                    String info = json.getString("info");
                                    MyAlertDialog mAlertDialog = MyAlertDialog.getInstance(RegisterActivity.this);
                                    mAlertDialog.show(getString(R.string.tip), info, 1);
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
            case R.id.btn_send_verify:
                sendVerifyCode();
                break;
            case R.id.zhucexieyi:
                // Shows the registration agreement page in a dialog fragment with the tag "zhibo".
                WebViewDialog dialog = new WebViewDialog();
                dialog.url = "http://web.app-server.example/mobile/notice/view/id/16.html";
                dialog.title = "用户注册协议";
                dialog.show(getSupportFragmentManager(), "zhibo");
                break;
        }
    }

    /**
     * userId must be a decimal integer string, because it is parsed and set on the application
     * before anything is written. The application object must be a YChatApplication, or the cast
     * throws.
     */
    private void saveAccount(String userId, String userName, String password) {
        ((YChatApplication) getApplicationContext()).setUserid(Integer.parseInt(userId));
        SecuritySharedPreferences.SecurityEditor editor = new SecuritySharedPreferences(
                getApplicationContext(), "accountinfo", MODE_PRIVATE).edit();
        editor.putInt("loginStatus", 1);
        editor.putString("userID", userId);
        editor.putString("username", userName);
        editor.putString("password", password);
        // apply() writes the values in the background; the call returns before the save is done.
        editor.apply();
    }

    @Override
    public void onDestroy() {
        MyAlertDialog.disposeAlertDialog();
        // Removes a pending countdown tick so it cannot update the button after the activity is
        // gone.
        mhandle.removeCallbacks(timeRunable);
        mhandle = null;
        timeRunable = null;
        super.onDestroy();
    }


    /**
     * Created on the main thread during construction, so timeRunable runs there and may change the
     * button.
     */
    private Handler mhandle = new Handler();
    /**
     * Each tick lowers the count and reposts itself after 1000 ms. Posted first with 60, it shows
     * 59, 58 … 1. On the tick that reaches 0 it enables the button, resets the count to 60 and
     * restores the plain label.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            jishitime--;
            mSendCodeBtn.setText("发送验证码" + jishitime);
            if (jishitime == 0) {
                mSendCodeBtn.setEnabled(true);
                jishitime = 60;
                mSendCodeBtn.setText("发送验证码");
            } else {
                mhandle.postDelayed(timeRunable, 1000l);
            }

        }
    };
}
