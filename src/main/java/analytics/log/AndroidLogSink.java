/*
 * Writes log messages to the Android system log at the matching priority, then passes each message
 * to the next sink in the chain when one is set.
 */
package analytics.log;

import android.util.Log;

/**
 * A LogSink implementation that writes log messages to android.util.Log
 *
 */
public final class AndroidLogSink extends ChainedLogSink {
    public AndroidLogSink() {
    }

    public static LogSink create() {
        return new AndroidLogSink();
    }

    @Override
    public void write(String msg, int level, String tag, String origin) {
        // A null message is dropped here and never reaches next.
        if (msg == null) {
            return;
        }

        switch (level) {
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            // VERBOSE, ASSERT and any unknown level are written at info priority.
            default:
                Log.i(tag, msg);
                break;
        }

        if (next != null) {
            next.write(msg, level, tag, origin);
        }
    }
}
