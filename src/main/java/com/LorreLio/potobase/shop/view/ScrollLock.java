/*
 * Tells SwipeRefreshLayoutWithLock whether to stop intercepting touch gestures.
 */
package com.LorreLio.potobase.shop.view;

public interface ScrollLock {
    boolean isScrollLocked();
}
