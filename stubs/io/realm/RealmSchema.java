// Stand-in for Realm's RealmSchema (its engine is a native Android library that can't load on a JVM).
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.NotUsed;

/**
 * The classes of a realm file, by simple class name, as a migration sees them. Rows are stored
 * by reflection over the model's fields, so a field added here needs no change to stored rows:
 * objects read back without it get the field's default value.
 */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** Like Realm, whose file holds a table for every model class, this always has the class. */
    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(store.table(className));
    }

    public boolean contains(String className) {
        return store.tables.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) throw new IllegalArgumentException("Class already exists: " + className);
        return get(className);
    }

    /** Drops the class and its rows. */
    public void remove(String className) {
        if (!contains(className)) throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        store.tables.remove(className);
        store.version++;
    }

    // ---- as the generated proxies call them ----

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        throw NotUsed.error();
    }}
