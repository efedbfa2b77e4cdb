/*
 * Builds the byte packets and JSON token sent to the recognition service from the stored
 * credentials, a persistent device id and SpeechConfig values. setCredentials must run first: it
 * stores appId and appKey and then derives macId, which generateUserId builds from them. Headers
 * are eight bytes led by a command code, the token payload is JSON text, and the end payload joins
 * the app id, the user id and the user id's length.
 */
package speech.sdk.params;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import speech.sdk.SpeechConfig;
import speech.sdk.SpeechSdk;
import speech.util.ByteUtils;
import speech.util.Log2;
import app.util.SpHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {


    public static String appId;
    public static String appKey;
    public static String macId;

    /**
     * appId and appKey are assigned before loadUserId runs, because generating a new id reads
     * their first eight characters.
     */
    public static void setCredentials(Context context, String id, String key) {

        appId = id;
        appKey = key;
        macId = loadUserId(context);
    }

    public static byte[] getAppIdBytes() {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return appId.getBytes();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static byte[] getZeroByte() {
        return new byte[]{0};
    }

    /**
     * Concatenates one zero byte, the appId bytes, the SpeechConfig user id bytes and that id's
     * byte length as encoded by ByteUtils.intToBytes. The appId and user id parts are null when
     * the strings are empty.
     */
    public static byte[] buildEndPayload() {
        return ByteUtils.concat(getZeroByte(), getAppIdBytes(), getUserIdBytes(), getUserIdLengthBytes());
    }


    public static String getEngineType() {
        return SpeechConfig.getInstance().getAppType();
    }

    public static byte[] emptyPayload() {
        return new byte[]{};
    }

    public static String getMacId() {
        return macId;
    }

    public static String getSdkVersion() {
        return SpeechSdk.getSdkVersion();
    }

    /**
     * Only the first four bytes are set, each cast to its low eight bits (for example, 300 becomes
     * 44); bytes 4 to 7 stay zero.
     */
    public static byte[] packHeader(int command, int i, int j, int k) {
        byte[] header = new byte[8];
        header[0] = (byte) command;
        header[1] = (byte) i;
        header[2] = (byte) j;
        header[3] = (byte) k;
        return header;
    }

    /**
     * If a put throws, the exception is printed and the JSON built so far is still returned. The
     * logged copy replaces every occurrence of appKey with ***, but the returned bytes carry the
     * real key.
     */
    public static byte[] buildJsonToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", getAppId());
            jsonObject.put("appKey", getAppKey());
            jsonObject.put("semantic", getSemanticFlag());
            jsonObject.put("reprocess",getReprocessFlag());
            jsonObject.put("terminalType", getTerminalType());
            jsonObject.put("newEngineType", getEngineType());
            jsonObject.put("sdkType", getSdkType());
            jsonObject.put("sdkVersion", getSdkVersion());
            jsonObject.put("macId", getMacId());
            jsonObject.put("sex", getSexFlag());
            jsonObject.put("sexType", getSexType());
            jsonObject.put("denoise", getDenoiseFlag());
            jsonObject.put("emotion", getEmotionFlag());
            jsonObject.put("serviceId", getServiceId());
            jsonObject.put("userNumber", getUserNumber());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // appKey 不写入日志
        String logText = jsonObject.toString();
        String key = getAppKey();
        if (!TextUtils.isEmpty(key)) {
            logText = logText.replace(key, "***");
        }
        Log2.debug("jsonToken -> " + logText);
        return jsonObject.toString().getBytes();
    }

    public static byte[] getUserIdBytes() {
        String userId = SpeechConfig.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return userId.getBytes();
    }

    /**
     * Counts encoded bytes rather than characters, so a multi-byte user id gives a length larger
     * than its string length; an empty id gives 0.
     */
    public static byte[] getUserIdLengthBytes() {
        String userId = SpeechConfig.getInstance().getUserId();
        int len = 0;
        if (!TextUtils.isEmpty(userId)) {
            len = userId.getBytes().length;
        }
        return ByteUtils.intToBytes(len);
    }

    public static String getUserNumber() {
        return SpeechConfig.getInstance().getUserId();
    }

    public static int getReprocessFlag() {
        return SpeechConfig.getInstance().isReprocess() ? 1 : 0;
    }

    public static int getSemanticFlag() {
        return SpeechConfig.getInstance().isSemantic() ? 1 : 0;
    }

    /**
     * This flag follows the postProcess setting rather than an option of its own.
     */
    public static int getSexFlag() {
        if (SpeechConfig.getInstance().isPostProcess()) {
            Log2.debug("后处理开启");
            return 1;
        }
        return 0;
    }

    public static int getTerminalType() {
        return 0;
    }

    public static int getSdkType() {
        return 1;
    }

    public static int getSexType() {
        return 2;
    }

    public static int getDenoiseFlag() {
        return 0;
    }

    public static int getEmotionFlag() {
        return 1;
    }

    public static int getServiceId() {
        return 1;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Reads the id saved in shared preferences and generates and saves a new one only when none is
     * stored, so the id stays the same across launches. A null context yields an empty id and
     * saves nothing.
     */
    public static String loadUserId(Context context) {
        String userId = "";
        if (context != null) {
            userId = SpHelper.INSTANCE.getStringSPValue(context, "sp_hx_recognize_library", "user_id", "");
            if (TextUtils.isEmpty(userId)) {
                userId = generateUserId(context);
                SpHelper.INSTANCE.saveStringSPValue(context, "sp_hx_recognize_library", "user_id", userId);
            }
        }
        return userId;
    }

    /**
     * Joins ANDROID_ID with the first eight characters of appId and then of appKey. An empty
     * ANDROID_ID or the one listed value falls back to a 32-character hex UUID. Any exception,
     * such as appId or appKey being shorter than eight characters, also falls back to a UUID.
     */
    public static String generateUserId(Context context) {
        String userId = "";
        try {
            String androidId = getAndroidId(context);
            if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                userId = generateUuid();
            } else {
                userId = androidId + appId.substring(0, 8);
                userId = userId + appKey.substring(0, 8);
            }
        } catch (Exception e) {
            userId = generateUuid();
        }
        return userId;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Every request header puts the fixed bytes 0x30, 0 and 5 after the command code; for example,
     * buildHeader(31) gives 31, 48, 0, 5, 0, 0, 0, 0.
     */
    public static byte[] buildHeader(int command) {
        return packHeader(command, 0x30, 0, 5);
    }

    public static byte[] wrapPacket(byte[] data) {
        return ByteUtils.concat(data);
    }
}
