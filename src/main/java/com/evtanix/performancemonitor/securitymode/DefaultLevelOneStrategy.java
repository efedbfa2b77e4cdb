package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

import com.evtanix.performancemonitor.PMLog;

/**
 * The default first-level repair, done without asking (level two asks, see
 * {@link DefaultLevelTwoStrategy}): clears the caches, keeping the white paths.
 */
public class DefaultLevelOneStrategy extends AStrategy {
    public Context mContext;

    @Override
    public void beforeFix(Context context) {
        super.beforeFix(context);
        mContext = context;
    }

    @Override
    public void doFix() {
        super.doFix();
        PMLog.i("SecurityMode", "doFix: level one strategy");
        SecurityUtil.clearDataWithWhitePath(mContext, true, false, pathList);
    }
}
