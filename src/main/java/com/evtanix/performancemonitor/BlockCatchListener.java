package com.evtanix.performancemonitor;

import com.evtanix.performancemonitor.blockmonitor.BlockInfo;

/**
 * Told of each main-thread block the block monitor catches, before it is saved.
 */
public interface BlockCatchListener {
    void catchBlock(BlockInfo blockInfo);
}
