package app.webview;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.webview.WebViewErrorCallback;

import com.zenvivo.tellus.R;

import e.f.b.q;
import e.k.u;

public final class WebViewLoadErrorListener implements WebViewErrorCallback {
    public final WebViewFragment fragment;
    public final String urlKeyword;

    public WebViewLoadErrorListener(WebViewFragment webViewFragment, String urlKeyword) {
        this.fragment = webViewFragment;
        this.urlKeyword = urlKeyword;
    }

    @Override
    public void onError(String url) {
        if (u.b(url, this.urlKeyword, false, 2, (Object) null)) {
            LinearLayout linearLayout = (LinearLayout) this.fragment.getCachedView(R.id.llErrorContainer);
            q.e(linearLayout, "llErrorContainer");
            linearLayout.setVisibility(0);
            ((TextView) this.fragment.getCachedView(R.id.tvReload)).setOnClickListener(new RetryClickListener(this));
        }
    }
}
