/*
 * One main-looper Handler is made when the class loads, so any thread can post, delay or cancel
 * work on the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main thread. */
public final class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * This removes only pending posts of this same Runnable instance; one already running is not
     * stopped.
     */
    public static void removeCallbacks(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
