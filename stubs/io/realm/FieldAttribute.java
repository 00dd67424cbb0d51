// Stand-in for Realm's FieldAttribute (its engine is a native Android library that can't load on a JVM).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
