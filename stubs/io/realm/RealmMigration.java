// Stand-in for Realm's RealmMigration (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** Called when a file's schema version is below the configuration's. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
