/*
 * Owns the sessions by id and serves as both their PacketHandler and their state listener.
 * createSession disposes any live session under the id, builds a new one and starts its connect.
 * States the session reports come back through onStateChanged: connect success reaches the id's
 * RecognizeStateListener as onConnected, while a timeout or failure disposes the session and
 * reports onDisconnected. Received packets go straight to the RecognizeResponseParser, and
 * reconnect first broadcasts status 6 to the ConnectionStatusListeners.
 */
package net.valroza.session;

import android.util.SparseArray;

import com.zenvivo.recognize.library.listener.ConnectionStatusListener;
import com.zenvivo.recognize.library.listener.RecognizeResultListener;
import com.zenvivo.recognize.library.listener.RecognizeStateListener;
import com.zenvivo.recognize.library.protocol.PacketHandler;
import com.zenvivo.recognize.library.protocol.RecognizeResponseParser;

import java.util.ArrayList;
import java.util.List;


public class SessionManager implements PacketHandler,RecognizeResultListener {

    public RecognizeResponseParser callback;
    /**
     * Keyed by session id; disposeSession removes an entry, and createSession replaces one under
     * the same id.
     */
    public SparseArray<Session> sessions;

    public SparseArray<RecognizeStateListener> stateHandlers;

    public List<ConnectionStatusListener> statusListeners;

    /**
     * statusListeners and callback start null, so statuses go unheard and packets are dropped until
     * listeners or a parser are set.
     */
    public SessionManager() {
        this.sessions = new SparseArray<>();
        this.stateHandlers =  new SparseArray<>();
    }

    /**
     * Unknown ids are ignored; a packet for a known session is queued and goes out once its send
     * thread runs.
     */
    public void send(byte[] header, byte[] data, int id) {
        Session item = getSession(id);
        if (item != null) {
            item.send(header, data);
        }
    }

    public Session getSession(int id) {
        return sessions.get(id);
    }

    /**
     * Listeners get status 6 before the old session is replaced, even when no new session ends up
     * registered.
     */
    public synchronized void reconnect(int id) {
        notifyStatus(id, 6);

        createSession(id);
    }

    public final void createSession(int id) {
        Session item = getSession(id);

        // disposeSession skips a session already in state 4, so a closed or never-connected one
        // stays in the map unless put below replaces it.
        disposeSession(item);

        item = null;

        // only session id 0 is backed by a concrete session
        if (id == 0) {
            item = new PrimarySession(id);
        }

        if (item == null)
            return;

        sessions.put(id, item);

        // Manager and listener are set before startConnect so every state and packet from the
        // connect reaches this manager.
        item.setManager(this);
        item.setStateListener(this);
        item.startConnect();

    }

    public final void removeSession(Session item) {
        sessions.remove(item.getSessionId());
    }

    public void closeSession(int id) {
        Session item = getSession(id);
        disposeSession(item);
    }

    /**
     * State 3 reports onConnected. States 5 (timeout) and 6 (connect failure) dispose the session
     * before reporting onDisconnected. All other states are ignored.
     */
    public final void dispatchState(Session item, int state) {
        int sessionId = item.getSessionId();

        RecognizeStateListener callBack;
        switch (state) {
            case 3:
                if (stateHandlers != null) {
                    callBack = stateHandlers.get(sessionId);
                    if (callBack != null) {
                        callBack.onConnected();
                    }
                }
                break;
            case 5:
            case 6:
                // Disposing closes the session, whose setState(4) calls back into dispatchState,
                // where state 4 falls through the switch.
                disposeSession(item);

                if (stateHandlers != null) {
                    callBack = stateHandlers.get(sessionId);
                    if (callBack != null) {
                        callBack.onDisconnected();
                    }
                }
                break;
        }
    }

    public final void disposeSession(Session item) {
        // State 4 means closed or never connected, so such a session is neither closed nor
        // removed.
        if (item != null && item.getState() != 4) {
            item.close();

            removeSession(item);
        }
    }

    public void setStateHandler(int sessionId,
                                RecognizeStateListener handler) {
        // One handler per id; a later call replaces it.
        stateHandlers.put(sessionId, handler);
    }


    public void setCallback(RecognizeResponseParser callback) {
        this.callback = callback;
    }

    public void addStatusListener(ConnectionStatusListener listener) {
        // Creates the list on first use; a listener already present by equals is not added again.
        if (statusListeners == null) {
            statusListeners = new ArrayList<>();
        }

        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void handlePacket(byte[] header, byte[] buffer, int offset, int length, int sessionId) {
        if ((callback != null)) {
            callback.dispatchPacket(header, buffer, offset, length, sessionId);
        }
    }

    @Override
    public void onStateChanged(Session item,int state) {
        dispatchState(item, state);
    }

    public final void notifyStatus(int id, int status) {
        if (statusListeners != null) {
            // Iterates under the list's lock on the thread that called reconnect.
            synchronized (statusListeners) {
                for (ConnectionStatusListener listener : statusListeners) {
                    listener.onStatusChanged(id, status);
                }
            }
        }
    }
}
