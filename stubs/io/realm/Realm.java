// Stand-in for Realm (its engine is a native Android library that can't load on a JVM).
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.log.RealmLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A Realm file opened on one thread. Objects are kept in memory by RealmStore (one per file, shared
 * by every instance open on it) and written to the file on each commitTransaction; see RealmStore
 * for the file format. Managed objects are the stored objects themselves, so changing a field of
 * one inside a transaction changes the row.
 */
public class Realm extends BaseRealm {

    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private static final ExecutorService ASYNC = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RealmAsync");
            t.setDaemon(true);
            return t;
        }
    });

    /** Work done inside executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        super(store);
    }

    /**
     * Files go in the context's files directory; the default configuration is "default.realm"
     * there until setDefaultConfiguration. A later call (a new Application, as a test host makes
     * one per test) takes the new context.
     */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return new Realm(RealmStore.open(configuration));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Begins, runs and commits; a throw cancels the transaction and is passed on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            } else {
                RealmLog.warn("Could not cancel transaction, not currently in a transaction.");
            }
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            if (e instanceof Error) throw (Error) e;
            throw new RealmException("Error during transaction.", e);
        }
    }

    /**
     * Runs the transaction on a background thread with its own instance on the same file; the
     * change listeners are called when it commits. A failure is logged.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction) {
        checkIfValid();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        final RealmConfiguration configuration = getConfiguration();
        return new RealmAsyncTask(ASYNC.submit(new Runnable() {
            @Override
            public void run() {
                Realm background = getInstance(configuration);
                try {
                    background.executeTransaction(transaction);
                } catch (Throwable e) {
                    RealmLog.error(e, "Async transaction failed");
                } finally {
                    background.close();
                }
            }
        }));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfInTransaction();
        E object = newObject(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfInTransaction();
        Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) throw new RealmException(clazz.getSimpleName() + " does not have a primary key.");
        if (store.findByPrimaryKey(clazz, pk, primaryKeyValue) != null) {
            throw new RealmException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = newObject(clazz);
        try {
            pk.set(object, RealmQuery.convert(primaryKeyValue, pk.getType()));
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not set the primary key of " + clazz.getSimpleName(), e);
        }
        store.add(object);
        return object;
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    private boolean isManagedHere(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).realm$store == store;
    }

    /** Stores a copy of the object (and what it links to) and returns the stored copy. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (isManagedHere(object)) return object;
        Field pk = RealmStore.primaryKey(object.getClass());
        if (pk != null && store.findByPrimaryKey(object.getClass(), pk, RealmStore.read(object, pk.getName())) != null) {
            throw new RealmException("Primary key value already exists: " + RealmStore.read(object, pk.getName()));
        }
        E copy = RealmStore.deepCopy(object);
        store.add(copy);
        return copy;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        if (objects == null) return result;
        for (E object : objects) result.add(copyToRealm(object));
        return result;
    }

    /**
     * Like copyToRealm, but a stored row with the same @PrimaryKey value takes the object's fields
     * instead of a second row being added.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (isManagedHere(object)) return object;
        Field pk = RealmStore.primaryKey(object.getClass());
        if (pk == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        E copy = RealmStore.deepCopy(object);
        @SuppressWarnings("unchecked")
        E existing = (E) store.findByPrimaryKey(object.getClass(), pk, RealmStore.read(object, pk.getName()));
        if (existing == null) {
            store.add(copy);
            return copy;
        }
        RealmStore.copyFields(copy, existing);
        return existing;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        if (objects == null) return result;
        for (E object : objects) result.add(copyToRealmOrUpdate(object));
        return result;
    }

    /** A detached copy: changing it changes nothing stored. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        return RealmStore.deepCopy(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkIfValid();
        if (objects == null) return Collections.emptyList();
        List<E> result = new ArrayList<>();
        for (E object : objects) result.add(RealmStore.deepCopy(object));
        return result;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkIfInTransaction();
        store.clear(clazz);
    }

    // ---- as the generated proxies call them ----

    <E extends RealmModel> E createObjectInternal(Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        E object = newObject(clazz);
        store.add(object);
        return object;
    }

    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        return createObject(clazz, primaryKeyValue);
    }
}
