/*
 * Delayed alias retry: when run, it passes the stored alias to PushManager's current client and
 * skips if there is none, so that client's own setAlias checks still apply.
 */
package app.push.jpush;

import app.push.center.PushClient;
import app.push.center.PushManager;

public final class SetAliasTask implements Runnable {

    public final String alias;

    public SetAliasTask(String alias) {
        this.alias = alias;
    }

    @Override
    public final void run() {
        PushManager manager = PushManager.getInstance();
        PushClient client = manager.getPushClient();
        if (client != null) {
            client.setAlias(alias);
        }
    }
}
