// Generated-style Realm proxy of the model LayoutConfig; the Realm stand-in stores objects by reflection and never creates it.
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
 * Realm-backed subclass of cn.beltevo.serialization.entity.LayoutConfig with 7 columns: id, type, width, height, supportSpace, keepRatio, svg.
 * Primary key: id.
 */
public class LayoutConfigRealmProxy extends cn.beltevo.serialization.entity.LayoutConfig implements RealmObjectProxy, LayoutConfigRealmProxyInterface {

    /**
     * Column indices of the LayoutConfig table. They are filled once by name and then read by
     * every accessor and by validateTable.
     */
    static final class LayoutConfigColumnInfo extends ColumnInfo {
        long idIndex;
        long typeIndex;
        long widthIndex;
        long heightIndex;
        long supportSpaceIndex;
        long keepRatioIndex;
        long svgIndex;

        /**
         * super(7) sizes the detail map for the seven columns looked up below, so a new model
         * field needs both a higher count and another line. svg is an OBJECT column, which holds a
         * link to a row of the SimpleSVG table rather than a value.
         */
        LayoutConfigColumnInfo(SharedRealm realm, Table table) {
            super(7);
            this.idIndex = addColumnDetails(table, "id", RealmFieldType.STRING);
            this.typeIndex = addColumnDetails(table, "type", RealmFieldType.INTEGER);
            this.widthIndex = addColumnDetails(table, "width", RealmFieldType.FLOAT);
            this.heightIndex = addColumnDetails(table, "height", RealmFieldType.FLOAT);
            this.supportSpaceIndex = addColumnDetails(table, "supportSpace", RealmFieldType.BOOLEAN);
            this.keepRatioIndex = addColumnDetails(table, "keepRatio", RealmFieldType.BOOLEAN);
            this.svgIndex = addColumnDetails(table, "svg", RealmFieldType.OBJECT);
        }

        /**
         * Copy constructor for copy(boolean). The base copies the shared details, and copy(src,
         * this) fills the seven index fields.
         */
        LayoutConfigColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new LayoutConfigColumnInfo(this, mutable);
        }

        /**
         * All seven indices must be copied here. One left out would stay at 0 in the copy and
         * point its accessor at the wrong column.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LayoutConfigColumnInfo src = (LayoutConfigColumnInfo) rawSrc;
            final LayoutConfigColumnInfo dst = (LayoutConfigColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.typeIndex = src.typeIndex;
            dst.widthIndex = src.widthIndex;
            dst.heightIndex = src.heightIndex;
            dst.supportSpaceIndex = src.supportSpaceIndex;
            dst.keepRatioIndex = src.keepRatioIndex;
            dst.svgIndex = src.svgIndex;
        }
    }

    /**
     * Set only by realm$injectObjectContext. Every accessor and setter reads its column index from
     * here.
     */
    private LayoutConfigColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. Every accessor dereferences it to reach the Realm
     * and the row.
     */
    private ProxyState<cn.beltevo.serialization.entity.LayoutConfig> proxyState;

