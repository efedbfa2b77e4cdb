package com.evtanix.performancemonitor;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionInfo;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.NetWorkManager;

/**
 * Saves an error reported from outside the JVM's handler (e.g. Flutter's) as an exception
 * record, uploaded with the crashes at the next start.
 */
public final class CustomExceptionSave {
    public static void saveCustomException(String qualifier, String message) {
        ExceptionInfo info = new ExceptionInfo();
        info.setExceptionQualifier(qualifier);
        info.setExceptionTime(MonitorUtil.getTimeString());
        info.setExceptionType("CustomException");
        info.setExceptionStack(MonitorUtil.sunStringByLimit(new StringBuffer(message)));
        info.setNetworkType(NetWorkManager.getNetWorkType(PerformanceMonitor.getMContext()));
        info.setCbasInfo(PerformanceMonitor.getPMContext().provideCBASInfo());
        InfoWriter.save(info);
    }
}
