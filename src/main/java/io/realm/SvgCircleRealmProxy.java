// Generated-style Realm proxy of the model SvgCircle; the Realm stand-in stores objects by reflection and never creates it.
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
 * Realm-backed subclass of com.caverock.androidsvg.SvgCircle with 5 columns: weight, x, y, rx, ry.
 */
public class SvgCircleRealmProxy extends com.caverock.androidsvg.SvgCircle implements RealmObjectProxy, SvgCircleRealmProxyInterface {

    /**
     * Holds the table column index of each of the five fields. The constructor looks each index up
     * by field name, so the indices follow the layout of the stored table, not the field order in
     * the class.
     */
    static final class SvgCircleColumnInfo extends ColumnInfo {
        long weightIndex;
        long xIndex;
        long yIndex;
        long rxIndex;
        long ryIndex;

        /**
         * super(5) sizes the base for five columns. addColumnDetails returns the index of the
         * named column, and validateTable treats a negative result as a missing column.
         */
        SvgCircleColumnInfo(SharedRealm realm, Table table) {
            super(5);
            this.weightIndex = addColumnDetails(table, "weight", RealmFieldType.INTEGER);
            this.xIndex = addColumnDetails(table, "x", RealmFieldType.FLOAT);
            this.yIndex = addColumnDetails(table, "y", RealmFieldType.FLOAT);
            this.rxIndex = addColumnDetails(table, "rx", RealmFieldType.FLOAT);
            this.ryIndex = addColumnDetails(table, "ry", RealmFieldType.FLOAT);
        }

