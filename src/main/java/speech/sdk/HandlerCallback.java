package speech.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import speech.sdk.result.ErrorInfo;
import speech.util.Log2;

/**
 * The SDK's main-thread handler (SdkBootstrap.mainHandler). The reply parser posts each server
 * status it reads here as what 0 with an ErrorInfo; it is logged.
 */
public class HandlerCallback extends Handler {

    public HandlerCallback(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 && msg.obj instanceof ErrorInfo) {
            ErrorInfo info = (ErrorInfo) msg.obj;
            Log2.debug("server status " + info.getCode() + ": " + info.getMessage());
        }
    }
}
