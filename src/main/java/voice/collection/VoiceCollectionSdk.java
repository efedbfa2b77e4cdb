package voice.collection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvivo.voiceCollection.mylibrary.session.AudioUploadService;

import voice.collection.util.Logger;

/**
 * Sets up the voice-collection SDK: keeps the app's credentials for the token request and starts
 * the upload service.
 */
public class VoiceCollectionSdk {
    private static String appId;
    private static String appKey;

    /**
     * Missing credentials end set-up with only a log line. A service that may not start from the
     * background is only logged; a collection starts it again.
     */
    public static void init(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.logError("appId or appKey is empty");
            return;
        }
        VoiceCollectionSdk.appId = appId;
        VoiceCollectionSdk.appKey = appKey;
        try {
            context.startService(new Intent(context, AudioUploadService.class));
        } catch (Exception e) {
            Logger.logError("init 时无法在后台启动 Service");
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
