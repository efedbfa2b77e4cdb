/*
 * Base for sinks that forward each write to an optional next sink.
 */
package analytics.log;

public abstract class ChainedLogSink implements LogSink {
    public LogSink next;
}
