package app.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.flutter.channel.LocationCallback;

/** One location fix for Flutter, from the network or GPS provider. */
public final class LocationHelper {

    /** 1 when a network or GPS provider is on, else 0, as the other permission answers. */
    public static int isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ? 1 : 0;
    }

    /**
     * Answers the last known location at once, or else the next update (taken with the given
     * minimum time and distance). Returns false when the permission is missing or no provider is
     * on, so that nothing will answer.
     */
    public static boolean requestLocation(Context context, int minTimeMs, int minDistanceM, final LocationCallback callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            return false;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            callback.onLocation(last);
            return true;
        }
        manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                callback.onLocation(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        }, Looper.getMainLooper());
        return true;
    }
}
