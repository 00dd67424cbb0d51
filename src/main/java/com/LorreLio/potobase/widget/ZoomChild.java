/*
 * Marker for children that the zoom layout invalidates whenever it rescales.
 */
package com.LorreLio.potobase.widget;

public interface ZoomChild {
}
