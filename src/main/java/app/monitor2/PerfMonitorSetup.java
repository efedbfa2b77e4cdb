/*
 * Builds the monitor's start-up parameters and starts it. init passes createEntryParameter's
 * result to PerformanceMonitor.start, then starts security mode, then has the monitor's context
 * initialise user info, in that order.
 */
package app.monitor2;

import com.evtanix.performancemonitor.EntryParameter;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.securitymode.DefaultLevelOneStrategy;
import com.evtanix.performancemonitor.securitymode.DefaultLevelTwoStrategy;
import com.evtanix.performancemonitor.securitymode.SecurityModeConfig;

import app.core.common.AppHolder;

public final class PerfMonitorSetup {
    public static final PerfMonitorSetup INSTANCE = new PerfMonitorSetup();

    public final void init() {
        PerformanceMonitor.start(this.createEntryParameter());
        PerformanceMonitor.startSecurity();
        PerformanceMonitor.getPMContext().initUserInfo();
    }

    public final EntryParameter createEntryParameter() {
        // Gives the monitor its build details, its user id and the stall threshold.
        PerfMonitorContext monitorContext = new PerfMonitorContext();
        SecurityModeConfig config = new SecurityModeConfig();
        // 10 * 1000L is a 10000 ms judging window. The level-one and level-two strategies below
        // are paired with exception counts of 2 and 3.
        config.setJudgeTimeMillis(10 * 1000L);
        config.setLevelOneExceptionTimes(2);
        config.setLevelTwoExceptionTimes(3);
        config.setLevelOneStrategy(new DefaultLevelOneStrategy());
        config.setLevelTwoStrategy(new DefaultLevelTwoStrategy());

        EntryParameter parameter = new EntryParameter();
        // Only exception monitoring and security mode are switched on; block, leak, battery and
        // data monitoring are off.
        parameter.setExceptionSwitch(true);
        parameter.setBlockSwitch(false);
        parameter.setLeakSwitch(false);
        parameter.setBatterySwitch(false);
        parameter.setDataSwitch(false);
        parameter.setMpmContext(monitorContext);
        parameter.setContext(AppHolder.getApplication());
        parameter.setSecurityModeConfig(config);
        parameter.setSecurityModeSwitch(true);
        return parameter;
    }
}
