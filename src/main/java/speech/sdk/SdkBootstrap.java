/*
 * Initializes the SDK by checking that appId and appKey are non-empty, storing the application and
 * credentials, starting CommunicationService and registering the network status receiver.
 * Credentials are stored before the service starts because setCredentials also derives the device
 * id from them.
 */
package speech.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import speech.sdk.params.RequestParams;
import app.core.common.AppHolder;
import speech.util.Log2;

import com.zenvivo.recognize.library.network.NetworkStatusReceiver;
import com.zenvivo.recognize.library.session.CommunicationService;

public class SdkBootstrap {
    public static Handler mainHandler = new HandlerCallback(Looper.getMainLooper());

    public final static void startSdk(Context context, String appId, String appKey) {

        // An empty appId or appKey ends setup with only a debug log, so nothing is stored or
        // started.
        if (TextUtils.isEmpty(appId)) {
            Log2.debug("appId is null or empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log2.debug("appKey is null or empty");
            return;
        }

        AppHolder.init((Application) context.getApplicationContext());
        RequestParams.setCredentials(context, appId, appKey);

        Intent intent = new Intent(context, CommunicationService.class);

        Log2.debug("context.getApplicationInfo().targetSdkVersion -> " + context.getApplicationInfo().targetSdkVersion);

        // A failure to start the service is logged but not rethrown, so the network receiver is
        // still registered afterwards.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log2.debug("init 时无法在后台启动 Service");
        }

        registerNetworkReceivers(context);
    }


    public static void registerNetworkReceivers(Context context) {
        NetworkStatusReceiver statusReceiver = NetworkStatusReceiver.getInstance();
        statusReceiver.register(context);
        statusReceiver.setCallback(new NoOpCallback());
    }
}
