package com.client.app.module.market

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** "gotoScore": the app's page in the phone's app store, when one is installed. */
object MarketHelper {
    @JvmStatic
    fun gotoScore(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
