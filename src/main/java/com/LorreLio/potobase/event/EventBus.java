package com.LorreLio.potobase.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus, an Otto bus. Handlers (@Subscribe) always run on the main thread: post()
 * from another thread hands the event to the main looper. Objects may register from any thread.
 * Every posted event also goes, on the posting thread, to the observables of toObservable().
 * AppEventBus, BusProvider, EventCenter, EventHub and RxEventBus all reach this one bus.
 */
public class EventBus extends Bus {
    private static final EventBus INSTANCE = new EventBus("app");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    EventBus(String identifier) {
        super(ThreadEnforcer.ANY, identifier);
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        subject.onNext(event);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }

    /**
     * The events of the given type posted from now on.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        return subject.ofType(type);
    }
}
