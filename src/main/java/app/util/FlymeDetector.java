/*
 * Reports whether the device appears to run Flyme by checking three build properties in turn and
 * stopping at the first match.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

public final class FlymeDetector {
    public static final FlymeDetector INSTANCE = new FlymeDetector();
    public static String brandName = "Meizu";
    public static String fingerprintKeyword = "Flyme";
    public static String displayKeyword = "Flyme";

    /**
     * Returns true when Build.BRAND equals brandName exactly, or when the fingerprint or the
     * display string contains its keyword. An empty fingerprint or display counts as no match. For
     * example, a different brand with a DISPLAY of "Flyme 8" returns true.
     */
    public final boolean isFlyme() {
        if (!TextUtils.equals(brandName, Build.BRAND)) {
            boolean matchesFingerprint;
            String fingerprint = Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                matchesFingerprint = false;
            } else {
                matchesFingerprint = fingerprint.contains(fingerprintKeyword);
            }
            if (!matchesFingerprint) {
                boolean matchesDisplay;
                String display = Build.DISPLAY;
                if (TextUtils.isEmpty(display)) {
                    matchesDisplay = false;
                } else {
                    matchesDisplay = display.contains(displayKeyword);
                }
                if (!matchesDisplay) {
                    return false;
                }
            }
        }
        return true;
    }
}
