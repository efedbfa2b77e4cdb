/*
 * Connects the HMS agent to PushClient: init starts it on the application, register asks for a
 * token with results going to HuaweiTokenHandler, getDevice reports "hw", and the other three
 * methods do nothing.
 */
package app.push.huawei;

import app.core.common.AppHolder;

import app.push.center.PushClient;

import com.huawei.android.hms.agent.HMSAgent;

import java.util.Set;

public final class HuaweiPushWorker implements PushClient {

    @Override
    public void init() {
        HMSAgent.init(AppHolder.getApplication());
    }

    @Override
    public void register() {
        HMSAgent.Push.getToken(HuaweiTokenHandler.INSTANCE);
    }

    @Override
    public void unregister() {
    }

    @Override
    public String getDevice() {
        return "hw";
    }

    @Override
    public void setAlias(String alias) {
    }

    @Override
    public void setTags(Set<String> tags) {
    }

}
