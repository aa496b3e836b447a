package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service, which is not served at the version the code calls: there is
 * nothing to set up.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
