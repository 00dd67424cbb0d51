// Generated-style Realm proxy of the model ImageItem2; the Realm stand-in stores objects by reflection and never creates it.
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
 * Realm-backed subclass of com.LorreLio.potobase.postcard2.model.ImageItem2 with 3 columns: width, height, url.
 */
public class ImageItem2RealmProxy extends com.LorreLio.potobase.postcard2.model.ImageItem2 implements RealmObjectProxy, ImageItem2RealmProxyInterface {

    /**
     * Maps each ImageItem2 field to its column index in the table. The indices are looked up by
     * name once, and every accessor then reads them through columnInfo, so no accessor searches by
     * name.
     */
    static final class ImageItem2ColumnInfo extends ColumnInfo {
        long widthIndex;
        long heightIndex;
        long urlIndex;

        /**
         * super(3) sizes the detail map for exactly these three columns. A field added to the
         * model needs both a larger count here and another addColumnDetails line, or its index
         * stays unknown to the accessors.
         */
        ImageItem2ColumnInfo(SharedRealm realm, Table table) {
            super(3);
            this.widthIndex = addColumnDetails(table, "width", RealmFieldType.INTEGER);
            this.heightIndex = addColumnDetails(table, "height", RealmFieldType.INTEGER);
            this.urlIndex = addColumnDetails(table, "url", RealmFieldType.STRING);
        }

        /**
         * Copy constructor used by copy(boolean). The base constructor handles the shared details,
         * and copy(src, this) then fills the three index fields, which the base class does not
         * know about.
         */
        ImageItem2ColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ImageItem2ColumnInfo(this, mutable);
        }

