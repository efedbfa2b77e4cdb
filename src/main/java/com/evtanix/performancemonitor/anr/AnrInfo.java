package com.evtanix.performancemonitor.anr;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.MonitorInfo;
import com.evtanix.performancemonitor.utils.MonitorUtil;

/**
 * One ANR: how it was caught ("watchdog" or "trace"), when, and the main thread's stack or the
 * system's ANR text.
 */
public class AnrInfo implements MonitorInfo {
    public String qualifier = MonitorUtil.getQualifier();
    public String anrType;
    public String anrTime;
    public String anrStack;
    public String networkType;
    public String cbasInfo;

    @Override
    public String getFilename() {
        return qualifier + "_anr.log";
    }

    @Override
    public String flushString() {
        return CommonInfo.getInfoString() + "monitorType=" + getMonitorType() + "\r\nmonitorInfo=";
    }

    @Override
    public String getFilepath() {
        return "/performancemonitor/anr/";
    }

    @Override
    public int getMonitorType() {
        return 3;
    }
}
