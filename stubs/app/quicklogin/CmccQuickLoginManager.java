// Stand-in for the CMCC one-tap sign-in SDK wrapper: a sign-in service is not rebuilt here.
package app.quicklogin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.flutter.plugin.common.MethodChannel;

/**
 * Lets the app's code run without the operator's sign-in service: it reports whether mobile data
 * is on, as the service needs it, and answers every sign-in attempt as unavailable.
 */
public final class CmccQuickLoginManager {
    private static final CmccQuickLoginManager INSTANCE = new CmccQuickLoginManager();

    public static CmccQuickLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public boolean isMobileDataEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void quickLogin(MethodChannel.Result result) {
        if (result != null) {
            result.error("unavailable", "one-tap sign-in is not available here", null);
        }
    }

    /** There is no sign-in page to close. */
    public void finishAuthPage(boolean success, String msg) {
    }
}
