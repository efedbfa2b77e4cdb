/*
 * OkHttp interceptor that posts a RequestMonitor notice to the main thread for each request, then
 * proceeds without waiting for it.
 */
package client

import app.util.RequestMonitor
import app.util.ThreadUtils
import okhttp3.Interceptor
import okhttp3.Response

object RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        ThreadUtils.runOnUiThread { RequestMonitor.onRequest() }
        return chain.proceed(chain.request().newBuilder().build())
    }
}
