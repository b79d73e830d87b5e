/*
 * Stand-in for the ad service's AdRequest (the real ad SDK is not served here). Not the real SDK:
 * a request carries nothing; the builder only accepts what the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignores the id, unlike the SDK, which marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
