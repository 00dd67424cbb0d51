// Stand-in for Realm's LinkView (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

/** A list column of a native row, as the generated proxies call it; see NotUsed. */
public class LinkView {
    public void add(long rowIndex) { throw NotUsed.error(); }
    public void clear() { throw NotUsed.error(); }

    public static void nativeAdd(long nativeLinkViewPtr, long rowIndex) { throw NotUsed.error(); }
    public static void nativeClear(long nativeLinkViewPtr) { throw NotUsed.error(); }
}
