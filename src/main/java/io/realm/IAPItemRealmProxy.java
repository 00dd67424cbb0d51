// Generated-style Realm proxy of the model IAPItem; the Realm stand-in stores objects by reflection and never creates it.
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
 * Realm-backed subclass of com.LorreLio.potobase.postcard2.model.IAPItem with 4 columns: price, discount, iapId, duration.
 */
public class IAPItemRealmProxy extends com.LorreLio.potobase.postcard2.model.IAPItem implements RealmObjectProxy, IAPItemRealmProxyInterface {

    /**
     * Keeps the index of each column, looked up by name when the table is read. Every getter,
     * setter and native insert below addresses cells through these indexes. super(4) sizes the
     * info for the four columns.
     */
    static final class IAPItemColumnInfo extends ColumnInfo {
        long priceIndex;
        long discountIndex;
        long iapIdIndex;
        long durationIndex;

        IAPItemColumnInfo(SharedRealm realm, Table table) {
            super(4);
            this.priceIndex = addColumnDetails(table, "price", RealmFieldType.FLOAT);
            this.discountIndex = addColumnDetails(table, "discount", RealmFieldType.FLOAT);
            this.iapIdIndex = addColumnDetails(table, "iapId", RealmFieldType.STRING);
            this.durationIndex = addColumnDetails(table, "duration", RealmFieldType.INTEGER);
        }

