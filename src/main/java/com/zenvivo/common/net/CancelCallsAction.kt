/*
 * Cancels every OkHttp call, queued or running, whose request tag equals cancelTag. Because it is
 * a () -> Unit, it can be handed to any code that expects a no-argument callback.
 */
package com.zenvivo.common.net

import app.net.ClientHolder

class CancelCallsAction(val cancelTag: Any?) : () -> Unit {
    override fun invoke() {
        cancelCalls()
    }

    private fun cancelCalls() {
        // A null tag cancels nothing rather than matching untagged requests.
        if (cancelTag == null || ClientHolder.getClient() == null || ClientHolder.getClient()!!.dispatcher() == null) {
            return
        }

        // Calls from both queuedCalls() and runningCalls() are cancelled when their request tag equals cancelTag.
        for (call in ClientHolder.getClient()!!.dispatcher().queuedCalls()) {
            if (cancelTag == call.request().tag()) {
                call.cancel()
            }
        }

        for (call in ClientHolder.getClient()!!.dispatcher().runningCalls()) {
            if (cancelTag == call.request().tag()) {
                call.cancel()
            }
        }
    }
}
