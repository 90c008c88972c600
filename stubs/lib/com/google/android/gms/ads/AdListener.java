/*
 * Plain stand-in for the Google Mobile Ads library, which can't be had here. It serves no ads:
 * nothing is ever loaded and no listener is ever called.
 */
package com.google.android.gms.ads;

/**
 * Has only two callbacks; the library's class has more, such as onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
