package app.flutter.channel

import app.util.LogUtil
import app.device.ZipUtils
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * compressedCount is a Ref so the count can be shared across callbacks.
 */
class CompressImageListener(
    private val compressedCount: Ref.IntRef,
    private val imageList: ArrayList<*>,
    private val zipDir: String,
    private val sourceDir: String,
    private val result: MethodChannel.Result
) : OnCompressListener {

    override fun onSuccess(file: File?) {
        LogUtil.i("xx", "CommonMethodChannelManager--onSuccess: file path = " + file?.absolutePath)
        // Once every image is compressed, zip them and return the archive path
        if (compressedCount.element == imageList.size) {
            LogUtil.i("xx", "CommonMethodChannelManager compressImage success")
            // The archive is named after the current time in milliseconds.
            val zipPath = zipDir + "/" + System.currentTimeMillis() + ".zip"
            ZipUtils.zipPath(sourceDir, zipPath)
            result.success(zipPath)
        }
        compressedCount.element++
    }

    /** Set by the first failure: a Result takes one reply, so later failures are not answered. */
    private var failed = false

    override fun onError(e: Throwable?) {
        // The first failure reports an error; the code is "null" when e is null.
        if (failed) return
        failed = true
        result.error(e.toString(), "", e)
    }

    override fun onStart() {}
}
