package com.zenvivo.recognize.library.listener;

import net.valroza.session.Session;

public interface RecognizeResultListener {

    /**
     * Delivers the finished session together with its error code.
     */
    void onResult(Session session, int errcode);
}
