/*
 * Creating an instance queues an APK download through DownloadManager into the app's external
 * downloads folder and registers a receiver. When the system reports that this download finished
 * successfully, the receiver unregisters itself and opens the package installer on the file.
 */
package com.dalretec.free.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载新版本 apk，下载完成后打开安装界面
 */
public class DownLoadUtils {

    private Context mContext;
    private DownloadManager mDownloadManager;
    private long mDownloadId;
    private File mFile;

    public DownLoadUtils(Context context, String url, String fileName) {
        mContext = context.getApplicationContext();
        mFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (mFile.exists()) {
            mFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(mFile));
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadId = mDownloadManager.enqueue(request);
        // The receiver field is initialized before the constructor body runs, so it is already set
        // here.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast is sent for every download, so events for other ids are
            // ignored and the receiver stays registered.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) return;
            mContext.unregisterReceiver(receiver);
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            int status = -1;
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
            // The broadcast also arrives for failed downloads; only STATUS_SUCCESSFUL installs,
            // and an empty query leaves status at -1.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                installApk();
            }
        }
    };

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent is started from the application context, which requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
