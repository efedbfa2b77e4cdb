/*
 * Shows a dialog at the bottom of the screen that offers to share one JSON payload to WeChat
 * Moments or to a WeChat chat, or to cancel. The dialog spans the screen width and uses its own
 * animation style. After it is shown, each button gets a listener: the share buttons set the scene
 * and call WeChatShareHelper.shareByType, and cancel dismisses.
 */
package app.wechatshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvivo.yt.tellus.R;

import org.json.JSONObject;

public class WeChatSharePopup {
    public static View view;

    public static void show(Context context, int type, JSONObject shareJson) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        // Stored in a static field that each call replaces.
        view = View.inflate(context, R.layout.wechat_share_pop_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The share listeners don't dismiss the dialog themselves; only the cancel listener calls
        // dismiss.
        dialog.show();
        (dialog.findViewById(R.id.wechat_moment)).setOnClickListener(
                new MomentShareClickListener(shareJson, type));
        (dialog.findViewById(R.id.share_wechat)).setOnClickListener(
                new SessionShareClickListener(shareJson, type));
        (dialog.findViewById(R.id.cancel)).setOnClickListener(
                new DismissDialogClickListener(dialog));
    }
}
