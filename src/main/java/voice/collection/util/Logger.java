package voice.collection.util;

import android.util.Log;

/** The voice-collection SDK's log: errors always, info and debug lines once enabled. */
public final class Logger {
    private static final String TAG = "VoiceCollection";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
