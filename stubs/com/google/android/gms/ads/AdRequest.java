package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's request (the real one is not served here). It carries nothing;
 * the stand-in InterstitialAd never loads an ad.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
