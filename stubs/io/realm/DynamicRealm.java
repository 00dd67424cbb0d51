// Stand-in for Realm's DynamicRealm (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** The untyped view of a realm file that a RealmMigration receives. */
public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmStore store) {
        super(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Not opened through RealmStore.open, so closing releases nothing. */
    @Override
    public void close() {
    }
}
