package com.callaro.gppgoogleplaygames;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Drives play-services-base's availability check: a device with an up-to-date Play services app. */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServicesAvailable {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
