/*
 * Stand-in for the ad service's InterstitialAd (the real ad SDK is not served here). Not the real
 * SDK: it shows nothing. A load reports onAdLoaded later on the main thread, as the service does,
 * and show() reports onAdOpened; every other event comes only through the listener it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing and reports onAdOpened even when no ad has loaded, whereas the SDK shows a
     * full-screen ad and does nothing before a load.
     */
    public void show() {
        if (adListener != null) adListener.onAdOpened();
    }
}
