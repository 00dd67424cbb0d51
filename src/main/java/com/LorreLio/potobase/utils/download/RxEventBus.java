package com.LorreLio.potobase.utils.download;

import com.LorreLio.potobase.event.EventBus;

import rx.Observable;

/**
 * The app's one bus (EventBus) seen as a stream of events.
 */
public final class RxEventBus {
    private static final RxEventBus INSTANCE = new RxEventBus();

    private RxEventBus() {
    }

    public static RxEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }

    public <T> Observable<T> ofType(Class<T> type) {
        return EventBus.getInstance().toObservable(type);
    }
}
