// Stand-in for Realm's SharedRealm (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

/** A realm file as the generated proxies see it; see NotUsed. */
public final class SharedRealm {
    private final String path;

    public SharedRealm(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        throw NotUsed.error();
    }

    public Table getTable(String name) {
        throw NotUsed.error();
    }}
