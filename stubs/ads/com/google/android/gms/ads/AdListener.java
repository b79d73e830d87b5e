/*
 * Stand-in for the ad service's AdListener (the real ad SDK is not served here). Not the real SDK:
 * it holds only the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
