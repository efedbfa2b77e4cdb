/*
 * Click handler that sets the JSON scene to the WeChat timeline and passes the payload, as a
 * string, to WeChatShareHelper.shareByType with the stored type.
 */
package app.wechatshare;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public final class MomentShareClickListener implements View.OnClickListener {
    public final JSONObject shareJson;
    public final int type;

    public MomentShareClickListener(JSONObject shareJson, int type) {
        this.shareJson = shareJson;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        try {
            // Changes the JSON object in place, so later shares of the same object keep this scene
            // until something overwrites it.
            shareJson.put("scene", WeChatShareHelper.timelineScene);
            WeChatShareHelper.shareByType(type, shareJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
