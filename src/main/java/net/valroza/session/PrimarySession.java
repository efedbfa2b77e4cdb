/*
 * Concrete session with no behavior of its own; the manager creates it for session id 0.
 */
package net.valroza.session;



public class PrimarySession extends Session {
    public PrimarySession(int sessionId) {
        super(sessionId);
    }

}
