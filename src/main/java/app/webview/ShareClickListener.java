/*
 * Builds a WeChat web-link share from the activity's parameters and current URL, opens the share
 * popup, and then reports a share event through the plugin bridge. The title comes from the
 * shareTitle parameter and the description from shareDec, with getParam read once for each. A
 * missing parameter map or web view ends in a NullPointerException.
 */
package app.webview;

import android.view.View;
import android.webkit.WebView;

import app.plugin.PluginBridge;
import app.wechatshare.WeChatSharePopup;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.R;
import com.zenvivo.tellus.module.webview.CommonWebViewActivity;
import com.zenvivo.tellus.share.ShareEnum;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareClickListener implements View.OnClickListener {
    public final CommonWebViewActivity activity;

    public ShareClickListener(CommonWebViewActivity commonWebViewActivity) {
        this.activity = commonWebViewActivity;
    }

    @Override
    public final void onClick(View view) {
        try {
            Map params = this.activity.getParam();
            if (params != null) {
                Object title = params.get("shareTitle");
                Map shareParams = this.activity.getParam();
                if (shareParams != null) {
                    Object description = shareParams.get("shareDec");
                    // If shareTitle or shareDec is null, that key is left out, because
                    // JSONObject.put with a null value removes the key.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("title", title);
                    jSONObject.put("url", this.activity.getUrl());
                    jSONObject.put("description", description);
                    // The popup takes the ordinal of this enum constant as its share type.
                    ShareEnum shareEnum = ShareEnum.WX_WEB_URL;
                    WebView webView = (BridgeWebView) this.activity.findCachedView(R.id.webView);
                    if (webView == null) {
                        throw null;
                    }
                    WeChatSharePopup.show(webView.getContext(), shareEnum.ordinal(), jSONObject);
                    // The event is sent with an empty data object, and only after the popup was
                    // shown.
                    PluginBridge.reportEventWithData("xxld_message_share", new JSONObject());
                    return;
                }
                throw null;
            }
            throw null;
        } catch (JSONException e) {
            // The checked JSONException leaves onClick unchanged, even though onClick cannot
            // declare it.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original exception propagates as is.
        throw (T) thrown;
    }
}
