package com.cyvevex.colorplayer.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in, used only by the start and the tests: the phone's Google Play services. The
 * host has no Play Store, so this Robolectric shadow of GoogleApiAvailability answers that the
 * services are present. Use it with @Config(shadows = PlayServicesShadow.class).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS for any context, unlike GoogleApiAvailability, which checks the installed
        // services.
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
