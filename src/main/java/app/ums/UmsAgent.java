package app.ums;

import android.os.Handler;
import android.os.HandlerThread;

public class UmsAgent {
    // Created before the fields below are initialized; handler has no initializer, so the one the
    // constructor sets is kept.
    public static UmsAgent instance = new UmsAgent();

    public static boolean enabled = true;
    public static int sessionCount = 0;
    public static Handler handler;
    public static boolean debug = true;
    public static long firstStartTime = 0;
    public static long lastStartTime = 0;
    public static long sessionStartTime = 0;
    public static long sessionDuration = 0;

    /**
     * Each construction starts its own background thread named UmsAgent. Work posted to handler
     * runs on that thread, not on the caller's.
     */
    public UmsAgent() {
        final HandlerThread thread = new HandlerThread("UmsAgent");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
