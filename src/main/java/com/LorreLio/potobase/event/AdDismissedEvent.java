package com.LorreLio.potobase.event;

/**
 * Posted when the splash screen's ad is dismissed; Home may then schedule its interval ad.
 */
public class AdDismissedEvent {
}
