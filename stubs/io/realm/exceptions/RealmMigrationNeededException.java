// Stand-in for Realm's RealmMigrationNeededException (its engine is a native Android library that can't load on a JVM).
package io.realm.exceptions;

/** A file's schema is older than the configuration's and there is no migration for it. */
public class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String message) {
        super(message);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
