/*
 * Holds one int value given at construction.
 */
package com.LorreLio.potobase.event;

public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

}
