/*
 * Shows the ad set through setAd, which must happen before onCreateView, since only that method
 * reads it. Both outcomes reach the SplashAdCallback given at construction, and onStart stretches
 * the dialog's window to the whole screen.
 */
package app.splash.ad;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zenvivo.tellus.module.openad.AdNodeEntity;
import com.zenvivo.tellus.view.SkipView;
import com.zenvivo.yt.tellus.R;

/**
 * The open-screen ad over the whole window, with SkipView's countdown: a tap on the picture reports
 * the ad's click, a tap on skip or the countdown's end reports a skip. With no ad it skips at once.
 */
public class SplashAdDialog extends DialogFragment {
    private final SplashAdCallback callback;
    private AdNodeEntity ad;

    public interface SplashAdCallback {
        void onAdClicked(String url, String closeType, String info);

        void onSkipped();
    }

    public SplashAdDialog(SplashAdCallback callback) {
        this.callback = callback;
    }

    public void setAd(AdNodeEntity ad) {
        this.ad = ad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_open_ad, container, false);
        ImageView picture = view.findViewById(R.id.ivAd);
        SkipView skip = view.findViewById(R.id.skipView);
        // With no ad the skip is posted rather than called, so it runs after onCreateView has
        // returned the view.
        if (ad == null) {
            view.post(callback::onSkipped);
            return view;
        }
        // A missing bitmap leaves the picture empty, but the click and the countdown still work.
        if (ad.bitmap != null) {
            picture.setImageBitmap(ad.bitmap);
        }
        // The ad's jump URL, type and id are passed as url, closeType and info.
        picture.setOnClickListener(v -> callback.onAdClicked(ad.adJumpUrl, ad.adType, ad.id));
        skip.setOnSkipListener(callback::onSkipped);
        skip.start();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // The window is sized here, after super.onStart has shown the dialog, so both
            // dimensions fill the parent.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
