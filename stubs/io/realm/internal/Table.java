// Stand-in for Realm's Table (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

import io.realm.RealmFieldType;

/** A native table, as the generated proxies call it; see NotUsed. */
public class Table {
    public static final long NO_MATCH = -1;

    /**
     * Each instance method from here through setLink throws UnsupportedOperationException from
     * NotUsed.error(), unlike Realm's Table, where these read or write its native table; in this
     * stub only NO_MATCH and throwDuplicatePrimaryKeyException do anything.
     */
    public long getNativePtr() { throw NotUsed.error(); }
    public String getName() { throw NotUsed.error(); }
    public long getColumnCount() { throw NotUsed.error(); }
    public String getColumnName(long columnIndex) { throw NotUsed.error(); }
    public long getColumnIndex(String columnName) { throw NotUsed.error(); }
    public RealmFieldType getColumnType(long columnIndex) { throw NotUsed.error(); }
    public boolean isColumnNullable(long columnIndex) { throw NotUsed.error(); }
    public boolean hasPrimaryKey() { throw NotUsed.error(); }
    public long getPrimaryKey() { throw NotUsed.error(); }
    public boolean hasSearchIndex(long columnIndex) { throw NotUsed.error(); }
    public Table getLinkTarget(long columnIndex) { throw NotUsed.error(); }
    public boolean hasSameSchema(Table table) { throw NotUsed.error(); }
    public Row getUncheckedRow(long index) { throw NotUsed.error(); }
    public long findFirstLong(long columnIndex, long value) { throw NotUsed.error(); }
    public long findFirstString(long columnIndex, String value) { throw NotUsed.error(); }
    public long findFirstNull(long columnIndex) { throw NotUsed.error(); }
    public void setLong(long columnIndex, long rowIndex, long value, boolean isDefault) { throw NotUsed.error(); }
    public void setFloat(long columnIndex, long rowIndex, float value, boolean isDefault) { throw NotUsed.error(); }
    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) { throw NotUsed.error(); }
    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) { throw NotUsed.error(); }
    public void setBinaryByteArray(long columnIndex, long rowIndex, byte[] value, boolean isDefault) { throw NotUsed.error(); }
    public void setNull(long columnIndex, long rowIndex, boolean isDefault) { throw NotUsed.error(); }
    public void setLink(long columnIndex, long rowIndex, long value, boolean isDefault) { throw NotUsed.error(); }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new io.realm.exceptions.RealmException("Primary key value already exists: " + value + " .");
    }

    /**
     * These static native* methods also throw from NotUsed.error(), where Realm's pass the call on
     * to its native library.
     */
    public static void nativeSetLong(long nativeTablePtr, long columnIndex, long rowIndex, long value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetFloat(long nativeTablePtr, long columnIndex, long rowIndex, float value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetByteArray(long nativeTablePtr, long columnIndex, long rowIndex, byte[] value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeSetLink(long nativeTablePtr, long columnIndex, long rowIndex, long value, boolean isDefault) { throw NotUsed.error(); }
    public static void nativeNullifyLink(long nativeTablePtr, long columnIndex, long rowIndex) { throw NotUsed.error(); }
    public static long nativeGetLinkView(long nativeTablePtr, long columnIndex, long rowIndex) { throw NotUsed.error(); }
    public static long nativeFindFirstInt(long nativeTablePtr, long columnIndex, long value) { throw NotUsed.error(); }
}
