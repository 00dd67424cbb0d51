package com.LorreLio.potobase.event;

/**
 * A name under which callers reach the app's one bus, EventBus; it also holds the statistics bus,
 * a bus of its own that ad statistics (AdEvent) are posted to.
 */
public final class EventCenter {
    private static final EventBus STAT_BUS = new EventBus("stat");

    private EventCenter() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }

    public static EventBus getStatBus() {
        return STAT_BUS;
    }
}
