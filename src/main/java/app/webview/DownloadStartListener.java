/*
 * Hands any download that the web view starts to an outside app by opening its URL with the
 * fragment's openUrlInBrowser.
 */
package app.webview;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final WebViewFragment fragment;

    public DownloadStartListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The other download details are ignored, and a detached fragment gives a null context, so
        // nothing opens.
        this.fragment.openUrlInBrowser(this.fragment.getActivity(), url);
    }
}
