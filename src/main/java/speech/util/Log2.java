package speech.util;

import android.util.Log;

/** The speech and voice SDKs' one logger; errors always, the rest while logging is on. */
public final class Log2 {
    private static final String TAG = "SpeechSdk";
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void trace(String msg) {
        if (logEnabled) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
