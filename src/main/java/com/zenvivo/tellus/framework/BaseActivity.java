/*
 * Base activity for the app's screens. On creation it paints the status bar white, records a start
 * timestamp, registers itself with ActivityTracker and locks portrait orientation, and on
 * destruction it removes itself from the tracker. The two immersion methods are alternative status
 * bar styles a subclass may call. Each styling method replaces the decor view's whole system UI
 * flag set rather than adding to it, so the last one called wins.
 */
package com.zenvivo.tellus.framework;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.player.ActivityTracker;

import com.zenvivo.yt.tellus.R;

/**
 * App的基类Activity
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Wall-clock milliseconds at creation, set once in onCreate and left for subclasses to read.
     */
    public long startTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the window flags and colour are in place before any
        // content is attached.
        setImmersionStatusBar(getResources().getColor(R.color.c_FFFFFF));
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        // Paired with removeActivity in onDestroy; a subclass overriding either method must call
        // super to keep the pair balanced.
        ActivityTracker.INSTANCE.addActivity(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    // 设置状态栏颜色
    public final void setImmersionStatusBar(int color) {
        // Below API 21 the window has no status bar colour setter, so nothing changes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 透明状态栏，布局延伸到状态栏下，6.0以上使用深色状态栏图标
     **/
    public final void immersionStatusBlackTheme() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // On API 23 and up the flags are set again with the light status bar bit, which switches
        // the icons to dark for a light background; this set drops LAYOUT_STABLE, unlike the white
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 透明状态栏，布局延伸到状态栏下
     **/
    public final void immersionStatusWhiteTheme() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.INSTANCE.removeActivity(this);
    }
}
