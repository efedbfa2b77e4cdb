/*
 * Click handler that sets the JSON scene to a WeChat chat session and passes the payload, as a
 * string, to WeChatShareHelper.shareByType with the stored type.
 */
package app.wechatshare;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionShareClickListener implements View.OnClickListener {
    public final JSONObject shareJson;
    public final int type;

    public SessionShareClickListener(JSONObject shareJson, int type) {
        this.shareJson = shareJson;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        try {
            // Changes the JSON object in place; the popup's two share buttons hold the same
            // object, so the last click decides the scene.
            shareJson.put("scene", WeChatShareHelper.sessionScene);
            WeChatShareHelper.shareByType(type, shareJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
