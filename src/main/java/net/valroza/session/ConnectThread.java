/*
 * Performs the blocking connect for a Session on its own thread, reaching the session's fields
 * through Session's static accessors. From state 4 it passes silently through states 1 and 2, arms
 * the five-second timeout, opens a socket to SpeechConfig's host and port and attaches the
 * streams. It then cancels the timeout and starts the send and receive threads.
 */
package net.valroza.session;

import speech.sdk.SpeechConfig;

import java.net.Socket;



public class ConnectThread extends Thread {

    public final Session mSession;

    public ConnectThread(Session session, String threadName) {
        super(threadName);
        this.mSession = session;
    }


    @Override
    public void run() {
        // Only a session in state 4 connects; in states 1, 2 or 3 a connect is already under way
        // or done, so this run does nothing.
        if (Session.getState(mSession) == 4) {
            try {
                Session.setState(mSession, 1);
                Session.scheduleTimeout(mSession);


                Session.setState(mSession, 2);

                mSession.host = SpeechConfig.getInstance().getServerHost();
                mSession.port = SpeechConfig.getInstance().getPort();

                Session.setSocket(mSession, new Socket(mSession.host, mSession.port));

                // the session was closed while connecting
                if (Session.isClosed(mSession)) {
                    // Covers a timeout or close that ran while new Socket was blocking:
                    // closeStreams then found no socket, so the socket that just opened is closed
                    // here.
                    Session.closeStreams(mSession);
                    return;
                }

                Session.getSocket(mSession).setSendBufferSize(10240);

                Session.getSocket(mSession).setReceiveBufferSize(10240);


                Session.setInputStream(mSession, Session.getSocket(mSession).getInputStream());
                Session.setOutputStream(mSession, Session.getSocket(mSession).getOutputStream());

                Session.cancelTimers(mSession);

                Session.startSendThread(mSession);

                Session.startReceiveThread(mSession);

            } catch (Exception e) {
                e.printStackTrace();
                // The task is non-null only while the timeout is still armed, so a failure after
                // the timeout fired and cancelled the timers, or after the timers were cancelled
                // above, reports no state 6.
                if (Session.getTimeoutTask(mSession) != null) {

                    Session.updateState(mSession, 6);
                }
            } finally {

                Session.cancelTimers(mSession);
            }
        }
    }

}
