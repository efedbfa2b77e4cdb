package app.util.webview;

/**
 * Told when a WebView fails to load a page.
 */
public interface WebViewErrorCallback {
    /**
     * @param url the address that failed to load
     */
    void onError(String url);
}
