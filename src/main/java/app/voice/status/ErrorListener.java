package app.voice.status;

import speech.session.SocketSession;

/**
 * Receives a state code together with the session it came from.
 */
public interface ErrorListener {
    void onStateChanged(SocketSession socketSession, int state);
}