        /**
         * The copy constructor fills the new instance through copy(src, this), so the four indexes
         * carry over.
         */
        IAPItemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new IAPItemColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this class, so a ColumnInfo of any other model fails here
         * with ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final IAPItemColumnInfo src = (IAPItemColumnInfo) rawSrc;
            final IAPItemColumnInfo dst = (IAPItemColumnInfo) rawDst;
            dst.priceIndex = src.priceIndex;
            dst.discountIndex = src.discountIndex;
            dst.iapIdIndex = src.iapIdIndex;
            dst.durationIndex = src.durationIndex;
        }
    }

    /**
     * columnInfo and proxyState are assigned together, and only in realm$injectObjectContext. The
     * accessors use both without null checks.
     */
    private IAPItemColumnInfo columnInfo;
    private ProxyState<com.LorreLio.potobase.postcard2.model.IAPItem> proxyState;

    IAPItemRealmProxy() {
        // Ends the construction phase that the setters test with isUnderConstruction.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection happens once; a second call keeps the state already set.
        if (this.proxyState != null) {
            return;
        }
        // The column info, realm, row and the default-value and excluded-field settings all come
        // from the current object context in BaseRealm.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (IAPItemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.LorreLio.potobase.postcard2.model.IAPItem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public float realmGet$price() {
        // Each getter validates the realm before reading, so a failure there stops the read before
        // the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.priceIndex);
    }

    @Override
    public void realmSet$price(float value) {
        // During construction a value is written only when default values are accepted; otherwise
        // the call does nothing. When it is written, it goes through the table at the row's index
        // rather than through the row accessor.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.priceIndex, row.getIndex(), value, true);
            return;
        }
        // Outside construction the realm is validated first, then the row cell is set directly.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.priceIndex, value);
    }

    @Override
    public float realmGet$discount() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.discountIndex);
    }

    @Override
    public void realmSet$discount(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.discountIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.discountIndex, value);
    }

    @Override
    public String realmGet$iapId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.iapIdIndex);
    }

    @Override
    public void realmSet$iapId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // iapId is the only field whose setter accepts null; null is written as a null cell
            // rather than as a string.
            if (value == null) {
                row.getTable().setNull(columnInfo.iapIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.iapIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.iapIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.iapIdIndex, value);
    }

    @Override
    public int realmGet$duration() {
        proxyState.getRealm$realm().checkIfValid();
        // The stored long is narrowed to int, so a stored 2147483648 reads back as -2147483648.
        return (int) proxyState.getRow$realm().getLong(columnInfo.durationIndex);
    }

    @Override
    public void realmSet$duration(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.durationIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.durationIndex, value);
    }

    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("IAPItem")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("IAPItem");
            // The last flag is true for price, discount and duration and false for iapId, matching
            // which setters take null. When the class already exists in the schema, it is returned
            // unchanged, so a second call creates nothing new.
            realmObjectSchema.add("price", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("discount", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("iapId", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("duration", RealmFieldType.INTEGER, false, false, true);
            return realmObjectSchema;
        }
        return realmSchema.get("IAPItem");
    }

    public static com.LorreLio.potobase.postcard2.model.IAPItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // The managed object is created first, and only keys present in the JSON are written;
        // absent keys leave their columns as created. The update flag is not read here.
        final com.LorreLio.potobase.postcard2.model.IAPItem obj = realm.createObjectInternal(com.LorreLio.potobase.postcard2.model.IAPItem.class, true, Collections.<String>emptyList());
        final IAPItemRealmProxyInterface objProxy = (IAPItemRealmProxyInterface) obj;
        // A present but null number throws: {"duration": null} fails, while {"price": 1.99} sets
        // only price.
        if (json.has("price")) {
            if (json.isNull("price")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'price' to null.");
            }
            objProxy.realmSet$price((float) json.getDouble("price"));
        }
        if (json.has("discount")) {
            if (json.isNull("discount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'discount' to null.");
            }
            objProxy.realmSet$discount((float) json.getDouble("discount"));
        }
        if (json.has("iapId")) {
            // A JSON null sets iapId to null rather than throwing.
            objProxy.realmSet$iapId(json.isNull("iapId") ? null : json.getString("iapId"));
        }
        if (json.has("duration")) {
            if (json.isNull("duration")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'duration' to null.");
            }
            objProxy.realmSet$duration(json.getInt("duration"));
        }
        return obj;
    }

    /**
     * Builds an unmanaged object from the stream and only then copies it into the realm, so a read
     * that throws partway adds no row.
     */
    public static com.LorreLio.potobase.postcard2.model.IAPItem createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final com.LorreLio.potobase.postcard2.model.IAPItem obj = new com.LorreLio.potobase.postcard2.model.IAPItem();
        final IAPItemRealmProxyInterface objProxy = (IAPItemRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // In this stream path a null value is skipped for every field, unlike the JSONObject
            // path, which throws for the number fields. Unknown names are skipped too.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("price")) {
                objProxy.realmSet$price((float) reader.nextDouble());
            } else if (name.equals("discount")) {
                objProxy.realmSet$discount((float) reader.nextDouble());
            } else if (name.equals("iapId")) {
                objProxy.realmSet$iapId(reader.nextString());
            } else if (name.equals("duration")) {
                objProxy.realmSet$duration(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    public static com.LorreLio.potobase.postcard2.model.IAPItem copyOrUpdate(Realm realm, com.LorreLio.potobase.postcard2.model.IAPItem object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object already managed by a realm at the same path is returned as is, with nothing
        // copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // The cache maps each source object to its managed copy, so a source met twice in one
        // operation yields a single row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.LorreLio.potobase.postcard2.model.IAPItem) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    public static com.LorreLio.potobase.postcard2.model.IAPItem copy(Realm realm, com.LorreLio.potobase.postcard2.model.IAPItem newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.LorreLio.potobase.postcard2.model.IAPItem) cachedRealmObject;
        }
        // The result is cast to RealmObjectProxy, so a copy is always a fresh managed object.
        com.LorreLio.potobase.postcard2.model.IAPItem realmObject = realm.createObjectInternal(com.LorreLio.potobase.postcard2.model.IAPItem.class, false, Collections.<String>emptyList());
        // The copy is cached before its fields are set, so any later lookup of the same source in
        // this operation finds this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final IAPItemRealmProxyInterface realmObjectSource = (IAPItemRealmProxyInterface) newObject;
        final IAPItemRealmProxyInterface realmObjectCopy = (IAPItemRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$price(realmObjectSource.realmGet$price());
        realmObjectCopy.realmSet$discount(realmObjectSource.realmGet$discount());
        realmObjectCopy.realmSet$iapId(realmObjectSource.realmGet$iapId());
        realmObjectCopy.realmSet$duration(realmObjectSource.realmGet$duration());
        return realmObject;
    }

    /**
     * Writes straight to the native table, bypassing proxies. An object already managed here
     * returns its row index with nothing written.
     */
    public static long insert(Realm realm, com.LorreLio.potobase.postcard2.model.IAPItem object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.LorreLio.potobase.postcard2.model.IAPItem.class);
        long tableNativePtr = table.getNativePtr();
        IAPItemColumnInfo columnInfo = (IAPItemColumnInfo) realm.schema.getColumnInfo(com.LorreLio.potobase.postcard2.model.IAPItem.class);
        // A new row is created on every call; no existing row is looked up, so inserting the same
        // unmanaged object twice in separate operations gives two rows.
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetFloat(tableNativePtr, columnInfo.priceIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$price(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.discountIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$discount(), false);
        String iapIdValue = ((IAPItemRealmProxyInterface) object).realmGet$iapId();
        // A null iapId is simply not written, leaving the new row's cell as it was created.
        if (iapIdValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iapIdIndex, rowIndex, iapIdValue, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$duration(), false);
        return rowIndex;
    }

    /**
     * Same steps as insert, including always creating a new row. The one difference is that a null
     * iapId is written explicitly as null.
     */
    public static long insertOrUpdate(Realm realm, com.LorreLio.potobase.postcard2.model.IAPItem object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.LorreLio.potobase.postcard2.model.IAPItem.class);
        long tableNativePtr = table.getNativePtr();
        IAPItemColumnInfo columnInfo = (IAPItemColumnInfo) realm.schema.getColumnInfo(com.LorreLio.potobase.postcard2.model.IAPItem.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetFloat(tableNativePtr, columnInfo.priceIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$price(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.discountIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$discount(), false);
        String iapIdValue = ((IAPItemRealmProxyInterface) object).realmGet$iapId();
        if (iapIdValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iapIdIndex, rowIndex, iapIdValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.iapIdIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((IAPItemRealmProxyInterface) object).realmGet$duration(), false);
        return rowIndex;
    }

    /**
     * Returns null for a null object or once currentDepth passes maxDepth. The cache records, for
     * each managed object, the shallowest depth at which it was copied.
     */
    public static com.LorreLio.potobase.postcard2.model.IAPItem createDetachedCopy(com.LorreLio.potobase.postcard2.model.IAPItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.LorreLio.potobase.postcard2.model.IAPItem unmanagedObject;
        if (cachedObject != null) {
            // A copy already made at this depth or shallower is reused as is. If the object is
            // reached at a shallower depth than before, for example at 1 after an earlier copy at
            // 2, the same unmanaged object is refilled and minDepth is lowered to 1.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.LorreLio.potobase.postcard2.model.IAPItem) cachedObject.object;
            }
            unmanagedObject = (com.LorreLio.potobase.postcard2.model.IAPItem) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A new unmanaged copy is cached with its depth before its fields are filled.
            unmanagedObject = new com.LorreLio.potobase.postcard2.model.IAPItem();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final IAPItemRealmProxyInterface unmanagedCopy = (IAPItemRealmProxyInterface) unmanagedObject;
        final IAPItemRealmProxyInterface realmSource = (IAPItemRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$price(realmSource.realmGet$price());
        unmanagedCopy.realmSet$discount(realmSource.realmGet$discount());
        unmanagedCopy.realmSet$iapId(realmSource.realmGet$iapId());
        unmanagedCopy.realmSet$duration(realmSource.realmGet$duration());
        return unmanagedObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Stays null until realm$injectObjectContext runs. copyOrUpdate, insert and insertOrUpdate
        // call this on any RealmObjectProxy they are given.
        return proxyState;
    }
}
