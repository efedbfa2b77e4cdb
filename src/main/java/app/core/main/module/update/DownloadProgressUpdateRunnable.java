package app.core.main.module.update;

import android.os.Message;

import com.zenvivo.tellus.module.force.DownLoadService;

/** Reads the download's progress and hands it to the service's handler (arg1 done, arg2 total). */
public class DownloadProgressUpdateRunnable implements Runnable {
    private final DownLoadService.ProgressObserver observer;

    public DownloadProgressUpdateRunnable(DownLoadService.ProgressObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        DownLoadService service = observer.getService();
        int[] progress = service.queryDownloadProgress(service.downloadId);
        Message message = service.mHandler.obtainMessage();
        message.arg1 = progress[0];
        message.arg2 = progress[1];
        message.sendToTarget();
    }
}
