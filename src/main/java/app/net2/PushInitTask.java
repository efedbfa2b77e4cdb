/*
 * Runnable that calls init on PushManager's push client when one is set; INSTANCE is a shared,
 * stateless instance.
 */
package app.net2;

import app.push.center.PushClient;
import app.push.center.PushManager;

public final class PushInitTask implements Runnable {
    public static final PushInitTask INSTANCE = new PushInitTask();

    @Override
    public final void run() {
        PushManager instance = PushManager.getInstance();
        PushClient client = instance.getPushClient();
        if (client != null) {
            client.init();
        }
    }
}
