package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

/**
 * Entry to the crash-loop security mode: {@link #build} keeps the context and configuration,
 * {@link #start} starts {@link SecurityMode} with them.
 */
public class SecurityMonitor {
    /** Set by build, before SecurityMode loads (its constructor reads it). */
    public static Context mContext;
    private static SecurityModeConfig modeConfig;

    public static void build(Context context, SecurityModeConfig config) {
        mContext = context;
        modeConfig = config;
    }

    /** Does nothing until build has given a configuration. */
    public static void start() {
        if (mContext == null || modeConfig == null) {
            return;
        }
        SecurityMode.getInstance().start(modeConfig);
    }
}
