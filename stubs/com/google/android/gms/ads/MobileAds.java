// Stand-in for Google Mobile Ads' MobileAds: there is no ad network here; initialising sets up
// nothing, and every AdLoader load fails with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
