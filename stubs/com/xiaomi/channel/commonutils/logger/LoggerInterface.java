// Stand-in for the Xiaomi MiPush SDK's logger interface, which is not served.
package com.xiaomi.channel.commonutils.logger;

/**
 * Receives the push SDK's log lines.
 */
public interface LoggerInterface {
    void log(String msg, Throwable th);

    void log(String msg);

    void setTag(String tag);
}
