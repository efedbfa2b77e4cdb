/*
 * Holds the shared samplers used for main-thread block detection. A lazily built singleton creates
 * a stack sampler for the main looper's thread and a CPU sampler, each given half the block
 * threshold. It also creates a LooperMonitor that reports through a BlockEventListener wrapping
 * this instance. setContext must run before the first getInstance, because the constructor reads
 * the threshold from the static context.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.os.Looper;

import app.monitor.block.BlockEventListener;
import app.monitor.block.BlockStackSampler;
import app.monitor.block.CpuSampler;

import com.evtanix.performancemonitor.PerformanceMonitorContext;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class BlockCanaryInternals {
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    public static PerformanceMonitorContext sContext;
    public static LooperMonitor monitor;
    public static BlockCanaryInternals sInstance;
    public BlockStackSampler stackSampler;
    public CpuSampler cpuSampler;

    public BlockCanaryInternals() {
        stackSampler = new BlockStackSampler(
                Looper.getMainLooper().getThread(),
                sContext.provideBlockThreshold() / 2
        );
        stackSampler.setTask(stackSampler.createSamplingRunnable());
        cpuSampler = new CpuSampler(sContext.provideBlockThreshold() / 2);
        // setMonitor writes the static field, so getMonitor returns the monitor of the instance
        // built here.
        setMonitor(new LooperMonitor(new BlockEventListener(this),
                getContext().provideBlockThreshold()));
    }

    public static PerformanceMonitorContext getContext() {
        return sContext;
    }

    public static void setContext(PerformanceMonitorContext context) {
        sContext = context;
    }

    public static BlockCanaryInternals getInstance() {
        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            synchronized (BlockCanaryInternals.class) {
                if (sInstance == null) {
                    sInstance = new BlockCanaryInternals();
                }
            }
        }
        return sInstance;
    }

    public static LooperMonitor getMonitor() {
        return monitor;
    }

    private void setMonitor(LooperMonitor looperMonitor) {
        monitor = looperMonitor;
    }
}
