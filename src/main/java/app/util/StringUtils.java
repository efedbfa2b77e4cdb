/*
 * Offers emptiness checks that treat null, blank strings and the literal "null" in any case as
 * empty, plus shared time-format and suffix constants.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class StringUtils {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final String[] domainSuffixes = new String[]{"top", "com.cn", "com", "net", "cn", "cc", "gov", "cn", "hk"};

    public static boolean isEmpty(String str) {
        // For example, "  NULL " trims to "NULL" and counts as empty.
        return TextUtils.isEmpty(str) || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
