package com.LorreLio.potobase.event;

/**
 * Posted when the user changed the strength of the applied filter.
 */
public class FilterStrengthEvent {
    public final float strength;

    public FilterStrengthEvent(float strength) {
        this.strength = strength;
    }
}
