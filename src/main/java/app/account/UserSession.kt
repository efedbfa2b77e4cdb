/*
 * Reads the user id and cookie header from the preference file shared with Flutter, and reads or
 * clears a separately stored ThsUserInfo, all through one lazily created shared instance.
 */
package app.account

import android.net.Uri
import app.net.CookieStorage
import app.url.UrlManager
import app.util.CollectionUtil
import app.util.LogUtil
import app.util.SpHelper
import app.util.StringUtils
import com.zenvivo.tellus.module.user.ThsUserInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserSession {
    companion object {
        private val lazySession = lazy { UserSession() }
        val instance by lazySession
    }

    fun getUserId(): String {
        val userInfo = SpHelper.INSTANCE.getString("FlutterSharedPreferences", "flutter.f_userInfo") ?: ""
        if (StringUtils.isEmpty(userInfo)) {
            return ""
        }
        // Malformed stored JSON throws JSONException to the caller; a missing userId key yields an
        // empty string.
        val userId = JSONObject(userInfo).optString("userId")
        LogUtil.info("xx", "MainActivity--onCreate: userInfo = $userInfo, userId = $userId")
        return userId ?: ""
    }

    fun getCookieHeader(): String {
        val cookie = SpHelper.INSTANCE.getString("FlutterSharedPreferences", "flutter.f_host_cookie")
        val cookieBuffer = StringBuffer()
        try {
            // Elements are joined with "; ", so ["a=1","b=2"] gives "a=1; b=2"; if parsing fails,
            // nothing has been appended and an empty string is returned.
            val jsonArray = JSONArray(cookie)
            for (i in 0 until jsonArray.length()) {
                val value = jsonArray.get(i).toString()
                if (i > 0) {
                    cookieBuffer.append("; ")
                }
                cookieBuffer.append(value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return cookieBuffer.toString()
    }

    // First cookie stored for the host of the info base URL, or an empty string.
    fun resolveHostAddress(): String {
        val hostAddress = UrlManager.instance.getUrl("INFO_BASE_URL")
        val uri = Uri.parse(hostAddress)
        val hashMap = CookieStorage.loadCookieMap()
        val host = uri.host
        return if (StringUtils.isNotEmpty(host) && CollectionUtil.isNotEmpty(hashMap?.get(host))) {
            hashMap?.get(host)?.get(0).toString()
        } else {
            ""
        }
    }

    fun getCachedUserId(): String {
        return SpHelper.INSTANCE.getObject("SP_NAME_USER_INFO", "SP_KEY_USER_INFO", ThsUserInfo::class.java)?.userId
            ?: ""
    }

    fun clearUserInfo() {
        // Only the user-info store is cleared; the Flutter keys read by getUserId and
        // getCookieHeader stay, so getUserId can still return an id afterwards.
        SpHelper.INSTANCE.clear("SP_NAME_USER_INFO")
    }
}
