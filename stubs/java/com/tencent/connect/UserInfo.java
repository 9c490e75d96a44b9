/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect.UserInfo): asks for the signed-in QQ
 * user's profile. QQ sign-in is not available here, so the answer is always an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available here", "QQ sign-in is not available here"));
    }
}
