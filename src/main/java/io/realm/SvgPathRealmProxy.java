// Generated-style Realm proxy of the model SvgPath; the Realm stand-in stores objects by reflection and never creates it.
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
 * Realm-backed subclass of com.caverock.androidsvg.SvgPath with 3 columns: weight, commands, coords.
 */
public class SvgPathRealmProxy extends com.caverock.androidsvg.SvgPath implements RealmObjectProxy, SvgPathRealmProxyInterface {

    /**
     * Holds the column index of each SvgPath field in the stored table; every accessor reads its
     * index from here rather than looking the column up by name on each call.
     */
    static final class SvgPathColumnInfo extends ColumnInfo {
        long weightIndex;
        long commandsIndex;
        long coordsIndex;

        /**
         * Resolves each of the three columns by name and expected type against the given table;
         * super(3) sizes the base for exactly these three entries, and validateTable later treats
         * any index below zero as a missing column.
         */
        SvgPathColumnInfo(SharedRealm realm, Table table) {
            super(3);
            this.weightIndex = addColumnDetails(table, "weight", RealmFieldType.INTEGER);
            this.commandsIndex = addColumnDetails(table, "commands", RealmFieldType.BINARY);
            this.coordsIndex = addColumnDetails(table, "coords", RealmFieldType.LIST);
        }

        /**
         * Duplicates another instance: the base constructor records the mutable flag, then
         * copy(src, this) carries over the three indices.
         */
        SvgPathColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SvgPathColumnInfo(this, mutable);
        }

        /**
         * Both sides are cast to this class before every index is copied, so passing the
         * ColumnInfo of another model class here fails with ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SvgPathColumnInfo src = (SvgPathColumnInfo) rawSrc;
            final SvgPathColumnInfo dst = (SvgPathColumnInfo) rawDst;
            dst.weightIndex = src.weightIndex;
            dst.commandsIndex = src.commandsIndex;
            dst.coordsIndex = src.coordsIndex;
        }
    }

    /**
     * Assigned only in realm$injectObjectContext, together with proxyState; both stay null until
     * that method has run.
     */
    private SvgPathColumnInfo columnInfo;
    private ProxyState<com.caverock.androidsvg.SvgPath> proxyState;
    /**
     * Lazily built wrapper around the coords link list; the first realmGet$coords creates it and
     * later calls reuse it.
     */
    private RealmList<com.caverock.androidsvg.b> coordsRealmList;

    /**
     * Ends the under-construction phase, after which the setters write through the row instead of
     * taking the default-value path; proxyState must already have been set by
     * realm$injectObjectContext when this body runs, or the call throws NullPointerException.
     */
    SvgPathRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies realm, row, the accept-default flag and the excluded fields from the thread's current
     * object context into a new ProxyState; the early return makes repeat calls no-ops, so the
     * context is read only once per instance.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SvgPathColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.caverock.androidsvg.SvgPath>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public int realmGet$weight() {
        // The Realm's validity check runs before the row is read; the stored long is narrowed to
        // int, so a stored value outside int range would wrap.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.weightIndex);
    }

    @Override
    public void realmSet$weight(int value) {
        // While the object is still under construction, a value from a field initializer is kept
        // only if the context accepts default values; it then goes through the table with the
        // trailing flag true instead of through the row, and skips the validity check.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.weightIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.weightIndex, value);
    }