    /**
     * Precondition: proxyState must already be set by realm$injectObjectContext when this body
     * runs, or this call throws NullPointerException. After it, setters take the checked write
     * path instead of the construction path.
     */
    LayoutConfigRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the row, column info and flags found in the thread's object context. The
     * null check makes a later call a no-op, so a bound proxy never switches rows.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (LayoutConfigColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<cn.beltevo.serialization.entity.LayoutConfig>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * id is the primary key, stored in a string column that may hold null.
     */
    @Override
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * The key is written when the row is created, because copy passes it to createObjectInternal,
     * so a call during construction is ignored. After construction, every call throws
     * RealmException once the validity check passes, even one that repeats the current value.
     */
    @Override
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        throw new io.realm.exceptions.RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Stored as a long and narrowed to int by the cast.
     */
    @Override
    public int realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.typeIndex);
    }

    /**
     * Same default-value handling as the other scalar setters: under construction, it writes only
     * when defaults are accepted, and then with the default flag true.
     */
    @Override
    public void realmSet$type(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.typeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.typeIndex, value);
    }

    @Override
    public float realmGet$width() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.widthIndex);
    }

    /**
     * Under construction, the value goes through the table as a default only if the context
     * accepts defaults. Otherwise checkIfValid runs before setFloat writes the row.
     */
    @Override
    public void realmSet$width(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.widthIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.widthIndex, value);
    }

    @Override
    public float realmGet$height() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.heightIndex);
    }

    /**
     * Same two-path handling as width, for the height column.
     */
    @Override
    public void realmSet$height(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.heightIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.heightIndex, value);
    }

    @Override
    public boolean realmGet$supportSpace() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.supportSpaceIndex);
    }

    /**
     * Boolean version of the same pattern. Assignments during construction are dropped when
     * defaults are refused.
     */
    @Override
    public void realmSet$supportSpace(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.supportSpaceIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.supportSpaceIndex, value);
    }

    @Override
    public boolean realmGet$keepRatio() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.keepRatioIndex);
    }

    /**
     * Mirrors realmSet$supportSpace for the keepRatio column.
     */
    @Override
    public void realmSet$keepRatio(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.keepRatioIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.keepRatioIndex, value);
    }

    /**
     * A null link returns null. Otherwise the linked row index from getLink is turned back into a
     * managed SimpleSVG of this proxy's Realm through get.
     */
    @Override
    public com.caverock.androidsvg.SimpleSVG realmGet$svg() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.svgIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(com.caverock.androidsvg.SimpleSVG.class, proxyState.getRow$realm().getLink(columnInfo.svgIndex), false, Collections.<String>emptyList());
    }

    /**
     * Unlike the scalar setters, a link is never set during construction, whether or not defaults
     * are accepted. After construction, null clears the link, and any other value must be a
     * managed, valid object. Only its row index is stored, so an unmanaged SimpleSVG has to be
     * copied in first, as update and copy do.
     */
    @Override
    public void realmSet$svg(com.caverock.androidsvg.SimpleSVG value) {
        if (proxyState.isUnderConstruction()) {
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.svgIndex);
            return;
        }
        if (!(RealmObject.isManaged(value) && RealmObject.isValid(value))) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        proxyState.getRow$realm().setLink(columnInfo.svgIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Creates the SimpleSVG schema first when it is absent, because the svg link column needs its
     * target class to exist. id is added with the primary-key and index flags set and may be null.
     * An existing LayoutConfig entry is returned unchanged.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("LayoutConfig")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("LayoutConfig");
            realmObjectSchema.add("id", RealmFieldType.STRING, true, true, false);
            realmObjectSchema.add("type", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("width", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("height", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("supportSpace", RealmFieldType.BOOLEAN, false, false, true);
            realmObjectSchema.add("keepRatio", RealmFieldType.BOOLEAN, false, false, true);
            if (!realmSchema.contains("SimpleSVG")) {
                SimpleSVGRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("svg", RealmFieldType.OBJECT, realmSchema.get("SimpleSVG"));
            return realmObjectSchema;
        }
        return realmSchema.get("LayoutConfig");
    }

    /** Checks that the stored table has this class's columns and returns their indices. */
    public static LayoutConfigColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The table name is the class name prefixed with class_, the same string getTableName
        // returns.
        if (!sharedRealm.hasTable("class_LayoutConfig")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'LayoutConfig' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_LayoutConfig");
        final long columnCount = table.getColumnCount();
        // Fewer than 7 columns always fails, and more than 7 fails unless allowExtraColumns is
        // true. Example: an 8-column table passes only with allowExtraColumns set, while a
        // 6-column table never passes.
        if (columnCount < 7 || (columnCount > 7 && !allowExtraColumns)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count does not match - expected 7 but was " + columnCount);
        }
        // Indices are found by name, so column order in the file does not matter. A column that is
        // missing gives a negative index, and the checks below test for that before getColumnType
        // is reached, thanks to the short-circuit or.
        final LayoutConfigColumnInfo columnInfo = new LayoutConfigColumnInfo(sharedRealm, table);
        if (columnInfo.idIndex < 0 || table.getColumnType(columnInfo.idIndex) != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' or invalid type 'String' for it in existing Realm file.");
        }
        if (columnInfo.typeIndex < 0 || table.getColumnType(columnInfo.typeIndex) != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'type' or invalid type 'int' for it in existing Realm file.");
        }
        if (columnInfo.widthIndex < 0 || table.getColumnType(columnInfo.widthIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'width' or invalid type 'float' for it in existing Realm file.");
        }
        if (columnInfo.heightIndex < 0 || table.getColumnType(columnInfo.heightIndex) != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'height' or invalid type 'float' for it in existing Realm file.");
        }
        if (columnInfo.supportSpaceIndex < 0 || table.getColumnType(columnInfo.supportSpaceIndex) != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'supportSpace' or invalid type 'boolean' for it in existing Realm file.");
        }
        if (columnInfo.keepRatioIndex < 0 || table.getColumnType(columnInfo.keepRatioIndex) != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'keepRatio' or invalid type 'boolean' for it in existing Realm file.");
        }
        if (columnInfo.svgIndex < 0 || table.getColumnType(columnInfo.svgIndex) != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'svg' or invalid type 'SimpleSVG' for it in existing Realm file.");
        }
        // The primary key must sit on the id column itself. A table with no key, or keyed on
        // another column, fails here even if all seven columns match.
        if (!table.hasPrimaryKey() || table.getPrimaryKey() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file.");
        }
        return columnInfo;
    }

    /**
     * Must stay in step with the table name that validateTable checks.
     */
    public static String getTableName() {
        return "class_LayoutConfig";
    }

    /**
     * Order: an object managed by a Realm at the same path comes back as is, then the cache is
     * consulted, then with update true a row is looked up by id, and only then is copy used.
     * Example: with update true and a stored row whose id is "a", an object with id "a" overwrites
     * that row and the row count stays the same.
     */
    public static cn.beltevo.serialization.entity.LayoutConfig copyOrUpdate(Realm realm, cn.beltevo.serialization.entity.LayoutConfig object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (cn.beltevo.serialization.entity.LayoutConfig) cachedRealmObject;
        }
        if (update) {
            // A row with the same id is updated in place; copy would add a second row with that key.
            Table table = realm.getTable(cn.beltevo.serialization.entity.LayoutConfig.class);
            String primaryKeyValue = ((LayoutConfigRealmProxyInterface) object).realmGet$id();
            // A null id is a valid key value here, and findFirstNull matches it.
            long rowIndex = primaryKeyValue == null ? table.findFirstNull(table.getPrimaryKey()) : table.findFirstString(table.getPrimaryKey(), primaryKeyValue);
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                cn.beltevo.serialization.entity.LayoutConfig realmObject;
                try {
                    // The context must be filled before the proxy is constructed, because its
                    // realm$injectObjectContext reads the row and column info from it. The
                    // default-value flag is false, so any assignment made during construction is
                    // dropped and the stored values survive until update writes the new ones.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(cn.beltevo.serialization.entity.LayoutConfig.class), false, Collections.<String>emptyList());
                    realmObject = new io.realm.LayoutConfigRealmProxy();
                    // Cached before update runs, so a reference back to this source during the svg
                    // copy resolves to this row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Cleared in finally, so a failure during construction does not leave this row
                    // in the thread's context for the next proxy built there.
                    objectContext.clear();
                }
                return update(realm, realmObject, object, cache);
            }
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Writes every field except id, which is the key the row was found by and which the setter
     * refuses to change. The svg link is taken from the cache, or else copied in through
     * SimpleSVGRealmProxy.copyOrUpdate with update always true, whatever the caller passed.
     */
    static cn.beltevo.serialization.entity.LayoutConfig update(Realm realm, cn.beltevo.serialization.entity.LayoutConfig realmObject, cn.beltevo.serialization.entity.LayoutConfig newObject, Map<RealmModel, RealmObjectProxy> cache) {
        final LayoutConfigRealmProxyInterface realmObjectSource = (LayoutConfigRealmProxyInterface) newObject;
        final LayoutConfigRealmProxyInterface realmObjectTarget = (LayoutConfigRealmProxyInterface) realmObject;
        realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectTarget.realmSet$width(realmObjectSource.realmGet$width());
        realmObjectTarget.realmSet$height(realmObjectSource.realmGet$height());
        realmObjectTarget.realmSet$supportSpace(realmObjectSource.realmGet$supportSpace());
        realmObjectTarget.realmSet$keepRatio(realmObjectSource.realmGet$keepRatio());
        com.caverock.androidsvg.SimpleSVG svgObj = realmObjectSource.realmGet$svg();
        if (svgObj == null) {
            realmObjectTarget.realmSet$svg(null);
        } else {
            com.caverock.androidsvg.SimpleSVG cachesvg = (com.caverock.androidsvg.SimpleSVG) cache.get(svgObj);
            realmObjectTarget.realmSet$svg(cachesvg != null ? cachesvg : SimpleSVGRealmProxy.copyOrUpdate(realm, svgObj, true, cache));
        }
        return realmObject;
    }

    /**
     * The row is created with id already set, which is why realmSet$id ignores calls during
     * construction. It is cached before the fields are copied, so a later reference to the same
     * source in this pass reuses this row.
     */
    public static cn.beltevo.serialization.entity.LayoutConfig copy(Realm realm, cn.beltevo.serialization.entity.LayoutConfig newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (cn.beltevo.serialization.entity.LayoutConfig) cachedRealmObject;
        }
        cn.beltevo.serialization.entity.LayoutConfig realmObject = realm.createObjectInternal(cn.beltevo.serialization.entity.LayoutConfig.class, ((LayoutConfigRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        final LayoutConfigRealmProxyInterface realmObjectSource = (LayoutConfigRealmProxyInterface) newObject;
        final LayoutConfigRealmProxyInterface realmObjectCopy = (LayoutConfigRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectCopy.realmSet$width(realmObjectSource.realmGet$width());
        realmObjectCopy.realmSet$height(realmObjectSource.realmGet$height());
        realmObjectCopy.realmSet$supportSpace(realmObjectSource.realmGet$supportSpace());
        realmObjectCopy.realmSet$keepRatio(realmObjectSource.realmGet$keepRatio());
        com.caverock.androidsvg.SimpleSVG svgObj = realmObjectSource.realmGet$svg();
        if (svgObj == null) {
            realmObjectCopy.realmSet$svg(null);
        } else {
            com.caverock.androidsvg.SimpleSVG cachesvg = (com.caverock.androidsvg.SimpleSVG) cache.get(svgObj);
            // Unlike update, this passes the caller's update flag on to the SimpleSVG copy.
            realmObjectCopy.realmSet$svg(cachesvg != null ? cachesvg : SimpleSVGRealmProxy.copyOrUpdate(realm, svgObj, update, cache));
        }
        return realmObject;
    }

    /**
     * Looks up the row by id and creates it with that key only when no row matches, then
     * overwrites every other column. Calling it twice with the same id therefore leaves a single
     * row holding the second call's values. The index is cached before svg is handled, so a
     * repeated reference reuses the row.
     */
    public static long insertOrUpdate(Realm realm, cn.beltevo.serialization.entity.LayoutConfig object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(cn.beltevo.serialization.entity.LayoutConfig.class);
        long tableNativePtr = table.getNativePtr();
        LayoutConfigColumnInfo columnInfo = (LayoutConfigColumnInfo) realm.schema.getColumnInfo(cn.beltevo.serialization.entity.LayoutConfig.class);
        String primaryKeyValue = ((LayoutConfigRealmProxyInterface) object).realmGet$id();
        long rowIndex = primaryKeyValue == null ? table.findFirstNull(table.getPrimaryKey()) : table.findFirstString(table.getPrimaryKey(), primaryKeyValue);
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, ((LayoutConfigRealmProxyInterface) object).realmGet$type(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.widthIndex, rowIndex, ((LayoutConfigRealmProxyInterface) object).realmGet$width(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.heightIndex, rowIndex, ((LayoutConfigRealmProxyInterface) object).realmGet$height(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.supportSpaceIndex, rowIndex, ((LayoutConfigRealmProxyInterface) object).realmGet$supportSpace(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.keepRatioIndex, rowIndex, ((LayoutConfigRealmProxyInterface) object).realmGet$keepRatio(), false);
        com.caverock.androidsvg.SimpleSVG svgObj = ((LayoutConfigRealmProxyInterface) object).realmGet$svg();
        if (svgObj != null) {
            // A SimpleSVG already inserted in this pass is linked by its cached row index instead
            // of being inserted again.
            Long cachesvg = cache.get(svgObj);
            if (cachesvg == null) {
                cachesvg = SimpleSVGRealmProxy.insertOrUpdate(realm, svgObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.svgIndex, rowIndex, cachesvg, false);
        } else {
            // A null svg clears any link the existing row already had, rather than leaving it in
            // place.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.svgIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Returns null past maxDepth or for a null input. Objects reached earlier in the same detach
     * are shared through the cache. svg is detached at currentDepth + 1, one level deeper than
     * this object.
     */
    public static cn.beltevo.serialization.entity.LayoutConfig createDetachedCopy(cn.beltevo.serialization.entity.LayoutConfig realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        cn.beltevo.serialization.entity.LayoutConfig unmanagedObject;
        if (cachedObject != null) {
            // Example: an object cached at minDepth 1 and reached again at depth 2 is returned as
            // is. Reached at depth 0, it falls through, is refilled, and its svg is detached from
            // depth 1 instead of 2, so one more level of links can fit under maxDepth.
            if (currentDepth >= cachedObject.minDepth) {
                return (cn.beltevo.serialization.entity.LayoutConfig) cachedObject.object;
            }
            unmanagedObject = (cn.beltevo.serialization.entity.LayoutConfig) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new cn.beltevo.serialization.entity.LayoutConfig();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final LayoutConfigRealmProxyInterface unmanagedCopy = (LayoutConfigRealmProxyInterface) unmanagedObject;
        final LayoutConfigRealmProxyInterface realmSource = (LayoutConfigRealmProxyInterface) realmObject;
        // id is copied here, unlike in update and copy, because the target is a newly built
        // unmanaged object and not a managed row.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$type(realmSource.realmGet$type());
        unmanagedCopy.realmSet$width(realmSource.realmGet$width());
        unmanagedCopy.realmSet$height(realmSource.realmGet$height());
        unmanagedCopy.realmSet$supportSpace(realmSource.realmGet$supportSpace());
        unmanagedCopy.realmSet$keepRatio(realmSource.realmGet$keepRatio());
        unmanagedCopy.realmSet$svg(SimpleSVGRealmProxy.createDetachedCopy(realmSource.realmGet$svg(), currentDepth + 1, maxDepth, cache));
        return unmanagedObject;
    }

    /**
     * Exposes the state so the static helpers can compare Realm paths and read the row index of a
     * managed object.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
