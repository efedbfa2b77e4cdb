package com.evtanix.performancemonitor.anr;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceUtil;
import com.evtanix.performancemonitor.SubmitHistoryInfo;
import com.evtanix.performancemonitor.utils.SPUtils;

import app.monitor.anr.AnrTraceEventListener;
import app.monitor.anr.AnrWatchDogListener;

/**
 * The ANR monitor: a watchdog on the main thread plus an observer of the system's ANR traces,
 * each ANR saved as a record; at most limitTimes a day (SP "performance_config"/"anr_limit").
 */
public class AnrMonitor {
    /** Android's own input-dispatch ANR timeout. */
    public static final int ANR_TIMEOUT_MILLIS = 5000;
    public static Context mContext;
    public static AnrCanaryInternals anrCanaryInternals;
    public static ANRWatchDog watchDog;
    /** Held so the trace observer lives as long as the process. */
    public static AnrFileObserver fileObserver;
    public static int limitTimes = 10;

    public static void setLimitTimes(int times) {
        limitTimes = times;
    }

    /** Starts once per process; earlier ANR records are uploaded first. */
    public static void start(Context context) {
        if (anrCanaryInternals != null) {
            return;
        }
        String today = PerformanceUtil.getTodayDate();
        if (!TextUtils.equals(today, SPUtils.getStringSPValue(context, "performance_config", "anr_last_date"))) {
            SPUtils.saveIntSPValue(context, "performance_config", "anr_limit", 0);
            SPUtils.saveStringSPValue(context, "performance_config", "anr_last_date", today);
        } else if (SPUtils.getIntSPValue(context, "performance_config", "anr_limit", 0) > limitTimes) {
            PMLog.e("ANR_MONITOR", "AnrMonitor start error because limit time over");
            return;
        }
        mContext = context;
        SubmitHistoryInfo.submitStackTraces(context, CommonInfo.ROOT_PATH + "/performancemonitor/anr/");
        anrCanaryInternals = new AnrCanaryInternals();
        watchDog = new ANRWatchDog(ANR_TIMEOUT_MILLIS).setANRListener(new AnrWatchDogListener());
        watchDog.start();
        fileObserver = new AnrFileObserver(context, new AnrTraceEventListener());
        fileObserver.startWatching();
        PMLog.i("ANR_MONITOR", "AnrMonitor start");
    }
}
