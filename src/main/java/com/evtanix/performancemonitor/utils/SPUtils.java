/*
 * Wraps private SharedPreferences files, each named by spName; every write uses commit, which
 * saves to disk before returning, so each write blocks its caller.
 */
package com.evtanix.performancemonitor.utils;

import android.content.Context;

/**
 * The monitor's SharedPreferences reads and writes.
 */
public final class SPUtils {
    public static String getStringSPValue(Context context, String spName, String key) {
        // A missing key returns an empty string, not null.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveStringSPValue(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static int getIntSPValue(Context context, String spName, String key, int defValue) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void saveIntSPValue(Context context, String spName, String key, int value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void clear(Context context, String spName) {
        // Removes every key of that one file and leaves other files untouched.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
