/*
 * Plain stand-in for the Google Mobile Ads library, which can't be had here. It serves no ads:
 * nothing is ever loaded and no listener is ever called.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * These sizes carry no width or height, unlike the library's.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
