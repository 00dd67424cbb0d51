// Stand-in for Realm's RealmModel (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** Marks a class whose objects a Realm can store. */
public interface RealmModel {
}
