package com.evtanix.performancemonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects record files and uploads them, one background thread each (see {@link SendRunnable}).
 */
public final class InfoSender {
    private static final List<String> infoList = new ArrayList<>();

    public static synchronized void addList(String filePath) {
        infoList.add(filePath);
    }

    public static synchronized void postAndDeleteInfoList() {
        for (String path : infoList) {
            new Thread(new SendRunnable(path), "monitor-send").start();
        }
        infoList.clear();
    }
}
