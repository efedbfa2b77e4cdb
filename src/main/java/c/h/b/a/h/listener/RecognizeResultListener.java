package c.h.b.a.h.listener;

import net.valroza.session.Session;

public interface RecognizeResultListener {

    /**
     * Delivers the finished session together with its error code.
     */
    void onResult(Session session, int errcode);
}
