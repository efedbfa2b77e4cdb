/*
 * Registers the bound user with the vendor push client and with the backend server, and turns raw
 * push payloads into PushMessage objects. registerToThsWeb needs a user id from PushManager. It
 * subscribes Xiaomi devices to a topic, sets alias and tags on the client, then sends a GET built
 * by PushUrlBuilder. PushResponseCallback only logs the result of that request.
 */
package app.push.center;

import androidx.core.app.NotificationManagerCompat;

import android.text.TextUtils;

import app.core.common.AppHolder;

import app.push.util.PushTypeDetector;
import app.util.GsonUtil;
import app.util.LogUtil;

import com.zenvivo.voicebox.pushlibrary.push.dto.PushDataPackageInfo;
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;
import com.zenvivo.voicebox.pushlibrary.push.dto.PushMsgInfo;
import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

import com.xiaomi.mipush.sdk.MiPushClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.HashSet;
import java.util.Set;

public final class PushTokenStore {
    public static final PushTokenStore INSTANCE = new PushTokenStore();

    /**
     * Topic that Xiaomi clients subscribe to during registration.
     */
    public static String topic = "alluser";

    public void registerToThsWeb(String token) {
        String userId = PushManager.getInstance().getUserId();
        // Nothing is registered until PushManager.bindUser has stored a non-empty id.
        if (TextUtils.isEmpty(userId)) {
            LogUtil.info("xx_push", "PushMessageCenter--registerToThsWeb: userId is empty");
            return;
        }
        LogUtil.info("xx_push", "PushMessageCenter--registerToThsWeb: " + PushTypeDetector.INSTANCE.getPushType());
        PushSupportEnum pushSupportEnum = PushTypeDetector.INSTANCE.getPushType();
        if (pushSupportEnum == PushSupportEnum.Xiaomi) {
            MiPushClient.subscribe(AppHolder.getApplication(), topic, null);
        }

        PushManager.getInstance().getPushClient().setAlias(userId);
        PushManager.getInstance().getPushClient().setTags(getPushTags());
        requestThsWeb(token);
    }

    public void requestThsWeb(String token) {
        // Default notification flag; only a Huawei device whose app notifications are turned off
        // sends 0 instead.
        String flag = "7";
        PushSupportEnum currentPushType = PushTypeDetector.INSTANCE.getPushType();
        if (currentPushType == PushSupportEnum.Huawei && !isNotificationEnabled()) {
            //华为推送通知开关。0：用户在APP侧关闭了通知
            flag = "0";
        }

        ServerConfig config = PushManager.getInstance().getPushConfig();
        PushClient pushClient = PushManager.getInstance().getPushClient();
        // A missing client or device value becomes an empty string in the URL.
        String device = pushClient == null ? null : pushClient.getDevice();
        // The base URL gets the path and a trailing ?, so PushUrlBuilder can start directly with
        // the first parameter.
        String url = PushUrlBuilder.buildThsPushUrl(
                token,
                PushManager.getInstance().getUserId(),
                device == null ? "" : device,
                flag,
                config.baseUrl() + "register/thsPush?",
                config.getThsAppId()
        );

        LogUtil.info("xx_push", "PushMessageCenter--requestThsWeb: url = " + url);

        sendRequest(url);
    }

    public void sendRequest(String url) {
        // A new client is built for each request; enqueue runs the call on OkHttp's dispatcher
        // thread and returns at once.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new PushResponseCallback());
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(AppHolder.getApplication()).areNotificationsEnabled();
    }

    /**
     * Sets alias and tags the way registerToThsWeb does, with no topic subscription and no server
     * request.
     */
    public void registerPush(String aliasStr) {
        String userId = PushManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            LogUtil.info("xx_push", "PushMessageCenter--registerPush: userId is empty");
            return;
        }

        PushManager.getInstance().getPushClient().setAlias(userId);
        PushManager.getInstance().getPushClient().setTags(getPushTags());
    }

    public PushMessage parseMessage(String content) {
        PushMessage result;
        // Empty or null content yields an empty PushMessage instead of being parsed.
        if (TextUtils.isEmpty(content)) {
            result = new PushMessage();
        } else {
            LogUtil.info("xx_push", "push parseMsg: " + content);

            PushMsgInfo pushMsgInfo = GsonUtil.fromJson(content, PushMsgInfo.class);
            String id = pushMsgInfo.id;//消息id
            String title = pushMsgInfo.title;//消息标题
            String text = pushMsgInfo.description;//消息体文案
            PushDataPackageInfo pkg = pushMsgInfo.pushDataPackageInfo;
            // Route and param stay null when the payload has no data package or its inner object
            // is missing.
            String route = (pkg != null && pkg.getM() != null) ? pkg.getM().route : null;//跳转路由
            //跳转到路由携带的参数
            result = new PushMessage(id, title, text, route, (pkg != null && pkg.getM() != null) ? pkg.getM().param : null);
        }

        return result;
    }

    public Set<String> getPushTags() {
        // Tags are the fixed version string, the platform and the current environment, e.g.
        // {1.5.3, Android, test} before setProd(true).
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("1.5.3");
        hashSet.add("Android");
        hashSet.add(PushManager.getInstance().isProd() ? "prod" : "test");
        return hashSet;
    }
}
