package app.voice.status;

import speech.session.SocketSession;

/**
 * Receives an error code together with the session it came from.
 */
public interface ErrorListener {
    void onError(SocketSession socketSession, int errorCode);
}
