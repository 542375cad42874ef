/*
 * Enqueues a Wi-Fi-only DownloadManager job that saves VersionInfo.xml into the app's external
 * files directory, then watches for its completion broadcast. The receiver is registered as soon
 * as the object is built, so stopListening must be called when done to unregister it. Only the
 * most recently enqueued download is recognised. On a successful finish it reads the local file
 * location and shows a toast.
 */
package com.cydador.go.baodian.content.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class ResourceDownloader {
    public static final String TAG = "ResDownloadManager";
    private Context context;
    /**
     * The id of the last enqueued request. It is 0 until startDownload runs and is replaced by
     * each later call, so broadcasts for earlier downloads are ignored.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast can concern other downloads, so any id other than the
            // tracked one is logged and skipped.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId != ResourceDownloader.this.downloadId) {
                Log.v(TAG, "Ingnoring unrelated download " + downloadId);
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);

            // The cursor is closed on every exit path of this method.
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "Empty row");
                cursor.close();
                return;
            }
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // Any status other than STATUS_SUCCESSFUL stops here with a warning and no toast.
            if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(statusIndex)) {
                Log.w(TAG, "Download Failed");
                cursor.close();
                return;
            }
            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String downloadFilename = cursor.getString(uriIndex);
            cursor.close();
            Toast.makeText(context, "completed download", Toast.LENGTH_SHORT).show();
        }
    };

    public ResourceDownloader(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, intentFilter);
    }

    public void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://dl.resources.example/VersionInfo.xml"));
        // Without Wi-Fi the request waits in the queue instead of using mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("资源更新");
        request.setDescription("安装包下载");
        request.setVisibleInDownloadsUi(false);
        // The notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, null, "VersionInfo.xml");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Must run after the constructor has registered the receiver, so the completion broadcast
        // can be matched against this id.
        downloadId = downloadManager.enqueue(request);
    }

    public void stopListening() {
        context.unregisterReceiver(downloadReceiver);
    }
}
