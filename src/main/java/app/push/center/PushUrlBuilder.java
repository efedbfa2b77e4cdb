/*
 * Builds the GET URL for the backend registration call by appending query parameters to a base URL
 * that already ends in ?.
 */
package app.push.center;

import android.os.Build;

import app.push.util.DeviceIdUtil;

public class PushUrlBuilder {
    public static String buildThsPushUrl(String token,
                                         String userId,
                                         String device,
                                         String flag,
                                         String baseUrl,
                                         String appId) {
        // Example: userid u1, token t1 and appid a1 give baseUrl +
        // userid=u1&devicetoken=t1&appid=a1&version=1.5.3&dev=0&uuid=... followed by the remaining
        // fields.
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("userid=");
        sb.append(userId);
        sb.append("&");
        sb.append("devicetoken=");
        sb.append(token);
        sb.append("&");
        sb.append("appid=");
        sb.append(appId);
        sb.append("&");
        sb.append("version=");
        sb.append("1.5.3");
        sb.append("&");
        sb.append("dev=");
        sb.append("0");
        sb.append("&");
        sb.append("uuid=");
        // uuid comes from the cached device fingerprint, so it stays the same for the rest of the
        // process.
        sb.append(DeviceIdUtil.getDeviceInfo());
        sb.append("&");
        sb.append("idfa=");
        sb.append("");
        sb.append("&");
        sb.append("flag=");
        sb.append(flag);
        sb.append("&");
        sb.append("device=");
        sb.append(device);
        sb.append("&");
        sb.append("sysversion=");
        sb.append(Build.VERSION.RELEASE);
        sb.append("&");
        sb.append("time=");
        // time is the current epoch milliseconds, so each built URL differs even for identical
        // inputs.
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }
}
