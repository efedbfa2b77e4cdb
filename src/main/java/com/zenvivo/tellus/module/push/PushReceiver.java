/*
 * Handles a tap on a push notification. It first brings up MainActivity. Then, if the intent
 * carries a PushMessage with a non-empty route under PUSH_DATA, it starts MainActivity again with
 * a map of that route and its param under MainActivity's route key.
 */
package com.zenvivo.tellus.module.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.core.common.AppHolder;
import app.util.LogUtil;
import app.util.StringUtils;

import com.zenvivo.tellus.MainActivity;
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;

import java.util.HashMap;

/**
 * 功能：监听推送通知栏的行为
 */
public final class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info("xx_push", "PushReceiver--onReceive: notification click");
        // 通知被点击时，跳转到相应页面
        Intent intentActivity = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context != null) {
            context.startActivity(intentActivity);
        }
        PushMessage pushMessage = null;
        // instanceof is false for a missing extra or a value of another type, which leaves
        // pushMessage null.
        if ((intent != null ? intent.getSerializableExtra("PUSH_DATA") : null) instanceof PushMessage) {
            pushMessage = (PushMessage) (intent != null ? intent.getSerializableExtra("PUSH_DATA") : null);
        }
        if (StringUtils.isNotEmpty(pushMessage != null ? pushMessage.getRoute() : null)) {
            String targetUrl = pushMessage != null ? pushMessage.getRoute() : null;
            // Uri.decode is used only for this log line; the map keeps the raw route.
            LogUtil.info("xx_push", "PushReceiver--onReceive: targetUrl = " + targetUrl + " , decode = "
                    + Uri.decode(targetUrl));
            HashMap<String, Object> pushData = new HashMap<>();
            // A null route or param becomes an empty string, so the map never holds a null value.
            pushData.put("route", targetUrl == null ? "" : targetUrl);
            String param = pushMessage != null ? pushMessage.getParam() : null;
            pushData.put("param", param == null ? "" : param);
            startMainWithPush(pushData);
        }
    }

    public final void startMainWithPush(HashMap<String, Object> data) {
        Intent intent = new Intent(AppHolder.getApplication(), MainActivity.class);
        // Uses the application context, so it does not depend on the receiver's context; NEW_TASK
        // is required here as well.
        intent.putExtra(MainActivity.Companion.getRouteKey(), data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHolder.getApplication().startActivity(intent);
    }
}
