// Stand-in for Realm's RealmList (its engine is a native Android library that can't load on a JVM).
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.NotUsed;

import java.util.ArrayList;

/**
 * A list field of a model. The objects in it are stored inline with the object that holds the
 * list (see RealmStore), so this is a plain list.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    public RealmList() {
    }

    /** The managed form the generated proxies build over a native list; see io.realm.internal.NotUsed. */
    RealmList(Class<E> clazz, LinkView linkView, BaseRealm realm) {
        throw NotUsed.error();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return false;
    }}
