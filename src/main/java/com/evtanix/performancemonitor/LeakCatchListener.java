package com.evtanix.performancemonitor;

/**
 * Told of each destroyed object that stays reachable: its class name and its leak log line.
 */
public interface LeakCatchListener {
    void catchLeak(String className, String leakLine);
}
