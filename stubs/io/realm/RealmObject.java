// Stand-in for Realm's RealmObject (its engine is a native Android library that can't load on a JVM).
package io.realm;

/**
 * Base of the model classes. An object is managed while it is one of the stored rows of an open
 * file (see RealmStore); a new or copied-out object is unmanaged.
 */
public abstract class RealmObject implements RealmModel {

    /** The file whose row this object is; null while unmanaged. Never stored. */
    transient RealmStore realm$store;

    public final boolean isManaged() {
        return realm$store != null;
    }

    /** An unmanaged object is always valid; a managed one until it is deleted. */
    public final boolean isValid() {
        return realm$store == null || realm$store.contains(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore store = object instanceof RealmObject ? ((RealmObject) object).realm$store : null;
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        store.remove(object);
    }
}
