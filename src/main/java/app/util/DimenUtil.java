/*
 * Converts dp to pixels by the application's density; adding 0.5 before truncating rounds, so 10
 * dp at 2.75 gives 28.
 */
package app.util;

import app.core.common.AppHolder;

public final class DimenUtil {
    public static int dp2px(float dp) {
        return (int) (dp * AppHolder.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
}
