// Stand-in for the Xiaomi MiPush SDK's client (com.xiaomi.mipush.sdk), which is not served.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The MiPush calls the app makes. No push server is reached: the app id and key, the aliases and
 * the subscribed topics are kept in the app's preferences, as the SDK keeps its own.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("aliases", new HashSet<>()));
    }

    public static void setAlias(Context context, String alias, String category) {
        edit(context, "aliases", alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        edit(context, "aliases", alias, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        edit(context, "topics", topic, true);
    }

    private static void edit(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
