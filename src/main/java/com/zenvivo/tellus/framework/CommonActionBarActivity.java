package com.zenvivo.tellus.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.player.ActivityTracker;

import com.zenvivo.yt.tellus.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An activity with the app's title bar (left icon, title, right icon, right text) above its
 * content. The bar is in place from onCreate on, so it can be set up before setContentView, which
 * puts the subclass's layout under it.
 */
public class CommonActionBarActivity extends BaseActivity {
    private boolean lightActionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_common_action_bar);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = findViewById(R.id.flContent);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public void setActionBarTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    public void setActionBarBackgroundColor(int color) {
        findViewById(R.id.rlTitleBar).setBackgroundColor(color);
    }

    public void setTitleTextColorRes(int colorRes) {
        ((TextView) findViewById(R.id.tvTitle)).setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /** Marks the bar as a light one (dark title and icons), as isImmersiveMode() then reports. */
    public void applyLightActionBar() {
        lightActionBar = true;
    }

    public boolean isImmersiveMode() {
        return lightActionBar;
    }

    /** The back button is the left icon. */
    public void setBackButton(int iconRes, View.OnClickListener listener) {
        setLeftIcon(iconRes, listener);
    }

    public void setLeftIcon(int iconRes, View.OnClickListener listener) {
        showIcon(R.id.ivLeft, iconRes, listener);
    }

    public void setRightIcon(int iconRes, View.OnClickListener listener) {
        showIcon(R.id.ivRight, iconRes, listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        TextView rightText = findViewById(R.id.tvRight);
        rightText.setText(text);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(View.VISIBLE);
    }

    /** Shows or hides the right text button. */
    public void setViewVisibility(int visibility) {
        findViewById(R.id.tvRight).setVisibility(visibility);
    }

    public void hideTitleBar() {
        findViewById(R.id.rlTitleBar).setVisibility(View.GONE);
    }

    /**
     * Finishes every tracked activity above the one at rootIndex (0 is the first one started),
     * topmost first.
     */
    public void backToRoot(int rootIndex) {
        List<WeakReference<Activity>> activities = ActivityTracker.activities;
        for (int i = activities.size() - 1; i > rootIndex; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public View findCachedView(int id) {
        return findViewById(id);
    }

    private void showIcon(int viewId, int iconRes, View.OnClickListener listener) {
        ImageView icon = findViewById(viewId);
        icon.setImageResource(iconRes);
        icon.setOnClickListener(listener);
        icon.setVisibility(View.VISIBLE);
    }
}
