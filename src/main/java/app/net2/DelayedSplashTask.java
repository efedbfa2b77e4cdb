package app.net2;

import com.zenvivo.tellus.MainActivity;

public final class DelayedSplashTask implements Runnable {
    public final MainActivity activity;

    public DelayedSplashTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.setAdDue(this.activity, true);
        // On first open the ad is left to the first-frame listener; adShown stops it being shown
        // twice.
        if (!MainActivity.isFirstOpen(this.activity) && !MainActivity.isAdShown(this.activity)) {
            MainActivity.setAdShown(this.activity, true);
            MainActivity.invokeShowOpenAd(this.activity);
        }
    }
}
