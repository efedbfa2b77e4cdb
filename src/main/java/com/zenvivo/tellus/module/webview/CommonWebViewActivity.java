/*
 * Hosts a WebViewFragment for a URL passed in intent extras and reports back to Flutter when it
 * closes. Companion.launch packs the extras, and getFragment unpacks them into the activity's
 * fields and hands the URL and title to the fragment. onCreate then sets up the toolbar from those
 * fields. Back presses step through the WebView history through findCachedView before the activity
 * closes. finish posts the url and fromTag as JSON to the "webViewGoBack" method on the common
 * Flutter channel.
 */
package com.zenvivo.tellus.module.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.core.common.AppHolder;
import app.util.GsonUtil;
import app.util.StringUtils;
import app.flutter.channel.CommonMethodChannelManager;
import app.webview.ViewportAdjuster;
import app.webview.BackClickListener;
import app.webview.ShareClickListener;
import app.webview.ToolbarClickListener;
import app.webview.WebViewFragment;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum;
import com.zenvivo.tellus.framework.SimpleActivity;
import com.zenvivo.yt.tellus.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommonWebViewActivity extends SimpleActivity {

    /**
     * Page address from the CONTENT_URL extra; it is also checked for the flutterFullScreen query
     * flag and sent in the webViewGoBack message.
     */
    public String url;
    public String rightText;
    /**
     * Caller's tag from FROM_TAG, -1 when none was given; goBack compares it with
     * WebViewSpecialEnum ordinals.
     */
    public Integer fromTag = -1;
    /**
     * Map from the PARAM extra, or null; the share icon appears only when it holds both shareTitle
     * and shareDec.
     */
    public HashMap<?, ?> param;
    /**
     * Id-to-View map created on first use by findCachedView.
     */
    public HashMap viewCache;

    public static final Companion Companion = new Companion();

    /**
     * Steps back one page when the WebView has history; otherwise the activity finishes, which
     * also sends the webViewGoBack message.
     */
    public final void goBackOrExit() {
        if (((BridgeWebView) findCachedView(com.zenvivo.tellus.R.id.webView)).canGoBack()) {
            goBack();
        } else {
            finish();
        }
    }

    @Nullable
    public final Integer getFromTag() {
        return this.fromTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    public final void hideActionBarIfFullScreen() {
        ActionBar actionBar;
        if (StringUtils.isNotEmpty(this.url)) {
            Uri uri = Uri.parse(this.url);
            // Boolean.valueOf(String) is true only for "true" in any letter case, so
            // flutterFullScreen=TRUE hides the bars while =1 or a missing parameter leaves them
            // shown.
            Boolean queryParameter = Boolean.valueOf(uri.getQueryParameter("flutterFullScreen"));
            if (queryParameter != null ? queryParameter.booleanValue() : false) {
                ViewportAdjuster.attach(this);
                actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                hideTitleBar();
            }
        }
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment;
        // These are the only assignments of url, fromTag, rightText and param, so
        // hideActionBarIfFullScreen and the toolbar setup in onCreate read them only after this
        // method has run.
        this.url = getIntent().getStringExtra("CONTENT_URL");
        this.fromTag = Integer.valueOf(getIntent().getIntExtra("FROM_TAG", -1));
        this.rightText = getIntent().getStringExtra("RIGHTTEXT");
        Serializable serializableExtra = getIntent().getSerializableExtra("PARAM");
        HashMap<?, ?> cast = null;
        // A PARAM extra of any other Serializable type is dropped, and param stays null.
        if (serializableExtra instanceof HashMap) {
            cast = (HashMap<?, ?>) serializableExtra;
        }
        this.param = cast;
        String stringExtra = getIntent().getStringExtra("TITLE_NAME");
        // Only the URL and title go to the fragment; rightText, param and fromTag stay on the
        // activity.
        fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CONTENT_URL", this.url);
        bundle.putString("TITLE_NAME", stringExtra);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Nullable
    public final HashMap<?, ?> getParam() {
        return this.param;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    @Override
    public void finish() {
        // The activity closes first, then Flutter is notified; a null url or fromTag is replaced,
        // so url null with fromTag 3 is sent as url "" and fromTag 3.
        super.finish();
        Map<String, Object> map = new HashMap<>();
        Object urlValue = this.url;
        if (urlValue == null) {
            urlValue = "";
        }
        map.put("url", urlValue);
        Object fromTagValue = this.fromTag;
        if (fromTagValue == null) {
            fromTagValue = -1;
        }
        map.put("fromTag", fromTagValue);
        String json = GsonUtil.toJson(map);
        CommonMethodChannelManager.Companion.getInstance().postStringMethod("webViewGoBack", json);
    }

    /**
     * Moves the WebView one page back, then for the two setting-failed tags also returns to the
     * root with backToRoot(0).
     */
    public final void goBack() {
        ((BridgeWebView) findCachedView(com.zenvivo.tellus.R.id.webView)).goBack();
        Integer tag = this.fromTag;
        // The match is on enum ordinals, so reordering WebViewSpecialEnum changes which tags
        // trigger backToRoot; any other tag, including -1, stops after the single WebView step.
        boolean isSettingFailedPage = tag != null && tag.intValue() == WebViewSpecialEnum.SettingFailedPage.ordinal();
        if (!isSettingFailedPage) {
            Integer tag1 = this.fromTag;
            if (tag1 == null || tag1.intValue() != WebViewSpecialEnum.SettingFailedPageBackGotoRoot.ordinal()) {
                return;
            }
        }
        backToRoot(0);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        hideActionBarIfFullScreen();
        setLeftIcon(isImmersiveMode() ? R.drawable.icon_back : R.drawable.ic_back, new BackClickListener(this));
        HashMap hashMap = this.param;
        // Both keys must be present for the share icon; their values are not checked here.
        if (hashMap != null && hashMap.containsKey("shareTitle") && hashMap.containsKey("shareDec")) {
            setRightIcon(R.drawable.ic_webview_share, new ShareClickListener(this));
        }
        if (!TextUtils.isEmpty(this.rightText)) {
            setRightText(String.valueOf(this.rightText), new ToolbarClickListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int i, @Nullable KeyEvent keyEvent) {
        // Back is consumed here only while the WebView has history;
        // otherwise default key handling applies.
        if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || !((BridgeWebView) findCachedView(com.zenvivo.tellus.R.id.webView)).canGoBack()) {
            return super.onKeyDown(i, keyEvent);
        }
        goBack();
        return true;
    }

    public static final class Companion {
        public final void launch(@Nullable Context context, @NotNull String url, @Nullable String title, boolean newTask, int fromTag, @NotNull String rightText, @Nullable HashMap<?, ?> param) {
            // The intent is built on the application context, and its extra keys must match the
            // ones getFragment reads.
            Intent intent = new Intent(AppHolder.getApplication(), CommonWebViewActivity.class);
            if (newTask) {
                // Needed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("CONTENT_URL", url);
            intent.putExtra("TITLE_NAME", title);
            intent.putExtra("FROM_TAG", fromTag);
            intent.putExtra("RIGHTTEXT", rightText);
            intent.putExtra("PARAM", param);
            // With a null context the intent is built but nothing is started.
            if (context != null) {
                context.startActivity(intent);
            }
        }

        public Companion() {
        }
    }

    @Override
    public View findCachedView(int i) {
        // A view is cached by id after its first lookup; a lookup that returned null is stored as
        // null and tried again on the next call, so only views that were found are reused.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
