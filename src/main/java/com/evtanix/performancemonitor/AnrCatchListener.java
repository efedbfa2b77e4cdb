package com.evtanix.performancemonitor;

import com.evtanix.performancemonitor.anr.AnrInfo;

/**
 * Told of each ANR the ANR monitor catches, before it is saved.
 */
public interface AnrCatchListener {
    void catchAnr(AnrInfo anrInfo);
}
