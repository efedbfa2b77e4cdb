package com.zenvivo.tellus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.flutter.channel.CommonMethodChannelManager
import app.util.NetworkUtil

/** Tells Flutter, under its "isNetworkConnected" method, whenever the network state changes. */
class NetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        CommonMethodChannelManager.instance.postBooleanMethod("isNetworkConnected", NetworkUtil.isNetworkConnected())
    }
}
