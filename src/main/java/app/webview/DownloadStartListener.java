package app.webview;

import android.webkit.DownloadListener;

import e.f.b.q;

public final class DownloadStartListener implements DownloadListener {
    public final WebViewFragment fragment;

    public DownloadStartListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        q.f(url, "url");
        q.f(userAgent, "userAgent");
        q.f(contentDisposition, "contentDisposition");
        q.f(mimetype, "mimeType");
        this.fragment.openUrlInBrowser(this.fragment.getActivity(), url);
    }
}