        /**
         * Builds a copy whose mutability is set by the flag. After the base constructor runs,
         * copy(src, this) copies the five indices over from src.
         */
        SvgCircleColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SvgCircleColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to SvgCircleColumnInfo, so passing column info of any other
         * class throws ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SvgCircleColumnInfo src = (SvgCircleColumnInfo) rawSrc;
            final SvgCircleColumnInfo dst = (SvgCircleColumnInfo) rawDst;
            dst.weightIndex = src.weightIndex;
            dst.xIndex = src.xIndex;
            dst.yIndex = src.yIndex;
            dst.rxIndex = src.rxIndex;
            dst.ryIndex = src.ryIndex;
        }
    }

    /**
     * Both fields stay null until realm$injectObjectContext runs. Any accessor that dereferences
     * them before that throws NullPointerException.
     */
    private SvgCircleColumnInfo columnInfo;
    private ProxyState<com.caverock.androidsvg.SvgCircle> proxyState;

    SvgCircleRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Reads the thread-local BaseRealm.objectContext and copies its Realm, row, accept-default
     * flag and excluded fields into a new ProxyState. Because of the early return, a second call
     * keeps the first context and changes nothing.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SvgCircleColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.caverock.androidsvg.SvgCircle>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Every getter first calls checkIfValid on the owning Realm, then reads the row through the
     * column index held in columnInfo.
     */
    @Override
    public int realmGet$weight() {
        proxyState.getRealm$realm().checkIfValid();
        // The stored column is a long, and the cast keeps only the low 32 bits. For example,
        // 4294967297 reads back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.weightIndex);
    }

    /**
     * While the proxy is under construction, a set comes from the model's own field initialisers.
     * It is dropped unless the context accepted default values. If it is accepted, it is written
     * through the table with true as the last argument.
     */
    @Override
    public void realmSet$weight(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.weightIndex, row.getIndex(), value, true);
            return;
        }
        // Once construction is finished, each set checks the Realm's validity and then writes
        // straight to the row.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.weightIndex, value);
    }

    @Override
    public float realmGet$x() {
        proxyState.getRealm$realm().checkIfValid();
        // getFloat already returns a float, so this cast changes nothing.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.xIndex);
    }

    /**
     * Follows the same two-phase pattern as realmSet$weight, using setFloat on the x column.
     */
    @Override
    public void realmSet$x(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.xIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.xIndex, value);
    }

    @Override
    public float realmGet$y() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.yIndex);
    }

    /**
     * Follows the same two-phase pattern as realmSet$weight, using setFloat on the y column.
     */
    @Override
    public void realmSet$y(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.yIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.yIndex, value);
    }

    @Override
    public float realmGet$rx() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.rxIndex);
    }

    /**
     * Follows the same two-phase pattern as realmSet$weight, using setFloat on the rx column.
     */
    @Override
    public void realmSet$rx(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.rxIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.rxIndex, value);
    }

    @Override
    public float realmGet$ry() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.ryIndex);
    }

    /**
     * Follows the same two-phase pattern as realmSet$weight, using setFloat on the ry column.
     */
    @Override
    public void realmSet$ry(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.ryIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.ryIndex, value);
    }

    /**
     * Adds the SvgCircle entry only when the schema lacks it, so repeated calls return the
     * existing entry unchanged. All five fields get the same three flags, and their types match
     * the ones SvgCircleColumnInfo and validateTable expect.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("SvgCircle")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("SvgCircle");
            realmObjectSchema.add("weight", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("x", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("y", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("rx", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("ry", RealmFieldType.FLOAT, false, false, true);
            return realmObjectSchema;
        }
        return realmSchema.get("SvgCircle");
    }

    /** Checks that the stored table has this class's columns and returns their indices. */
    public static SvgCircleColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The stored table name is "class_" followed by the class name, the same string that
        // getTableName returns.
        if (!sharedRealm.hasTable("class_SvgCircle")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SvgCircle' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_SvgCircle");
        final long columnCount = table.getColumnCount();
        // Fewer than five columns always fails. More than five fails only when allowExtraColumns
        // is false. For example, a table with 6 columns and allowExtraColumns true goes on to the
        // per-field checks, while a table with 4 columns throws either way.
        if (columnCount < 5 || (columnCount > 5 && !allowExtraColumns)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count does not match - expected 5 but was " + columnCount);
        }
        // Each field is checked in the order weight, x, y, rx, ry, so the first one that is
        // missing or has the wrong type is the one named in the exception.
        final SvgCircleColumnInfo columnInfo = new SvgCircleColumnInfo(sharedRealm, table);
        if (columnInfo.weightIndex < 0 || table.getColumnType(columnInfo.weightIndex) != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'weight' or invalid type 'int' for it in existing Realm file.");
        }
        if (columnInfo.xIndex < 0 || table.getColumnType(columnInfo.xIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'x' or invalid type 'float' for it in existing Realm file.");
        }
        if (columnInfo.yIndex < 0 || table.getColumnType(columnInfo.yIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'y' or invalid type 'float' for it in existing Realm file.");
        }
        if (columnInfo.rxIndex < 0 || table.getColumnType(columnInfo.rxIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'rx' or invalid type 'float' for it in existing Realm file.");
        }
        if (columnInfo.ryIndex < 0 || table.getColumnType(columnInfo.ryIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'ry' or invalid type 'float' for it in existing Realm file.");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_SvgCircle";
    }

    /**
     * A managed object is created first, with true as the second argument where copy passes false.
     * Only keys present in the JSON are then applied, so absent keys keep their initial values.
     * For example, {"x":1.5} sets only x to 1.5f. The update argument is not read here.
     */
    public static com.caverock.androidsvg.SvgCircle createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        final com.caverock.androidsvg.SvgCircle obj = realm.createObjectInternal(com.caverock.androidsvg.SvgCircle.class, true, Collections.<String>emptyList());
        final SvgCircleRealmProxyInterface objProxy = (SvgCircleRealmProxyInterface) obj;
        if (json.has("weight")) {
            if (json.isNull("weight")) {
                // The throw happens after the object has already been created in the Realm, so a
                // null value leaves a row behind with the fields set so far.
                throw new IllegalArgumentException("Trying to set non-nullable field 'weight' to null.");
            }
            objProxy.realmSet$weight(json.getInt("weight"));
        }
        if (json.has("x")) {
            if (json.isNull("x")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'x' to null.");
            }
            // The double from JSON is narrowed to float, so a value such as 0.1 is stored as the
            // nearest float, not exactly.
            objProxy.realmSet$x((float) json.getDouble("x"));
        }
        if (json.has("y")) {
            if (json.isNull("y")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'y' to null.");
            }
            objProxy.realmSet$y((float) json.getDouble("y"));
        }
        if (json.has("rx")) {
            if (json.isNull("rx")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rx' to null.");
            }
            objProxy.realmSet$rx((float) json.getDouble("rx"));
        }
        if (json.has("ry")) {
            if (json.isNull("ry")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ry' to null.");
            }
            objProxy.realmSet$ry((float) json.getDouble("ry"));
        }
        return obj;
    }

    /**
     * Fills a new, unmanaged SvgCircle from the stream in whatever order the keys arrive, then
     * hands it to copyToRealm to become managed. If a key appears twice, its later value wins.
     */
    public static com.caverock.androidsvg.SvgCircle createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final com.caverock.androidsvg.SvgCircle obj = new com.caverock.androidsvg.SvgCircle();
        final SvgCircleRealmProxyInterface objProxy = (SvgCircleRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                // A null is consumed before the name is checked, so nulls under unknown keys are
                // skipped without error. A null under any of the five field names throws
                // IllegalArgumentException.
                reader.skipValue();
                if (name.equals("weight") || name.equals("x") || name.equals("y") || name.equals("rx") || name.equals("ry")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
                }
            } else if (name.equals("weight")) {
                objProxy.realmSet$weight(reader.nextInt());
            } else if (name.equals("x")) {
                objProxy.realmSet$x((float) reader.nextDouble());
            } else if (name.equals("y")) {
                objProxy.realmSet$y((float) reader.nextDouble());
            } else if (name.equals("rx")) {
                objProxy.realmSet$rx((float) reader.nextDouble());
            } else if (name.equals("ry")) {
                objProxy.realmSet$ry((float) reader.nextDouble());
            } else {
                // Keys that are not fields of this class are skipped value and all, so extra JSON
                // members are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    /**
     * An object already managed by a Realm at the same path is returned as it is. Otherwise the
     * cache is checked, so the same source object maps to one managed copy, and only then is copy
     * called.
     */
    public static com.caverock.androidsvg.SvgCircle copyOrUpdate(Realm realm, com.caverock.androidsvg.SvgCircle object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgCircle) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * The new managed object is put in the cache before its fields are set. A later call with the
     * same source returns that object instead of creating another row.
     */
    public static com.caverock.androidsvg.SvgCircle copy(Realm realm, com.caverock.androidsvg.SvgCircle newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgCircle) cachedRealmObject;
        }
        com.caverock.androidsvg.SvgCircle realmObject = realm.createObjectInternal(com.caverock.androidsvg.SvgCircle.class, false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final SvgCircleRealmProxyInterface realmObjectSource = (SvgCircleRealmProxyInterface) newObject;
        final SvgCircleRealmProxyInterface realmObjectCopy = (SvgCircleRealmProxyInterface) realmObject;
        // Each field is read from the source through its getter and written through the managed
        // setter. The managed setter checks the Realm's validity because construction has already
        // finished.
        realmObjectCopy.realmSet$weight(realmObjectSource.realmGet$weight());
        realmObjectCopy.realmSet$x(realmObjectSource.realmGet$x());
        realmObjectCopy.realmSet$y(realmObjectSource.realmGet$y());
        realmObjectCopy.realmSet$rx(realmObjectSource.realmGet$rx());
        realmObjectCopy.realmSet$ry(realmObjectSource.realmGet$ry());
        return realmObject;
    }

    /**
     * Returns the row index of the object. An object already managed in this Realm returns its
     * existing index without writing anything. Otherwise a new row is created, recorded in the
     * cache, and filled through the native table setters, with false as the last argument each
     * time.
     */
    public static long insert(Realm realm, com.caverock.androidsvg.SvgCircle object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SvgCircle.class);
        long tableNativePtr = table.getNativePtr();
        SvgCircleColumnInfo columnInfo = (SvgCircleColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgCircle.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$weight(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.xIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$x(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.yIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$y(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$rx(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$ry(), false);
        return rowIndex;
    }

    /**
     * Performs exactly the same steps as insert, so every call with an unmanaged object adds a new
     * row. There is no lookup of an existing row to update.
     */
    public static long insertOrUpdate(Realm realm, com.caverock.androidsvg.SvgCircle object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SvgCircle.class);
        long tableNativePtr = table.getNativePtr();
        SvgCircleColumnInfo columnInfo = (SvgCircleColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgCircle.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$weight(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.xIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$x(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.yIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$y(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$rx(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgCircleRealmProxyInterface) object).realmGet$ry(), false);
        return rowIndex;
    }

    /**
     * Returns null past maxDepth or for a null input. A cached copy made at depth 2 is returned as
     * it is at depth 3. At depth 1, the same cached copy is filled again and its minDepth lowered
     * to 1.
     */
    public static com.caverock.androidsvg.SvgCircle createDetachedCopy(com.caverock.androidsvg.SvgCircle realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.caverock.androidsvg.SvgCircle unmanagedObject;
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (com.caverock.androidsvg.SvgCircle) cachedObject.object;
            }
            unmanagedObject = (com.caverock.androidsvg.SvgCircle) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.caverock.androidsvg.SvgCircle();
            // The cache entry is stored before the fields are copied, recording the depth at which
            // this copy was first made.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final SvgCircleRealmProxyInterface unmanagedCopy = (SvgCircleRealmProxyInterface) unmanagedObject;
        final SvgCircleRealmProxyInterface realmSource = (SvgCircleRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$weight(realmSource.realmGet$weight());
        unmanagedCopy.realmSet$x(realmSource.realmGet$x());
        unmanagedCopy.realmSet$y(realmSource.realmGet$y());
        unmanagedCopy.realmSet$rx(realmSource.realmGet$rx());
        unmanagedCopy.realmSet$ry(realmSource.realmGet$ry());
        return unmanagedObject;
    }

    /**
     * Returns null until realm$injectObjectContext has run on this proxy.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
