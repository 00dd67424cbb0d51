package com.LorreLio.potobase.utils.network;

/**
 * Posted after a fresh material list from the server was saved.
 */
public class MaterialChangedEvent {
}
