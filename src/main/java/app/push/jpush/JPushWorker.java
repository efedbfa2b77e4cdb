/*
 * Runs JPush as the app's PushClient, gating alias requests with two strings. register records the
 * current user id as the expected alias, resumes stopped push and hands a non-empty registration
 * id to PushTokenStore. setAlias sends only that expected alias, and its AliasCallback writes the
 * confirmed value back through updateLastRegisterAlias. unregister stops push and clears the
 * confirmed alias.
 */
package app.push.jpush;

import app.core.common.AppHolder;

import app.push.center.PushClient;
import app.push.center.PushManager;
import app.push.center.PushTokenStore;

import app.util.LogUtil;
import app.util.StringUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Objects;
import java.util.Set;

public final class JPushWorker implements PushClient {

    /**
     * Alias JPush last confirmed; empty until a success callback arrives, and reset to empty by
     * unregister.
     */
    public String lastRegisterAlias = "";

    /**
     * User id captured by the most recent register; setAlias accepts no other value.
     */
    public String lastWillRegisterAlias = "";

    public final TagAliasCallback aliasCallback = new AliasCallback(this);

    @Override
    public void init() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(AppHolder.getApplication());
    }

    @Override
    public void register() {
        PushManager manager = PushManager.getInstance();
        String userId = manager.getUserId();
        lastWillRegisterAlias = userId;
        if (JPushInterface.isPushStopped(AppHolder.getApplication())) {
            JPushInterface.resumePush(AppHolder.getApplication());
        }
        String registrationId = JPushInterface.getRegistrationID(AppHolder.getApplication());
        LogUtil.info("xx_push", "JPushWorker--register: registrationID = " + registrationId);
        if (StringUtils.isNotEmpty(registrationId)) {
            PushTokenStore.INSTANCE.registerToThsWeb(registrationId);
        }
    }

    @Override
    public void unregister() {
        JPushInterface.stopPush(AppHolder.getApplication());
        lastRegisterAlias = "";
    }

    @Override
    public String getDevice() {
        return "jp";
    }

    @Override
    public void setAlias(String alias) {
        LogUtil.info("xx_push", "JPushWorker--setAlias: lastRegisterAlias = " + lastRegisterAlias + ", alias = " + alias + "，"
                + " lastWillRegisterAlias = " + lastWillRegisterAlias);
        // 只为尚未设置且与当前用户一致的别名发起设置
        if (Objects.equals(lastRegisterAlias, alias) || !Objects.equals(lastWillRegisterAlias, alias)) {
            // Example: after register for user "u1" with nothing confirmed, setAlias("u1")
            // proceeds and setAlias("u2") returns here; once "u1" is confirmed, a second
            // setAlias("u1") also returns.
            return;
        }
        JPushInterface.setAlias(AppHolder.getApplication(), alias, aliasCallback);
    }

    @Override
    public void setTags(Set<String> tags) {
        JPushInterface.setTags(AppHolder.getApplication(), tags, TagsCallback.INSTANCE);
    }

    public static final void updateLastRegisterAlias(JPushWorker worker, String str) {
        worker.lastRegisterAlias = str;
    }

}
