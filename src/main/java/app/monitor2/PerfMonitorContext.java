/*
 * Supplies the performance monitor with this app's build details, the current user id and a stall
 * threshold chosen from the device's capacity.
 */
package app.monitor2;

import com.evtanix.performancemonitor.PerformanceMonitorContext;
import com.evtanix.performancemonitor.utils.MonitorUtil;

import app.account.UserSession;

public final class PerfMonitorContext extends PerformanceMonitorContext {
    @Override
    public String provideSvnVersion() { // 读取SVN版本号
        // Read lazily from the bundled properties file, so this can be "" or "UNKNOWN" when that
        // file cannot be loaded.
        return SvnVersion.Companion.getInstance().readProperty("svnver");
    }

    @Override
    public int provideBlockThreshold() { // 根据核数与内存大小确定卡顿阈值
        // 总内存为MB
        double memory = MonitorUtil.getNumCores() * MonitorUtil.getTotleMemory() / (1024 * 1024);

        // The product of core count and total memory is bucketed downward: above 16 gives 400,
        // above 8 gives 500, above 1 gives 600, anything else 700. For example, 12 falls to the
        // bucket 8 and returns 500, and exactly 16 also returns 500.
        switch (memory > 16 ? 16 : (memory > 8 ? 8 : (memory > 1 ? 1 : 0))) { //memory的最小值为0
            case 16:
                return 400;
            case 8:
                return 500;
            case 1:
                return 600;
            default:
                return 700;
        }
    }

    @Override
    public String provideUid() { // 返回用户的uid
        return UserSession.Companion.getInstance().getUserId();
    }

    @Override
    public String provideVersionName() { // 获取版本号
        return "1.5.3";
    }
}
