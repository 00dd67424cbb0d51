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

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        for (E object : objects) add(object);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }

    /** Deletes the stored objects among the elements and empties the list. */
    @Override
    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        for (E e : new ArrayList<>(this)) {
            if (e instanceof RealmObject && ((RealmObject) e).isManaged()) RealmObject.deleteFromRealm((RealmObject) e);
        }
        clear();
        return true;
    }

    // ---- as the generated proxies call them ----

    boolean a(E object) {
        return add(object);
    }

    E b(int location) {
        return get(location);
    }

    boolean d() {
        return isManaged();
    }
}
