/*
 * Plain stand-in for the Google Mobile Ads library, which can't be had here. It serves no ads:
 * nothing is ever loaded and no listener is ever called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Does nothing here; the library's AdView requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
