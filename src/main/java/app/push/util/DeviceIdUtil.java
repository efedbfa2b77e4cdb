/*
 * Derives a device fingerprint from the Android ID. When the system value is unusable, it falls
 * back to a random 64-character hex-like id. Each derived id hashes the source with MD5 a
 * different number of times (1, 2 or 3) and reshapes the result. Two derived ids are 15-digit
 * numeric strings and one is a colon-separated MAC-style string. getDeviceInfo joins the three and
 * caches the result for the process.
 */
package app.push.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.push.center.PushManager;

public class DeviceIdUtil {
    /**
     * Cached fingerprint; filled on the first getDeviceInfo call and reused afterwards.
     */
    public static String deviceInfoCache = null;

    public static String getDeviceIdFromAndroidId(Context context) {

        String androidID = getAndroidIdOrRandom(context);
        int repeat = 1;

        androidID = hashRepeatedly(androidID, repeat);
        // The 32-character hex digest is cut to 15 characters and its letters are turned into
        // digits, giving a 15-digit string.
        androidID = toNumericString(androidID.substring(0, 15));
        return androidID;
    }

    public static String getDeviceId(Context context) {
        return getDeviceIdSecondary(context);
    }

    public static String getDeviceIdSecondary(Context context) {
        String androidID = getAndroidIdOrRandom(context);
        int repeat = 2;

        androidID = hashRepeatedly(androidID, repeat);
        androidID = toNumericString(androidID.substring(0, 15));
        return androidID;
    }

    public static String getMacAddressOrFallback(Context context) {
        return buildMacAddress(context);
    }

    public static String buildMacAddress(Context context) {
        String androidID = getAndroidIdOrRandom(context);
        int repeat = 3;

        androidID = hashRepeatedly(androidID, repeat);
        // Twelve hex characters become six pairs, e.g. 0123456789ab gives 01:23:45:67:89:ab.
        String template = androidID.substring(0, 12);
        StringBuffer macStringBuffer = new StringBuffer();
        for (int i = 0, startIndex = 0; i < 6; i++) {
            if (macStringBuffer.length() > 0) {
                macStringBuffer.append(":");
            }
            macStringBuffer.append(template.substring(startIndex, startIndex + 2));
            startIndex = startIndex + 2;
        }
        return macStringBuffer.toString();
    }

    public static String getAndroidIdOrRandom(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // The fallback is random on every call, so when the system id is rejected the three
        // derived ids come from different sources; only the cache in getDeviceInfo keeps the
        // result stable.
        if (!isValidAndroidId(androidId)) {
            androidId = "feef" + randomLowerDigits(60);
        }
        return androidId;
    }

    public static boolean isValidAndroidId(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return false;
        }
        // This fixed value is rejected, along with empty input, the text null and anything shorter
        // than 15 characters.
        if (TextUtils.equals("9774d56d682e549c", androidId)) {
            return false;
        }
        if (TextUtils.equals("null", androidId)) {
            return false;
        }
        if (androidId.length() >= 15) {
            return true;
        }
        return false;
    }

    public static String toNumericString(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        String result = source.toLowerCase();
        for (int i = 0; i < 26; i++) {
            char ch = (char) (i + 'a');
            if (result.indexOf(ch + "") > -1) {
                // The letter index divided by 2.6 picks the digit: a, b and c become 0; d, e and f
                // become 1; z (25) becomes 9.
                result = result.replaceAll(String.valueOf(ch), String.valueOf((char) ((i / 2.6F) + '0')));
            }
        }
        return result;
    }

    public static String randomLowerDigits(int length) {
        if (length <= 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        char lower = 0;
        for (int index = 0; index < length; index++) {
            // Each character is a digit or a letter from a to f with equal chance, so the output
            // looks like lowercase hex.
            int type = (int) (Math.random() * 2);
            switch (type) {
                case 0:
                    lower = (char) ('0' + (Math.random() * 10));
                    break;
                case 1:
                    lower = (char) ('a' + (Math.random() * 6));
                    break;
            }
            buffer.append(lower);
        }

        return buffer.toString();
    }

    public static synchronized String getDeviceInfo() {
        if (TextUtils.isEmpty(deviceInfoCache)) {
            StringBuilder sb = new StringBuilder()
                    .append(getPrimaryDeviceId(PushManager.getInstance().getContext()))
                    .append(getDeviceId(PushManager.getInstance().getContext()))
                    .append(getMacAddressOrFallback(PushManager.getInstance().getContext()));
            String result;
            // Falls back to the MAC-style id alone only if the joined string is blank.
            if (isEmpty(sb.toString())) {
                result = buildMacAddress(PushManager.getInstance().getContext());
            } else {
                result = sb.toString();
            }
            // Colons become spaces and outer spaces are trimmed, e.g. 01:23 becomes 01 23 inside
            // the cached value.
            deviceInfoCache = result.replace(':', ' ').trim();
        }
        return deviceInfoCache;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String hashRepeatedly(String input, int count) {
        if (input == null) {
            return null;
        }

        // A count of zero or less still hashes once.
        if (count <= 0) {
            count = 1;
        }
        for (int i = 0; i < count; i++) {
            input = Md5Util.md5String(input);
        }
        return input;
    }

    public static String getPrimaryDeviceId(Context context) {
        return getDeviceIdFromAndroidId(context);
    }
}
