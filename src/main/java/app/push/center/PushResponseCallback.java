package app.push.center;

import app.util.LogUtil;

import f.L;
import f.N;

import java.io.IOException;

/**
 * Only logs the server's reply; the result has no other effect.
 */
public final class PushResponseCallback implements f.g_2 {
    @Override
    public void onFailure(f.f_2 call, IOException e) {
        LogUtil.info("xx_push", "PushMessageCenter--onFailure: e : " + e);
    }

    @Override
    public void onResponse(f.f_2 call, L response) throws IOException {
        N body = response.body();
        LogUtil.info("xx_push", "PushMessageCenter--onResponse: data = " + (body != null ? body.string() : null));
    }
}
