/*
 * Replaces the default uncaught-exception handler. It notifies registered listeners first. When a
 * stack trace is available, it records the crash as an ExceptionInfo saved through InfoWriter. It
 * then passes the exception to the handler it replaced, so normal crash handling still follows.
 */
package com.evtanix.performancemonitor.exceptionmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.UncaughtExceptionListener;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * 记录崩溃信息的 UncaughtExceptionHandler
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public Context mContext;
    /**
     * The handler that was in place before this one; every path through uncaughtException ends by
     * passing the exception to it.
     */
    public Thread.UncaughtExceptionHandler mdefaultExceptionHandler;

    /**
     * 异常初始化
     *
     * @param context
     * @param defaultExceptionHandler
     */
    public ExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.mContext = context;
        this.mdefaultExceptionHandler = defaultExceptionHandler;
    }

    /**
     * 组装异常日志文件内容
     * @param ex
     */
    public void createExceptionInfo(Throwable ex) {
        ExceptionInfo exceptionInfo = new ExceptionInfo();
        exceptionInfo.setExceptionQualifier(MonitorUtil.getQualifier());
        exceptionInfo.setExceptionTime(MonitorUtil.getTimeString());

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        ex.printStackTrace(printWriter);
        // 1000 is only the starting capacity; the buffer grows to hold the whole printed trace.
        StringBuffer finalStack = new StringBuffer(1000);

        finalStack.append(result.toString());
        String stackTrace;
        // Traces containing "StackOverflowError" go through takeHeadAndTail, and all others go
        // through sunStringByLimit.
        if (finalStack.indexOf("StackOverflowError") >= 0) {
            stackTrace = MonitorUtil.takeHeadAndTail(finalStack);
        } else {
            stackTrace = MonitorUtil.sunStringByLimit(finalStack);
        }
        exceptionInfo.setExceptionStack(stackTrace);
        String name = ex.getClass().getName();
        // Keeps the simple class name, so "java.lang.IllegalStateException" becomes
        // "IllegalStateException"; a name with no dot leaves the type unset.
        if (name != null && name.contains(".")) {
            exceptionInfo.setExceptionType(name.substring(name.lastIndexOf(".") + 1));
        }
        // network type
        String networkType = NetWorkManager.getNetWorkType(mContext);
        exceptionInfo.setNetworkType(networkType);
        exceptionInfo.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
        // The record is saved before the trigger check, so neither branch below prevents it from
        // being stored.
        InfoWriter.save(exceptionInfo);
        if (PerformanceMonitor.getTriggerIntent() != null
                && !TextUtils.isEmpty(PerformanceMonitor.getTriggerIntentClassName())) {
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains(PerformanceMonitor.getTriggerIntentClassName())) {
                return;
            } else {
                PMLog.i("EXCEPTION_MONITOR", "start service");
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        List<UncaughtExceptionListener> exceptionListenerList = PerformanceMonitor.getUncaughtExceptionListenerList();
        // Listeners run before the null check, so they are called even for a null throwable.
        if (!exceptionListenerList.isEmpty()) {
            for (UncaughtExceptionListener exceptionListener : exceptionListenerList) {
                exceptionListener.uncaughtException(thread, ex);
            }
        }
        // With no throwable or no stack trace there is nothing to record, so only the previous
        // handler runs.
        if (ex == null || ex.getStackTrace() == null) {
            mdefaultExceptionHandler.uncaughtException(thread, ex);
            return;
        }
        // 创建异常信息
        createExceptionInfo(ex);
        PMLog.i("EXCEPTION_MONITOR", "Main process exit");
        mdefaultExceptionHandler.uncaughtException(thread, ex);
    }
}
