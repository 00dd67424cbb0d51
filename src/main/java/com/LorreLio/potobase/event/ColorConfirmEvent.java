package com.LorreLio.potobase.event;

/**
 * Posted when the colour picker's choice is confirmed.
 */
public class ColorConfirmEvent {
}
