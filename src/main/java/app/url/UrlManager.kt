/*
 * Loads a map from keys to URLs out of a JSON asset chosen by build variant, and answers lookups
 * from it. The map is held in a SoftReference, so the garbage collector may drop it. getUrl then
 * reloads it using the variant stored by the last loadUrl call, which is "release" by default.
 */
package app.url

import app.core.common.AppHolder
import app.util.GsonUtil
import app.util.LogUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.SoftReference

class UrlManager private constructor() {

    /**
     * Starts as an empty map, so before any loadUrl every key returns null.
     */
    private var urlMap: SoftReference<HashMap<String, String>> = SoftReference(HashMap())
    private var variantType: String = "release"

    fun getUrl(key: String): String? {
        // The cached map was collected: reload it for the last used variant
        if (urlMap.get() == null) {
            loadUrl(variantType)
            // On this reload path a missing key gives "" instead of the null returned by the
            // normal path.
            return urlMap.get()?.get(key) ?: ""
        }
        return urlMap.get()?.get(key)
    }

    fun loadUrl(variantType: String) {
        this.variantType = variantType
        // Unknown variants fall back to the test configuration
        val stream = when (variantType) {
            "release" -> AppHolder.getApplication().assets.open("url_release.json")
            "debug" -> AppHolder.getApplication().assets.open("url_test.json")
            "dev" -> AppHolder.getApplication().assets.open("url_dev.json")
            else -> AppHolder.getApplication().assets.open("url_test.json")
        }
        // Reads the whole asset as UTF-8 and joins its lines without separators.
        val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
        val buffer = StringBuffer()
        var line = reader.readLine()
        while (line != null) {
            buffer.append(line)
            line = reader.readLine()
        }
        reader.close()
        LogUtil.i("xx", "UrlManager--loadUrl: $buffer")
        // If parsing gives null, the previous map is kept and only a log line marks the failure.
        if (GsonUtil.fromJson(buffer.toString(), HashMap::class.java) != null) {
            @Suppress("UNCHECKED_CAST")
            val map = GsonUtil.fromJson(buffer.toString(), HashMap::class.java) as HashMap<String, String>
            urlMap = SoftReference(map)
        } else {
            LogUtil.i("xx", "UrlManager--loadUrl: failed")
        }
    }

    companion object {
        val instance: UrlManager by lazy { UrlManager() }
    }
}
