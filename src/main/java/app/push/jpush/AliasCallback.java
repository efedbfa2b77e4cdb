/*
 * Handles the JPush alias result for one JPushWorker: code 0 records the alias on that worker so
 * repeat requests for it stop, 6002 and 6014 schedule a retry, and every outcome is logged.
 */
package app.push.jpush;

import app.util.HandlerUtil;
import app.util.LogUtil;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public final class AliasCallback implements TagAliasCallback {

    public final JPushWorker worker;

    public AliasCallback(JPushWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void gotResult(int code, String s, Set<String> strings) {
        String logs;
        switch (code) {
            case 0:
                logs = "Set alias success, alias = " + s;
                JPushWorker.updateLastRegisterAlias(worker, s);
                break;
            case 6002:
            case 6014:
                logs = "Failed to set alias and tags due to timeout. Try again after 10s, errorCode = " + code + ", alias = " + s;
                // The retry runs after 5000 ms through SetAliasTask, which reaches whatever client
                // PushManager holds at that moment, not necessarily this worker.
                HandlerUtil.postDelayed(new SetAliasTask(s), 5000L);
                break;
            default:
                logs = "Failed with errorCode = " + code + ", alias = " + s;
                break;
        }
        LogUtil.info("xx_push", logs);
    }

}
