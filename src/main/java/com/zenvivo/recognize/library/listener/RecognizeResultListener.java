package com.zenvivo.recognize.library.listener;

import net.valroza.session.Session;

public interface RecognizeResultListener {

    /**
     * Delivers the session together with its new state.
     */
    void onStateChanged(Session session, int state);
}
