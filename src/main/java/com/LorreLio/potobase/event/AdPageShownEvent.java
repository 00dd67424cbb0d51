package com.LorreLio.potobase.event;

/**
 * Posted when a full-screen ad page has been shown; Home hides its gift box.
 */
public class AdPageShownEvent {
}
