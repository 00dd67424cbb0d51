// Stand-in for Facebook Audience Network's AdListener. With the stand-in only onError is ever
// called: no ad loads.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
