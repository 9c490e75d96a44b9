/*
 * Decides where the app goes at launch. It first checks for privacy consent, stored as "AGREE" in
 * the "file" preferences, and shows a dialog if it is absent. Once consent exists, startinit
 * copies room display flags into Config and reads the saved account to pick a QQ session login, a
 * username/password auto-login whose reply comes back through onGetCode, or a delayed jump to
 * LoginActivity. A successful login copies nobleLevel, groupid and token into Config and opens
 * HallActivity. Every call to startLogin is reached through startinit, which creates the handler
 * that startLogin posts to.
 */
package com.dalretec.free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretec.free.security.SecuritySharedPreferences;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.DeviceUtils;
import com.dalretec.free.utils.Md5Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity implements GetImageCodeTask.OnImageCodeListener {
    private final int SPLASH_DISPLAY_LENGHT = 3000;
    private UserInfo mInfo;
    /**
     * Static, so it outlives this activity: autoQQLogin creates it once and later launches reuse
     * it.
     */
    public static Tencent mTencent;
    private Handler handler;
    
    /**
     * Set by permissionCheck to the index of the last permission found missing, and used to pick
     * the matching entry in noPermissionTip.
     */
    private int mNoPermissionIndex = 0;
    private final int PERMISSION_REQUEST_CODE = 1;
    private final String[] permissionManifest = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Parallel to permissionManifest: entry i is the tip shown when permission i is not granted.
     */
    private final int[] noPermissionTip = {
            R.string.noc_write_external_storage,
            R.string.no_read_external_storage
    };

    /**
     * Returns true only when "AGREE" is already stored. Otherwise it opens the privacy dialog and
     * returns false, which leaves startinit to run from onClickAgree.
     */
    public boolean PravicyCheck() {
        SharedPreferences preferences = getSharedPreferences("file",MODE_PRIVATE);
        Boolean privacy_bl = preferences.getBoolean("AGREE", false);
        if(privacy_bl){
            return true;
        }
        else{
            // 第一次进入app，显示隐私政策弹框
            showPrivacy("privacy.txt");
        }
        return false;
    }

    /**
     * Assigned by showPrivacy, so onClickAgree only works after that dialog has been created.
     */
    private AlertDialog dialog;
    // “否”按钮的点击事件，退出APP应用
    public void onClickDisagree(View view){
        // Ends the whole process, not only this activity, so nothing is stored and the dialog
        // appears again on the next launch.
        System.exit(0);
    }
    // “是”按钮的点击事件，弹框消失并存下标识
    public void onClickAgree(View view){
        dialog.dismiss();
        SharedPreferences preferences = getSharedPreferences("file",MODE_PRIVATE);
        // Once this flag is saved, PravicyCheck returns true on later launches and the dialog is
        // skipped.
        preferences.edit().putBoolean("AGREE", true).apply();
        //下面就应该是登陆了
        startinit();
    }

    // 按UTF-8读取输入流的内容，并将其转成String
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        }catch(UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        // Every line read gets "\n" appended, including the last one, so an asset containing
        // "a\nb" comes back as "a\nb\n".
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        }catch(IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 根据文件名，获取assets下对应的文件内容
     */
    public String initAssets(String fileName) {
        // Stays null if the asset cannot be opened, so callers can receive null instead of text.
        String assetsString = null;
        try {
            InputStream inputStream = getAssets().open(fileName);
            assetsString = getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetsString;
    }

    public void showPrivacy(String filename){
        // 解析assets下txt文档中的内容
        String text = initAssets(filename);
        LayoutInflater inflater=LayoutInflater.from(this);
        View v=inflater.inflate(R.layout.dialog_privacy_show,null);
        // 注意查找对象是v
        TextView tv_title= v.findViewById(R.id.tv_title);
        tv_title.setText("隐私政策授权提示");
        TextView tv_tips= v.findViewById(R.id.tv_content);
        tv_tips.setText(text);
        dialog = new AlertDialog.Builder(this,R.style.MyDialog).create();
        // Zero spacing lets the inflated layout fill the dialog's frame.
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
        DisplayMetrics d = new DisplayMetrics();
        //获取屏幕宽度和高度
        getWindowManager().getDefaultDisplay().getMetrics(d);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Sizes are set after show(), as fractions of the screen: on a 1080x1920 display the
        // dialog becomes 864 by 1280 pixels.
        p.width = (d.widthPixels * 4) / 5;
        p.height = (d.heightPixels * 2) / 3;
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        p.dimAmount = 0.0f;
        // The dialog cannot be closed with back or an outside tap, so the user has to answer
        // through the dialog's own views.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no consent yet, startinit is put off until onClickAgree. The permission check below
        // runs in both cases.
        if(PravicyCheck()){
            // 已同意隐私政策，直接初始化并登录
            startinit();
        }
        if (!permissionCheck()) {
            // From API 23 the missing permissions are requested at runtime. Below that level only
            // a toast for the last missing permission is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
            } else {
                showNoPermissionTip(getString(noPermissionTip[mNoPermissionIndex]));
            }
        }
    }

    private void startinit(){
        // Copies five display flags from "roomconfig" into the static Config. All default to false
        // except isdisplayLianji, which defaults to true.
        SecuritySharedPreferences cfgsp = new SecuritySharedPreferences(getApplicationContext(), "roomconfig", MODE_PRIVATE);
        Config.pingbiCarTexiao = cfgsp.getBoolean("pingbiCarTexiao", false);
        Config.pingbiXingyunGift = cfgsp.getBoolean("pingbiXingyunGift", false);
        Config.pingbiGiftTexiao = cfgsp.getBoolean("pingbiGiftTexiao", false);
        Config.pingbiZhongjiang = cfgsp.getBoolean("pingbiZhongjiang", false);
        Config.isdisplayLianji = cfgsp.getBoolean("isdisplayLianji", true);

        SecuritySharedPreferences sp = new SecuritySharedPreferences(getApplicationContext(), "accountinfo", MODE_PRIVATE);
        final int loginStatus = sp.getInt("loginStatus", 0);
        handler = new Handler();
        // Only a stored loginStatus of 1 attempts an automatic login; any other value goes to
        // LoginActivity.
        if (loginStatus == 1) {
            String type = sp.getString("type", "phone");
            final String sign;
            ((YChatApplication) getApplicationContext()).setUserid(Integer.parseInt(sp.getString("userID", "0")));
            // The type defaults to "phone". Only "qq" takes the QQ path, and every other value
            // uses the stored username and password.
            switch (type) {
                case "qq":
                    autoQQLogin();
                    break;
                default:
                    final String username = sp.getString("username", "");
                    final String password = sp.getString("password", "");
                    if (!username.equals("") && !password.equals("")) {
                        // The verify value is Md5Util.encrypt of the salt, username and password
                        // joined with "|".
                        sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + username + "|" + password);
                        autoLogin(username, password, sign);
                    } else {
                        startLogin();
                    }
                    break;
            }
        } else {
            startLogin();
        }

    }

    /**
     * Waits 1000 ms, then opens LoginActivity and finishes the splash so it is not left on the
     * back stack.
     */
    private void startLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
                Splash.this.startActivity(mainIntent);
                Splash.this.finish();
            }
        }, 1000);
    }

    private void autoLogin(String username, String password, String sign) {

        // The reply is delivered to this activity's onGetCode because it is registered as the
        // listener.
        GetHttpTask task = new GetHttpTask(this);
        task.setOnImageCodeListener(this);
        task.cookieFlag = true;
        DeviceUtils utils = new DeviceUtils(this);
        String phoneSign = utils.getPhoneSign();
        // Only the password is URI-encoded; the device sign from DeviceUtils is sent as uuid.
        task.execute("https://web.app-host.example/mobile/appinterface/dologin.html?", "login_name=" + username + "&pwd=" + Uri.encode(password) + "&verify=" + sign + "&uuid=" + phoneSign);
    }

    /**
     * Routes the auto-login reply. A blank reply, JSON errors and unknown codes show the generic
     * toast and go to login. "000000" opens the hall, and "001007" shows the server's "info" text
     * before going to login.
     */
    @Override
    public void onGetCode(String code) {
        try {

            if (!code.trim().equals("")) {
                JSONObject jo = new JSONObject(code);
                String statusCode = jo.getString("code");
                if (statusCode.equals("000000")) {
                    // Only fields present under "user" overwrite Config; the ones that are missing
                    // keep their earlier values.
                    if (jo.has("user")) {
                        JSONObject userObj = jo.getJSONObject("user");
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
                    Intent intent = new Intent(Splash.this, HallActivity.class);
                    startActivity(intent);
                    finish();
                } else if (statusCode.equals("001007")) {

                    Toast.makeText(Splash.this, jo.getString("info"),
                            Toast.LENGTH_LONG).show();
                    startLogin();
                } else {
                    Toast.makeText(Splash.this, getString(R.string.bcddlxxysx),
                            Toast.LENGTH_SHORT).show();
                    startLogin();
                }
            }else{
                Toast.makeText(Splash.this, getString(R.string.bcddlxxysx),
                        Toast.LENGTH_SHORT).show();
                startLogin();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Splash.this, getString(R.string.bcddlxxysx),
                    Toast.LENGTH_SHORT).show();
            startLogin();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the back key keeps the user from leaving the splash while a login is in
        // progress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //QQ登录功能
    private void autoQQLogin() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        }
        // If the stored session is no longer valid, the user goes to manual login. Otherwise the
        // saved session is loaded into the SDK cache so the user-info request has a token.
        if (!mTencent.checkSessionValid("QQ_APP_ID_PLACEHOLDER")) {
            startLogin();
        } else {
            JSONObject jsonObj = mTencent.loadSession("QQ_APP_ID_PLACEHOLDER");
            mTencent.initSessionCache(jsonObj);
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        // When there is no instance or no valid session, this returns without navigating anywhere.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    startLogin();
                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    // A profile without "nickname" sends the user to manual login.
                    if (json.has("nickname")) {
                        try {
                            String nickname = json.getString("nickname");
                            String openid = mTencent.getOpenId();
                            String accessToken = mTencent.getAccessToken();

                            // Here the sign joins the salt, openid, nickname and access token with
                            // "|"; only the nickname is URL-encoded in params.
                            String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER|" + openid + "|" + nickname + "|" + accessToken);
                            String params = "nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&openid=" + openid + "&access_token=" + accessToken + "&sign=" + sign;
                            GetHttpTask task = new GetHttpTask(Splash.this);
                            task.cookieFlag = true;
                            task.execute("https://web.app-host.example/mobile/appinterface/appqqlogin", params);
                            task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

                                @Override
                                public void onGetCode(String code) {
                                    try {
                                        JSONObject json = new JSONObject(code.trim());
                                        // This endpoint signals success with status 1 and keeps
                                        // nobleLevel, groupid and token at the top level, unlike
                                        // the password login, which nests them under "user".
                                        if (json.getInt("status") == 1) {
                                            if (json.has("nobleLevel")) {
                                                Config.nobleLevel = json.getInt("nobleLevel");
                                            }
                                            if (json.has("groupid")) {
                                                Config.groupid = json.getInt("groupid");
                                            }
                                            if (json.has("token")) {
                                                Config.u_token = json.getString("token");
                                            }

                                            Intent intent = new Intent(Splash.this, HallActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(Splash.this, getString(R.string.bcddlxxysx),
                                                    Toast.LENGTH_SHORT).show();
                                            startLogin();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(Splash.this, getString(R.string.bcddlxxysx),
                                                Toast.LENGTH_SHORT).show();
                                        startLogin();
                                    }
                                }

                                @Override
                                public void onGetBitmap(Bitmap bitmap) {
                                }
                            });


                        } catch (JSONException | UnsupportedEncodingException e) {
                            // An encoding or JSON failure at this point is only logged and leads
                            // to no navigation.
                            e.printStackTrace();
                        }
                    } else {
                        startLogin();
                    }

                }

                @Override
                public void onCancel() {
                    startLogin();
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * Checks every permission and keeps the last missing index. result stays 0, which equals
     * PERMISSION_GRANTED, only if all are granted: with both missing, mNoPermissionIndex ends at 1
     * and false is returned.
     */
    private boolean permissionCheck() {
        int result = 0;
        for (int i = 0; i < permissionManifest.length; i++) {
            String manifest = permissionManifest[i];
            if (PermissionChecker.checkSelfPermission(this, manifest) != PackageManager.PERMISSION_GRANTED) {
                mNoPermissionIndex = i;
                result = -1;
            }
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void showNoPermissionTip(String noPermissionTip) {
        Toast.makeText(getApplicationContext(), noPermissionTip, Toast.LENGTH_LONG).show();
    }
}
