/*
 * Forwards Xiaomi SDK error logs to the app log, recording only the throwable's message.
 */
package app.push.xiaomi;

import app.util.LogUtil;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class XiaomiPushLogger implements LoggerInterface {
    @Override
    public void log(String str, Throwable th) {
        // The str message is not logged, only th's message.
        LogUtil.info("xx_push", "XiaomiPushWorker--log: msg = " + th.getMessage());
    }

    @Override
    public void log(String str) {
        //普通日志不处理
    }

    @Override
    public void setTag(String tag) {
    }
}
