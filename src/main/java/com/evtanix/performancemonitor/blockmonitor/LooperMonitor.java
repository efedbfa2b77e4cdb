/*
 * Detects long main-looper work by acting as a Printer whose println calls alternate between a
 * start and an end state. A start records the time and starts both samplers. An end stops them
 * and, when the elapsed time exceeds the threshold, posts a BlockEventTask to the log-writing
 * handler. The shared stack sampler's running flag is checked against isMonitoring to keep the
 * pairs in step.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.util.Printer;

import app.monitor.block.BlockEventTask;

import com.evtanix.performancemonitor.PMLog;

public class LooperMonitor implements Printer {
    public long blockThresholdMillis = 1000;
    public long startTimeMillis = 0;
    public BlockListener blockListener = null;
    public boolean isMonitoring = false;

    /**
     * A null listener is rejected here, so blockListener is never null after construction.
     */
    public LooperMonitor(BlockListener blockListener, long blockThresholdMillis) {
        if (blockListener == null) {
            throw new IllegalArgumentException("blockListener should not be null.");
        }
        PMLog.i("LooperMonitor","LooperMonitor blockThresholdMillis="+ blockThresholdMillis);
        this.blockListener = blockListener;
        this.blockThresholdMillis = blockThresholdMillis;
    }
    public final void stopSamplers() {
        if(BlockCanaryInternals.getInstance().stackSampler != null) {
            BlockCanaryInternals.getInstance().stackSampler.stop();
        }
        if(BlockCanaryInternals.getInstance().cpuSampler != null) {
            BlockCanaryInternals.getInstance().cpuSampler.stop();
        }
    }

    @Override
    public void println(String input) {
        // Start needs both flags false, and end needs both true; any mismatch falls to the
        // correcting branch.
        boolean isRunningSample = BlockCanaryInternals.getInstance().stackSampler.isRunning();
        if (!isMonitoring && !isRunningSample) {
            startTimeMillis = System.currentTimeMillis();
            isMonitoring = true;
            startSamplers(startTimeMillis);
        } else if (isMonitoring && isRunningSample){
            long endTime = System.currentTimeMillis();
            isMonitoring = false;
            stopSamplers();
            if (isBlocked(endTime)){
                PMLog.w("BLOCK_MONITOR", "Catch a Block");
                postBlockEvent(endTime);
            }
        } else { // 若不是连续的两个开始/结束状态，对其进行矫正
            // isMonitoring is flipped to match the sampler, and nothing is started or stopped on
            // this call. If it was true while the sampler was idle, it becomes false, so the next
            // call starts a fresh cycle.
            if (isMonitoring != isRunningSample){
                isMonitoring = !isMonitoring;
            }
        }
    }

    public final boolean isBlocked(long endTime) {
        // Strictly greater: with a threshold of 1000 and a start of 5000, an end of 6000 is not a
        // block, but 6001 is.
        return endTime - startTimeMillis > blockThresholdMillis;
    }
    public void postBlockEvent(long endTime) {
        // The start time is copied now, because the next start call overwrites startTimeMillis
        // before the posted task may run.
        long startTime = startTimeMillis;
        HandlerThreadFactory.getWriteLogThreadHandler().post(
                new BlockEventTask(this, startTime, endTime));
    }

    public final void startSamplers(long startTime) {
        if (BlockCanaryInternals.getInstance().stackSampler != null) {
            BlockCanaryInternals.getInstance().stackSampler.startSampling(startTime);
        }
        if (BlockCanaryInternals.getInstance().cpuSampler != null) {
            BlockCanaryInternals.getInstance().cpuSampler.start();
        }
    }

    /**
     * Receives the start and end times of a detected block.
     */
    public interface BlockListener {
        void onBlockEvent(long realTimeStart, long realTimeEnd);
    }
}
