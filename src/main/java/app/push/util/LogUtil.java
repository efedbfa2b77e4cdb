/*
 * Logs an object's text at error level under the hx_push tag, ignoring null.
 */
package app.push.util;

import android.util.Log;

public class LogUtil {
    public static void logError(Object errMsgorObj) {
        if (errMsgorObj == null) {
            return;
        }
        Log.e("hx_push", errMsgorObj.toString());
    }
}
