/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth.IUiListener): how the sign-in
 * stand-in answers its caller.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
