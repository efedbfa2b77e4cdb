/*
 * Level-two crash handling: beforeFix keeps the context and prepares the white list, then doFix
 * adds the monitor's own files directory to it and starts DialogActivity in a new task with the
 * list under "white_path".
 */
package com.evtanix.performancemonitor.securitymode;

import android.content.Context;
import android.content.Intent;

import com.evtanix.performancemonitor.PMLog;

import java.util.ArrayList;

/**
 * 默认的二级修复策略，交互式地进行修复选择
 */
public class DefaultLevelTwoStrategy extends AStrategy {
    public Context mContext;
    @Override
    public void beforeFix(Context context) {
        super.beforeFix(context);
        mContext = context;
    }

    @Override
    public void doFix() {

        super.doFix();
        PMLog.i("SecurityMode","doFix: level two strategy");

        Intent intent = new Intent(mContext,DialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("white_path",(ArrayList)(pathList));
        mContext.startActivity(intent);
    }
}
