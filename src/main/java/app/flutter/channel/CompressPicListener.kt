package app.flutter.channel

import io.flutter.plugin.common.MethodChannel
import top.zibin.luban.OnCompressListener
import java.io.File

/** Answers "compressPic" with the compressed file's path, or its error, once. */
class CompressPicListener(private val result: MethodChannel.Result) : OnCompressListener {
    override fun onStart() {}

    override fun onSuccess(file: File?) {
        result.success(file?.absolutePath ?: "")
    }

    override fun onError(e: Throwable?) {
        result.error(e.toString(), "", e)
    }
}
