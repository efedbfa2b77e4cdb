package com.client.app.flutter

import io.flutter.view.FlutterView

/** The main screen's FlutterView, which every method channel is opened on. */
object FlutterViewHolder {
    var flutterView: FlutterView? = null
        private set

    fun bind(view: FlutterView) {
        flutterView = view
    }
}
