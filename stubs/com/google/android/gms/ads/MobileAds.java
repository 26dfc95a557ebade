// Stand-in for Google Play services' ads: no ad service runs here, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
