// Stand-in for the open-screen ad service (an ad service is not rebuilt here).
package com.client.app.module.openad;

import com.zenvivo.tellus.module.openad.AdNodeEntity;

/** Serves the one open-screen ad that the start or a test gives it; with none, no ad shows. */
public final class OpenAdManager {
    private static final OpenAdManager INSTANCE = new OpenAdManager();
    private AdNodeEntity ad;

    public static OpenAdManager getInstance() {
        return INSTANCE;
    }

    /** The ad to serve from now on (null: none). */
    public void offer(AdNodeEntity ad) {
        this.ad = ad;
    }

    /** There is no ad server: the offered ad is all there is to load. */
    public void loadAd() {
    }

    public boolean isAdPreloadEnabled() {
        return ad != null;
    }

    public AdNodeEntity getOpenScreenAd() {
        return ad;
    }
}
