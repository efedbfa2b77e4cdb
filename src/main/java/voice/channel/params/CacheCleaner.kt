package voice.channel.params

import android.content.Context
import app.util.AssetStreams

/** "cleanCahce": empties the app's cache folders. */
object CacheCleaner {
    fun clearCache(context: Context) {
        AssetStreams.deleteFile(context.cacheDir.path)
        context.externalCacheDir?.let { AssetStreams.deleteFile(it.path) }
    }
}
