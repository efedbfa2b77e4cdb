/*
 * Runs lambdas on AsyncTask's serial executor, on its thread pool, or on the main thread through a
 * lazily created handler bound to the main looper.
 */
package app.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

object ThreadUtils {

    val mainHandler: MainHandler by lazy { MainHandler(Looper.getMainLooper()) }

    fun runOnSerialThread(runnable: () -> Unit) {
        // Tasks sent here run one at a time, in the order they were submitted.
        AsyncTask.SERIAL_EXECUTOR.execute(runnable)
    }

    fun runOnBackgroundThread(runnable: () -> Unit) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable)
    }

    fun runOnUiThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }

    class MainHandler(looper: Looper) : Handler(looper) {
        init {
            // Building it with any other looper throws.
            if (looper != Looper.getMainLooper()) {
                throw IllegalThreadStateException("main looper not null")
            }
        }
    }
}
