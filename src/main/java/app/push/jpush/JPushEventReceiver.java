package app.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.center.PushManager;
import app.push.center.PushMessageListener;
import app.push.center.PushTokenStore;
import app.util.LogUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands JPush's broadcasts to the app: a new registration id is reported to the push server (for
 * the bound user), a message is parsed and given to the listener as received, and an opened
 * notification as clicked.
 */
public final class JPushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.info("xx_push", "JPushEventReceiver--onReceive: " + action);
        PushMessageListener listener = PushManager.getInstance().getMessageListener();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            PushTokenStore.INSTANCE.registerToThsWeb(intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) && listener != null) {
            listener.onMessageReceived(PushTokenStore.INSTANCE.parseMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action) && listener != null) {
            listener.onMessageClicked(PushTokenStore.INSTANCE.parseMessage(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
        }
    }
}
