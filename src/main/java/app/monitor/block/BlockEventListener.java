/*
 * Turns one detected block, given as start and end millisecond timestamps, into a BlockInfo record
 * and stores it. It increments a persisted block counter and fills the record from the shared
 * BlockCanaryInternals context and from the CPU and stack samplers held by the internals instance.
 * It then passes the record to any registered BlockCatchListener and finally writes it through
 * InfoWriter.
 */
package app.monitor.block;

import com.evtanix.performancemonitor.BlockCatchListener;
import com.evtanix.performancemonitor.CommonInfo;
import com.evtanix.performancemonitor.InfoWriter;
import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.blockmonitor.BlockCanaryInternals;
import com.evtanix.performancemonitor.blockmonitor.BlockInfo;
import com.evtanix.performancemonitor.blockmonitor.LooperMonitor;
import com.evtanix.performancemonitor.utils.MonitorUtil;
import com.evtanix.performancemonitor.utils.SPUtils;

import java.util.ArrayList;

public class BlockEventListener implements LooperMonitor.BlockListener {

    public final BlockCanaryInternals internals;

    public BlockEventListener(BlockCanaryInternals internals) {
        this.internals = internals;
    }

    @Override
    public void onBlockEvent(long realTimeStart, long realTimeEnd) {
        PMLog.d("BLOCK_MONITOR", "on block happened");
        // Persisted count of blocks kept under performance_config/block_limit, starting from 0
        // when absent, so after the third block it holds 3.
        int limit = SPUtils.getIntSPValue(BlockCanaryInternals.sContext.provideContext(), "performance_config",
                "block_limit", 0);
        SPUtils.saveIntSPValue(BlockCanaryInternals.sContext.provideContext(), "performance_config", "block_limit",
                limit + 1);
        BlockInfo blockInfo = new BlockInfo();
        blockInfo.setTimeStart(BlockCanaryInternals.TIME_FORMATTER.format(realTimeStart));
        blockInfo.setTimeEnd(BlockCanaryInternals.TIME_FORMATTER.format(realTimeEnd));
        // The duration is end minus start: a block from 1000 to 1450 records 450 ms.
        blockInfo.setBlockTime(realTimeEnd - realTimeStart);
        blockInfo.setNetworkType(BlockCanaryInternals.sContext.provideNetworkType());
        blockInfo.setCbasInfo(BlockCanaryInternals.sContext.provideCBASInfo());
        blockInfo.setFreeMemory(MonitorUtil.getFreeMemory());
        blockInfo.setTotalMemory(CommonInfo.TOTLE_MEMORY);
        // Both samplers are asked only about this block's window, so CPU and stack data gathered
        // outside realTimeStart to realTimeEnd stays out of the record.
        blockInfo.setCpuRate(internals.cpuSampler.getCpuRate(realTimeStart, realTimeEnd));
        ArrayList<String> threadStacks = internals.stackSampler.getStacksBetween(realTimeStart, realTimeEnd);
        PMLog.d("BLOCK_MONITOR", "block stack size =" + threadStacks.size());
        // Each sampled stack is followed by CRLF, and the joined text goes through
        // MonitorUtil.sunStringByLimit before it is stored.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < threadStacks.size(); i++) {
            stringBuffer.append(threadStacks.get(i)).append("\r\n");
        }
        blockInfo.setBlockStack(MonitorUtil.sunStringByLimit(stringBuffer));
        // An external listener sees the record before it is saved; when none is registered, the
        // record is only saved.
        BlockCatchListener blockCatchListener = PerformanceMonitor.getBlockCatchListener();
        if (blockCatchListener != null) {
            blockCatchListener.catchBlock(blockInfo);
        }
        InfoWriter.saveInfo(blockInfo);

    }

}
