/*
 * Stand-in for the ad service's AdSize (the real ad SDK is not served here). Not the real SDK:
 * only the two sizes that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
