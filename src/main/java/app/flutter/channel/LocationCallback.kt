package app.flutter.channel

import android.location.Location
import io.flutter.plugin.common.MethodChannel

/** Answers "getLocationData" with "latitude,longitude", or "" when no location came. */
class LocationCallback(private val result: MethodChannel.Result) {
    fun onLocation(location: Location?) {
        result.success(if (location == null) "" else "${location.latitude},${location.longitude}")
    }
}
