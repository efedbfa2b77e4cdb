/*
 * Session callback whose connect and disconnect handlers do nothing.
 */
package speech.sdk;

import net.valroza.callback.SessionCallback;

public final class NoOpCallback implements SessionCallback {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
