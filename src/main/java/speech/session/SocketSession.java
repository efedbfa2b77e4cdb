/*
 * Carries one framed TCP connection: ConnectThread fills in the socket and streams, then SendLoop
 * drains a queue of packets built by enqueuePacket while ReceiveLoop reads header-then-body frames
 * and hands each to the PacketListener. State changes go through setStateAndNotify to the
 * ErrorListener, which SessionManager uses to tear the session down on 5 or 6. The sendQueue
 * monitor pairs producers with SendLoop's wait. The session's own monitor is held by closeStreams,
 * stopThreads and the lost-connection check. disconnect is the teardown path, and after it closed
 * stays set and both listeners are null.
 */
package speech.session;

import voice.collection.UploadSender;
import speech.util.ByteUtils;
import voice.collection.util.Logger;
import net.valroza.util.StoppableThread;

import app.voice.status.ErrorListener;
import app.voice.transport.PacketListener;

import java.io.EOFException;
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

/**
 * Base for a framed TCP session. Each packet is an 8-byte header, with the total length (header
 * included) at offset 4, followed by the body. State codes in use are: 4 initial or disconnected,
 * 1 and 2 while connecting, 3 when the send loop runs, 5 connect timeout, and 6 connect failure
 * or a lost connection.
 */
public abstract class SocketSession {
    // Socket套接字，用于建立网络连接
    public Socket socket;
    // 输入流，用于从套接字读取数据
    public InputStream input;
    // 输出流，用于向套接字写入数据
    public OutputStream output;
    // 服务器地址，连接对象的目标主机地址
    public String host;
    // 服务器端口，连接对象的目标端口号
    public int port;
    // 会话ID，标识当前会话的唯一标识符
    public int sessionId;
    // 连接超时计时器
    public Timer idleTimer;
    // 数据包接收监听器
    public PacketListener dataListener;
    // 会话状态变更监听器
    public ErrorListener stateListener;
    // 发送队列，存储待发送的数据包
    public final Queue<byte[]> sendQueue = new LinkedList<byte[]>();
    // 当前会话状态码
    public int state;
    // 数据包头部元数据缓冲区
    public byte[] headerBuffer = new byte[8];
    // 数据包主体数据缓冲区
    public byte[] bodyBuffer = new byte[10240];
    // 会话已关闭标志位
    public boolean closed;

    // 连接超时任务引用
    public TimerTask idleTask;

    // 数据接收线程引用
    public ReceiveLoop receiveThread;
    // 数据发送线程引用
    public SendLoop sendThread;

    /**
     * Initializes a new instance of the SocketSession class with the specified parameters
     * @param id Session ID
     */
    public SocketSession(int id)
    {
        this.sessionId = id;
        // ConnectThread only proceeds from 4, and SessionManager.disconnectSession skips a session
        // in 4.
        this.state = 4;
        // A java.util.Timer starts its own thread when constructed, so that thread exists from
        // here until cancelIdleTimer cancels the timer.
        this.idleTimer = new Timer("timer_session");
    }

    /**
     * Gets the current state of the session
     * @return The state
     */
    public int getState() {
        return state;
    };

    /**
     * Gets the session ID
     * @return The session ID
     */
    public int getSessionId() {
        return sessionId;
    }

    // 设置会话状态，不通知监听器
    void setState(int state) {
        // Used by ConnectThread for states 1 and 2, which are never reported to the listener.
        this.state = state;
    }

    boolean isClosed() {
        return closed;
    }

    Socket getSocket() {
        return socket;
    }

    void setSocket(Socket socket) {
        this.socket = socket;
    }

    void setInputStream(InputStream input) {
        this.input = input;
    }

    void setOutputStream(OutputStream output) {
        this.output = output;
    }

    TimerTask getIdleTask() {
        return idleTask;
    }

    /**
     * Sets the data listener for the session
     */
    public void setDataListener(PacketListener listener) {
        this.dataListener = listener;
    }

    /**
     * Sets the state listener for the session
     */
    public void setStateListener(ErrorListener listener) {
        this.stateListener = listener;
    }

