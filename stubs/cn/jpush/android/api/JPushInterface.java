// Stand-in for the JPush SDK (Jiguang, cn.jpush.android.api), which is not served.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The JPush entry points the app calls. init registers the device: it gives it a registration id
 * and, like the SDK once its server answers, later tells the app by the REGISTRATION broadcast.
 * The id, alias, tags and the stopped state are kept in the app's preferences (the SDK keeps its
 * own), and alias/tag calls are answered on the main thread. No push server is reached: a message
 * arrives only when something sends the MESSAGE_RECEIVED / NOTIFICATION_OPENED broadcast as the
 * SDK would.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers on the first init; the id is announced after this call returns. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        if (!getRegistrationID(app).isEmpty()) {
            return;
        }
        MAIN.post(() -> {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs(app).edit().putString(KEY_REGISTRATION_ID, id).apply();
            app.sendBroadcast(new Intent(ACTION_REGISTRATION_ID)
                    .addCategory(app.getPackageName())
                    .setPackage(app.getPackageName())
                    .putExtra(EXTRA_REGISTRATION_ID, id));
        });
    }

    /** Empty until the registration made by init has completed. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, newAlias).apply();
        MAIN.post(() -> callback.gotResult(0, newAlias, null));
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<>(newTags)).apply();
        final Set<String> answer = new HashSet<>(newTags);
        MAIN.post(() -> callback.gotResult(0, null, answer));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
