/*
 * Each level method forwards the same tag and message to android.util.Log only while the one
 * static flag is set; the flag is shared by every caller in the process.
 */
package com.evtanix.performancemonitor;

import android.util.Log;

/**
 * The monitor's log: silent until {@link #setLogSwitch(boolean)} turns it on.
 */
public final class PMLog {
    private static boolean logSwitch = false;

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logSwitch) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitch) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logSwitch) {
            Log.e(tag, msg);
        }
    }

    /**
     * Passes the throwable on, so Log.e prints its stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logSwitch) {
            Log.e(tag, msg, tr);
        }
    }
}
