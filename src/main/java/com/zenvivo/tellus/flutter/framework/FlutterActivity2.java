/*
 * Hosts Flutter inside the app's BaseActivity by forwarding lifecycle, result, permission and
 * memory callbacks to a FlutterActivityDelegate, and by answering FlutterView.Provider and
 * PluginRegistry calls through that same delegate. The activity also acts as the delegate's view
 * factory. Setup callbacks call the base class before the delegate, while onStop and onDestroy
 * call the delegate first, so Flutter starts after and stops before the base activity's own
 * handling.
 */
package com.zenvivo.tellus.flutter.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvivo.tellus.framework.BaseActivity;

import io.flutter.app.FlutterActivityDelegate;
import io.flutter.app.FlutterActivityEvents;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public class FlutterActivity2 extends BaseActivity implements FlutterView.Provider, PluginRegistry, FlutterActivityDelegate.ViewFactory {
    public final FlutterActivityDelegate delegate;
    public final FlutterActivityEvents eventDelegate;
    public final PluginRegistry pluginRegistry;
    public final FlutterView.Provider viewProvider;

    public FlutterActivity2() {
        // One delegate object fills all four roles, as
        // FlutterActivityDelegate implements FlutterView.Provider and PluginRegistry.
        FlutterActivityDelegate flutterActivityDelegate = new FlutterActivityDelegate(this, this);
        // The two this arguments above make the activity both the delegate's host and its
        // ViewFactory.
        this.delegate = flutterActivityDelegate;
        this.eventDelegate = flutterActivityDelegate;
        this.viewProvider = flutterActivityDelegate;
        this.pluginRegistry = flutterActivityDelegate;
    }

    @Override // io.flutter.app.FlutterActivityDelegate.ViewFactory
    public FlutterNativeView createFlutterNativeView() {
        // Returning null here and from createFlutterView leaves the delegate to build its own
        // native view and FlutterView.
        return null;
    }

    @Override // io.flutter.app.FlutterActivityDelegate.ViewFactory
    public FlutterView createFlutterView(Context context) {
        return null;
    }

    @Override // io.flutter.view.FlutterView.Provider
    public FlutterView getFlutterView() {
        return this.viewProvider.getFlutterView();
    }

    @Override // io.flutter.plugin.common.PluginRegistry
    public final boolean hasPlugin(String pluginKey) {
        return this.pluginRegistry.hasPlugin(pluginKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The delegate returns true when a plugin consumed the result; only unclaimed results
        // reach BaseActivity.
        if (!this.eventDelegate.onActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // True means Flutter handled back itself; otherwise the base class's default back handling
        // runs.
        if (!this.eventDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.eventDelegate.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.eventDelegate.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // Delegate first, so Flutter is torn down before the base class's own onDestroy runs.
        this.eventDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        this.eventDelegate.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.eventDelegate.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.eventDelegate.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        this.eventDelegate.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.eventDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.eventDelegate.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.eventDelegate.onStart();
    }

    @Override
    public void onStop() {
        this.eventDelegate.onStop();
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        this.eventDelegate.onTrimMemory(level);
    }

    @Override
    public void onUserLeaveHint() {
        this.eventDelegate.onUserLeaveHint();
    }

    @Override // io.flutter.app.FlutterActivityDelegate.ViewFactory
    public boolean retainFlutterNativeView() {
        // False, so the FlutterNativeView is not kept beyond this activity and is released with
        // it.
        return false;
    }

    @Override // io.flutter.plugin.common.PluginRegistry
    public final PluginRegistry.Registrar registrarFor(String pluginKey) {
        return this.pluginRegistry.registrarFor(pluginKey);
    }

    @Override // io.flutter.plugin.common.PluginRegistry
    public final <T> T valuePublishedByPlugin(String pluginKey) {
        // The result is an unchecked generic: T is whatever the caller assigns, and a wrong type
        // fails only where the value is used.
        return this.pluginRegistry.valuePublishedByPlugin(pluginKey);
    }
}
