package com.zenvivo.voiceCollection.mylibrary.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.voice.status.ConnectionListener;
import app.voice.status.StatusReporter;
import app.voice.transport.PacketDispatcher;
import speech.session.SessionManager;
import voice.collection.callback.RecognitionCallback;
import voice.collection.callback.TokenCallback;

/**
 * Holds the voice server's connection (session 0 of a SessionManager): packets it receives go to a
 * PacketDispatcher, status changes to the log. Started with the extra connect_recognize_key =
 * connect_recognize_flag it (re)connects.
 */
public class AudioUploadService extends Service {

    private static volatile AudioUploadService instance;

    private SessionManager sessionManager;
    private PacketDispatcher dispatcher;

    /** The running service, or null before it is created and after it is destroyed. */
    public static AudioUploadService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = new PacketDispatcher();
        sessionManager = new SessionManager();
        sessionManager.setDataSink(dispatcher);
        sessionManager.addProgressListener(new StatusReporter(this));
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "connect_recognize_flag".equals(intent.getStringExtra("connect_recognize_key"))) {
            initConnect();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        instance = null;
        sessionManager.closeSession(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setConnectionListener(ConnectionListener listener) {
        sessionManager.setSessionCallback(0, listener);
    }

    public void setTokenCallback(TokenCallback callback) {
        dispatcher.setTokenCallback(callback);
    }

    public void setRecognitionCallback(RecognitionCallback callback) {
        dispatcher.setResultCallback(callback);
    }

    /** Opens session 0 anew, dropping any session still open. */
    public void initConnect() {
        sessionManager.openSession(0);
    }

    public void send(byte[] header, byte[] body) {
        sessionManager.sendData(header, body, 0);
    }

    public void closeSession(int sessionId) {
        sessionManager.closeSession(sessionId);
    }
}
