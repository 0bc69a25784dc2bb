package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's listener (the real one is not served here): callbacks that do
 * nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdLoaded() { }
}
