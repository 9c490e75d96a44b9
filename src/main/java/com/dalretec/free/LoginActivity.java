/*
 * Offers two login paths, QQ through the Tencent SDK and phone login through AccountLogin, and
 * both are gated by the agreement checkbox. The QQ path runs openQQLogin, then the SDK's result
 * comes back through onActivityResult into loginListener. BaseUiListener.onComplete validates the
 * response, and doComplete stores the token and open id on the static mTencent. updateUserInfo
 * then fetches the nickname and sends a signed request to the server. A status of 1 stores the
 * returned Config values, saves the account and opens HallActivity. The phone path returns under
 * request code 1 and moves on to the hall when loginStatus is "1". The screen also opens a network
 * test page and two web-page dialogs.
 */
package com.dalretec.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.dialog.WebViewDialog;
import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.Md5Util;
import com.dalretec.free.utils.StatusBarUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and created lazily in openQQLogin, so it outlives this activity instance;
     * initOpenidAndToken and updateUserInfo read it and depend on it having been created first.
     */
    public static Tencent mTencent;
    private LinearLayout myqqLoginBtn;
    private LinearLayout myphoneLoginBtn;
    private static final String TAG ="LoginActivity" ;
    private UserInfo mInfo;
    private CheckBox mXieyiRadio;
    private TextView mPingTv;
    private TextView mTermsTv;
    private TextView mZhibofuwuTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarUtil.transparencyBar(this);
        myqqLoginBtn= (LinearLayout) findViewById(R.id.btn_qq_third);
        myqqLoginBtn.setOnClickListener(this);
        myphoneLoginBtn= (LinearLayout) findViewById(R.id.btn_phone_third);
        myphoneLoginBtn.setOnClickListener(this);
        mXieyiRadio=findViewById(R.id.radio_xieyi);
        mPingTv=(TextView)findViewById(R.id.ping_tv);
        mPingTv.setOnClickListener(this);
        mTermsTv=findViewById(R.id.txt_terms);
        mTermsTv.setOnClickListener(this);
        mZhibofuwuTv=findViewById(R.id.txt_zhibofuwu);
        mZhibofuwuTv.setOnClickListener(this);

    }
    /**
     * 调用setTranslucentStatus方法前需要先设置全透明主题
     * @param on
     */
    private void setTranslucentStatus(boolean on) {// 设置状态栏透明
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets the translucent-status bit and AND with its complement clears it, leaving every
        // other window flag as it was; the attributes only take effect once written back with
        // setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_qq_third:

                // Both login buttons do nothing but show a toast unless the agreement box is
                // ticked.
                if (mXieyiRadio.isChecked()){
                    openQQLogin();
                }else {
                    Toast.makeText(LoginActivity.this,"请先同意《直播服务》和《隐私条款》",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_phone_third:
                if (mXieyiRadio.isChecked()){
                    Intent intent = new Intent(LoginActivity.this, AccountLogin.class);
                    // Request code 1 is the value onActivityResult checks to recognise the phone
                    // login result.
                    startActivityForResult(intent,1);
                }else {
                    Toast.makeText(LoginActivity.this,"请先同意《直播服务》和《隐私条款》",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ping_tv:
                //跳转到测网速页面
                Intent pingIntent = new Intent(LoginActivity.this, PingActivity.class);
                startActivity(pingIntent);
                break;
            case R.id.txt_terms:
                //跳转到隐私条款
                WebViewDialog webViewDialog=new WebViewDialog();
                // The dialog's url and title fields must be set before show, since they are plain
                // fields on a fresh instance.
                webViewDialog.url="http://app.example/mobile/notice/view/id/32.html";
                webViewDialog.title="隐私条款";
                webViewDialog.show(getSupportFragmentManager(),"LoginActivity");
                break;

            case R.id.txt_zhibofuwu:
                //跳转到直播服务
                WebViewDialog zhibofuwuDialog=new WebViewDialog();
                zhibofuwuDialog.url="http://app.example/mobile/notice/view/id/15.html";
                zhibofuwuDialog.title="直播服务";
                zhibofuwuDialog.show(getSupportFragmentManager(),"LoginActivity");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("login","-->onActivityResult "+ requestCode+" resultCode="+resultCode);
        // QQ login / app bar request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Results for these QQ request codes go back to the SDK, which in turn calls
            // loginListener.
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        if (data!=null) {
            // The phone login outcome is decided by the loginStatus extra rather than resultCode;
            // only "1" moves on to HallActivity and closes this screen.
            if (requestCode == 1) {
                String loginStatus=data.getStringExtra("loginStatus");
                if (loginStatus.equals("1")){
                    Intent intent = new Intent(LoginActivity.this,HallActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }
        }


        // The superclass runs after the QQ and phone results have been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openQQLogin(){
        if(mTencent == null){
            // Created once per process because the field is static; later logins reuse the
            // instance.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
        }
        // Requests the "all" scope; the outcome arrives through onActivityResult and then
        // loginListener.
        mTencent.login(LoginActivity.this, "all", loginListener);
    }
    /**
     * Overrides only doComplete, so the null and empty-response checks in
     * BaseUiListener.onComplete run first.
     */
    IUiListener loginListener = new BaseUiListener() {

        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);

            updateUserInfo();


        }
    };
    /**
     * All three fields must be present, or the JSONException is swallowed and nothing is stored.
     * All three must also be non-empty for the token and open id to be set. It is static because
     * it only touches the static mTencent.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }

    private void updateUserInfo() {
        // The session is only valid after initOpenidAndToken has stored a token; otherwise this
        // method does nothing.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }
                @Override
                public void onComplete(final Object response) {
                    JSONObject json= (JSONObject) response;
                    // A profile response without a nickname is ignored, and the user stays on this
                    // screen.
                    if(json.has("nickname")){
                        try {
                            String nickname = json.getString("nickname");
                            String oid =mTencent.getOpenId();
                            String access_token =mTencent.getAccessToken();
                            // The MD5 sign covers the salt, open id, raw nickname and token joined
                            // by "|". The query carries the nickname URL-encoded, so the server
                            // has to decode it before checking the sign.
                            String sign= Md5Util.encrypt("YOUR_SIGN_SALT|"+oid+"|"+nickname+"|"+access_token);
                            DeviceUtils deviceUtils=new DeviceUtils(LoginActivity.this);
                            String uuid=deviceUtils.getPhoneSign();
                            String arguments="nickname="+URLEncoder.encode(nickname,"UTF-8")+"&openid="+oid+"&access_token="+access_token+"&sign="+sign+"&uuid="+uuid;
                            GetHttpTask task=new GetHttpTask(LoginActivity.this);
                            task.cookieFlag=true;
                            task.execute(new String[]{"https://app.example/mobile/appinterface/appqqlogin",arguments});
                            task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                @Override
                                public void onGetCode(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result.trim());
                                        int status=jsonObject.getInt("status");
                                        // Only status 1 counts as success. Config values are
                                        // overwritten only when their keys are present, so absent
                                        // keys leave earlier values in place. Any other status
                                        // shows the server's message.
                                        if (status==1){
                                            int userid=jsonObject.getInt("userid");

                                            if (jsonObject.has("nobleLevel")){
                                                Config.nobleLevel = jsonObject.getInt("nobleLevel");
                                            }
                                            if (jsonObject.has("groupid")) {
                                                Config.groupid = jsonObject.getInt("groupid");
                                            }
                                            if (jsonObject.has("token")) {
                                                Config.u_token = jsonObject.getString("token");
                                            }

                                            // The numeric user id is turned into a string here and
                                            // parsed back to an int inside saveAccount.
                                            saveAccount(""+userid,"qq");
                                            Intent intent = new Intent(LoginActivity.this, HallActivity.class);
                                            startActivity(intent);
                                            LoginActivity.this.finish();
                                        }else {
                                            String message=jsonObject.getString("message");
                                            Toast.makeText(LoginActivity.this,message,Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {

                                    }
                                }

                                @Override
                                public void onGetBitmap(Bitmap result) {

                                }
                            });

                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }



                    }

                }

                @Override
                public void onCancel() {

                }
            };
            // UserInfo is built with the token just stored on mTencent; getUserInfo reports back
            // through the listener above.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * Records the user id on the application object and persists loginStatus 1, the id and the
     * login type under "accountinfo". apply writes asynchronously, so the call returns before the
     * data reaches storage.
     */
    private void saveAccount(String userID, String type) {
        YChatApplication application = (YChatApplication) getApplicationContext();
        application.setUserid(Integer.parseInt(userID));
        SecuritySharedPreferences sp = new SecuritySharedPreferences(
                getApplicationContext(),
                "accountinfo",
                Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sp.edit();
        editor.putInt("loginStatus", 1);
        editor.putString("userID", userID);
        editor.putString("type", type);
        editor.apply();
    }
    /**
     * Shared QQ callback: a null response or an empty JSON object shows a failure toast and stops.
     * Any other response shows a success toast and hands the object to doComplete.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            if (response == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }

            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(LoginActivity.this,  getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
            doComplete((JSONObject)response);
        }

        /**
         * Empty hook; subclasses override it to act on a validated, non-empty response.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellations only show a toast; no login state changes.
            Toast.makeText(LoginActivity.this, "onError: " + e.errorDetail, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "onCancel ", Toast.LENGTH_LONG).show();
        }
    }

}
