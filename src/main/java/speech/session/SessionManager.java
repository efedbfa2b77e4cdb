package speech.session;

import android.util.SparseArray;

import app.voice.status.ConnectionListener;
import app.voice.status.ErrorListener;
import app.voice.status.StatusCallback;
import app.voice.transport.PacketDispatcher;
import app.voice.transport.PacketListener;

import java.util.ArrayList;
import java.util.List;

// 会话管理器类，实现数据包监听和状态监听接口
public class SessionManager implements PacketListener, ErrorListener {
    // 存储Socket会话的稀疏数组
    public SparseArray<SocketSession> sessions = new SparseArray<>();
    // 存储连接监听器回调的稀疏数组
    public SparseArray<ConnectionListener> callbacks = new SparseArray<>();
    // 进度监听器列表
    public List<StatusCallback> progressListeners;
    // 数据处理器
    public PacketDispatcher dataSink;

    /**
     * 打开新的会话
     *
     * @param sessionId 会话标识符
     */
    public synchronized void openSession(int sessionId) {
        // Status 6 is reported to progress listeners before the session is created.
        notifyProgress(sessionId, 6);
        createSession(sessionId);
    }

    /**
     * 获取指定会话ID的会话对象
     *
     * @param sessionId 会话标识符
     * @return 找到的会话对象，可能为null
     */
    public SocketSession getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * 关闭指定会话ID的会话
     *
     * @param sessionId 会话标识符
     */
    public void closeSession(int sessionId) {
        disconnectSession(getSession(sessionId));
    }

    /**
     * 创建新的会话
     *
     * @param sessionId 会话标识符
     */
    public final void createSession(int sessionId) {
        // 断开已存在的会话
        disconnectSession(getSession(sessionId));
        // An existing session with the same id is always disconnected first, even when no new
        // session is made.
        SocketSession session = null;
        // 根据会话ID判断创建哪种类型的会话
        if (sessionId == 0) {
            session = new SpeechSession(sessionId);
        }
        // Only id 0 yields a session. Any other id leaves nothing in the map.
        if (session == null) {
            return;
        }
        // 将会话添加到会话管理器中
        sessions.put(sessionId, session);
        // 设置数据监听器和错误监听器
        session.setDataListener(this);
        // Both listeners are set before connect(), so state changes from the connect thread reach
        // this manager.
        session.setStateListener(this);
        // 连接到服务器
        session.connect();
    }

    /**
     * 从会话管理器中移除指定的会话
     *
     * @param session 要移除的会话对象
     */
    public final void removeSession(SocketSession session) {
        // 根据值查找索引并移除会话（按索引，不是按键）
        int index = sessions.indexOfValue(session);
        if (index >= 0) {
            sessions.removeAt(index);
        }
    }

    /**
     * 处理会话状态变化
     *
     * @param session 状态发生变化的会话
     * @param state   新的状态码
     */
    public final void handleSessionState(SocketSession session, int state) {
        int sessionId = session.getSessionId();
        // 5 is the connect timeout and 6 a failed or lost connection. Both tear the session down
        // and report onDisconnected. 3 is sent when the send loop starts and reports onConnected.
        // 4 is sent by disconnect itself and is ignored, which keeps disconnect from recursing.
        switch (state) {
            case 6:
            case 5:
                // 断开会话连接
                disconnectSession(session);
                // 通知连接断开监听器
                if (callbacks != null) {
                    ConnectionListener listener = callbacks.get(sessionId);
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
                break;
            case 3:
                if (callbacks != null) {
                    ConnectionListener listener = callbacks.get(sessionId);
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 向指定会话发送数据包
     *
     * @param headerBuf 数据包头部缓冲区
     * @param data      要发送的数据
     * @param sessionId 目标会话标识符
     */
    public void sendData(byte[] headerBuf, byte[] data, int sessionId) {
        // 获取目标会话
        SocketSession session = getSession(sessionId);
        // Data for an unknown or removed session id is dropped silently.
        if (session == null) {
            return;
        }

        // 将数据包添加到发送队列
        session.enqueuePacket(headerBuf, data);
    }

    /**
     * 断开指定会话的连接
     *
     * @param session 要断开的会话对象
     */
    public final void disconnectSession(SocketSession session) {
        // State 4 means never connected or already disconnected, so a second call does nothing and
        // listeners are not told twice. A session still in its initial state 4 is also left alone.
        if (session != null && session.getState() != 4) {
            // 断开连接
            session.disconnect();
            // removeSession
            removeSession(session);
        }
    }

    /**
     * 处理接收到的数据包
     *
     * @param dataBuf    数据缓冲区
     * @param buf        包体数据
     * @param byteStart  包体数据起始位置
     * @param dataLength 包体数据长度
     * @param sessionId  会话标识符
     */
    @Override
    public void handlePacket(byte[] dataBuf, byte[] buf, int byteStart, int dataLength, int sessionId) {
        // 将数据包转发给数据处理器处理
        if (dataSink != null) {
            dataSink.dispatch(dataBuf, buf, byteStart, dataLength, sessionId);
        }
    }

    /**
     * 设置数据处理器
     *
     * @param dataSink 数据处理器实例
     */
    public void setDataSink(PacketDispatcher dataSink) {
        this.dataSink = dataSink;
    }

    /**
     * 处理会话状态变化
     *
     * @param session 状态发生变化的会话
     * @param state   新的状态码
     */
    @Override
    public void onStateChanged(SocketSession session, int state) {
        handleSessionState(session, state);
    }

    /**
     * 通知进度更新
     *
     * @param sub_id 子ID
     * @param flag   状态标志
     */
    public final void notifyProgress(int sub_id, int flag) {
        if (progressListeners != null) {
            // Listeners are called while the list's lock is held.
            synchronized (progressListeners) {
                for (StatusCallback iCallback : progressListeners) {
                    iCallback.reportStatus(sub_id, flag);
                }
            }
        }
    }

    /**
     * 设置指定会话的回调监听器
     *
     * @param mgrId    会话标识符
     * @param callback 回调监听器
     */
    public void setSessionCallback(int mgrId, ConnectionListener callback) {
        callbacks.put(mgrId, callback);
    }

    /**
     * 添加进度监听器
     *
     * @param listener 进度监听器
     */
    public void addProgressListener(StatusCallback listener) {
        // The list is created lazily. A listener already present, compared by equals, is not added
        // again.
        if (progressListeners == null) {
            progressListeners = new ArrayList<StatusCallback>();
        }
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

}
