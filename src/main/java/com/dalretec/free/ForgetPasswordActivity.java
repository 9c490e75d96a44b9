/*
 * Lets a user reset a password by phone: one button asks the server to send a code, another
 * submits the phone, code and new password. Both requests go through GetHttpTask. The reply string
 * arrives in an OnImageCodeListener callback, which parses a JSON object with status and message
 * and shows the message in MyAlertDialog. A status of 1 on the send request starts a countdown
 * that keeps the send button disabled. The countdown is driven by timeRunable reposting itself on
 * mhandle, and onDestroy cancels that loop and releases the dialog instance.
 */
package com.dalretec.free;

import android.content.DialogInterface;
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
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView mBackBtn;

    protected TextView mTitleTxt;

    private Button mSendVerityBtn,mSubmitBtn;

    private EditText mUsernameTxt;
    private EditText mVerityTxt;
    private EditText mPasswordTxt,mSurePasswordTxt;

    /**
     * Seconds left in the resend countdown. The runnable decrements it before showing it and
     * resets it to 60 on reaching 0, so it reads 60 whenever no countdown is running.
     */
    private int jishitime = 60;
    private LinearLayout mLoadingProgress;

    /**
     * Each run ticks the countdown once and reposts itself one second later until the count
     * reaches 0. Traced: the first run, posted with no delay, shows 59; later runs show 58 down to
     * 1 at one-second steps. The run that reaches 0, about 59 seconds after the first, re-enables
     * the button and restores the plain label.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            jishitime--;
            mSendVerityBtn.setText("发送验证码" + jishitime);
            if (jishitime == 0) {
                mSendVerityBtn.setEnabled(true);
                jishitime = 60;
                mSendVerityBtn.setText("发送验证码");
            } else {
                mhandle.postDelayed(timeRunable, 1000);
            }
        }
    };
    /**
     * Runs timeRunable on the thread that created the activity; onDestroy nulls it once the
     * pending callback has been removed.
     */
    private Handler mhandle = new Handler();

    private Button mRegisterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.activity_forget_password);

        mSendVerityBtn = findViewById(R.id.btn_send_verify);
        mSubmitBtn = findViewById(R.id.btn_sure);
        mUsernameTxt = findViewById(R.id.edit_username);
        mPasswordTxt = findViewById(R.id.edit_newpassword);
        mSurePasswordTxt = findViewById(R.id.edit_sure_new_password);

        mSendVerityBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        mBackBtn = findViewById(R.id.back);
        mTitleTxt = findViewById(R.id.title);
        mBackBtn.setOnClickListener(this);
        mTitleTxt.setText(R.string.forget_password);

        mLoadingProgress = findViewById(R.id.progress_loading);
        mVerityTxt = findViewById(R.id.edit_login_verify);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_send_verify:
                // Disabled before anything else so further taps cannot start a second request. The
                // empty-phone branch and a non-1 status enable it again, while a status of 1
                // leaves re-enabling to the countdown.
                mSendVerityBtn.setEnabled(false);
                String username = mUsernameTxt.getText().toString().trim();
                if(username.equals("")){
                    mSendVerityBtn.setEnabled(true);
                    Toast.makeText(this,R.string.mobile_not_null,Toast.LENGTH_LONG).show();
                }else{
                    // The trimmed phone number forms the whole parameter string that GetHttpTask
                    // receives as its second argument, after the URL.
                    String p = "phone="+username;
                    GetHttpTask task = new GetHttpTask(this);
                    task.execute("https://web.service.example/index/passport/sendEmail",p);
                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String code) {
                            // The reply can arrive after the activity is gone; returning here
                            // keeps the callback from touching views or opening a dialog on a
                            // destroyed activity.
                            if (isDestroyed()) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(code.trim());
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                // The server's message is shown whatever the status; only the
                                // status decides whether the countdown starts.
                                MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                        .show(ForgetPasswordActivity.this.getString(R.string.tip),message,
                                                1);
                                if(status == 1){
                                    // post runs the first tick at once, so the label changes to
                                    // the countdown immediately.
                                    mhandle.post(timeRunable);
                                }else{
                                    mSendVerityBtn.setEnabled(true);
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
            case R.id.btn_sure:
                // These values are read untrimmed, unlike the send path, and checked in order, so
                // only the first failing rule shows a toast. Example: with phone and code filled,
                // the password "abc12" is non-empty but shorter than 6, so the length toast
                // appears and the confirmation is never compared.
                String mobile = mUsernameTxt.getText().toString();
                String verity = mVerityTxt.getText().toString();
                String pass = mPasswordTxt.getText().toString();
                String surepass = mSurePasswordTxt.getText().toString();

                if(mobile.equals("")){
                    Toast.makeText(this,R.string.mobile_not_null,Toast.LENGTH_LONG).show();
                }else if(verity.equals("")){
                    Toast.makeText(this,R.string.captcha_not_null,Toast.LENGTH_LONG).show();
                }else if(pass.equals("")){
                    Toast.makeText(this,R.string.new_password_null,Toast.LENGTH_LONG).show();
                }else if(pass.length()<6){
                    Toast.makeText(this,R.string.new_password_length_not,Toast.LENGTH_LONG).show();
                }else if(!surepass.equals(pass)){
                    Toast.makeText(this,R.string.new_password_sure_invalid,Toast.LENGTH_LONG).show();
                }else{
                    // Only the two passwords pass through Uri.encode, so characters such as & or =
                    // inside them stay within their own values; phone and code are appended as
                    // typed.
                    String p = "phone="+mobile+"&yanzhenma="+verity+"&pwd="+Uri.encode(pass)+"&surepwd="+Uri.encode(surepass);
                    // The loading overlay stays visible while the submit request is in flight.
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    GetHttpTask task = new GetHttpTask(this);
                    task.execute("https://web.service.example/index/passport/setzhaohuipassword",p);
                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String code) {
                            if (isDestroyed()) {
                                return;
                            }
                            try {
                                // Hidden before parsing, so a reply that is not valid JSON still
                                // clears the overlay.
                                mLoadingProgress.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(code.trim());
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                // On success, both dismissing and confirming the dialog finish the
                                // activity; this dialog passes type 3, while the other dialogs in
                                // this file pass 1.
                                if (status == 1) {
                                    MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                            .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    ForgetPasswordActivity.this.finish();
                                                }
                                            })
                                            .setmOnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ForgetPasswordActivity.this.finish();
                                                }
                                            }).show(ForgetPasswordActivity.this.getString(R.string.tip), message,
                                            3);
                                    finish();
                                } else {
                                    MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                            .show(ForgetPasswordActivity.this.getString(R.string.tip),
                                                    message, 1);
                                }
                            } catch (JSONException e) {
                                return;
                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Removes any pending countdown tick and releases the MyAlertDialog instance before the base
     * class tears down the activity.
     */
    @Override
    public void onDestroy() {
        // stop the countdown before dropping the handler
        mhandle.removeCallbacks(timeRunable);
        mhandle = null;
        this.timeRunable = null;
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
