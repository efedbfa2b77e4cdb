/*
 * Handles the splash ad's click and skip callbacks for MainActivity. Either way it closes the
 * activity's splash and open-ad dialogs, clears its open-ad reference and reports to Flutter
 * through the common method channel. A click sends the jump URL and type as onOpenAdClick and an
 * ad event with id splash_click. A skip sends openAdClose. A route that the first-frame listener
 * held back while the ad was due is then sent as redirectPageAfterOpenAdCLose, and both pending
 * fields are reset so it goes out once.
 */
package app.net2;

import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.splash.ad.SplashAdDialog;
import app.flutter.channel.CommonMethodChannelManager;

import com.zenvivo.tellus.MainActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AdClickHandler implements SplashAdDialog.SplashAdCallback {
    public final MainActivity activity;

    public AdClickHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdClicked(String url, String closeType, String info) {
        // TextUtils.isEmpty treats null as empty, so a click with no url or no closeType is
        // ignored outright: no dialog closes and nothing is sent.
        if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(closeType))) {
            HashMap<String, Object> hashMap = new HashMap<>();
            try {
                if (url != null) {
                    hashMap.put("jumpUrl", url);
                    if (closeType != null) {
                        hashMap.put("jumpType", closeType);
                        CommonMethodChannelManager.Companion.getInstance().postMapMethod("onOpenAdClick", hashMap);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // dismissAllowingStateLoss lets the dialogs close even when the activity has already
            // saved its state.
            DialogFragment splashDialog = MainActivity.getSplashDialog(this.activity);
            if (splashDialog != null) {
                splashDialog.dismissAllowingStateLoss();
            }
            DialogFragment openAdDialog = MainActivity.getOpenAdDialog(this.activity);
            if (openAdDialog != null) {
                openAdDialog.dismissAllowingStateLoss();
            }
            MainActivity.setOpenAdDialog(this.activity, (SplashAdDialog) null);
            HashMap<String, Object> hashMap2 = new HashMap<>();
            hashMap2.put("eventId", "splash_click");
            // A null info throws here, after the dialogs are already closed, so neither the ad
            // event nor the pending redirect is sent.
            if (info != null) {
                hashMap2.put("refId", info);
                CommonMethodChannelManager.Companion.getInstance().postMapMethod("sendAdEvent", hashMap2);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
            // Forwards the full pending params map, not just the route string. Clearing both
            // fields afterwards stops a later click or skip from replaying it.
            if (!TextUtils.isEmpty(MainActivity.getPendingRoute(this.activity))) {
                CommonMethodChannelManager instance = CommonMethodChannelManager.Companion.getInstance();
                HashMap pendingParams = MainActivity.getPendingParams(this.activity);
                if (pendingParams != null) {
                    instance.postMapMethod("redirectPageAfterOpenAdCLose", pendingParams);
                    MainActivity.setPendingRoute(this.activity, null);
                    MainActivity.setPendingParams(this.activity, (HashMap) null);
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    public void onSkipped() {
        DialogFragment splashDialog = MainActivity.getSplashDialog(this.activity);
        if (splashDialog != null) {
            splashDialog.dismissAllowingStateLoss();
        }
        DialogFragment openAdDialog = MainActivity.getOpenAdDialog(this.activity);
        if (openAdDialog != null) {
            openAdDialog.dismissAllowingStateLoss();
        }
        MainActivity.setOpenAdDialog(this.activity, (SplashAdDialog) null);
        // Unlike a click, a skip posts openAdClose with an empty string and sends no ad event.
        CommonMethodChannelManager.Companion.getInstance().postStringMethod("openAdClose", "");
        if (!TextUtils.isEmpty(MainActivity.getPendingRoute(this.activity))) {
            CommonMethodChannelManager instance = CommonMethodChannelManager.Companion.getInstance();
            HashMap pendingParams = MainActivity.getPendingParams(this.activity);
            if (pendingParams != null) {
                instance.postMapMethod("redirectPageAfterOpenAdCLose", pendingParams);
                MainActivity.setPendingRoute(this.activity, null);
                MainActivity.setPendingParams(this.activity, (HashMap) null);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
