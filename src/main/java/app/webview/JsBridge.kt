/*
 * Exposes Kotlin methods to pages in a BridgeWebView as a JavaScript object named jsBradge. Page
 * script can close the activity, read the status bar height, open a WeChat share popup, save a
 * base64 image to the gallery and share a picture. attach must run before any page call, because
 * the share and save methods dereference webView with !!. Calls arrive on the WebView's bridge
 * thread, so methods that touch views or permissions post their work with
 * ThreadUtils.runOnUiThread.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.flutter.channel.CommonMethodChannelManager
import app.plugin.PluginBridge
import app.wechatshare.WeChatShareHelper
import app.wechatshare.WeChatSharePopup
import app.util.LogUtil
import app.util.ThreadUtils
import com.zenvivo.common.jsbridge.BridgeWebView
import com.zenvivo.tellus.module.webview.CommonWebViewActivity
import com.zenvivo.tellus.share.ShareEnum
import org.json.JSONObject

class JsBridge() {
    var activity: Activity? = null
        private set
    var webView: BridgeWebView? = null
        private set

    fun attach(webView: BridgeWebView?, activity: Activity?) {
        webView?.addJavascriptInterface(this, "jsBradge")
        this.activity = activity
        this.webView = webView
    }

    /**
     * Only the JavaScript interface is removed; activity and webView stay set.
     */
    fun detach(webView: BridgeWebView?) {
        webView?.removeJavascriptInterface("jsBradge")
    }

    @JavascriptInterface
    fun hexinGoBack(jsonObject: String) {
        activity?.finish()
    }

    @JavascriptInterface
    fun hexinGetStatusBarHeight(jsonObject: String): Double {
        return CommonMethodChannelManager.statusBarHeight
    }

    @JavascriptInterface
    fun hexinShare(jsonObject: String) {
        val shareInfo = ShareInfo.parse(jsonObject)
        // Type "1" shares a web link and type "2" a picture. Any other type opens no popup, but
        // the event below is still reported.
        if (TextUtils.equals(shareInfo.type, "1")) {
            val shareChannel = ShareEnum.WX_WEB_URL.ordinal
            val data = JSONObject().apply {
                put("title", shareInfo.title)
                put("url", shareInfo.url)
                put("description", shareInfo.content)
            }
            WeChatSharePopup.show(webView!!.context, shareChannel, data)
        } else if (TextUtils.equals(shareInfo.type, "2")) {
            val shareChannel = ShareEnum.WX_PICTURE.ordinal
            val data = JSONObject().apply {
                put("title", shareInfo.title)
                // When bmpRes contains a comma, only the segment after the first comma is sent, so
                // "prefix,AAAA" sends "AAAA"; a string without a comma is sent whole.
                val icon = shareInfo.bmpRes.split(",")
                if (icon.size > 1) {
                    put("img", icon[1])
                } else {
                    put("img", shareInfo.bmpRes)
                }
                put("description", shareInfo.content)
            }
            WeChatSharePopup.show(webView!!.context, shareChannel, data)
        }
        PluginBridge.reportEventWithData(shareInfo.actionKey, JSONObject())
    }

    @JavascriptInterface
    fun immersionStatusWhiteTheme() {
        ThreadUtils.runOnUiThread {
            (activity as? CommonWebViewActivity)?.immersionStatusWhiteTheme()
        }
    }

    @JavascriptInterface
    fun savePicture(jsonObject: String) {
        ThreadUtils.runOnUiThread {
            try {
                // Without storage permission, the request is made with code 1 and nothing is
                // saved; the page has to call again once permission is granted.
                if (ContextCompat.checkSelfPermission(webView!!.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity?.let {
                        ActivityCompat.requestPermissions(
                            it,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1
                        )
                    }
                    return@runOnUiThread
                }

                val jsonObject = JSONObject(jsonObject)
                val name = jsonObject.getString("fileName")
                val data = jsonObject.getString("data")

                // data must contain a comma with the base64 payload after it. A missing comma, a
                // missing key or bad base64 throws into the catch, which reports failure through
                // window.showToast.
                val bytes = Base64.decode(data.split(",")[1], Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                MediaStore.Images.Media.insertImage(webView!!.context.contentResolver, bitmap, name, "");
                bitmap?.recycle()

                webView?.loadUrl("javascript:window.showToast('图片保存成功')")
            } catch (e: Exception) {
                LogUtil.error("@@@@@", e.toString())

                webView?.loadUrl("javascript:window.showToast('图片保存失败')")
            }
        }
    }

    @JavascriptInterface
    fun sharePictureToWeChat(jsonObject: String) {
        ThreadUtils.runOnUiThread {
            WeChatShareHelper.sharePictureFromWebView(jsonObject)
        }
    }
}
