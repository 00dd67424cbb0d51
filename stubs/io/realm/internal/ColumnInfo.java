// Stand-in for Realm's ColumnInfo (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

import io.realm.RealmFieldType;

/** Base of the generated proxies' column-index holders; see NotUsed. */
public abstract class ColumnInfo {
    private final boolean mutable;

    protected ColumnInfo(int columnCount) {
        this.mutable = true;
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
        this.mutable = mutable;
    }

    public boolean isMutable() {
        return mutable;
    }

    protected ColumnInfo copy(boolean mutable) {
        throw NotUsed.error();
    }

    protected void copy(ColumnInfo src, ColumnInfo dst) {
        throw NotUsed.error();
    }

    protected final long addColumnDetails(Table table, String columnName, RealmFieldType columnType) {
        throw NotUsed.error();
    }}
