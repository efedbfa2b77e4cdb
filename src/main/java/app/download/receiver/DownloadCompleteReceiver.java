/*
 * Listens for a completed download tied to one DownLoadService and, if it is that service's
 * download, opens the system installer on the saved file and then lets the service finish.
 */
package app.download.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.zenvivo.tellus.module.force.DownLoadService;

import java.io.File;

/** When the service's download completes: stops the progress updates, installs the APK and ends the service. */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final DownLoadService service;

    public DownloadCompleteReceiver(DownLoadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Completions of other downloads are ignored by comparing ids, and an intent carrying no
        // id reads as -1.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != service.downloadId) {
            return;
        }
        service.unregisterObserver();
        File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), service.fileName);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(service, service.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        // NEW_TASK is required to start an activity from a service context, and the read grant
        // lets the installer open the content URI.
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        service.startActivity(install);
        service.stopSelf();
    }
}
