package app.net;

import app.util.GsonUtil;
import app.util.SpHelper;

import java.util.HashMap;
import java.util.List;

/** The cookies kept per host, stored as JSON {host: [cookie, ...]} in the app's preferences. */
public final class CookieStorage {
    @SuppressWarnings("unchecked")
    public static HashMap<String, List<String>> loadCookieMap() {
        return SpHelper.INSTANCE.getObject("SP_NAME_COOKIE", "SP_KEY_COOKIE", HashMap.class);
    }
}
