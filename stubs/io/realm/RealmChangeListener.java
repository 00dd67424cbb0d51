// Stand-in for Realm's RealmChangeListener (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** Called on the thread that added it, after a transaction on the same file has been committed. */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
