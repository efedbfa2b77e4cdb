package com.evtanix.performancemonitor.securitymode;

import java.util.List;

/**
 * The security mode's report: the counted crashes, the level reached and whether it was fixed.
 */
public class SecurityBean {
    private List<SecurityExceptionInfo> securityExceptionInfoList;
    private boolean fix;
    private String level;

    public void setSecurityExceptionInfoList(List<SecurityExceptionInfo> list) {
        securityExceptionInfoList = list;
    }

    public void setFix(boolean fix) {
        this.fix = fix;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
