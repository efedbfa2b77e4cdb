/*
 * Background service that downloads an APK through the system DownloadManager. Each start intent
 * carries a URL under the download_url extra, which startDownload enqueues into the app's external
 * Downloads folder. A completion broadcast receiver and a content observer on the downloads
 * provider are registered alongside. Each observer change schedules a
 * DownloadProgressUpdateRunnable every 500 ms on the observer's single thread.
 * queryDownloadProgress relies on downloadManager, which is assigned only once startDownload has
 * run.
 */
package com.zenvivo.tellus.module.force;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import app.util.LogUtil;
import app.download.receiver.DownloadCompleteReceiver;
import app.core.main.module.update.DownloadProgressUpdateRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownLoadService extends Service {

    public String fileName;

    public DownloadManager downloadManager;

    /**
     * Id returned by enqueue for the latest download; a later start overwrites it.
     */
    public long downloadId;

    public ProgressObserver mObserver = new ProgressObserver();

    public DownloadHandler mHandler = new DownloadHandler();

    public BroadcastReceiver receiver;


    public final void startDownload(String url) {
        LogUtil.error("xx", url);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is the last path segment: a URL ending in /files/app-release.apk gives
        // app-release.apk. Because split drops trailing empty strings, a URL ending in /files/
        // gives files.
        fileName = url.split("/")[url.split("/").length - 1];
        LogUtil.error("xx", fileName);
        request.setDestinationInExternalFilesDir(DownLoadService.this,
                Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("下载新版本");

        downloadId = downloadManager.enqueue(request);
        // notifyForDescendants is true, so a change to any row under this URI, not only this
        // download's row, triggers onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One receiver for the service's life: a later start reuses it.
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver(this);
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        if (intent != null) {
            String url = intent.getStringExtra("download_url");
            startDownload(url);
        }
        // If the process is killed, the system restarts the service and hands back the last
        // intent, which starts the download again.
        return START_REDELIVER_INTENT;
    }

    public final void unregisterObserver() {
        // Shutting the executor down cancels its periodic progress tasks, and unregistering stops
        // further onChange calls from scheduling new ones.
        if (mObserver != null) {
            mObserver.stop();
            getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    /**
     * 查询下载进度
     *
     * @param downloadId DownloadManager.enqueue的返回值
     * @return 进度数组 int[3]：0-已下载字节，1-总字节，2-状态
     */
    public final int[] queryDownloadProgress(long downloadId) {
        // These defaults are returned when no row matches the id: -1 bytes, -1 total and status 0.
        // For example, 512 of 2048 bytes gives {512, 2048, status}.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] =
                        c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                bytesAndStatus[1] =
                        c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //下载状态
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported.
        return null;
    }

    public class ProgressObserver extends ContentObserver {
        public ScheduledExecutorService executor =
                Executors.newSingleThreadScheduledExecutor();
        public final int observerType;

        public ProgressObserver() {
            super(mHandler);
            observerType = 1;
        }

        @Override
        public void onChange(boolean selfChange) {
            executor.scheduleAtFixedRate(
                    new DownloadProgressUpdateRunnable(this),
                    0, 500, TimeUnit.MILLISECONDS);
        }

        /**
         * Lets code holding the observer, such as the runnable it creates, reach the outer
         * service.
         */
        public DownLoadService getService() {
            return DownLoadService.this;
        }

        public void stop() {
            executor.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    public static class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.error("xx", "msg.arg1 -> " + msg.arg1);
            LogUtil.error("xx", "msg.arg2 -> " + msg.arg2);
            // Multiplying by 1f forces float division, so arg1 512 and arg2 2048 log 0.25 instead
            // of the integer result 0.
            LogUtil.error("xx", "c -> " + 1f * msg.arg1 / msg.arg2);
        }
    }

}
