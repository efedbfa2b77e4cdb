package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** JSON through one shared Gson; a malformed string reads as null. */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtil.error("GsonUtil", e.toString());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
