package com.LorreLio.potobase.event;

/**
 * A name under which callers reach the app's one bus, EventBus.
 */
public final class BusProvider {
    private BusProvider() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
