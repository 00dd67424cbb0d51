// Stand-in for Facebook Audience Network's AdSettings: no ad is ever loaded by the stand-in, so
// the video settings are accepted and change nothing.
package com.facebook.ads;

public class AdSettings {

    private AdSettings() {
    }

    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
