/*
 * Parses a JSON share description into a plain holder of nine string fields.
 */
package app.webview;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    public String actionKey;
    public String bmpRes;
    public String bmpUrl;
    public String content;
    public String entranceType;
    public String showPreview;
    public String title;
    public String type;
    public String url;

    public static ShareInfo parse(String jsonStr) {
        ShareInfo shareInfo = new ShareInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString returns an empty string for an absent key, so a key that is missing from
            // valid JSON never leaves a field null.
            shareInfo.type = jsonObject.optString("type");
            shareInfo.title = jsonObject.optString("title");
            shareInfo.content = jsonObject.optString("content");
            shareInfo.url = jsonObject.optString("url");
            shareInfo.entranceType = jsonObject.optString("entranceType");
            shareInfo.bmpRes = jsonObject.optString("bmpRes");
            shareInfo.bmpUrl = jsonObject.optString("bmpUrl");
            shareInfo.actionKey = jsonObject.optString("actionKey");
            shareInfo.showPreview = jsonObject.optString("showPreview");
        } catch (JSONException e) {
            // Malformed JSON fails in the JSONObject constructor before any field is set. The
            // caller then gets a ShareInfo with every field null, and no exception.
            e.printStackTrace();
        }
        return shareInfo;
    }
}
