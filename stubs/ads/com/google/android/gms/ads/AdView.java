/*
 * Stand-in for the ad service's banner AdView (the real ad SDK is not served here). Not the real
 * SDK: it takes the room of its AdSize but shows nothing and serves no ad. A load reports
 * onAdLoaded later on the main thread, as the service does; every other event comes only through
 * the listener it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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

    /** Takes the size of its AdSize, as the service's banner does; it still draws nothing. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = adSize.widthDp < 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.widthDp * density);
            height = Math.round(adSize.heightDp * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Never checks that size and unit id are set, unlike the SDK, which throws. The request is
     * ignored here, and onAdLoaded always follows.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }
}
