package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.common.AppHolder;

public final class SpHelper {
    public static final SpHelper INSTANCE = new SpHelper();

    public final void saveLong(String spName, String str, long l) {
        INSTANCE.saveLongSPValue(AppHolder.getApplication(), spName, str, l);
    }

    public final void clear(String spName) {
        INSTANCE.clear(AppHolder.getApplication(), spName);
    }

    public final void saveString(String spName, String str, String str2) {
        INSTANCE.saveStringSPValue(AppHolder.getApplication(), spName, str, str2);
    }

    /**
     * Returns null when the key is missing.
     */
    public final String getString(String spName, String str) {
        return INSTANCE.getStringSPValue(AppHolder.getApplication(), spName, str, null);
    }

    public final boolean getBoolean(String spName, String str, boolean z) {
        return INSTANCE.getBooleanSPValue(AppHolder.getApplication(), spName, str, z);
    }

    /**
     * Removes every key in the named file. apply() writes the change to disk asynchronously.
     */
    public final void clear(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences(str, Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
    }

    public final void saveStringSPValue(Context context, String str, String str2, String str3) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(str, Context.MODE_PRIVATE).edit();
            edit.putString(str2, str3);
            edit.apply();
        }
    }

    /**
     * A null context returns the given default, but a null key returns null rather than the
     * default.
     */
    public final String getStringSPValue(Context context, String str, String str2, String str3) {
        if (context == null) {
            return str3;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(str, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        if (str2 == null) {
            return null;
        }
        return sharedPreferences.getString(str2, str3);
    }

    public final boolean getBooleanSPValue(Context context, String str, String str2, boolean z) {
        if (context == null) {
            return z;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(str, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(str2, z);
        }
        return z;
    }

    /**
     * Unlike the other writers, this opens the file with mode 4 (multi-process). A null context
     * skips the write without notice.
     */
    public final void saveLongSPValue(Context context, String str, String str2, long j) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(str, Context.MODE_MULTI_PROCESS).edit();
            edit.putLong(str2, j);
            edit.apply();
        }
    }

    /**
     * Returns null when the stored string is missing, blank or the literal "null", because
     * StringUtils.isEmpty treats all of these as empty.
     */
    public final <T> T getObject(String spName, String key, Class<T> clazz) {
        String string = getString(spName, key);
        return StringUtils.isNotEmpty(string) ? GsonUtil.fromJson(string, clazz) : null;
    }
}
