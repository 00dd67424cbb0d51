// Stand-in for Realm's OsObject (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

/** Creates rows in a native table, as the generated proxies call it; see NotUsed. */
public class OsObject {
    public static long createRow(SharedRealm sharedRealm, Table table) { throw NotUsed.error(); }
    public static long createRowWithPrimaryKey(SharedRealm sharedRealm, Table table, Object primaryKeyValue) { throw NotUsed.error(); }
}
