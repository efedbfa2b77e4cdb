/*
 * Handles a toolbar click in CommonWebViewActivity by comparing the activity's from tag with
 * WebViewSpecialEnum ordinals. For the message center, it asks Flutter to delete the message whose
 * redirect URL is the current page, then closes the page. For the setting-failed pages, it loads
 * the smartICSUrl parameter into the web view and hides a view. Any other tag does nothing.
 */
package app.webview

import android.util.Base64
import android.view.View
import app.flutter.channel.CommonMethodChannelManager
import com.zenvivo.common.jsbridge.BridgeWebView
import com.zenvivo.tellus.R
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum
import com.zenvivo.tellus.module.webview.CommonWebViewActivity

class ToolbarClickListener(private val activity: CommonWebViewActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val from = activity.getFromTag()
        if (from == WebViewSpecialEnum.MessageCenter.ordinal) {
            val url = activity.getUrl()
            // Base64.DEFAULT inserts line breaks into long output, so they are stripped to send a
            // single-line string.
            val strBase64: String = Base64.encodeToString(url?.toByteArray(), Base64.DEFAULT)
                .replace("\n", "")
            CommonMethodChannelManager.instance.postStringMethod("deleteMessageCenterMessageByRedirectURL", strBase64)
            activity.finish()
        } else if (from == WebViewSpecialEnum.SettingFailedPage.ordinal || from == WebViewSpecialEnum.SettingFailedPageBackGotoRoot.ordinal) {
            val params: HashMap<*, *>? = activity.getParam()
            if (params != null && !params.isEmpty()) {
                val smartICSUrl = params["smartICSUrl"]
                (smartICSUrl as? String)?.let { activity.findViewById<BridgeWebView>(R.id.webView)!!.loadUrl(it) }
                activity.setViewVisibility(View.GONE)
            }
        }
    }
}
