/*
 * Opens the TCP connection for one SocketSession on its own thread, so the blocking Socket
 * constructor does not hold up the caller of connect. The session moves from state 4 through 1 and
 * 2 while the session's five-second timeout runs. Then either the socket's streams are wired and
 * the send and receive loops start, or, if the session was closed meanwhile, the socket is
 * released.
 */
package speech.session;

import voice.collection.util.Logger;

import java.net.Socket;

// 连接线程类，继承自Thread
public class ConnectThread extends Thread {
    // 关联的套接字会话
    public final SocketSession session;

    /**
     * Initializes a new instance of the ConnectThread class with the specified socket and thread name
     * @param socket 关联的SocketSession对象
     * @param threadName 线程名称
     */
    public ConnectThread(SocketSession socket, String threadName) {
        super(threadName);
        session = socket;
    }

    /**
     * A session in any state other than 4 makes this run do nothing.
     */
    @Override
    public void run()
    {
        // 如果会话处于未连接状态，则开始连接流程
        if (session.getState() == 4)
        {
            try {
                session.setState(1);
                // 启动连接超时计时
                session.startIdleTimer();
                session.setState(2);
                Logger.logError("ip -> " + session.host);
                Logger.logError("port -> " + session.port);
                session.setSocket(new Socket(session.host, session.port));

                // disconnect may run while the constructor above blocks, and it sets closed, so
                // the new socket is released instead of started.
                if (session.isClosed())
                {
                    // 如果会话已关闭，关闭流并释放连接
                    session.closeStreams();
                }
                else {
                    session.getSocket().setSendBufferSize(10240);
                    session.getSocket().setReceiveBufferSize(10240);

                    // 获取输入输出流
                    session.setInputStream(session.getSocket().getInputStream());
                    session.setOutputStream(session.getSocket().getOutputStream());
            
                    session.cancelIdleTimer();
                    // 启动发送线程和接收线程
                    session.startSendThread();
                    session.startReceiveThread();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
          
                // 连接失败且超时任务仍存在时通知监听器
                if (session.getIdleTask() != null) {
                    // A null idle task means the timeout already fired and reported 5, so 6 is
                    // reported only when it did not.
                    session.setStateAndNotify(6);
                }
            }
            finally {
                // Runs on every path, and cancelling again does nothing because cancelIdleTimer
                // nulls what it cancels.
                session.cancelIdleTimer();
            }
        }
    }
}
