/*
 * Wraps SharedPreferences reads and writes by file name and key. The methods without a context
 * take the application context from AppHolder and forward to the context-taking variants. Most of
 * those variants skip the write or return the default when the context is null. Writes use apply,
 * so they are committed asynchronously, and getObject parses a stored string as JSON with
 * GsonUtil.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.common.AppHolder;

public final class SpHelper {
    public static final SpHelper INSTANCE = new SpHelper();

    public final void saveLong(String spName, String key, long value) {
        INSTANCE.saveLongSPValue(AppHolder.getApplication(), spName, key, value);
    }

    public final void clear(String spName) {
        INSTANCE.clear(AppHolder.getApplication(), spName);
    }

    public final void saveString(String spName, String key, String value) {
        INSTANCE.saveStringSPValue(AppHolder.getApplication(), spName, key, value);
    }

    public final String getString(String spName, String key) {
        // Null is passed as the default, so a missing key yields null.
        return INSTANCE.getStringSPValue(AppHolder.getApplication(), spName, key, null);
    }

    public final boolean getBoolean(String spName, String key, boolean defaultValue) {
        return INSTANCE.getBooleanSPValue(AppHolder.getApplication(), spName, key, defaultValue);
    }

    public final void clear(Context context, String spName) {
        // This variant has no null check on the context, unlike the read and write variants, so a
        // non-null context is required. It removes every key in the named file.
        SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }

    public final void saveStringSPValue(Context context, String spName, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    public final String getStringSPValue(Context context, String spName, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        // A null key returns null rather than defaultValue, so a caller that supplies a default
        // still gets null here.
        if (key == null) {
            return null;
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    public final boolean getBooleanSPValue(Context context, String spName, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public final void saveLongSPValue(Context context, String spName, String key, long value) {
        if (context != null) {
            // This write opens the file in MODE_MULTI_PROCESS, while the other methods use
            // MODE_PRIVATE.
            SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).edit();
            edit.putLong(key, value);
            edit.apply();
        }
    }

    public final <T> T getObject(String spName, String key, Class<T> clazz) {
        String string = getString(spName, key);
        // Blank strings and the literal "null" count as empty through StringUtils, and they return
        // null without being parsed.
        return StringUtils.isNotEmpty(string) ? GsonUtil.fromJson(string, clazz) : null;
    }
}
