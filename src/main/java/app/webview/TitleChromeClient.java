/*
 * Copies each page title that the web view reports into the action bar of the fragment's host
 * activity.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.util.LogUtil;

import com.zenvivo.tellus.framework.CommonActionBarActivity;
import com.zenvivo.tellus.framework.SimpleActivity;

public final class TitleChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;

    public TitleChromeClient(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        LogUtil.info("xx_webview", "CommonWebViewActivity--onReceivedTitle: title = " + title);
        FragmentActivity activity = this.fragment.getActivity();
        // If the host is not a SimpleActivity, or the fragment is detached and has no activity,
        // the reference is nulled and the title is dropped.
        if (!(activity instanceof SimpleActivity)) {
            activity = null;
        }
        CommonActionBarActivity titleBar = (SimpleActivity) activity;
        if (titleBar != null) {
            // A null title becomes an empty string, so the bar is cleared instead of being given
            // null.
            if (title == null) {
                title = "";
            }
            titleBar.setActionBarTitle(title);
        }
    }
}
