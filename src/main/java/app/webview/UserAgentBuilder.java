/*
 * Builds the user-agent string that the web views send. It carries an app tag chosen from the
 * build target, the signed-in user's id, the platform and the status bar height.
 */
package app.webview;

import app.account.UserSession;
import app.device.AppTarget;
import app.flutter.channel.CommonMethodChannelManager;
import app.util.LogUtil;

import com.zenvivo.tellus.config.AppTargetConfig;

public class UserAgentBuilder {
    public static String getUserAgent() {
        // For example, target assistantPro_android, user id 42 and status bar height 24 give
        // hexin_android_assistant/pro userId/42 platform/Android statusBarHeight/24.
        String userAgent = "hexin_android_assistant/" + getAppTag()
                + " userId/" + UserSession.Companion.getInstance().getUserId()
                + " platform/Android"
                + " statusBarHeight/" + CommonMethodChannelManager.Companion.getStatusBarHeight();
        LogUtil.info("AppUserAgentConfig", "AppUserAgentConfig--getUserAgent: " + userAgent);
        return userAgent;
    }

    public static String getAppTag() {
        int target = AppTarget.INSTANCE.getTarget();
        if (target == AppTargetConfig.assistant_android.ordinal()) {
            return "jtb";
        }
        if (target == AppTargetConfig.assistantPro_android.ordinal()) {
            return "pro";
        }
        if (target == AppTargetConfig.assistantHwq_android.ordinal()) {
            return "hwq";
        }
        // A target that matches none of the checks gets the same tag as assistant_android.
        return "jtb";
    }
}
