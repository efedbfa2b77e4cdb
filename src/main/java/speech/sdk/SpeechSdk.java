package speech.sdk;

import android.content.Context;

import speech.util.Log2;

/**
 * 语音识别 SDK 初始化接口类
 */
public class SpeechSdk {

    /**
     * 设置 sdk 调试日志打开或者关闭
     * @param debug true 打开 false 关闭
     */
    public static void setLogEnabled(boolean debug){
        // Applies to all SDK logging at once, because the flag is held statically in Log2.
        Log2.setLogEnabled(debug);
    }

    /**
     * 初始化语音识别 SDK
     *
     * @param context context
     * @param appId   授权 id
     * @param appKey  授权 key
     */
    public final static void initialize(Context context, String appId, String appKey) {
        // Only a null context is rejected here. An empty appId or appKey is logged and ignored
        // later, without an exception.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        SdkBootstrap.startSdk(context, appId, appKey);
    }


    /**
     * 获取当前 SDK 版本
     *
     * @return 当前使用的 SDK 版本
     */
    public static String getSdkVersion() {
        // Fixed string that is also sent to the server as "sdkVersion" in the token request.
        return "2.6.2";
    }

}
