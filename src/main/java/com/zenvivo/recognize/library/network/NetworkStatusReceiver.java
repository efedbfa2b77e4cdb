package com.zenvivo.recognize.library.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import net.valroza.callback.SessionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity (CONNECTIVITY_ACTION, registered at run time) and tells its callbacks
 * onConnected or onDisconnected: the one set with setCallback and every one added with addCallback.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final NetworkStatusReceiver INSTANCE = new NetworkStatusReceiver();

    private final List<SessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile SessionCallback callback;
    private boolean registered;

    public static NetworkStatusReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Registers once, on the application context; later calls do nothing.
     */
    public synchronized void register(Context context) {
        if (!registered) {
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /**
     * Replaces the callback set before; those added with addCallback stay.
     */
    public void setCallback(SessionCallback callback) {
        this.callback = callback;
    }

    public void addCallback(SessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        List<SessionCallback> targets = new ArrayList<>(callbacks);
        if (callback != null) {
            targets.add(0, callback);
        }
        for (SessionCallback target : targets) {
            if (connected) {
                target.onConnected();
            } else {
                target.onDisconnected();
            }
        }
    }
}
