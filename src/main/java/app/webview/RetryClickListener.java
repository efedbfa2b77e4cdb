/*
 * Reloads the fragment's web view and hides the error panel when the reload text is tapped.
 * WebViewLoadErrorListener installs it after a load error.
 */
package app.webview;

import android.view.View;
import android.widget.LinearLayout;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.R;

public final class RetryClickListener implements View.OnClickListener {
    public final WebViewLoadErrorListener listener;

    public RetryClickListener(WebViewLoadErrorListener webViewLoadErrorListener) {
        this.listener = webViewLoadErrorListener;
    }

    @Override
    public final void onClick(View view) {
        ((BridgeWebView) this.listener.fragment.getCachedView(R.id.webView)).reload();
        // The panel is hidden at once, and a new error makes onError show it again.
        LinearLayout linearLayout = (LinearLayout) this.listener.fragment.getCachedView(R.id.llErrorContainer);
        linearLayout.setVisibility(View.GONE);
    }
}
