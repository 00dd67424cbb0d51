// Stand-in for Realm's Row (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

/** A row of a native table, as the generated proxies call it; see NotUsed. */
public class Row {
    public long getIndex() { throw NotUsed.error(); }
    public Table getTable() { throw NotUsed.error(); }
    public long getLong(long columnIndex) { throw NotUsed.error(); }
    public float getFloat(long columnIndex) { throw NotUsed.error(); }
    public boolean getBoolean(long columnIndex) { throw NotUsed.error(); }
    public String getString(long columnIndex) { throw NotUsed.error(); }
    public byte[] getBinaryByteArray(long columnIndex) { throw NotUsed.error(); }
    public long getLink(long columnIndex) { throw NotUsed.error(); }
    public boolean isNullLink(long columnIndex) { throw NotUsed.error(); }
    public LinkView getLinkList(long columnIndex) { throw NotUsed.error(); }
    public void setLong(long columnIndex, long value) { throw NotUsed.error(); }
    public void setFloat(long columnIndex, float value) { throw NotUsed.error(); }
    public void setBoolean(long columnIndex, boolean value) { throw NotUsed.error(); }
    public void setString(long columnIndex, String value) { throw NotUsed.error(); }
    public void setBinaryByteArray(long columnIndex, byte[] value) { throw NotUsed.error(); }
    public void setNull(long columnIndex) { throw NotUsed.error(); }
    public void setLink(long columnIndex, long value) { throw NotUsed.error(); }
    public void nullifyLink(long columnIndex) { throw NotUsed.error(); }
}