    // 启动连接超时计时器，超时后通知状态5
    public final void startIdleTimer() {
        // 创建超时任务
        this.idleTask = new IdleTimeoutTask();
        // 通过定时器启动超时任务
        long connectTimeout = 1000 * 5;
        // 1000 * 5 = 5000 ms, after which IdleTimeoutTask runs once unless cancelIdleTimer runs
        // first.
        idleTimer.schedule(idleTask, connectTimeout);
    }

    // 停止超时计时器，解除当前绑定定时器任务
    public final void cancelIdleTimer() {
        // Both fields are nulled after cancelling, so the repeated calls from ConnectThread's
        // finally, IdleTimeoutTask and disconnect do nothing after the first.
        if (this.idleTask != null) {
            this.idleTask.cancel();
            this.idleTask = null;
        }
        // Cancelling the Timer ends its thread, and the field is left null.
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
            this.idleTimer = null;
        }
    }
    
    // 启动接收线程，用于接收数据
    public final void startReceiveThread() {
        if (receiveThread == null) {
            receiveThread = new ReceiveLoop("ReceiveThread");
        }
        receiveThread.start();
    }

    // 启动发送线程，用于发送数据
    public final void startSendThread() {
        // A new SendLoop is made on each call, and its run reports state 3.
        sendThread = new SendLoop("SendThread");
        sendThread.start();
    }

    // 停止发送线程和接收线程
    public final synchronized void stopThreads() {
        Logger.logError("stopThread 结束线程");
        if (sendThread != null) {
            Logger.logError("stopThread sendThread 回收");
            // After requestStop(true), the interrupt wakes SendLoop if it is blocked in
            // sendQueue.wait, and its InterruptedException handler breaks out once isStopped
            // reports true.
            sendThread.requestStop(true);
                if (sendThread.isAlive())
                {
               sendThread.interrupt();
                }
            sendThread = null;
        } else {
            Logger.logError("sendThread is null");
        }
        if (receiveThread != null) {
            Logger.logError("stopThread receiveThread 回收");
            // In disconnect, closeStreams has already closed the socket, which makes a blocked
            // read in ReceiveLoop throw; reportIfConnectionLost then finds socket null and reports
            // nothing.
            receiveThread.requestStop(true);
            receiveThread = null;
        } else {
            Logger.logError("receiveThread is null");
        }
    }

    /**
     * 1. 关闭输出流
     * 2. 关闭输入流
     * 3. 关闭套接字
     * 4. 置空引用
     */
    public final synchronized void closeStreams() {
        // Each stream is shut down on the socket before it is closed, and failures are swallowed
        // so the later steps and the nulling in finally still run.
        if (output != null) {
            try {
                socket.shutdownOutput();
                output.close();
            } catch (IOException e) {
                // 忽略关闭时的异常
            } finally {
                output = null;
            }
        }
        if (input != null) {
            try {
                socket.shutdownInput();
                input.close();
            } catch (IOException e) {
                // 忽略关闭时的异常
            } finally {
                input = null;
            }
        }
        // Nulling socket while holding this lock is what lets reportIfConnectionLost tell a
        // deliberate close from a broken connection.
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

    /**
     * This method connects a socket asynchronously
     */
    public void connect() {
        // Returns at once; the outcome arrives later as 3 from SendLoop, 5 from IdleTimeoutTask,
        // or 6 from ConnectThread or a failed read or write.
        new ConnectThread(this, "connectThread").start();
    }

    /**
     * Closes the streams and the socket and stops the worker threads
     */
    public void disconnect() {
        
        // 关闭流和socket
        closeStreams();
        // 关闭线程
        stopThreads();
        // A session that never connected still has its timer's thread running.
        cancelIdleTimer();
        
        // The 4 reaches SessionManager.handleSessionState, which ignores it. The listeners are
        // cleared only after this, so this last report still goes out.
        if (this.state != 4) {
            setStateAndNotify(4);
        }
        // ConnectThread checks this flag after its blocking connect, so a session disconnected
        // mid-connect drops the socket it just opened.
        this.closed = true;
        this.dataListener = null;
        this.stateListener = null;
    }
    
    /**
     * 将数据包加入到发送队列
     * 调用示例 -> sessions.get(sessionid).enqueuePacket(headerBuf, data);
     * ----------------------------------------------------------------------------------------------------------
     *
     * 1、判断协议头是否为空
     * 2、判断协议体是否为空，为空则长度为协议头的8字节，不为空则为8字节+包长度
     * 3、将数据包长度信息解析成byte数组，然后将长度信息设置入协议头
     * 4、将协议头、协议体合并成一个byte数组
     * 5、加入发送队列并唤醒发送线程
     */
    public void enqueuePacket(byte[] header, byte[] data) {
        // 检查协议头是否为空
        if (header == null) {
            // A null header drops the packet silently, while a null body gives a total length of
            // 8, the header alone.
            return;
        }

        // 计算数据包的总长度（协议头的8字节 + 协议体的长度）
        int totalLength = 8 + (data == null ? 0 : data.length);

        // 将总长度转换为byte数组
        byte[] lengthBuf = ByteUtils.intToBytes(totalLength);

        // 将数据包长度信息设置到协议头中
        System.arraycopy(lengthBuf, 0, header, 4, lengthBuf.length);

        // 将协议头和协议体合并成一个byte数组
        byte[] outBytes = ByteUtils.concat(header, data);
        // The caller's header array is changed in place: for a 100-byte body, 108 is written from
        // header index 4 in the byte order of ByteUtils.intToBytes, which ReceiveLoop reads back
        // with bytesToInt.
        Logger.logError("outBytes -> " + outBytes.length);
        // notify wakes SendLoop if it waits on the empty queue, and both offer and notify must run
        // while holding sendQueue's monitor, since notify without it throws
        // IllegalMonitorStateException.
        synchronized (sendQueue) {
            // 将数据包添加到发送队列中
            sendQueue.offer(outBytes.clone());
            // 唤醒发送线程继续执行
            sendQueue.notify();
        }
    }
    /**
     * Every state change goes to the listener's onStateChanged, including 3 for a working connection.
     */
    public final void setStateAndNotify(int state) {
        // The field is set before the listener runs, so a listener calling getState sees the new
        // value.
        this.state = state;
        if (stateListener != null)
            stateListener.onStateChanged(this, state);
    }

    // 发送线程类，用于发送数据
    private class SendLoop extends StoppableThread {
        // 构造函数，初始化线程名称
        public SendLoop(String name) {
            super(name);
        }

        // 线程运行方法
        @Override
        public void run() {
            setRunning(true);
            // State 3 is reported from the send thread as soon as it starts, before anything is
            // written.
            setStateAndNotify(3);
            try {
                // 线程未停止时循环发送
                while (!isStopped()) {
                    // 同步访问发送队列
                    synchronized (sendQueue) {
                        // Emptiness is checked again after every wake, so a spurious wake-up
                        // simply waits again.
                        while (sendQueue.isEmpty()) {
                            try {
                                // 等待发送队列中的数据
                                sendQueue.wait();
                            } catch (InterruptedException e) {
                                // Only an interrupt that comes with a stop request leaves the
                                // wait; any other interrupt is ignored and the loop waits again.
                                if (isStopped()) {
                                    // 线程已停止时退出等待
                                    break;
                                }
                            }
                        }
                        // Needed because the break above can leave the wait with the queue still
                        // empty.
                        if (!sendQueue.isEmpty()) {
                            // 从发送队列中取出数据包
                            byte[] dataPackage = sendQueue.poll();
                            // The write and flush happen while holding sendQueue, so a thread
                            // calling enqueuePacket blocks until the write finishes.
                            if (dataPackage != null) {
                                // 将数据包写入输出流
                                output.write(dataPackage, 0, dataPackage.length);
                                // 刷新输出流
                                output.flush();
                                Logger.logDebug("SendThread dataPackage -> " + dataPackage[0]);
                                // 类型为34的数据包发送后清空发送队列
                                if (dataPackage[0] == 34) {
                                    // After a packet whose first byte is 34 is written, anything
                                    // queued behind it is discarded and session 0 is closed
                                    // through UploadSender.
                                    sendQueue.clear();
                                    UploadSender.closeSession(0);
                                }
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A write failure ends the loop, and it is reported as 6 only if disconnect has
                // not already closed the socket.
                e.printStackTrace();
                reportIfConnectionLost();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } finally {
                // 退出循环时清空发送队列
                synchronized (sendQueue) {
                    // However the loop ends, packets not yet sent are dropped.
                    sendQueue.clear();
                }
                setRunning(false);
            }
        }
    }

    // 接收线程类，用于接收数据
    private class ReceiveLoop extends StoppableThread {
        // 构造函数，初始化线程名称
        public ReceiveLoop(String name) {
            super(name);
        }

        // 线程运行方法
        @Override
        public void run() {
            setRunning(true);
            try {
                while (!isStopped()) {
                    // 读取 8 字节协议头，输入流为空时等待
                    int offset = 0;
                    // The header is read one byte at a time into the shared headerBuffer. A -1
                    // from read, or input nulled by closeStreams, throws EOFException, which is an
                    // IOException and ends the loop.
                    while (offset < 8) {
                        if (input == null) throw new EOFException();
                        if (input != null) {
                            int r = input.read();
                            if (r == -1) {
                                throw new EOFException();
                            }
                            headerBuffer[offset] = ((byte)r);
                            offset++;
                        }
                    }
                    // 协议头索引 4 处记录包总长度，减去协议头长度即为包体长度
                    int dataLen = ByteUtils.bytesToInt(headerBuffer, 4) - 8;
                    Logger.logError("dataLen -> " + dataLen);
                    // The length field counts the header, so a frame of 108 gives dataLen 100. A
                    // header-only frame gives 0 and still reaches the listener with an empty body.
                    // A value below 8 makes dataLen negative, and the loop goes straight on to the
                    // next header.
                    if (dataLen >= 0) {
                        Logger.logError("ReceiveThread 开始循环读取服务器返回数据 ");
                        // 数据量大于包体缓冲区 -> 随已读取的数据逐步扩大读取缓存区
                        byte[] recvBuf = readBody(bodyBuffer, dataLen);
                        Logger.logError("ReceiveThread 结束循环");                    
                        if (dataListener != null) {
                            Logger.logError("dataReceived");
                            // Offset 0 and dataLen mark the valid part of recvBuf, and
                            // headerBuffer is passed as it is and is overwritten by the next
                            // frame.
                            dataListener.handlePacket(headerBuffer, recvBuf, 0, dataLen, SocketSession.this.getSessionId());
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // As in SendLoop, the failure is reported as 6 only when the socket was not closed
                // by disconnect.
                reportIfConnectionLost();
            } finally {
                setRunning(false);
            }                         
        }

        // 读取指定长度的包体，缓存区按实际收到的数据量扩展
        private byte[] readBody(byte[] buf, int length) throws IOException {
            // When the filled count reaches the buffer's size, the buffer doubles, capped at
            // length. For length 25000 it reads 10240 bytes, grows to 20480, then grows to 25000
            // and reads the last 4520.
            int byteLen = 0;
            while (byteLen < length) {
                if (byteLen == buf.length) {
                    // The long multiply keeps buf.length * 2 from overflowing int before the min
                    // is taken.
                    buf = Arrays.copyOf(buf, (int) Math.min((long) length, buf.length * 2L));
                }
                InputStream in = input;
                if (in == null) {
                    throw new EOFException();
                }
                // Each read asks only for the bytes still missing from this frame, so the next
                // header is never consumed here.
                int rc = in.read(buf, byteLen, Math.min(length, buf.length) - byteLen);
                if (rc == -1) {
                    throw new EOFException();
                }
                byteLen = byteLen + rc;
                Logger.logError("byteLen -》 " + byteLen);
            }
            return buf;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                            内部类                                                    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * A read or write that failed while the socket is still open means the server closed the
     * connection or it broke: reported as 6, which tears the session down. disconnect closes the
     * socket under this lock first, so its own closing is not reported.
     */
    private void reportIfConnectionLost() {
        boolean lost;
        synchronized (this) {
            lost = socket != null;
        }
        // The listener is called after the lock is released, so the teardown it can trigger does
        // not run while this thread holds the session monitor.
        if (lost) {
            setStateAndNotify(6);
        }
    }

    // 连接超时任务类，超时后通知状态监听器
    private class IdleTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // 5 is reported straight to the listener without setting the state field, and with no
            // listener the task does nothing at all.
            if (stateListener != null) {
                stateListener.onStateChanged(SocketSession.this, 5);
                // Nulling idleTask here is what keeps ConnectThread from also reporting 6 when the
                // blocked connect fails afterwards.
                cancelIdleTimer();
            }
        }
    }
}
