// Stand-in for Realm's BaseRealm (its engine is a native Android library that can't load on a JVM).
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.NotUsed;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.List;

/**
 * What Realm and DynamicRealm share: the rows of one file (RealmStore), transactions, closing
 * and change listeners. The members without public access are the ones the generated proxies in
 * io.realm call.
 */
public abstract class BaseRealm implements java.io.Closeable {

    /** What a generated proxy reads in realm$injectObjectContext. */
    public static class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        public BaseRealm getRealm() { return realm; }
        public Row getRow() { return row; }
        public ColumnInfo getColumnInfo() { return columnInfo; }
        public boolean getAcceptDefaultValue() { return acceptDefaultValue; }
        public List<String> getExcludeFields() { return excludeFields; }

        public void clear() {
            set(null, null, null, false, null);
        }
    }

    static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    final RealmStore store;
    final RealmConfiguration configuration;
    final long threadId;
    final SharedRealm sharedRealm;
    final RealmSchema schema;
    private boolean closed;
    private boolean inTransaction;

    BaseRealm(RealmStore store) {
        this.store = store;
        this.configuration = store.configuration;
        this.threadId = Thread.currentThread().getId();
        this.sharedRealm = new SharedRealm(store.path);
        this.schema = new RealmSchema(store);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return store.path;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkIfInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Waits for any other writer on the same file, like Realm's write lock. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.begin();
        inTransaction = true;
    }

    /** Writes the file, then calls the change listeners. */
    public void commitTransaction() {
        checkIfInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkIfInTransaction();
        inTransaction = false;
        store.cancel();
    }

    @Override
    public void close() {
        if (closed) return;
        if (inTransaction) cancelTransaction();
        closed = true;
        store.removeOwner(this);
        store.release();
    }

    // ---- as the generated proxies call them ----

    Table getTable(Class<? extends RealmModel> clazz) {
        return sharedRealm.getTable("class_" + clazz.getSimpleName());
    }

    <E extends RealmModel> E get(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        throw NotUsed.error();
    }
}
