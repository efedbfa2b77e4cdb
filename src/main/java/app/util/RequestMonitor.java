package app.util;

/** Counts the requests that pass the app's interceptor. */
public final class RequestMonitor {
    private static int count;

    public static void onRequest() {
        count++;
        LogUtil.info("RequestMonitor", "request #" + count);
    }
}
