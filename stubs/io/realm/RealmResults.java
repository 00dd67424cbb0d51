// Stand-in for Realm's RealmResults (its engine is a native Android library that can't load on a JVM).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The objects a query matched. Like Realm's, it is live: after a change to the file it runs its
 * query again, so deleted objects leave it and new matches join it.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final BaseRealm realm;
    final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private List<E> rows = Collections.emptyList();
    private int rowsVersion = -1;

    RealmResults(BaseRealm realm, RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.realm = realm;
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    private List<E> rows() {
        RealmStore store = realm.store;
        // This re-runs the query whenever the store's version has moved, so a commit on another
        // thread shows at the next read. In Realm, results on a looper thread change only when the
        // looper delivers that commit.
        if (rowsVersion != store.version || store.writeLock.isHeldByCurrentThread()) {
            int version = store.version;
            List<E> result = query.matches();
            if (sortFields != null) Collections.sort(result, comparator());
            rows = result;
            rowsVersion = version;
        }
        return rows;
    }

    private Comparator<E> comparator() {
        return new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E o1, E o2) {
                for (int i = 0; i < sortFields.length; i++) {
                    Object a = RealmStore.read(o1, sortFields[i]);
                    Object b = RealmStore.read(o2, sortFields[i]);
                    int c;
                    if (a == null || b == null) c = a == null ? (b == null ? 0 : -1) : 1;
                    else if (a instanceof Number && b instanceof Number) c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                    else c = ((Comparable) a).compareTo(b);
                    if (c != 0) return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            }
        };
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        realm.checkIfValid();
        return new RealmQuery<>(this);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        realm.checkIfValid();
        return new RealmResults<>(realm, query, new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public E first() {
        List<E> all = rows();
        if (all.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return all.get(0);
    }

    /** Deletes every object in the results from the file (inside a transaction). */
    public boolean deleteAllFromRealm() {
        realm.checkIfInTransaction();
        List<E> all = new ArrayList<>(rows());
        for (E e : all) realm.store.remove(e);
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkIfValid();
        realm.store.addListener(realm, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Realm throws IllegalArgumentException for a null listener here, but this ignores it.
        realm.store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.removeListeners(this);
    }

    /** The older name of removeAllChangeListeners. */
    public void removeChangeListeners() {
        removeAllChangeListeners();
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }
}
