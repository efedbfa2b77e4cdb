/*
 * Holds one framed TCP connection: a connect thread opens the socket, a send thread drains a queue
 * of packets, and a receive thread reads packets back and passes them to a PacketHandler. Each
 * packet is an 8-byte header whose bytes from offset 4 hold the total length, header included,
 * followed by the body. State changes made through the instance setState go to a
 * RecognizeResultListener; the states used are 4 not connected, 1 and 2 while connecting, 3 once
 * sending starts, 5 on timeout and 6 on connect failure. close tears everything down and returns
 * the session to state 4.
 */
package net.valroza.session;

import com.zenvivo.recognize.library.listener.RecognizeResultListener;
import com.zenvivo.recognize.library.protocol.PacketHandler;

import speech.util.ByteUtils;
import speech.util.Log2;
import net.valroza.util.StoppableThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;



public abstract class Session {
    public Socket socket;

    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * Set only by close; ConnectThread checks it after its socket opens.
     */
    public boolean closed;
    public int sessionId;
    public int state;
    public String host;
    public int port;
    public TimerTask timeoutTask;
    public ReceiveThread receiveThread;
    public SendThread sendThread;
    /**
     * Reused for every incoming header and overwritten by the next packet, so PacketHandler must
     * read it before handlePacket returns.
     */
    public byte[] header;
    /**
     * Starting receive buffer of 10240 bytes; larger bodies grow a local copy, so this field keeps
     * its size and is reused from the start for each packet.
     */
    public byte[] buffer;

    /**
     * cancelTimers cancels and nulls it, so scheduleTimeout must run before the first
     * cancelTimers.
     */
    public Timer timer;

    /**
     * Guarded by its own monitor: send adds to it and notifies, while the send thread waits on it
     * and polls.
     */
    public final Queue<byte[]> sendQueue = new LinkedList<>();

    public PacketHandler manager;

    public RecognizeResultListener stateListener;

    public Session(int sessionId) {
        this.header = new byte[8];
        this.buffer = new byte[10240];

        this.sessionId = sessionId;

        // 4 is the not-connected state
        this.state = 4;

        this.timer = new Timer("timer_session");
    }

    public int getSessionId() {
        return sessionId;
    }

    public void startConnect() {

        new ConnectThread(this, "connectThread").start();
    }

