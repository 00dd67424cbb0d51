package com.LorreLio.potobase.event;

/**
 * A name under which callers reach the app's one bus, EventBus.
 */
public final class EventHub {
    private EventHub() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
