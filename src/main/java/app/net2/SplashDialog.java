/*
 * Full-screen DialogFragment without a title that shows the dialog_splash layout under
 * SplashDialogStyle. onCreate sets the style. onCreateView drops the title and blocks cancel on
 * outside touch while keeping back-press cancel, then inflates the layout and restyles it when
 * AppJudge.isHwqApp() is true. onStart stretches the window to MATCH_PARENT both ways, and the
 * cache map is cleared when the view is destroyed.
 */
package app.net2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppJudge;
import app.util.DimenUtil;

import com.zenvivo.tellus.R.id;
import com.zenvivo.yt.tellus.R;

import java.util.HashMap;

public final class SplashDialog extends DialogFragment {
    /**
     * Not set in this class; clearCache does nothing while it is null.
     */
    public HashMap cache;

    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Restyles the inflated layout: bg gets the ic_launcher_hwq image sized with
     * DimenUtil.dp2px(100) both ways, title gets fixed text at 20 sp in c_202020, and tvDesc gets
     * 11 sp in c_666666. Both text views get one pixel of top padding.
     */
    public final void initDialogViews(View view) {
        ((ImageView) view.findViewById(id.bg)).setImageResource(R.mipmap.ic_launcher_hwq);
        ImageView imageView = (ImageView) view.findViewById(id.bg);
        android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = DimenUtil.dp2px(100.0f);
        imageView = (ImageView) view.findViewById(id.bg);
        layoutParams = imageView.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(100.0f);
        TextView textView = (TextView) view.findViewById(id.title);
        textView.setText("话无缺电话助理");
        ((TextView) view.findViewById(id.title)).setTextColor(getResources().getColor(R.color.c_202020));
        textView = (TextView) view.findViewById(id.title);
        textView.setTextSize(20.0f);
        ((TextView) view.findViewById(id.title)).setPadding(0, 1, 0, 0);
        textView = (TextView) view.findViewById(id.tvDesc);
        textView.setTextSize(11.0f);
        ((TextView) view.findViewById(id.tvDesc)).setTextColor(getResources().getColor(R.color.c_666666));
        ((TextView) view.findViewById(id.tvDesc)).setPadding(0, 1, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from SplashDialogStyle.
        setStyle(STYLE_NORMAL, R.style.SplashDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // No title. It must be requested before the dialog gets
            // its content, which is why it is done here.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // The back button can still cancel the dialog, even though touches outside it cannot.
        setCancelable(true);
        // Inflated with no parent, so the XML root's layout_ attributes are not applied; the
        // window size comes from onStart instead.
        View inflate = inflater.inflate(R.layout.dialog_splash, null);
        if (AppJudge.INSTANCE.isHwqApp()) {
            initDialogViews(inflate);
        }
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            Window window;
            if (dialog != null) {
                window = dialog.getWindow();
            } else {
                window = null;
            }
            if (window != null) {
                // Full width and height. This is done in onStart, once the
                // dialog's window exists.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return;
            }
            return;
        } catch (Exception unused) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
