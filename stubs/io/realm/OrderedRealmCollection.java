// Stand-in for Realm's OrderedRealmCollection (its engine is a native Android library that can't load on a JVM).
package io.realm;

import java.util.List;

/** What RealmResults and RealmList share. */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();
}
