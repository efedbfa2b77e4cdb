package app.util;

import android.util.Log;

/** The app's logger: info and i write when logging is on, error always writes. */
public final class LogUtil {
    private static boolean enabled = true;

    public static void init(boolean enable) {
        enabled = enable;
    }

    /** Whether the Flutter side's logs are wanted too; on in this build. */
    public static boolean isFlutterLogEnabled() {
        return true;
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
