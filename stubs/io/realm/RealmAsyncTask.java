// Stand-in for Realm's RealmAsyncTask (its engine is a native Android library that can't load on a JVM).
package io.realm;

import java.util.concurrent.Future;

/** A transaction running on a background thread. */
public class RealmAsyncTask {
    private final Future<?> future;
    private volatile boolean cancelled;

    RealmAsyncTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(true);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
