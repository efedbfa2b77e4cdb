package com.evtanix.performancemonitor.securitymode;

import com.evtanix.performancemonitor.exceptionmonitor.ExceptionInfo;

/**
 * A crash counted by the security mode, kept as a bare JSON file named after its count
 * ("2_security.log") until {@link SecuritySender} sends the set.
 */
public class SecurityExceptionInfo extends ExceptionInfo {
    @Override
    public String getFilename() {
        return exceptionQualifier + "_security.log";
    }

    @Override
    public String flushString() {
        return "";
    }

    @Override
    public String getFilepath() {
        return "/performancemonitor/security_exception/";
    }

    @Override
    public int getMonitorType() {
        return 6;
    }
}
