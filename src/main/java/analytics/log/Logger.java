/*
 * Filters messages by an enabled flag and a minimum level, builds a LogRecord that captures the
 * caller, and sends the header plus body to one static sink shared by all Logger instances.
 */
package analytics.log;

import android.util.Log;

public class Logger {
    public int minLevel = Log.INFO;
    public static LogSink sink = AndroidLogSink.create();
    /**
     * Starts false, so nothing is logged until this is set to true, whatever minLevel is.
     */
    public boolean enabled = false;
    public String tag;

    public Logger() {
    }

    public void log(int level, String module, String message) {
        if (!isLoggable(level)) {
            return;
        }
        LogRecord rec = newRecord(level, module, message);
        String msg = rec.formatHeader() + rec.formatBody();
        // msg is the formatted line. The raw message goes in as origin and module goes in as the
        // tag.
        sink.write(msg, level, module, message);
    }

    public boolean isLoggable(int level) {
        return enabled && level >= minLevel;
    }

    public final LogRecord newRecord(int priority, String module, String content) {
        // 7 is passed as the index in the thread's stack trace that LogRecord reads the file name
        // and line number from.
        LogRecord record = new LogRecord(7, tag, priority, module);
        record.append(content);
        return record;
    }
}
