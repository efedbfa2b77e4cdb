package app.push.xiaomi;

import app.util.LogUtil;

/**
 * Only the throwable's message is logged; the text argument is dropped.
 */
public final class XiaomiPushLogger implements c.j.a.a.a.a_2 {
    @Override
    public void e(String str, Throwable th) {
        LogUtil.info("xx_push", "XiaomiPushWorker--log: msg = " + th.getMessage());
    }

    @Override
    public void R(String str) {
        //普通日志不处理
    }
}
