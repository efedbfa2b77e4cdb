package app.webview;

import android.view.View;
import android.widget.LinearLayout;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.R;

import e.f.b.q;

public final class RetryClickListener implements View.OnClickListener {
    public final WebViewLoadErrorListener listener;

    public RetryClickListener(WebViewLoadErrorListener webViewLoadErrorListener) {
        this.listener = webViewLoadErrorListener;
    }

    @Override
    public final void onClick(View view) {
        ((BridgeWebView) this.listener.fragment.getCachedView(R.id.webView)).reload();
        LinearLayout linearLayout = (LinearLayout) this.listener.fragment.getCachedView(R.id.llErrorContainer);
        q.e(linearLayout, "llErrorContainer");
        linearLayout.setVisibility(8);
    }
}
