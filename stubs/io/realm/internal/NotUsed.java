// Stand-in for part of Realm's internals (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

/**
 * The generated proxies (io.realm.*RealmProxy, *ModuleMediator) name the members of this package
 * and must compile, but this stand-in never creates a proxy: it stores the model objects
 * themselves, by reflection over their fields (io.realm.RealmStore). A member that would need
 * Realm's native tables throws this.
 */
public final class NotUsed {
    private NotUsed() {
    }

    public static UnsupportedOperationException error() {
        return new UnsupportedOperationException(
                "Realm's native tables are not part of this stand-in, which stores objects by reflection");
    }
}
