/*
 * Forwards a click on a view to the given activity's goBackOrExit, so that view acts as the page's
 * back control.
 */
package app.webview;

import android.view.View;

import com.zenvivo.tellus.module.webview.CommonWebViewActivity;

public final class BackClickListener implements View.OnClickListener {
    public final CommonWebViewActivity activity;

    public BackClickListener(CommonWebViewActivity commonWebViewActivity) {
        this.activity = commonWebViewActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.goBackOrExit();
    }
}
