/*
 * Loads url in a WebView with JavaScript and DOM storage enabled and shows title as the dialog
 * title. Both public fields must be set before initView runs, and the WebView is destroyed when
 * the dialog's view is torn down.
 */
package com.dalretec.free.dialog;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretec.free.R;

//网页的dialog，显示url指定的页面，标题为title
public class WebViewDialog extends BaseFragmentDialog {

    public String url;
    public String title;
    protected WebView mWebView;

    public WebViewDialog() {
        setLayoutID(R.layout.dialog_web_view);
    }

    @Override
    protected void initView() {
        setTitle(title);
        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //页面内的链接仍在这里打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }
}
