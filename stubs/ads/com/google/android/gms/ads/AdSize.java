/*
 * Stand-in for the ad service's AdSize (the real ad SDK is not served here). Not the real SDK:
 * only the two sizes that the app asks for, in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /** As wide as the screen offers: its width is left to the layout. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
