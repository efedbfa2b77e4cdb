package com.client.app.flutter

import io.flutter.plugin.common.PluginRegistry

/** Registers the app's Flutter plugins once, also when the activity's init runs again on a new intent. */
object FlutterPluginRegistrant {
    private val KEY = FlutterPluginRegistrant::class.java.name

    fun registerWith(registry: PluginRegistry) {
        if (registry.hasPlugin(KEY)) {
            return
        }
        registry.registrarFor(KEY)
    }
}
