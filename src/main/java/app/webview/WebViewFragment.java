/*
 * Hosts a BridgeWebView in a fragment. When the view is created, it takes a URL and title from the
 * host activity's intent or from its own arguments, sets the action bar title, configures the web
 * view and loads the page, and then attaches the JS bridge. Helper listeners handle page titles,
 * load errors with a retry panel, and downloads. Views are found through getCachedView, a per-id
 * cache that release clears once the view is destroyed.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.player.AudioPlayerFragment;
import app.util.StringUtils;
import app.util.LogUtil;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.R;
import com.zenvivo.tellus.framework.CommonActionBarActivity;

import java.util.HashMap;

public class WebViewFragment extends AudioPlayerFragment {
    public HashMap viewCache;
    /**
     * The bridge is attached in onViewCreated and detached in onDestroyView before the web view is
     * torn down.
     */
    public JsBridge bridge = new JsBridge();

    public final void initWebView(String url) {
        // This must run after onCreateView, since getCachedView returns null while the fragment
        // has no view.
        BridgeWebView bridgeWebView = (BridgeWebView) getCachedView(R.id.webView);
        WebSettings webSettings = bridgeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // The user agent is built anew from the current user and target each time a page is set
        // up.
        webSettings.setUserAgentString(UserAgentBuilder.getUserAgent());
        LogUtil.info("xx_webview", "CommonWebViewActivity--initWebView: url = " + url);
        BridgeWebView clientWebView = (BridgeWebView) getCachedView(R.id.webView);
        clientWebView.setWebChromeClient(new TitleChromeClient(this));
        // This is a static switch, so it turns remote debugging off for every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Offscreen pre-raster exists only from API 23, hence the version check.
            webSettings.setOffscreenPreRaster(true);
        }
        ((BridgeWebView) getCachedView(R.id.webView)).setOnIWebViewLoadErrorCallback(new WebViewLoadErrorListener(this, url));
        // The error listener was given the url before the http prefix is added, and it matches
        // failed URLs against that value.
        BridgeWebView loadingWebView = (BridgeWebView) getCachedView(R.id.webView);
        if (url == null) {
            throw null;
        }
        // Addresses without a scheme are loaded over http.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        loadingWebView.loadUrl(url);
        ((BridgeWebView) getCachedView(R.id.webView)).setDownloadListener(new DownloadStartListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zenvivo.yt.tellus.R.layout.fragment_common_webview, container, false);
    }

    @Override
    public void onDestroyView() {
        // The web view is taken apart in steps: detach the bridge, blank the page, clear history
        // and the in-memory cache (false keeps disk files), then destroy it. release runs last, so
        // the cached lookups still work for these calls.
        this.bridge.detach((BridgeWebView) getCachedView(R.id.webView));
        ((BridgeWebView) getCachedView(R.id.webView)).loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ((BridgeWebView) getCachedView(R.id.webView)).clearHistory();
        ((BridgeWebView) getCachedView(R.id.webView)).clearCache(false);
        ((BridgeWebView) getCachedView(R.id.webView)).destroy();
        super.onDestroyView();
        release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContentFromArguments();
        this.bridge.attach((BridgeWebView) getCachedView(R.id.webView), getActivity());
    }

    /**
     * Returns whether an outside app was started for the URL. The result is false for a null
     * context, an empty URL, or when no app handles ACTION_VIEW.
     */
    public final boolean openUrlInBrowser(Context context, String url) {
        if (context == null) {
            return false;
        }
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Intent extras of the host activity take precedence over the fragment arguments.
    public final void loadContentFromArguments() {
        Intent titleIntent;
        Intent urlIntent;
        String url;
        String titleText;
        Bundle arguments = getArguments();
        String intentTitle = null;
        // The fragment arguments supply the fallback URL and title.
        String argumentUrl = arguments != null ? arguments.getString("CONTENT_URL") : null;
        Bundle titleArguments = getArguments();
        String argumentTitle = titleArguments != null ? titleArguments.getString("TITLE_NAME") : null;
        Activity activity = getActivity();
        // A detached fragment, or an activity without an intent, gives no intent extras.
        if (activity == null || (urlIntent = activity.getIntent()) == null) {
            url = null;
        } else {
            url = urlIntent.getStringExtra("CONTENT_URL");
        }
        Activity titleActivity = getActivity();
        if (!(titleActivity == null || (titleIntent = titleActivity.getIntent()) == null)) {
            intentTitle = titleIntent.getStringExtra("TITLE_NAME");
        }
        FragmentActivity hostActivity = getActivity();
        // The title is set only when the host is a CommonActionBarActivity. For example, an intent
        // title of null with an argument title of News gives News, and if both are null the title
        // is empty.
        if (hostActivity instanceof CommonActionBarActivity) {
            String title = intentTitle;
            if (intentTitle == null) {
                title = argumentTitle;
            }
            CommonActionBarActivity commonActionBarActivity = (CommonActionBarActivity) hostActivity;
            if (title == null) {
                titleText = "";
            } else {
                titleText = title;
            }
            commonActionBarActivity.setActionBarTitle(titleText);
        }
        if (url == null) {
            url = argumentUrl;
        }
        if (url == null) {
            url = "";
        }
        initWebView(url);
    }

    /**
     * Lookups are cached by id. A null result is stored too, but it reads back as null, so the
     * next call searches the view again.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View root = getView();
        // Before onCreateView or after the view is destroyed there is no root, so nothing is
        // cached.
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    public void release() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
