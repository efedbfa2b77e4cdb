/*
 * Starts and stops block monitoring behind a per-day start counter kept in the
 * "performance_config" preferences. start first submits stored stack files from the block
 * directory, once per process. It then resets the counter when the stored date is not today, and
 * refuses to start when the counter exceeds blockLimitTimes. Otherwise it installs and starts a
 * BlockCanary and keeps it in a static field for stop and the status query.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceUtil;
import com.evtanix.performancemonitor.SubmitHistoryInfo;
import com.evtanix.performancemonitor.utils.SPUtils;

/**
 * 卡顿监控的对外API处理类
 */
public class BlockMonitor {
    public static Context mContext;
    public static final String DIR_PATH = CommonInfo.ROOT_PATH + "/performancemonitor/block/";
    public static BlockCanary mBlockCanary = null;
    public static int blockLimitTimes = 10;
    public static boolean hasSubmitStack = false;
    /**
     * Returns false until start has installed a BlockCanary, for example when the daily limit
     * blocked it.
     */
    public static boolean getBlockMonitorStatus() {
        if (mBlockCanary != null) {
            return mBlockCanary.getmMonitorStarted();
        } else {
            return false;
        }
    }
    public static void setBlockLimitTimes(int blockLimitTimes) {
        BlockMonitor.blockLimitTimes = blockLimitTimes;
    }
    /**
     * 该方法用于开始卡顿监控
     * @param context 上下文
     */
    public static void start(Context context) {
        // The flag is set before submitting, so history is submitted at most once per process,
        // even when start is called again or refuses to start.
        if(!hasSubmitStack){
            hasSubmitStack = true;
            SubmitHistoryInfo.submitStackTraces(context, DIR_PATH);
        }
        String lastBlockDate = SPUtils.getStringSPValue(context, "performance_config", "block_last_date");
        int limitTime = SPUtils.getIntSPValue(context, "performance_config", "block_limit", 0);
        String currentDate = PerformanceUtil.getTodayDate();
        // On the same day the stored count is kept; on a new day the stored count is set to 0 and
        // today's date is recorded.
        if(TextUtils.equals(lastBlockDate, currentDate)) {
            limitTime = SPUtils.getIntSPValue(context, "performance_config", "block_limit", 0);
        } else {
            SPUtils.saveIntSPValue(context, "performance_config", "block_limit", 0);
            SPUtils.saveStringSPValue(context, "performance_config", "block_last_date", currentDate);
        }
        // The comparison is strict: with the default limit of 10, a count of 10 still starts and
        // 11 does not. Nothing in this class raises the counter.
        if (limitTime > blockLimitTimes) {
            PMLog.e("BLOCK_MONITOR", "BlockMonitor start error because limit time over");
            return;
        }
        mContext = context;
        mBlockCanary = BlockCanary.install(mContext);
        mBlockCanary.start();
        PMLog.i("BLOCK_MONITOR", "BlockMonitor start");
    }

    /**
     * 该方法用于停止卡顿监控
     */
    public static void stop() {
        PMLog.i("BLOCK_MONITOR", "BlockMonitor stop");
        if (mBlockCanary != null) {
            mBlockCanary.stop();
        }
    }
}
