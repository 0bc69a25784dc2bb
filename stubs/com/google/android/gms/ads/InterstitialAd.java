package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's full-screen ad (the real one is not served here). No ad ever
 * loads: loadAd tells the listener the load failed and isLoaded stays false, so callers run their
 * gated action at once.
 */
public class InterstitialAd {
    private AdListener mListener;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) { mListener = listener; }

    public void loadAd(AdRequest request) {
        if (mListener != null) mListener.onAdFailedToLoad(3);
    }

    public boolean isLoaded() { return false; }

    public void show() { }
}
