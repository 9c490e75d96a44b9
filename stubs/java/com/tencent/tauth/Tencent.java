/*
 * Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth.Tencent): a sign-in service
 * that is not available here. No session is ever valid, login answers through the caller's
 * IUiListener with an error, and nothing in it lets a login through.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    /** What login answers: QQ sign-in cannot be reached from here. */
    static final String NOT_AVAILABLE = "QQ sign-in is not available here";

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** No session was ever signed in, so none is valid. */
    public boolean checkSessionValid(String appId) {
        return false;
    }

    /** There is no saved session to load. */
    public JSONObject loadSession(String appId) {
        return null;
    }

    public void initSessionCache(JSONObject session) {
    }

    /** A token set by hand does not make a session: sign-in never happened. */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, NOT_AVAILABLE, NOT_AVAILABLE));
    }

    /** Login starts no QQ screen here, so no result ever comes back for the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        mToken.setAccessToken(null);
        mToken.setOpenId(null);
    }

    /**
     * expiresIn is ignored in this stub, unlike the QQ SDK, which uses it to set when the token
     * expires.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