    /**
     * Shuts down each direction before closing it, swallows IOExceptions from that, and nulls each
     * field even when closing fails; the receive thread checks for null streams and stops. Closing
     * the socket also ends a read blocked in the receive thread.
     */
    public final synchronized void closeStreams() {

        if (outputStream != null) {
            try {
                socket.shutdownOutput();

                outputStream.close();
            } catch (IOException e) {
            } finally {
                outputStream = null;
            }
        }

        if (inputStream != null) {
            try {
                socket.shutdownInput();
                inputStream.close();
            } catch (IOException e) {
            } finally {
                inputStream = null;
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    public final void scheduleTimeout() {
        timeoutTask = new TimeoutTask();
        // 5000 ms after arming, TimeoutTask reports state 5 unless cancelTimers runs first.
        timer.schedule(timeoutTask, 5000L);
    }

    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // With no listener the timeout reports nothing and leaves the timers as they are.
            if (getStateListener(Session.this) != null) {
                getStateListener(Session.this).onStateChanged(Session.this, 5);
                // Runs after the listener, which for SessionManager has already closed the
                // session; cancelTimers tolerates the repeat through its null checks.
                Session.cancelTimers(Session.this);
            }
        }
    }

    public final void startReceiveThread() {
        // Creates the receive thread on first use and keeps it in the field so stopThreads can
        // reach it.
        if (receiveThread == null) {

            receiveThread = new ReceiveThread("ReceiveThread");
        }

        receiveThread.start();
    }

    public final void startSendThread() {
        sendThread = new SendThread("SendThread");
        sendThread.start();
    }

    /**
     * Cancelling the Timer ends its background thread; nulling timeoutTask is what ConnectThread
     * reads as the timeout no longer being armed.
     */
    public final void cancelTimers() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The send thread is interrupted because it may be blocked in wait on the queue and would not
     * otherwise see the stop request; the receive thread is only flagged and leaves a blocking
     * read when close has shut the streams first.
     */
    public final synchronized void stopThreads() {
        if (sendThread != null) {
            Log2.debug("stopThread sendThread 回收");
            sendThread.requestStop(true);

            if (sendThread.isAlive()) {
                sendThread.interrupt();
            }

            sendThread = null;
        }

        if (receiveThread != null) {
            Log2.debug("stopThread receiveThread 回收");
            receiveThread.requestStop(true);

            receiveThread = null;
        }
    }

    private class ReceiveThread extends StoppableThread {
        public ReceiveThread(String threadName) {
            super(threadName);
        }

        public void run() {
            setRunning(true);

            try {
                while (!isStopped()) {
                    // 8-byte header; the total packet length is stored at offset 4
                    int index = 0;
                    byte dataByte = 0;
                    while (8 > index) {
                        if (getInputStream(Session.this) != null) {
                            int value = getInputStream(Session.this).read();
                            if (value == -1) {
                                // end of stream
                                return;
                            }
                            dataByte = (byte) value;
                            header[index] = dataByte;

                            index++;
                        } else {
                            // the stream was closed
                            return;
                        }
                    }

                    // count is the body length. Example: a header value of 108 gives count 100;
                    // exactly 8 gives an empty body that is still delivered; a value under 8 makes
                    // count negative, so the packet is skipped with only its header consumed.
                    int count = ByteUtils.bytesToInt(header,
                            4)
                            - 8;

                    if (count >= 0) {
                        int alreadyReceived = 0;
                        byte dummyBuffer[] = buffer;

                        while (alreadyReceived != count) {

                            // grow the buffer only as the data actually arrives
                            if (alreadyReceived == dummyBuffer.length) {
                                // Doubling is done in long so a large length does not overflow
                                // int, and is capped at count. Example: count 25000 fills 10240
                                // bytes, grows to 20480, then to 25000 for the last 4520.
                                dummyBuffer = Arrays.copyOf(dummyBuffer,
                                        (int) Math.min((long) count, dummyBuffer.length * 2L));
                            }

                            int receiveCount = 0;
                            if (getInputStream(Session.this) != null) {
                                // Asks for no more than the buffer or the remaining body holds;
                                // read may return fewer bytes, so the loop repeats until count is
                                // reached.
                                receiveCount = getInputStream(Session.this).read(
                                        dummyBuffer, alreadyReceived,
                                        Math.min(count, dummyBuffer.length) - alreadyReceived);
                            } else {
                                break;
                            }

                            // End of stream mid-body leaves alreadyReceived short, and the check
                            // after the loop returns.
                            if (receiveCount == -1) {

                                break;
                            }
                            alreadyReceived += receiveCount;
                        }

                        if (alreadyReceived != count) {
                            // stream ended before the packet was complete
                            return;
                        }

                        if(getManager(Session.this)!= null){
                            // The body is passed from offset 0 with its exact length; the array
                            // may be longer than count and may be the shared buffer reused by the
                            // next packet, so the handler must copy what it keeps.
                            getManager(Session.this).handlePacket(header, dummyBuffer,
                                    0, count, Session.this.getSessionId());
                        }
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                setRunning(false);
            }
        }
    }

    private class SendThread extends StoppableThread {

        public SendThread(String name) {
            super(name);
        }
        @Override
        public void run() {
            setRunning(true);
            // Entering the send loop reports state 3, which the manager turns into onConnected.
            updateState(Session.this, 3);

            try {
                while (!isStopped()) {
                    synchronized (getSendQueue(Session.this)) {
                        // Looping on wait sends a spurious wake-up or an interrupt without a stop
                        // request back to waiting; an interrupt after requestStop breaks out with
                        // the queue still empty.
                        while (getSendQueue(Session.this).isEmpty()) {
                            try {
                                getSendQueue(Session.this).wait();

                            } catch (InterruptedException e) {
                                if (isStopped()) {
                                    break;
                                }
                            }
                        }
                        // Rechecks emptiness because the wait loop can be left by a stop; the
                        // outer loop then sees isStopped and ends.
                        if (!getSendQueue(Session.this).isEmpty()) {
                            byte[] dataPackage = getSendQueue(Session.this).poll();
                            if (dataPackage != null) {
                                // Writing and flushing happen while holding the queue lock, so
                                // callers of send block until this packet is written.
                                getOutputStream(Session.this).write(dataPackage, 0, dataPackage.length);
                                getOutputStream(Session.this).flush();
                                Log2.trace("SendThread dataPackage -> "
                                        + dataPackage[0]);
                            }
                        }
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } finally {
                // Packets still queued when the thread ends are discarded, not sent later.
                synchronized (getSendQueue(Session.this)) {
                    getSendQueue(Session.this).clear();
                }
                setRunning(false);
            }
        }
    }



    public int getState() {
        return state;
    }



    /**
     * Frames a packet and queues a copy for the send thread; nothing happens when headerBytes is
     * null. The total length is written into the caller's headerBytes from offset 4, so that array
     * is modified and must have room for the length bytes there. Example: 100 bytes of data give a
     * length of 108.
     */
    public void send(byte[] headerBytes, byte[] data) {
        if (null == headerBytes) {
            return;
        }

        int packageLength = 8
                + ((null == data) ? 0 : data.length);

        // the total packet length goes into the header at offset 4
        byte[] sizeBytes = ByteUtils.intToBytes(packageLength);
        System.arraycopy(sizeBytes, 0, headerBytes,
                4,
                sizeBytes.length);

        byte[] outBytes = ByteUtils.concat(headerBytes, data);
        Log2.debug("outBytes -> " + outBytes.length);

        synchronized (sendQueue) {
            sendQueue.offer(outBytes.clone());
            // Wakes the send thread if it is waiting on the empty queue.
            sendQueue.notify();
        }
    }

    /**
     * Closing the streams first ends a blocked read in the receive thread before stopThreads drops
     * the references. setState(4) still reaches the listener because manager and stateListener are
     * cleared only afterwards, and closed tells ConnectThread to drop a socket that opens after
     * this.
     */
    public void close() {

        closeStreams();

        stopThreads();

        // A session closed before it connected still has its timer's thread running.
        cancelTimers();

        if (state != 4) {
            setState(4);
        }

        closed = true;
        manager = null;
        stateListener = null;
    }

    public void setManager(PacketHandler manager) {
        this.manager = manager;
    }

    public void setStateListener(RecognizeResultListener listener) {
        this.stateListener = listener;
    }

    /**
     * Notifies the listener synchronously on the calling thread, so listener code runs on the
     * send, timer, connect or closing thread, whichever changed the state.
     */
    public final void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(this, state);
        }
    }



    /**
     * Static accessors through which ConnectThread and the inner threads reach the session's
     * fields; updateState goes through the notifying instance setState.
     */
    public static int getState(Session currentSession) {
        return currentSession.state;
    }

    public static void scheduleTimeout(Session currentSession) {
        currentSession.scheduleTimeout();
    }

    public static void updateState(Session currentSession, int state) {
        currentSession.setState(state);
    }

    public static TimerTask getTimeoutTask(Session currentSession) {
        return currentSession.timeoutTask;
    }

    public static void cancelTimers(Session currentSession){
        currentSession.cancelTimers();
    }


    public static void closeStreams(Session session) {
        session.closeStreams();
    }

    public static Socket getSocket(Session session) {
        return session.socket;
    }

    public static boolean isClosed(Session session){
        return session.closed;
    }

    public static void startSendThread(Session session){
        session.startSendThread();
    }
    public static void startReceiveThread(Session session){
        session.startReceiveThread();
    }

    public static InputStream getInputStream(Session session) {
        return session.inputStream;
    }
    public static OutputStream getOutputStream(Session session){
        return session.outputStream;
    }

    /**
     * Returns the live queue, so callers synchronize on it as send does.
     */
    public static Queue<byte[]> getSendQueue(Session currentSession) {
        return currentSession.sendQueue;
    }

    public static byte[] getHeader(Session session) {
        return session.header;
    }

    public static byte[] getBuffer(Session session) {
        return session.buffer;
    }

    public static PacketHandler getManager(Session session) {
        return session.manager;
    }

    public static RecognizeResultListener getStateListener(Session session) {
        return session.stateListener;
    }


    // sets the state without notifying the listener
    public static int setState(Session session,int state) {
        session.state = state;
        return state;
    }

    public static Socket setSocket(Session session,Socket socket){
        session.socket = socket;
        return socket;
    }

    public static InputStream setInputStream(Session session,InputStream inputStream) {
        session.inputStream = inputStream;
        return inputStream;
    }

    public static OutputStream setOutputStream(Session session,OutputStream outputStream) {
        session.outputStream = outputStream;
        return outputStream;
    }
}
