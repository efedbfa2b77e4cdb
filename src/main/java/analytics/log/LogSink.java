package analytics.log;

/**
 * A sink interface (adapter) to plugin different logging API
 *
 */
public interface LogSink {
    /**
     * Writes a log message out to the system.
     *
     * @param msg    a pre-assembled message, it is recommended for implementation
     *               to use this rather than concat levels/tag/origin/msg directly.
     * @param levels log levels
     * @param tag    log tag string
     * @param origin actual message content
     */
    void write(String msg, int levels, String tag, String origin);
}
