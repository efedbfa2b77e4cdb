package analytics.log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Representation of a structured log item, log content are assembled from this class.
 *
 */

public class LogRecord {
    /**
     * The custom prefix to identify log message
     */
    public String tag = null;

    /**
     * The module identifier of log message
     */
    public String module = "HA";

    /**
     * The time (System.currentTimeMillis) the log created in milliseconds
     */
    public long timeMillis = 0;

    /**
     * The id of the thread which runs the log
     */
    public long threadId = 0;

    /**
     * The id of the process which runs the log
     */
    public int processId;

    /**
     * The logging level of the log message
     */
    public int level = 0;

    /**
     * The message content of the log
     * */
    public final StringBuilder message = new StringBuilder();

    /**
     * The file name of the log caller file
     */
    public String fileName;

    /**
     * The code line number of the log caller file
     */
    public int lineNumber;

    public int stackDepth = 0;

    public LogRecord(int stackDepth, String prefix, int level, String moduleId) {
        // index into the current thread's stack trace used to find the
        // caller's file name and line number
        this.stackDepth = stackDepth;
        tag = prefix;
        this.level = level;
        if (moduleId != null) {
            module = moduleId;
        }
        // Captures time, thread, process and caller at construction, not at formatting.
        captureCaller();
    }

    public <T> LogRecord append(T message) {
        this.message.append(message);
        return this;
    }

    public String formatHeader() {
        StringBuilder sb = new StringBuilder();
        this.appendHeader(sb);
        return sb.toString();
    }

    /**
     * Layout: [yyyy-MM-dd HH:mm:ss.SSS LEVEL/tag/module pid:tid file:line]. A null tag prints as
     * "null".
     */
    public final StringBuilder appendHeader(StringBuilder builder) {
        // Created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        builder.append('[');
        builder.append(sdf.format(timeMillis));
        builder.append(' ');
        builder.append(LogLevel.nameOf(level));
        builder.append('/');
        builder.append(tag);
        builder.append('/');
        builder.append(module);
        builder.append(' ');
        builder.append(processId);
        builder.append(':');
        builder.append(threadId);
        builder.append(' ');
        builder.append(fileName);
        builder.append(':');
        builder.append(lineNumber);
        builder.append(']');
        return builder;
    }

    public String formatBody() {
        StringBuilder sb = new StringBuilder();
        this.appendBody(sb);
        return sb.toString();
    }

    public final StringBuilder appendBody(StringBuilder builder) {
        // The leading space separates the body from the header's closing bracket.
        builder.append(' ');
        builder.append(message.toString());
        return builder;
    }

    public final LogRecord captureCaller() {
        this.timeMillis = System.currentTimeMillis();
        Thread curThread = Thread.currentThread();
        threadId = curThread.getId();
        processId = android.os.Process.myPid();
        StackTraceElement[] stackTraceList = curThread.getStackTrace();
        // On a shorter stack, fileName stays null and lineNumber 0, printed as null:0.
        if (stackTraceList.length > stackDepth) {
            StackTraceElement stack = stackTraceList[stackDepth];
            fileName = stack.getFileName();
            lineNumber = stack.getLineNumber();
        }
        return this;
    }

    @Override
    public String toString() {
        // Initial capacity only; longer messages still grow the builder.
        StringBuilder builder = new StringBuilder(4096);
        this.appendHeader(builder);
        this.appendBody(builder);
        return builder.toString();
    }
}
