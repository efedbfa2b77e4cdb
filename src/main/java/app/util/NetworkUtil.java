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
}
