package com.evtanix.performancemonitor;

/**
 * One record the monitor saves under {@link CommonInfo#ROOT_PATH} for a later upload.
 */
public interface MonitorInfo {
    /** The file's name inside {@link #getFilepath()}. */
    String getFilename();

    /** The form fields written ahead of the record's JSON; "" for a bare JSON file. */
    String flushString();

    /** The directory below the root, with slashes at both ends. */
    String getFilepath();

    int getMonitorType();
}
