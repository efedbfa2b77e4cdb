/*
 * Runs when Flutter reports its first frame. It marks the activity initialized and, on the first
 * open, handles a launch route taken from the intent. It then sets up Flutter params, syncs system
 * contacts, and shows the open ad if the delayed splash task has already marked it due. A launch
 * route goes to Flutter at once as redirectPage unless both checkJumpToWebRoute and
 * invokeShouldShowAd return true. In that case it is stored as the pending route and params for
 * AdClickHandler to send after the ad closes.
 */
package app.net2;

import app.util.LogUtil;
import app.util.StringUtils;
import app.contact.sort.ContactSync;
import app.flutter.channel.CommonMethodChannelManager;

import com.zenvivo.tellus.MainActivity;

import io.flutter.view.FlutterView;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivityFirstFrameListener implements FlutterView.FirstFrameListener {
    public final MainActivity activity;

    public MainActivityFirstFrameListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onFirstFrame() {
        MainActivity.setInitialized(this.activity, true);
        if (MainActivity.isFirstOpen(this.activity)) {
            Object obj;
            // The extra must be a HashMap holding a String under "route"; any other shape is
            // treated as no route.
            Serializable serializableExtra = this.activity.getIntent().getSerializableExtra(MainActivity.Companion.getRouteKey());
            if (!(serializableExtra instanceof HashMap)) {
                serializableExtra = null;
            }
            HashMap hashMap = (HashMap) serializableExtra;
            if (hashMap != null) {
                obj = hashMap.get("route");
            } else {
                obj = null;
            }
            if (!(obj instanceof String)) {
                obj = null;
            }
            String str = (String) obj;
            if (str == null) {
                str = "";
            }
            LogUtil.info("xx_push", "MainActivity--onCreate: routeUri = " + str);
            if (StringUtils.isNotEmpty(str)) {
                // If either check is false, the route is sent right away with its whole map and
                // any pending route is cleared. For example, a "route" entry with
                // invokeShouldShowAd false goes straight to redirectPage.
                if (!MainActivity.checkJumpToWebRoute(this.activity, str) || !MainActivity.invokeShouldShowAd(this.activity)) {
                    MainActivity.setPendingRoute(this.activity, null);
                    MainActivity.setPendingParams(this.activity, (HashMap) null);
                    CommonMethodChannelManager instance = CommonMethodChannelManager.Companion.getInstance();
                    if (hashMap != null) {
                        instance.postMapMethod("redirectPage", hashMap);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    MainActivity.setPendingRoute(this.activity, str);
                    MainActivity.setPendingParams(this.activity, hashMap);
                }
            }
            // Later first-frame calls skip the launch-route handling.
            MainActivity.setFirstOpen(this.activity, false);
        }
        MainActivity.invokeInitFlutterParams(this.activity);
        ContactSync.INSTANCE.syncSystemContacts(this.activity);
        // Shows the ad only if the delayed splash task already set adDue. adShown keeps this
        // path and that task from both showing it.
        if (MainActivity.isAdDue(this.activity) && !MainActivity.isAdShown(this.activity)) {
            MainActivity.setAdShown(this.activity, true);
            MainActivity.invokeShowOpenAd(this.activity);
        }
    }
}
