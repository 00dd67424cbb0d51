// Generated-style Realm proxy of the model b; the Realm stand-in stores objects by reflection and never creates it.
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-backed subclass of com.caverock.androidsvg.b with 1 columns: value.
 */
public class bRealmProxy extends com.caverock.androidsvg.b implements RealmObjectProxy, bRealmProxyInterface {

    /**
     * Holds the index of the single value column, which both accessors read instead of looking the
     * column up by name.
     */
    static final class bColumnInfo extends ColumnInfo {
        long valueIndex;

        /**
         * super(1) sizes the base for the one column; the index is looked up by name and FLOAT
         * type, and a missing column shows up in validateTable as an index below zero.
         */
        bColumnInfo(SharedRealm realm, Table table) {
            super(1);
            this.valueIndex = addColumnDetails(table, "value", RealmFieldType.FLOAT);
        }

        /**
         * Duplicates another instance: the base records the mutable flag, then copy(src, this)
         * carries over valueIndex.
         */
        bColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new bColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both sides are cast to this class, so a ColumnInfo of another model class here fails
            // with ClassCastException.
            final bColumnInfo src = (bColumnInfo) rawSrc;
            final bColumnInfo dst = (bColumnInfo) rawDst;
            dst.valueIndex = src.valueIndex;
        }
    }

    /**
     * Assigned only in realm$injectObjectContext, together with proxyState; both stay null until
     * then.
     */
    private bColumnInfo columnInfo;
    private ProxyState<com.caverock.androidsvg.b> proxyState;

    /**
     * Ends the under-construction phase so realmSet$value writes through the row; proxyState must
     * already have been set by realm$injectObjectContext when this body runs, or the call throws
     * NullPointerException.
     */
    bRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Repeat calls return at once, so the thread's object context is read only on the first
        // call for each instance.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (bColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.caverock.androidsvg.b>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public float realmGet$value() {
        proxyState.getRealm$realm().checkIfValid();
        // The Realm's validity check runs before the row is read, so every read goes through it.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.valueIndex);
    }

    @Override
    public void realmSet$value(float value) {
        // During construction an initializer value is stored only when the context accepts default
        // values, and then through the table with the trailing flag true instead of through the
        // row; the validity check is skipped on that path.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.valueIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.valueIndex, value);
    }

    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        // The b schema is created only once; later calls, including the one made from
        // SvgPathRealmProxy, return the existing schema.
        if (!realmSchema.contains("b")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("b");
            realmObjectSchema.add("value", RealmFieldType.FLOAT, false, false, true);
            return realmObjectSchema;
        }
        return realmSchema.get("b");
    }

    /** Checks that the stored table has this class's columns and returns their indices. */
    public static bColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_b")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'b' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_b");
        final long columnCount = table.getColumnCount();
        // Zero columns always fails; more than one passes only with allowExtraColumns true.
        // Example: two columns with allowExtraColumns false throws with "expected 1 but was 2".
        if (columnCount < 1 || (columnCount > 1 && !allowExtraColumns)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count does not match - expected 1 but was " + columnCount);
        }
        final bColumnInfo columnInfo = new bColumnInfo(sharedRealm, table);
        // Missing column, wrong type and nullable column are checked one by one so each gets its
        // own message; a nullable column is rejected because value is a primitive float that
        // cannot hold null.
        if (columnInfo.valueIndex < 0) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'value' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (table.getColumnType(columnInfo.valueIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'value' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.valueIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'value' does support null values in the existing Realm file. Use corresponding boxed type for field 'value' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_b";
    }

    public static com.caverock.androidsvg.b copyOrUpdate(Realm realm, com.caverock.androidsvg.b object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object belonging to a Realm on another thread is rejected by comparing threadId,
        // before the same-path shortcut can return it unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.b) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    public static com.caverock.androidsvg.b copy(Realm realm, com.caverock.androidsvg.b newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The cache is checked here as well because copy is public and can be called without
        // copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.b) cachedRealmObject;
        }
        com.caverock.androidsvg.b realmObject = realm.createObjectInternal(com.caverock.androidsvg.b.class, false, Collections.<String>emptyList());
        // The source is cached before its value is copied, so another reference to it within the
        // same operation gets this copy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final bRealmProxyInterface realmObjectSource = (bRealmProxyInterface) newObject;
        final bRealmProxyInterface realmObjectCopy = (bRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$value(realmObjectSource.realmGet$value());
        return realmObject;
    }

    /**
     * Returns the new row index and writes value unconditionally, as a float has no null; the
     * cache lets a b shared by several SvgPath rows in one operation be inserted once.
     */
    public static long insert(Realm realm, com.caverock.androidsvg.b object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.b.class);
        long tableNativePtr = table.getNativePtr();
        bColumnInfo columnInfo = (bColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.b.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetFloat(tableNativePtr, columnInfo.valueIndex, rowIndex, ((bRealmProxyInterface) object).realmGet$value(), false);
        return rowIndex;
    }

    /**
     * Writes exactly what insert writes; a fresh row is created for every object not already
     * managed under this Realm's path.
     */
    public static long insertOrUpdate(Realm realm, com.caverock.androidsvg.b object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.b.class);
        long tableNativePtr = table.getNativePtr();
        bColumnInfo columnInfo = (bColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.b.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetFloat(tableNativePtr, columnInfo.valueIndex, rowIndex, ((bRealmProxyInterface) object).realmGet$value(), false);
        return rowIndex;
    }

    public static com.caverock.androidsvg.b createDetachedCopy(com.caverock.androidsvg.b realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null object, nothing is copied and null is returned, which the
        // caller's list then receives.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.caverock.androidsvg.b unmanagedObject;
        // A copy cached at the same or a shallower depth is returned as it is; a deeper one gets
        // its value copied again and its minDepth lowered to currentDepth.
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (com.caverock.androidsvg.b) cachedObject.object;
            }
            unmanagedObject = (com.caverock.androidsvg.b) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.caverock.androidsvg.b();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final bRealmProxyInterface unmanagedCopy = (bRealmProxyInterface) unmanagedObject;
        final bRealmProxyInterface realmSource = (bRealmProxyInterface) realmObject;
        // value is the only field and b has no links, so the copy ends here whatever maxDepth is.
        unmanagedCopy.realmSet$value(realmSource.realmGet$value());
        return unmanagedObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
