/*
 * Template activity that hosts one fragment under an action bar. A subclass supplies the fragment
 * and title, and may override the layout, the immersive flag or the init hook. onCreate styles the
 * bars, calls init, inflates the layout, sets the title and back button, then adds the fragment to
 * its container, so init runs before any view exists.
 */
package com.zenvivo.tellus.framework;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.StatusBarUtils;
import app.player.FinishClickListener;

import com.zenvivo.yt.tellus.R;

import java.util.HashMap;

public abstract class SimpleActivity extends CommonActionBarActivity {
    /**
     * Maps view ids to views for findCachedView; created lazily and keyed by boxed int ids.
     */
    public HashMap viewCache;

    /**
     * 是否沉浸式：默认true
     */
    public boolean isImmersive() {
        return true;
    }

    /**
     * 获取Fragment
     */
    public abstract Fragment getFragment();

    /**
     * 页面布局ID
     */
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    /**
     * 标题
     */
    public abstract String getTitleText();

    public void init() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isImmersive()) {
            setImmersionStatusBar(getResources().getColor(R.color.c_FFFFFF));
        }

        super.onCreate(savedInstanceState);

        init();

        // Immersive means a white action bar with dark status bar icons, a black title and the
        // icon_back arrow; otherwise the title is white and ic_back is used.
        if (isImmersive()) {
            setActionBarBackgroundColor(getResources().getColor(R.color.c_FFFFFF));
            applyLightActionBar();
            StatusBarUtils.setActivityDarkMode(this);
            setTitleTextColorRes(R.color.c_000000);
        } else {
            setTitleTextColorRes(R.color.c_FFFFFF);
        }

        setContentView(getLayoutId());
        setActionBarTitle(getTitleText());
        setBackButton(isImmersive() ? R.drawable.icon_back : R.drawable.ic_back,
                new FinishClickListener(this));

        // A null fragment leaves the container empty, and one restored with the saved state is
        // kept instead of adding another.
        Fragment fragment = getFragment();
        if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) == null) {
            // Must follow setContentView, since the container can only be found once the layout is
            // inflated.
            FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.flFragmentContainer);
            if (frameLayout != null) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.flFragmentContainer, fragment);
                transaction.commit();
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A miss is stored too, but a null entry reads back as a miss, so an id absent from the
        // layout is searched again on every call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
