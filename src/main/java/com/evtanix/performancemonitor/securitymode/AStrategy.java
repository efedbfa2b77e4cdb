package com.evtanix.performancemonitor.securitymode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 安全模式处理策略基类
 *
 * 指定不被清除的白名单目录
 */
public class AStrategy  implements  IStrategy{
    public List<String> pathList;

    @Override
    public void beforeFix(Context context) {
        // The list is created here unless addWhitePath already made it, so its paths are kept.
        if(pathList == null){
            pathList = new ArrayList<>();
        }
    }

    @Override
    public void doFix() {
        // 白名单默认包含 /data/data/包名/files/performancemonitor 目录
        pathList.add(SecurityMonitor.mContext.getFilesDir().getPath()+"/performancemonitor");
    }

    public void addWhitePath(List<String> paths){
        if(paths == null){
            return;
        }
        // addWhitePath may run before beforeFix, so the list is created here if needed.
        if(pathList == null){
            pathList = new ArrayList<>();
        }
        pathList.addAll(paths);
    }
}
