/*
 * Logs the outcome of the asynchronous registration request: the exception on failure, the body
 * text on response.
 */
package app.push.center;

import app.util.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public final class PushResponseCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.info("xx_push", "PushMessageCenter--onFailure: e : " + e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it; a null body is logged as null.
        ResponseBody body = response.body();
        LogUtil.info("xx_push", "PushMessageCenter--onResponse: data = " + (body != null ? body.string() : null));
    }
}
