package app.webview;

import app.account.UserSession;
import app.device.AppTarget;
import app.flutter.channel.CommonMethodChannelManager;
import app.util.LogUtil;

import com.zenvivo.tellus.config.AppTargetConfig;

public class UserAgentBuilder {
    public static String getUserAgent() {
        String appPart = ("hexin_android_assistant/" + getAppTag()) + " ";
        String userPart = (appPart + "userId/" + UserSession.Companion.getInstance().getUserId()) + " ";
        String platformPart = userPart + "platform/Android";
        StringBuilder sb = new StringBuilder();
        sb.append(platformPart);
        sb.append(" ");
        String separated = sb.toString();
        String userAgent = separated + "statusBarHeight/" + CommonMethodChannelManager.Companion.getStatusBarHeight();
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
        return "jtb";
    }
}
