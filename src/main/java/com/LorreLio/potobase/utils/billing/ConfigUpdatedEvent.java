package com.LorreLio.potobase.utils.billing;

/**
 * Posted when the inventory was reloaded or the home configs (SKU lists) changed, so premium state
 * may have changed.
 */
public class ConfigUpdatedEvent {
}
