/*
 * Shows a web page in a bottom-anchored, full-width dialog whose WebView is sized to gameWidth by
 * gameHiehgt in dp. Both fields must be set before the view is built, because initView converts
 * them to pixels only once, right after the parent has created mWebView.
 */
package com.dalretec.free.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalretec.free.R;
import com.dalretec.free.utils.Utils;

//游戏的dialog，在房间底部按游戏的宽高显示游戏页面
public class GameWebViewDialog extends WebViewDialog {

    public int gameWidth;
    public int gameHiehgt;

    @Override
    protected void initView() {
        super.initView();
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        // A field left unset stays 0 and gives the WebView a size of 0 pixels in that direction.
        params.width = Utils.dip2px(getContext(), gameWidth);
        params.height = Utils.dip2px(getContext(), gameHiehgt);
        mWebView.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
