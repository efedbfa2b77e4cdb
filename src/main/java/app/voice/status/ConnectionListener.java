/*
 * Two no-argument callbacks, one for connecting and one for disconnecting.
 */
package app.voice.status;

/**
 * Socket链接监听
 */
public interface ConnectionListener {

    void onConnected();

    void onDisconnected();

}
