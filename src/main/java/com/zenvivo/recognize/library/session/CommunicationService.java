package com.zenvivo.recognize.library.session;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvivo.recognize.library.listener.ConnectionStatusLogger;
import com.zenvivo.recognize.library.listener.RecognizeStateListener;
import com.zenvivo.recognize.library.protocol.RecognizeResponseParser;
import net.valroza.session.SessionManager;
import speech.callback.RecognizeErrorCallback;
import speech.callback.TokenCallback;

/**
 * Owns the speech SDK's connection to the recognition server: session 0 of a SessionManager, whose
 * replies the RecognizeResponseParser turns into the recognition session's callbacks. Started
 * with the extra connect_recognize_key = connect_recognize_flag, it connects.
 */
public class CommunicationService extends Service {

    public static CommunicationService instance;

    public SessionManager sessionManager;
    public RecognizeResponseParser parser;
    public Handler handler;

    /**
     * Null until the system has created the service.
     */
    public static CommunicationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        parser = new RecognizeResponseParser();
        sessionManager = new SessionManager();
        sessionManager.setCallback(parser);
        sessionManager.addStatusListener(new ConnectionStatusLogger(this));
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
        sessionManager.closeSession(0);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Told when session 0 is up (onConnected) or failed to connect (onDisconnected).
     */
    public void setStateListener(RecognizeStateListener listener) {
        sessionManager.setStateHandler(0, listener);
    }

    public void setTokenCallback(TokenCallback callback) {
        parser.setTokenCallback(callback);
    }

    public void setResultCallback(RecognizeErrorCallback callback) {
        parser.setCallback(callback);
    }

    /**
     * Opens session 0 anew, closing the one before.
     */
    public void initConnect() {
        sessionManager.reconnect(0);
    }

    public void send(final byte[] header, final byte[] payload, int delayMillis) {
        run(new Runnable() {
            @Override
            public void run() {
                sessionManager.send(header, payload, 0);
            }
        }, delayMillis);
    }

    public void close(int delayMillis) {
        run(new Runnable() {
            @Override
            public void run() {
                sessionManager.closeSession(0);
            }
        }, delayMillis);
    }

    /**
     * At once on the calling thread, or after the delay on the main thread.
     */
    private void run(Runnable task, int delayMillis) {
        if (delayMillis > 0) {
            handler.postDelayed(task, delayMillis);
        } else {
            task.run();
        }
    }
}
