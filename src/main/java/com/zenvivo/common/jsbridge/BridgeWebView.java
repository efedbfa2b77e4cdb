package com.zenvivo.common.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.webview.WebViewErrorCallback;

/**
 * The app's WebView. Its own WebViewClient keeps the pages it opens inside it and reports a page
 * that fails to load to the callback given to {@link #setOnIWebViewLoadErrorCallback}.
 */
public class BridgeWebView extends WebView {
    private WebViewErrorCallback errorCallback;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new ErrorReportingClient());
    }

    public void setOnIWebViewLoadErrorCallback(WebViewErrorCallback callback) {
        this.errorCallback = callback;
    }

    /** Reports main-frame load errors (WebViewClient hands only those to this form). */
    private class ErrorReportingClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCallback != null) {
                errorCallback.onError(failingUrl);
            }
        }
    }
}
