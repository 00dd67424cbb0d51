// Stand-in for Realm's RealmFieldType (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** Column types, as the generated proxies name them. */
public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    BINARY,
    DATE,
    FLOAT,
    DOUBLE,
    OBJECT,
    LIST
}
