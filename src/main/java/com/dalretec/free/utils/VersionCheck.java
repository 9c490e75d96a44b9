/*
 * Checks for a newer app version by requesting version info over HTTP and reading the JSON reply
 * in a listener callback. The reply's version code is compared with the installed one. If it is
 * newer, a dialog offers a forced or optional download of the APK. Otherwise a toast appears, but
 * only when the check was started with type 1. The download URL and the type are kept in fields so
 * the callbacks can read them after checkUpdate returns.
 */
package com.dalretec.free.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalretec.free.R;
import com.dalretec.free.dialog.MyAlertDialog;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck {

    private Context mContext;
    /**
     * Holds the type of the latest checkUpdate call; only the value 1 enables the no-update toast.
     */
    private int flag = 0;
    /**
     * Reset on every reply and read later by the dialog listeners when the user responds.
     */
    private String appdownloadURL = "";

    public VersionCheck(Context context) {
        this.mContext = context;
    }

    /**
     * 判断版本号
     *
     * @param type 1 时在无新版本时提示
     */
    public void checkUpdate(int type) {
        flag = type;
        GetHttpTask task = new GetHttpTask(mContext);
        task.execute("https://update.example/index/mobileapp/getversioninfo", "r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String result) {
                JSONObject object;
                try {
                    // Surrounding whitespace is trimmed before parsing. A missing versioncode or
                    // isupdate key throws JSONException, which is caught below, so neither a
                    // dialog nor a toast appears.
                    object = new JSONObject(result.trim());
                    int newCode = object.getInt("versioncode"); //最新版本
                    int is_update = object.getInt("isupdate"); //0.非强制更新; 1,强制更新
                    // Fallback URL used whenever the reply has no app_download_url key.
                    appdownloadURL = "https://update.example/qufeng_2021.apk";
                    if (object.has("app_download_url"))
                        appdownloadURL = object.getString("app_download_url");
                    // For example, installed code 5 and reply code 6 take the update path, while 6
                    // and 6 fall to the else branch.
                    if (Utils.getVersionCode(mContext) < newCode) {
                        // In forced mode both clicking and pressing back start the download, and
                        // the dialog is not disposed; mode 3 is passed to show.
                        if (is_update == 1) { //强制更新
                            MyAlertDialog.getInstance(mContext).setmOnClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadUpdate(appdownloadURL);
                                }
                            }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                //强制更新并点击返回键
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    downloadUpdate(appdownloadURL);
                                }
                            }).show(mContext.getString(R.string.download_title), mContext.getString(R.string.find_update_bixu), 3);
                        } else { //提示是否更新
                            // In optional mode a click downloads and then disposes the dialog,
                            // while cancelling only disposes it.
                            MyAlertDialog.getInstance(mContext).setmOnClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadUpdate(appdownloadURL);
                                    MyAlertDialog.disposeAlertDialog();
                                }
                            }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    MyAlertDialog.disposeAlertDialog();
                                }
                            }).show(mContext.getString(R.string.download_title), mContext.getString(R.string.find_update), 2);
                        }
                    } else {
                        // Checks started with any other type stay silent when no update exists.
                        if (flag == 1)
                            Toast.makeText(mContext, R.string.not_update, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException ignored) {
                }
            }

            // Bitmap results are ignored here.
            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * The download goes through a new DownLoadUtils built from the URL and the fixed file name
     * qufeng.apk.
     */
    private void downloadUpdate(String url) {
        new DownLoadUtils(mContext, url, "qufeng.apk");
    }

}
