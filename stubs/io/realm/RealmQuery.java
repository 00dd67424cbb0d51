// Stand-in for Realm's RealmQuery (its engine is a native Android library that can't load on a JVM).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions on the stored objects of a class (or on the objects of a RealmResults), tested by
 * reading the model's fields; a field name may follow links ("longMainCover.url").
 */
public class RealmQuery<E extends RealmModel> {

    interface Condition {
        boolean test(Object value);
    }

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final RealmResults<E> parent;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.parent = null;
    }

    RealmQuery(RealmResults<E> parent) {
        this.realm = parent.realm;
        this.clazz = parent.query.clazz;
        this.parent = parent;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        // Realm rejects an unknown link path, or a value of the wrong type for the field, when the
        // condition is added. Here only the first segment is checked, and nothing for an
        // interface. A bad later segment throws only when the query runs, and a type mismatch just
        // matches nothing.
        if (!clazz.isInterface()) RealmStore.field(clazz, fieldName.split("\\.")[0]);
        fieldNames.add(fieldName);
        conditions.add(condition);
        return this;
    }

    private RealmQuery<E> equalToValue(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                return same(v, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalToValue(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToValue(fieldName, value);
    }

    private RealmQuery<E> inValues(String fieldName, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object v) {
                for (Object value : values) if (same(v, value)) return true;
                return false;
            }
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return inValues(fieldName, values);
    }

    /** The matching objects, in stored order. */
    List<E> matches() {
        List<?> source = parent != null ? new ArrayList<>(parent) : realm.store.rowsOf(clazz);
        List<E> result = new ArrayList<>();
        for (Object row : source) {
            boolean ok = true;
            for (int i = 0; i < conditions.size() && ok; i++) {
                ok = conditions.get(i).test(RealmStore.read(row, fieldNames.get(i)));
            }
            if (ok) {
                @SuppressWarnings("unchecked")
                E e = (E) row;
                result.add(e);
            }
        }
        return result;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, this, null, null);
    }

    /** Loads on the next turn of this thread's looper and then calls the results' listeners. */
    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        final RealmResults<E> results = new RealmResults<>(realm, this, null, null);
        // Realm throws IllegalStateException for an async query on a thread without a Looper, and
        // leaves the results empty until the background query has run. Here the results hold their
        // matches once read, and without a looper no listener is called.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    realm.store.notifyTarget(results);
                }
            });
        }
        return results;
    }

    /** The first match, or null. */
    public E findFirst() {
        realm.checkIfValid();
        List<E> all = matches();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Equality as Realm compares a column with a value: numbers by value, whatever their boxes. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) return ((Number) a).longValue() == ((Number) b).longValue();
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        return a.equals(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** A primary-key value in the boxed type of its field. */
    static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return value;
    }
}
