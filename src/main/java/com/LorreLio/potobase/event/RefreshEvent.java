package com.LorreLio.potobase.event;

/**
 * Asks the filter lists to load their data again.
 */
public class RefreshEvent {
}
