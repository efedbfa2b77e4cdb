/*
 * Holds the framework's global static state: the application context, the active
 * PerformanceMonitorContext, one catch listener each for leaks, blocks and ANRs, the
 * uncaught-exception listener list, and a trigger PendingIntent with its class name. start checks
 * an EntryParameter and installs its context and PerformanceMonitorContext, whose init fills
 * CommonInfo. It then turns on logging and starts the security, exception, leak, block and ANR
 * monitors whose switches are set, in that order. Other classes read this state through the static
 * getters, so they get null or defaults until start has succeeded.
 */
package com.evtanix.performancemonitor;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.evtanix.performancemonitor.anr.AnrMonitor;
import com.evtanix.performancemonitor.blockmonitor.BlockMonitor;
import com.evtanix.performancemonitor.exceptionmonitor.ExceptionMonitor;
import com.evtanix.performancemonitor.leakmonitor.LeakMonitor;
import com.evtanix.performancemonitor.securitymode.SecurityMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控框架对外接口暴露类  初始化时必须调用start接口对监控进行开启
 * 构建时可以在PerformanceMonitorContext(基础的包信息、用户信息，都在此配置)在配置
 * 另外可以在设置中配置部分监控是否开启
 */

public class PerformanceMonitor {

    public static Context mcontext;
    public static List<UncaughtExceptionListener> uncaughtExceptionListenerList = new ArrayList<>();
    public static PerformanceMonitorContext pmcontext;
    public static LeakCatchListener sLeakCatchListener = null;
    public static BlockCatchListener sBlockCatchListener = null;
    public static AnrCatchListener sAnrCatchListener = null;

    /**
     * 加入Exception自定义回调
     */
    public static void addUncaughtExceptionListener(UncaughtExceptionListener listener) {
        // contains uses equals, so an equal listener is added only once; the list is a plain
        // ArrayList with no synchronization.
        if (!uncaughtExceptionListenerList.contains(listener)) {
            uncaughtExceptionListenerList.add(listener);
        }
    }

    public static AnrCatchListener getAnrCatchListener() {
        return sAnrCatchListener;
    }

    public static BlockCatchListener getBlockCatchListener() {
        return sBlockCatchListener;
    }

    public static LeakCatchListener getLeakCatchListener() {
        return sLeakCatchListener;
    }

    public static Context getMContext() {
        return mcontext;
    }

    /**
     * 获取监控框架上下文
     *
     * @return PerformanceMonitorContext
     */
    public static PerformanceMonitorContext getPMContext() {
        // Lazily builds a default context when start has not installed one yet; start later
        // overwrites pmcontext directly, outside this lock.
        if (pmcontext == null) {
            synchronized (PerformanceMonitor.class) {
                if (pmcontext == null) {
                    pmcontext = new PerformanceMonitorContext();
                }
            }
        }
        return pmcontext;
    }

    @SuppressWarnings("unused")
    public static PendingIntent getTriggerIntent() {
        return triggerIntent;
    }

    public static String getTriggerIntentClassName() {
        return triggerIntentClassName;
    }

    public static List<UncaughtExceptionListener> getUncaughtExceptionListenerList() {
        return uncaughtExceptionListenerList;
    }

    /**
     * 移除Exception自定义回调
     */
    public static void removeUncaughtExceptionListener(UncaughtExceptionListener listener) {
        uncaughtExceptionListenerList.remove(listener);
    }

    public static void setAnrCatchListener(AnrCatchListener mAnrCatchListener) {
        sAnrCatchListener = mAnrCatchListener;
    }

    public static void setBlockCatchListener(BlockCatchListener mBlockCatchListener) {
        sBlockCatchListener = mBlockCatchListener;
    }

    public static void setLeakCatchListener(LeakCatchListener mLeakCatchListener) {
        sLeakCatchListener = mLeakCatchListener;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void setUncaughtExceptionListenerList(List<UncaughtExceptionListener> uncaughtExceptionListenerList) {
        // Replaces the list reference, so listeners added earlier stay only in the old list.
        PerformanceMonitor.uncaughtExceptionListenerList = uncaughtExceptionListenerList;
    }

    /**
     * 监控框架初始化接口  必须在使用前调用该接口  最好放在Application里执行
     *
     * @param entryParameter 构建监控框架必须的信息
     */
    public static void start(EntryParameter entryParameter) {
        // A null parameter, context or context instance makes start return with every field and
        // monitor left unchanged.
        if (entryParameter == null) {
            return;
        }
        Context context = entryParameter.getContext();
        PerformanceMonitorContext mpmcontext = entryParameter.getMpmContext();
        if (context == null || mpmcontext == null) {
            return;
        }
        pmcontext = mpmcontext;
        mcontext = context;
        // The same object is both receiver and argument, so it becomes
        // PerformanceMonitorContext.instance and fills CommonInfo before any monitor starts.
        pmcontext.init(mcontext, mpmcontext);
        triggerIntent = entryParameter.getTriggerIntent();
        triggerIntentClassName = entryParameter.getTriggerIntentClassName();
        boolean switchException = entryParameter.isExceptionSwitch();
        boolean switchLeak = entryParameter.isLeakSwitch();
        boolean switchBlock = entryParameter.isBlockSwitch();
        boolean switchSecurityMode = entryParameter.isSecurityModeSwitch();
        boolean switchAnr = entryParameter.isAnrSwitch();
        boolean logSwitch = entryParameter.getLogSwitch();
        // The switch is passed on only when true; false leaves PMLog's current setting as it is.
        if (logSwitch) {
            PMLog.setLogSwitch(logSwitch);
        }
        if (switchSecurityMode) {
            SecurityMonitor.build(mcontext, entryParameter.getSecurityModeConfig());
        }
        if (switchException) {
            ExceptionMonitor.start(mcontext);
        }
        if (switchLeak) {
            // Requires the context to be an Application instance, or this cast throws
            // ClassCastException.
            LeakMonitor.start((Application) mcontext);
        }
        if (switchBlock) {
            // The limit is set before start so the monitor begins with the configured value.
            BlockMonitor.setBlockLimitTimes(entryParameter.getBlockLimitTimes());
            BlockMonitor.start(mcontext);
        }
        if (switchAnr) {
            AnrMonitor.setLimitTimes(entryParameter.getAnrLimitTimes());
            AnrMonitor.start(mcontext);
        }
    }

    public static void startSecurity() {
        // Delegates straight to SecurityMonitor without checking the security-mode switch given to
        // start.
        SecurityMonitor.start();
    }

    public static PendingIntent triggerIntent;
    /**
     * Defaults to an empty string, while triggerIntent stays null until start copies both from the
     * EntryParameter.
     */
    public static String triggerIntentClassName = "";

}
