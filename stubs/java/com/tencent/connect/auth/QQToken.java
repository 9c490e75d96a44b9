/*
 * Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth.QQToken): holds whatever open id
 * and access token the caller set. Holding them signs nobody in.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String mOpenId;
    private String mAccessToken;

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
