/*
 * Switches a window's status bar to dark icons by trying vendor-specific mechanisms first. Both
 * public setters try MIUI, then Meizu, then on API 23+ the system light-status-bar flag, and they
 * return at the first one that succeeds. Below API 19 nothing is attempted. The vendor helpers use
 * reflection and return false when a class, field or method is absent, so other devices fall
 * through to the system flag.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// The dark mode setters return 1 for MIUI, 2 for Meizu, 3 for the system flag and 0 when nothing was applied
public class StatusBarUtils {
    public static int setActivityDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkMode(activity.getWindow(), true)) {
                return 1;
            }
            if (setMeizuDarkMode(activity.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // setSystemUiVisibility replaces all existing system UI flags with the
                // light-status-bar flag alone.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }

    public static int setStatusBarDarkMode(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkMode(dialog.getWindow(), true)) {
                return 1;
            }
            if (setMeizuDarkMode(dialog.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // 3 is returned even when the dialog has no window and nothing was set.
                return 3;
            }
        }
        return 0;
    }

    public static boolean setMiuiDarkMode(Window window, boolean dark) {
        if (window != null) {
            Class cls = window.getClass();
            try {
                Class cls2 = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = cls2.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(cls2);
                Method method = cls.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                    // Besides the vendor flag, the window draws its own bar background and drops
                    // translucency, and the standard light-status-bar flag is also set.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                // Any reflection failure, such as the missing MIUI class on other devices, lands
                // in the catch and returns false.
                return true;
            } catch (Exception unused) {
            }
        }
        return false;
    }

    public static boolean setMeizuDarkMode(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field declaredField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field declaredField2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                declaredField.setAccessible(true);
                declaredField2.setAccessible(true);
                int i = declaredField.getInt(null);
                int i2 = declaredField2.getInt(attributes);
                if (dark) {
                    // When dark is true, the icon bit is ORed into the current meizuFlags;
                    // otherwise it is masked out. For example, flags 0b0100 with icon bit 0b0010
                    // become 0b0110, and clearing brings them back to 0b0100.
                    i |= i2;
                } else {
                    i = i2 & (~i);
                }
                declaredField2.setInt(attributes, i);
                // The changed flags take effect only after the attributes are written back to the
                // window.
                window.setAttributes(attributes);
                return true;
            } catch (Exception unused) {
            }
        }
        return false;
    }
}
