package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.common.AppHolder;

public final class NetworkUtil {
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppHolder.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The speech SDK's label for a session id, put before its error texts: session 0 is speech recognition. */
    public static String describeSession(int sessionId) {
        return sessionId == 0 ? "语音识别" : "";
    }
}
