package com.LorreLio.potobase.utils.ad;

/**
 * A step in an ad's life for the statistics bus: placement name, ad tag, and the step's suffix
 * ("_show", "_loading", "_loaded", "_loadfailed", "_outdate", "_click"). "_loaded" carries the
 * load time in seconds.
 */
public class AdEvent {
    public final String placement;
    public final String adTag;
    public final String action;
    public final long seconds;

    public AdEvent(String placement, String adTag, String action) {
        this(placement, adTag, action, 0);
    }

    public AdEvent(String placement, String adTag, String action, long seconds) {
        this.placement = placement;
        this.adTag = adTag;
        this.action = action;
        this.seconds = seconds;
    }

    /**
     * The event name as logged, e.g. "save_loadfailed".
     */
    public String getName() {
        return placement + action;
    }
}
