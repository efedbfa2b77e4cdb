/*
 * Declares a pair of callbacks, one for a connection being established and one for it ending.
 */
package net.valroza.callback;

public interface SessionCallback {

    void onConnected();
    void onDisconnected();
}
