/*
 * An ANRInterceptor whose intercept answers 0 for every duration it is given.
 */
package app.monitor.anr;

import com.evtanix.performancemonitor.anr.ANRWatchDog;

public final class ZeroAnrInterceptor implements ANRWatchDog.ANRInterceptor {
    @Override
    public long intercept(long duration) {
        return 0;
    }
}
