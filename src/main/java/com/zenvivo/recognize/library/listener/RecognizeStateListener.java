package com.zenvivo.recognize.library.listener;

public interface RecognizeStateListener {

    /**
     * Told that the session's connect timed out or failed; onConnected, that its connection is up.
     */
    void onDisconnected();

    void onConnected();
}
