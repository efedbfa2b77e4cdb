/*
 * Shared singleton that receives the result code of the HMS token request and only logs it; no
 * token value passes through here.
 */
package app.push.huawei;

import app.util.LogUtil;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HuaweiTokenHandler implements GetTokenHandler {

    public static final HuaweiTokenHandler INSTANCE = new HuaweiTokenHandler();

    @Override
    public final void onResult(int rtnCode) {
        LogUtil.info("xx_push", "HuaweiPushWorker--register: get token: end " + rtnCode);
    }

}
