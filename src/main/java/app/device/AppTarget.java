/*
 * Maps the running app's package name to the ordinal of an AppTargetConfig value, so callers get
 * an int saying which build is running. A name that is null or not recognised gives the ordinal of
 * the unknown target.
 */
package app.device;

import android.app.Application;

import com.zenvivo.tellus.config.AppTargetConfig;

import app.core.common.AppHolder;

public final class AppTarget {
    public static final AppTarget INSTANCE = new AppTarget();

    public final int getTarget() {
        Application application = AppHolder.getApplication();
        String packageName = application.getPackageName();
        if (packageName != null) {
            // The hash picks a case quickly, and equals confirms the match, because different
            // strings can share a hash.
            switch (packageName.hashCode()) {
                case -1122159845:
                    if (packageName.equals("com.zenvivo.tellus")) {
                        return AppTargetConfig.assistant_android.ordinal();
                    }
                    break;
                case 232785846:
                    if (packageName.equals("com.zenvivo.hwq")) {
                        return AppTargetConfig.assistantHwq_android.ordinal();
                    }
                    break;
            }
        }
        return AppTargetConfig.assistant_unknown.ordinal();
    }
}