        /**
         * Both arguments must really be ImageItem2ColumnInfo, or the casts throw
         * ClassCastException. Every index field has to be listed here, since one left out keeps
         * its Java default of 0 in the copy.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ImageItem2ColumnInfo src = (ImageItem2ColumnInfo) rawSrc;
            final ImageItem2ColumnInfo dst = (ImageItem2ColumnInfo) rawDst;
            dst.widthIndex = src.widthIndex;
            dst.heightIndex = src.heightIndex;
            dst.urlIndex = src.urlIndex;
        }
    }

    /**
     * Set only by realm$injectObjectContext. Every accessor reads its column index from here.
     */
    private ImageItem2ColumnInfo columnInfo;
    /**
     * Holds the Realm, the row and the construction flags. It stays null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    private ProxyState<com.LorreLio.potobase.postcard2.model.ImageItem2> proxyState;

    /**
     * Precondition: realm$injectObjectContext must already have set proxyState when this body
     * runs, or this call throws NullPointerException. Ending construction here moves every setter
     * from the default-value path to the checked write path.
     */
    ImageItem2RealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the thread's current object context into this proxy: Realm, row, column info,
     * default-value flag and excluded fields. The null check makes a second call a no-op, so a
     * proxy already bound to a row keeps it.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context is a per-thread slot. The caller fills it before constructing the proxy and
        // clears it afterwards, as LayoutConfigRealmProxy.copyOrUpdate does with set and clear
        // around the constructor.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ImageItem2ColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.LorreLio.potobase.postcard2.model.ImageItem2>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * checkIfValid runs first, so a read on a closed Realm or from the wrong thread fails before
     * the row is touched. The column holds a long, and the int cast keeps only its low 32 bits.
     */
    @Override
    public int realmGet$width() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.widthIndex);
    }

    /**
     * Has two paths. While the object is under construction, the value is written only if default
     * values are accepted, through the table with the default flag set. After construction, it
     * checks the Realm and writes the row directly.
     */
    @Override
    public void realmSet$width(int value) {
        if (proxyState.isUnderConstruction()) {
            // When the context refuses default values, any assignment made while the object is
            // still being constructed is dropped, and the row keeps the value it was created with.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The trailing true marks this write as a default value rather than an ordinary
            // update.
            row.getTable().setLong(columnInfo.widthIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.widthIndex, value);
    }

    /**
     * Same pattern as width: a validity check, then a long read narrowed to int.
     */
    @Override
    public int realmGet$height() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.heightIndex);
    }

    /**
     * Mirrors realmSet$width for the height column, including the construction-time default
     * handling.
     */
    @Override
    public void realmSet$height(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.heightIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.heightIndex, value);
    }

    @Override
    public String realmGet$url() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.urlIndex);
    }

    /**
     * url is the only column the setters may null. Both the construction path and the normal path
     * route null to setNull instead of setString.
     */
    @Override
    public void realmSet$url(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.urlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.urlIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.urlIndex, value);
    }

    /**
     * Registers ImageItem2 with width and height added with the final flag true, and url with
     * false, which matches url being the only column that takes null. If the class is already in
     * the schema, the existing definition is returned untouched, so editing the field list here
     * changes nothing for a schema that already has ImageItem2.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("ImageItem2")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("ImageItem2");
            realmObjectSchema.add("width", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("height", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("url", RealmFieldType.STRING, false, false, false);
            return realmObjectSchema;
        }
        return realmSchema.get("ImageItem2");
    }

    /**
     * Creates a managed row first and then copies only the keys that are present. An absent key
     * leaves the column as created. A JSON null throws for width or height but clears url.
     * Example: {"width":640,"url":null} sets width to 640, clears url and leaves height unchanged.
     */
    public static com.LorreLio.potobase.postcard2.model.ImageItem2 createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        final com.LorreLio.potobase.postcard2.model.ImageItem2 obj = realm.createObjectInternal(com.LorreLio.potobase.postcard2.model.ImageItem2.class, true, Collections.<String>emptyList());
        final ImageItem2RealmProxyInterface objProxy = (ImageItem2RealmProxyInterface) obj;
        if (json.has("width")) {
            if (json.isNull("width")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'width' to null.");
            }
            objProxy.realmSet$width(json.getInt("width"));
        }
        if (json.has("height")) {
            if (json.isNull("height")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'height' to null.");
            }
            objProxy.realmSet$height(json.getInt("height"));
        }
        if (json.has("url")) {
            objProxy.realmSet$url(json.isNull("url") ? null : json.getString("url"));
        }
        return obj;
    }

    /**
     * Builds an unmanaged object from the stream and copies it in with copyToRealm only after
     * endObject, so a parse error creates no row here. A null token is skipped for every key, so
     * {"url":null} leaves url at the model's own value instead of clearing it. Unknown keys are
     * skipped too.
     */
    public static com.LorreLio.potobase.postcard2.model.ImageItem2 createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final com.LorreLio.potobase.postcard2.model.ImageItem2 obj = new com.LorreLio.potobase.postcard2.model.ImageItem2();
        final ImageItem2RealmProxyInterface objProxy = (ImageItem2RealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("width")) {
                objProxy.realmSet$width(reader.nextInt());
            } else if (name.equals("height")) {
                objProxy.realmSet$height(reader.nextInt());
            } else if (name.equals("url")) {
                objProxy.realmSet$url(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    /**
     * Resolution order: an object already managed by a Realm at the same path is returned as is,
     * then an object already copied in this pass is taken from the cache, and anything else goes
     * to copy.
     */
    public static com.LorreLio.potobase.postcard2.model.ImageItem2 copyOrUpdate(Realm realm, com.LorreLio.potobase.postcard2.model.ImageItem2 object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.LorreLio.potobase.postcard2.model.ImageItem2) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * The cache is checked again here because copy can also be called directly. The new row is
     * cached before its fields are filled, so a later reference to the same source in this pass
     * maps to this row instead of creating another.
     */
    public static com.LorreLio.potobase.postcard2.model.ImageItem2 copy(Realm realm, com.LorreLio.potobase.postcard2.model.ImageItem2 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.LorreLio.potobase.postcard2.model.ImageItem2) cachedRealmObject;
        }
        com.LorreLio.potobase.postcard2.model.ImageItem2 realmObject = realm.createObjectInternal(com.LorreLio.potobase.postcard2.model.ImageItem2.class, false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final ImageItem2RealmProxyInterface realmObjectSource = (ImageItem2RealmProxyInterface) newObject;
        final ImageItem2RealmProxyInterface realmObjectCopy = (ImageItem2RealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$width(realmObjectSource.realmGet$width());
        realmObjectCopy.realmSet$height(realmObjectSource.realmGet$height());
        realmObjectCopy.realmSet$url(realmObjectSource.realmGet$url());
        return realmObject;
    }

    /**
     * A managed object of this Realm returns its own row index and nothing is written. Otherwise a
     * new row is created on every call, since ImageItem2 has no primary key to look up. Its index
     * is put in the cache for the caller.
     */
    public static long insert(Realm realm, com.LorreLio.potobase.postcard2.model.ImageItem2 object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.LorreLio.potobase.postcard2.model.ImageItem2.class);
        long tableNativePtr = table.getNativePtr();
        ImageItem2ColumnInfo columnInfo = (ImageItem2ColumnInfo) realm.schema.getColumnInfo(com.LorreLio.potobase.postcard2.model.ImageItem2.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((ImageItem2RealmProxyInterface) object).realmGet$width(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((ImageItem2RealmProxyInterface) object).realmGet$height(), false);
        String urlValue = ((ImageItem2RealmProxyInterface) object).realmGet$url();
        // A null url is not written, so the fresh row's url keeps whatever createRow gave it.
        if (urlValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, urlValue, false);
        }
        return rowIndex;
    }

    /**
     * With no primary key there is no existing row to find, so this method also creates a new row
     * on every call. Unlike insert, it writes null explicitly when url is null.
     */
    public static long insertOrUpdate(Realm realm, com.LorreLio.potobase.postcard2.model.ImageItem2 object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.LorreLio.potobase.postcard2.model.ImageItem2.class);
        long tableNativePtr = table.getNativePtr();
        ImageItem2ColumnInfo columnInfo = (ImageItem2ColumnInfo) realm.schema.getColumnInfo(com.LorreLio.potobase.postcard2.model.ImageItem2.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((ImageItem2RealmProxyInterface) object).realmGet$width(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((ImageItem2RealmProxyInterface) object).realmGet$height(), false);
        String urlValue = ((ImageItem2RealmProxyInterface) object).realmGet$url();
        if (urlValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, urlValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Returns null past maxDepth or for a null input. Example: an object first reached at depth 3
     * and then again at depth 1 is refilled, and its minDepth is lowered to 1. Reached once more
     * at depth 2, it comes back from the cache unchanged, because 2 is at least 1.
     */
    public static com.LorreLio.potobase.postcard2.model.ImageItem2 createDetachedCopy(com.LorreLio.potobase.postcard2.model.ImageItem2 realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.LorreLio.potobase.postcard2.model.ImageItem2 unmanagedObject;
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (com.LorreLio.potobase.postcard2.model.ImageItem2) cachedObject.object;
            }
            unmanagedObject = (com.LorreLio.potobase.postcard2.model.ImageItem2) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.LorreLio.potobase.postcard2.model.ImageItem2();
            // The cache entry is added before the fields are copied, so repeated references within
            // one detach share a single unmanaged object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final ImageItem2RealmProxyInterface unmanagedCopy = (ImageItem2RealmProxyInterface) unmanagedObject;
        final ImageItem2RealmProxyInterface realmSource = (ImageItem2RealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$width(realmSource.realmGet$width());
        unmanagedCopy.realmSet$height(realmSource.realmGet$height());
        unmanagedCopy.realmSet$url(realmSource.realmGet$url());
        return unmanagedObject;
    }

    /**
     * Exposes the state so the static helpers can compare Realm paths and read the row index.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
