package com.LorreLio.potobase.event;

/**
 * Posted when the filter bundles have been reloaded.
 */
public class DataUpdateEvent {
}
