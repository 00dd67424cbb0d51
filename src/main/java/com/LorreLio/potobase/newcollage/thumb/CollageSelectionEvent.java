package com.LorreLio.potobase.newcollage.thumb;

/**
 * Posted when the collage screen's selection was replaced by a requested set of images.
 */
public class CollageSelectionEvent {
}
