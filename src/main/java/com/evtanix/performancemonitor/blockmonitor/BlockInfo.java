/*
 * Holds one block record as public fields set one by one, and tells the writer where it goes and
 * how it starts: a file name built from a per-instance qualifier, a fixed directory, a header and
 * type 2.
 */
package com.evtanix.performancemonitor.blockmonitor;

import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.MonitorInfo;
import com.evtanix.performancemonitor.utils.MonitorUtil;

/**
 * One main-thread block: its times, the main thread's sampled stacks and the CPU and memory
 * state meanwhile.
 */
public class BlockInfo implements MonitorInfo {
    /**
     * Taken once at construction, so the file name stays fixed for the record's life; a time of
     * 123 and running number 4 give "123_4" and the file "123_4_block.log".
     */
    public String qualifier = MonitorUtil.getQualifier();
    public String timeStart;
    public String timeEnd;
    public long blockTime;
    public String networkType;
    public String cbasInfo;
    public long freeMemory;
    public long totalMemory;
    public String cpuRate;
    public String blockStack;

    @Override
    public String getFilename() {
        return qualifier + "_block.log";
    }

    @Override
    public String flushString() {
        // The common info comes first, then the type line, and the header ends at "monitorInfo=".
        return CommonInfo.getInfoString() + "monitorType=" + getMonitorType() + "\r\nmonitorInfo=";
    }

    @Override
    public String getFilepath() {
        return "/performancemonitor/block/";
    }

    @Override
    public int getMonitorType() {
        // Type 2 tags block records, while the security crash record returns 6, so records of
        // different kinds can be told apart by this number.
        return 2;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setBlockTime(long blockTime) {
        this.blockTime = blockTime;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCbasInfo(String cbasInfo) {
        this.cbasInfo = cbasInfo;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
    }

    public void setBlockStack(String blockStack) {
        this.blockStack = blockStack;
    }
}
