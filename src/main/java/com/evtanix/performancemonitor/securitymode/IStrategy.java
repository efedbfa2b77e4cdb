package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

/**
 * A repair the security mode runs when crashes repeat: {@link #beforeFix} first, then
 * {@link #doFix}.
 */
public interface IStrategy {
    void beforeFix(Context context);

    void doFix();
}
