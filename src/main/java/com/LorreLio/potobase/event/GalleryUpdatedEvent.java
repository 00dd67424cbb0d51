package com.LorreLio.potobase.event;

/**
 * Posted when the device's images have been read again into BucketManager2.
 */
public class GalleryUpdatedEvent {
}
