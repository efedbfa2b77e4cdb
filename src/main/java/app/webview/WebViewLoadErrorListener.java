/*
 * Shows the fragment's error panel when a page load fails and connects its reload text to a
 * RetryClickListener.
 */
package app.webview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.webview.WebViewErrorCallback;

import com.zenvivo.tellus.R;

public final class WebViewLoadErrorListener implements WebViewErrorCallback {
    public final WebViewFragment fragment;
    public final String urlKeyword;

    public WebViewLoadErrorListener(WebViewFragment webViewFragment, String urlKeyword) {
        this.fragment = webViewFragment;
        this.urlKeyword = urlKeyword;
    }

    @Override
    public void onError(String url) {
        // Only errors whose URL contains the url given to initWebView count, so other failing URLs
        // leave the panel hidden. An empty url matches every error.
        if (url.contains(this.urlKeyword)) {
            LinearLayout linearLayout = (LinearLayout) this.fragment.getCachedView(R.id.llErrorContainer);
            linearLayout.setVisibility(View.VISIBLE);
            ((TextView) this.fragment.getCachedView(R.id.tvReload)).setOnClickListener(new RetryClickListener(this));
        }
    }
}
