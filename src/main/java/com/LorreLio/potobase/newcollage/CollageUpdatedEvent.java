package com.LorreLio.potobase.newcollage;

/**
 * Posted when the collage drafts have changed.
 */
public class CollageUpdatedEvent {
}
