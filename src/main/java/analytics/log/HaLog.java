/*
 * Static front for one shared Logger. Each level method passes a fixed Android log priority to
 * logger.log, which filters by the logger's enabled flag and minimum level. The format variants
 * check that level first, so String.format runs only when the message would actually be written.
 */
package analytics.log;

import android.util.Log;

public abstract class HaLog {

    public static Logger logger = new Logger();

    public static void error(String tag, String msg) {
        logger.log(Log.ERROR, tag, msg);
    }


    public static void warn(String tag, String msg) {
        logger.log(Log.WARN, tag, msg);
    }


    public static void debug(String tag, String msg) {
        logger.log(Log.DEBUG, tag, msg);
    }


    public static void info(String tag, String msg) {
        logger.log(Log.INFO, tag, msg);
    }

    /**
     * Info level format
     */
    public static void infoFormat(String tag, String msg, Object... args) {
        // A null format string is skipped instead of being passed to String.format.
        if (isInfoEnabled() && msg != null) {
            info(tag, String.format(msg, args));
        }
    }

    public static void warnFormat(String tag, String msg, Object... args) {
        if (isWarnEnabled() && msg != null) {
            String formattedMsg = String.format(msg, args);
            // Only the warn variant adds a fixed prefix to the tag; infoFormat passes the tag
            // unchanged.
            warn("HiAnalytics_" + tag, formattedMsg);
        }
    }

    public static boolean isInfoEnabled() {
        return logger.isLoggable(Log.INFO);
    }

    public static boolean isWarnEnabled() {
        return logger.isLoggable(Log.WARN);
    }
}