    @Override
    public byte[] realmGet$commands() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.commandsIndex);
    }

    @Override
    public void realmSet$commands(byte[] value) {
        // Follows the same construction rule as weight; a null array becomes setNull on the
        // column, both on the default-value path and on the normal path.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.commandsIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setBinaryByteArray(columnInfo.commandsIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.commandsIndex);
            return;
        }
        proxyState.getRow$realm().setBinaryByteArray(columnInfo.commandsIndex, value);
    }

    @Override
    public RealmList<com.caverock.androidsvg.b> realmGet$coords() {
        proxyState.getRealm$realm().checkIfValid();
        // The wrapper is built on first access and cached, so every later call returns the same
        // RealmList over this row's link view.
        if (coordsRealmList == null) {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.coordsIndex);
            coordsRealmList = new RealmList<com.caverock.androidsvg.b>(com.caverock.androidsvg.b.class, linkView, proxyState.getRealm$realm());
        }
        return coordsRealmList;
    }

    @Override
    public void realmSet$coords(RealmList<com.caverock.androidsvg.b> value) {
        // During construction a coords initializer is ignored outright, whatever the
        // accept-default flag says, unlike the other two setters.
        if (proxyState.isUnderConstruction()) {
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.coordsIndex);
        // The stored list is cleared before the null check, so setting null leaves an empty list,
        // and a new value replaces the old contents rather than appending to them.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : value) {
            // Only managed, valid objects have a row index that can be linked; an unmanaged
            // element throws, and the elements before it stay linked because the list was already
            // cleared. Example: [m1, u, m2] with u unmanaged leaves only m1 in the list.
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        // The SvgPath schema is created only once; any later call returns the existing schema
        // unchanged.
        if (!realmSchema.contains("SvgPath")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("SvgPath");
            realmObjectSchema.add("weight", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("commands", RealmFieldType.BINARY, false, false, false);
            // The b schema must exist before the LIST field is added, because realmSchema.get("b")
            // supplies the element type of coords.
            if (!realmSchema.contains("b")) {
                bRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("coords", RealmFieldType.LIST, realmSchema.get("b"));
            return realmObjectSchema;
        }
        return realmSchema.get("SvgPath");
    }

    /** Checks that the stored table has this class's columns and returns their indices. */
    public static SvgPathColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_SvgPath")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SvgPath' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_SvgPath");
        final long columnCount = table.getColumnCount();
        // A table with fewer than three columns always fails; more than three passes only when
        // allowExtraColumns is true. Example: four columns with allowExtraColumns false throws
        // with "expected 3 but was 4".
        if (columnCount < 3 || (columnCount > 3 && !allowExtraColumns)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count does not match - expected 3 but was " + columnCount);
        }
        final SvgPathColumnInfo columnInfo = new SvgPathColumnInfo(sharedRealm, table);
        // An index below zero means the name lookup in the constructor found no such column;
        // otherwise the column's stored type must match the field's type.
        if (columnInfo.weightIndex < 0 || table.getColumnType(columnInfo.weightIndex) != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'weight' or invalid type 'int' for it in existing Realm file.");
        }
        if (columnInfo.commandsIndex < 0 || table.getColumnType(columnInfo.commandsIndex) != RealmFieldType.BINARY) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'commands' or invalid type 'byte[]' for it in existing Realm file.");
        }
        if (columnInfo.coordsIndex < 0 || table.getColumnType(columnInfo.coordsIndex) != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'coords' or invalid type 'b' for it in existing Realm file.");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_SvgPath";
    }

    public static com.caverock.androidsvg.SvgPath createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // A new object is made through createObjectInternal, and of the JSON keys only weight is
        // applied; a weight key holding null throws because int cannot hold null, and a missing
        // key leaves the value the new object was created with.
        final com.caverock.androidsvg.SvgPath obj = realm.createObjectInternal(com.caverock.androidsvg.SvgPath.class, true, Collections.<String>emptyList());
        final SvgPathRealmProxyInterface objProxy = (SvgPathRealmProxyInterface) obj;
        if (json.has("weight")) {
            if (json.isNull("weight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'weight' to null.");
            }
            objProxy.realmSet$weight(json.getInt("weight"));
        }
        return obj;
    }

    public static com.caverock.androidsvg.SvgPath createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Builds an unmanaged SvgPath first and copies it into the Realm at the end; null values
        // and every key other than weight are skipped, so commands and coords keep whatever the
        // new SvgPath holds.
        final com.caverock.androidsvg.SvgPath obj = new com.caverock.androidsvg.SvgPath();
        final SvgPathRealmProxyInterface objProxy = (SvgPathRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("weight")) {
                objProxy.realmSet$weight(reader.nextInt());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    public static com.caverock.androidsvg.SvgPath copyOrUpdate(Realm realm, com.caverock.androidsvg.SvgPath object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned as it is, with nothing
        // copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // The cache maps each source object to its managed copy, so an object reached twice in one
        // copy operation yields a single managed object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgPath) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    public static com.caverock.androidsvg.SvgPath copy(Realm realm, com.caverock.androidsvg.SvgPath newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgPath) cachedRealmObject;
        }
        com.caverock.androidsvg.SvgPath realmObject = realm.createObjectInternal(com.caverock.androidsvg.SvgPath.class, false, Collections.<String>emptyList());
        // The source is cached before its fields are copied, so a cycle that leads back to
        // newObject through coords resolves to this same copy instead of recursing without end.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final SvgPathRealmProxyInterface realmObjectSource = (SvgPathRealmProxyInterface) newObject;
        final SvgPathRealmProxyInterface realmObjectCopy = (SvgPathRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$weight(realmObjectSource.realmGet$weight());
        realmObjectCopy.realmSet$commands(realmObjectSource.realmGet$commands());
        // Each coords element is taken from the cache when already copied, otherwise copied
        // through bRealmProxy.copyOrUpdate, which caches it too. Example: coords [p, p] gives two
        // links to one managed b.
        RealmList<com.caverock.androidsvg.b> coordsList = realmObjectSource.realmGet$coords();
        if (coordsList != null) {
            RealmList<com.caverock.androidsvg.b> coordsRealmList = realmObjectCopy.realmGet$coords();
            for (int i = 0; i < coordsList.size(); i++) {
                com.caverock.androidsvg.b coordsItem = coordsList.get(i);
                com.caverock.androidsvg.b cachecoords = (com.caverock.androidsvg.b) cache.get(coordsItem);
                coordsRealmList.add(cachecoords != null ? cachecoords : bRealmProxy.copyOrUpdate(realm, coordsItem, update, cache));
            }
        }
        return realmObject;
    }

    /**
     * Returns the row index of the written object; an object already managed under this Realm's
     * path returns its own row index and nothing is inserted.
     */
    public static long insert(Realm realm, com.caverock.androidsvg.SvgPath object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SvgPath.class);
        long tableNativePtr = table.getNativePtr();
        SvgPathColumnInfo columnInfo = (SvgPathColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgPath.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        // The row index is cached before the list is filled, so any later reference to this object
        // within the same operation reuses the row.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgPathRealmProxyInterface) object).realmGet$weight(), false);
        byte[] commandsValue = ((SvgPathRealmProxyInterface) object).realmGet$commands();
        // A null commands is not written, so the column keeps the new row's initial value.
        if (commandsValue != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.commandsIndex, rowIndex, commandsValue, false);
        }
        // The link view pointer is fetched once, and every coords row index is appended to it in
        // list order.
        long coordsLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.coordsIndex, rowIndex);
        RealmList<com.caverock.androidsvg.b> coordsList = ((SvgPathRealmProxyInterface) object).realmGet$coords();
        if (coordsList != null) {
            for (com.caverock.androidsvg.b coordsItem : coordsList) {
                Long cacheItemIndexcoords = cache.get(coordsItem);
                // An element not yet in the cache is inserted through bRealmProxy.insert, which
                // caches its row so later occurrences reuse it. Example: coords [p, p] inserts p
                // once as row r and links r twice.
                if (cacheItemIndexcoords == null) {
                    cacheItemIndexcoords = bRealmProxy.insert(realm, coordsItem, cache);
                }
                LinkView.nativeAdd(coordsLinkViewPtr, cacheItemIndexcoords);
            }
        }
        return rowIndex;
    }

    /**
     * Follows the same flow as insert, but writes a null commands explicitly, clears the link list
     * before appending, and sends uncached elements through bRealmProxy.insertOrUpdate; a new row
     * is created for every object not already managed under this path.
     */
    public static long insertOrUpdate(Realm realm, com.caverock.androidsvg.SvgPath object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SvgPath.class);
        long tableNativePtr = table.getNativePtr();
        SvgPathColumnInfo columnInfo = (SvgPathColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgPath.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgPathRealmProxyInterface) object).realmGet$weight(), false);
        byte[] commandsValue = ((SvgPathRealmProxyInterface) object).realmGet$commands();
        if (commandsValue != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.commandsIndex, rowIndex, commandsValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.commandsIndex, rowIndex, false);
        }
        long coordsLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.coordsIndex, rowIndex);
        LinkView.nativeClear(coordsLinkViewPtr);
        RealmList<com.caverock.androidsvg.b> coordsList = ((SvgPathRealmProxyInterface) object).realmGet$coords();
        if (coordsList != null) {
            for (com.caverock.androidsvg.b coordsItem : coordsList) {
                Long cacheItemIndexcoords = cache.get(coordsItem);
                if (cacheItemIndexcoords == null) {
                    cacheItemIndexcoords = bRealmProxy.insertOrUpdate(realm, coordsItem, cache);
                }
                LinkView.nativeAdd(coordsLinkViewPtr, cacheItemIndexcoords);
            }
        }
        return rowIndex;
    }

    public static com.caverock.androidsvg.SvgPath createDetachedCopy(com.caverock.androidsvg.SvgPath realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null object, no copy is made; maxDepth bounds how many levels of
        // links are followed.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.caverock.androidsvg.SvgPath unmanagedObject;
        // A copy cached at the same or a shallower depth is reused as it is; one cached at a
        // deeper depth is refilled from this shallower depth so its links can reach further, and
        // minDepth is lowered. Example: cached at depth 2, reached again at depth 1 with maxDepth
        // 2, it is refilled and its coords elements are copied at depth 2.
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (com.caverock.androidsvg.SvgPath) cachedObject.object;
            }
            unmanagedObject = (com.caverock.androidsvg.SvgPath) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.caverock.androidsvg.SvgPath();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final SvgPathRealmProxyInterface unmanagedCopy = (SvgPathRealmProxyInterface) unmanagedObject;
        final SvgPathRealmProxyInterface realmSource = (SvgPathRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$weight(realmSource.realmGet$weight());
        unmanagedCopy.realmSet$commands(realmSource.realmGet$commands());
        // At maxDepth the links are not followed and coords is set to null; otherwise a new
        // unmanaged list is attached first and each element is copied at currentDepth + 1.
        // Example: maxDepth 1 from depth 0 copies every b at depth 1.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$coords(null);
        } else {
            RealmList<com.caverock.androidsvg.b> managedcoordsList = realmSource.realmGet$coords();
            RealmList<com.caverock.androidsvg.b> unmanagedcoordsList = new RealmList<com.caverock.androidsvg.b>();
            unmanagedCopy.realmSet$coords(unmanagedcoordsList);
            for (int i = 0; i < managedcoordsList.size(); i++) {
                unmanagedcoordsList.add(bRealmProxy.createDetachedCopy(managedcoordsList.get(i), currentDepth + 1, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
