package com.LorreLio.potobase.home.viewmodel;

/**
 * Posted after HomeRepository has refilled its config, top and bottom lists.
 */
public class HomeUpdateEvent {
}
