/*
 * Plain stand-in for the Google Mobile Ads library, which can't be had here. It serves no ads:
 * nothing is ever loaded and no listener is ever called.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /**
     * This Builder offers only build(), unlike the library's.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
