/*
 * Sends one form-encoded POST on a background thread and passes the response body, decoded as
 * UTF-8, to the listener's onGetCode on the main thread. The application's saved cookie string
 * goes out with each request. When cookieFlag is set, the response's Set-Cookie values replace
 * that string.
 */
package com.dalretec.free.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalretec.free.YChatApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 表单请求：execute(url, "k=v&k2=v2")，返回内容在 onGetCode 中回调（主线程）。
 * 请求失败时回调空字符串。
 * 所有请求都带上已保存的 cookie；cookieFlag 为 true 时保存应答的 Set-Cookie（登录）。
 */
public class GetHttpTask extends AsyncTask<String, Void, String> {

    public boolean cookieFlag = false;
    private YChatApplication mApplication;
    private GetImageCodeTask.OnImageCodeListener onImageCodeListener;

    public GetHttpTask(Context context) {
        mApplication = (YChatApplication) context.getApplicationContext();
    }

    public void setOnImageCodeListener(GetImageCodeTask.OnImageCodeListener listener) {
        this.onImageCodeListener = listener;
    }

    /**
     * params[0] is the URL and params[1] the form body, which is written as-is, so callers must
     * already have escaped characters such as & and =.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String cookies = mApplication.getCookies();
            if (!cookies.equals("")) {
                conn.setRequestProperty("Cookie", cookies);
            }
            OutputStream out = conn.getOutputStream();
            out.write(params[1].getBytes("UTF-8"));
            out.close();

            // getInputStream throws for error statuses of 400 and up as well as for network
            // failures, so both end in the empty-string result.
            InputStream in = conn.getInputStream();
            if (cookieFlag) {
                keepCookies(conn);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void keepCookies(HttpURLConnection conn) {
        StringBuilder sb = new StringBuilder();
        // The scan starts at index 1 because index 0 can hold the status line with a null key,
        // which would end the loop at once; it stops at the first missing key.
        for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
            if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                String cookie = conn.getHeaderField(i);
                int end = cookie.indexOf(';');
                // Only the name=value part before the first ';' is kept, so "a=1; Path=/" and
                // "b=2" become "a=1; b=2".
                if (sb.length() > 0) sb.append("; ");
                sb.append(end < 0 ? cookie : cookie.substring(0, end));
            }
        }
        // Saved cookies are replaced only when at least one Set-Cookie was found.
        if (sb.length() > 0) {
            mApplication.setCookies(sb.toString());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (onImageCodeListener != null) {
            onImageCodeListener.onGetCode(result);
        }
    }
}
