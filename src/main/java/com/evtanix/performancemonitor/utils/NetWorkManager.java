/*
 * Asks ConnectivityManager for the active network and turns it into a label or a connected flag; a
 * null context or a missing service counts as no network.
 */
package com.evtanix.performancemonitor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network, as reports name it.
 */
public final class NetWorkManager {
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "WIFI", the mobile subtype (e.g. "LTE"), another type's name, or "NONE" when offline. */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // A mobile link with an empty subtype name falls through to the type name, such as
        // "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !MonitorUtil.isStringEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /**
     * True only when an active network exists and is connected, which are the cases where
     * getNetWorkType does not return "NONE".
     */
    public static boolean isAvaliable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }
}
