/*
 * Binds SvgRect objects to rows of the Realm table "class_SvgRect", which holds one integer column
 * "weight" and six float columns "rx", "ry", "left", "right", "top" and "bottom", none of them
 * nullable. SvgRectColumnInfo resolves each field name to a column index once, and every proxy
 * instance shares such an object so that its accessors can read and write its own row through
 * ProxyState. Static helpers cover the rest of the object's life: they build the schema entry,
 * check an existing table against it, create objects from JSON, copy unmanaged objects into a
 * realm, bulk-insert rows through native setters, and copy rows back out as detached objects. The
 * constructor needs proxyState to be set before its body runs. realm$injectObjectContext is the
 * only method shown that sets it, and it does nothing on a second call.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance stands for one table row. Its seven values are read from and written to the Row
 * held in proxyState, using the column indexes held in columnInfo.
 */
public class SvgRectRealmProxy extends com.caverock.androidsvg.SvgRect
    implements RealmObjectProxy, SvgRectRealmProxyInterface {

    /**
     * Maps the seven field names to their column indexes in one table. Accessors look these
     * indexes up on every call, so the indexes must match the table the proxy's row belongs to.
     */
    static final class SvgRectColumnInfo extends ColumnInfo {

        /**
         * Index of the integer column "weight". The six fields below hold the indexes of the float
         * columns with matching names, and all seven are filled by addColumnDetails.
         */
        long weightIndex;
        long rxIndex;
        long ryIndex;
        long leftIndex;
        long rightIndex;
        long topIndex;
        long bottomIndex;

        /**
         * super(7) sizes the base class for seven columns. Each addColumnDetails call looks up one
         * column by name and expected type in table and returns its index. sharedRealm is not read
         * in this body.
         */
        SvgRectColumnInfo(SharedRealm sharedRealm, Table table) {
            super(7);
            weightIndex = addColumnDetails(table, "weight", RealmFieldType.INTEGER);
            rxIndex = addColumnDetails(table, "rx", RealmFieldType.FLOAT);
            ryIndex = addColumnDetails(table, "ry", RealmFieldType.FLOAT);
            leftIndex = addColumnDetails(table, "left", RealmFieldType.FLOAT);
            rightIndex = addColumnDetails(table, "right", RealmFieldType.FLOAT);
            topIndex = addColumnDetails(table, "top", RealmFieldType.FLOAT);
            bottomIndex = addColumnDetails(table, "bottom", RealmFieldType.FLOAT);
        }

        /**
         * The base constructor receives src and mutate as given. copy(src, this) then overwrites
         * all seven indexes with the values from src, so the new object starts as an exact copy.
         */
        SvgRectColumnInfo(ColumnInfo src, boolean mutate) {
            super(src, mutate);
            copy(src, this);
        }

        /**
         * Makes a fresh SvgRectColumnInfo with the same seven indexes. The mutate flag is passed
         * on unchanged to the copy constructor.
         */
        @Override
        protected final ColumnInfo copy(boolean mutate) {
            return new SvgRectColumnInfo(this, mutate);
        }

        /**
         * Both arguments are cast to SvgRectColumnInfo, so passing any other ColumnInfo subclass
         * throws ClassCastException. A new column added to this class needs its own assignment
         * here, or copies would keep that index at 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SvgRectColumnInfo src = (SvgRectColumnInfo) rawSrc;
            final SvgRectColumnInfo dst = (SvgRectColumnInfo) rawDst;
            dst.weightIndex = src.weightIndex;
            dst.rxIndex = src.rxIndex;
            dst.ryIndex = src.ryIndex;
            dst.leftIndex = src.leftIndex;
            dst.rightIndex = src.rightIndex;
            dst.topIndex = src.topIndex;
            dst.bottomIndex = src.bottomIndex;
        }
    }

    /**
     * Set only in realm$injectObjectContext, from the object context. Every getter and setter
     * indexes the row through it, so it must match the table of the row in proxyState.
     */
    private SvgRectColumnInfo columnInfo;
    /**
     * Holds the realm, the row, the accept-default flag and the excluded field list for this
     * instance. It stays null until realm$injectObjectContext runs.
     */
    private ProxyState<com.caverock.androidsvg.SvgRect> proxyState;
    /**
     * The field names in the same order as SvgRectColumnInfo and createRealmObjectSchema.
     * getFieldNames hands out this one shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("weight");
        fieldNames.add("rx");
        fieldNames.add("ry");
        fieldNames.add("left");
        fieldNames.add("right");
        fieldNames.add("top");
        fieldNames.add("bottom");
        // The list is wrapped as unmodifiable so callers of getFieldNames cannot add or remove
        // names. Any such attempt throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * setConstructionFinished is called on proxyState, so proxyState must already be non-null when
     * this body runs, or the call throws NullPointerException. After this call the setters write
     * straight to the row instead of taking the construction branch.
     */
    SvgRectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info and flags out of the context returned by
     * BaseRealm.objectContext.get(). That context must already hold these values, and its column
     * info must be an SvgRectColumnInfo or the cast throws. A second call returns at once and
     * keeps the first state.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (SvgRectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.caverock.androidsvg.SvgRect>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public int realmGet$weight() {
        proxyState.getRealm$realm().checkIfValid();
        // The row stores integers as long, and the cast keeps only the low 32 bits. For example, a
        // stored 4294967301 (2^32 + 5) reads back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.weightIndex);
    }

    /**
     * When proxyState.isUnderConstruction() is true, the value goes through the row's table only if proxyState.getAcceptDefaultValue$realm()
     * also holds; otherwise it is dropped without error. When isUnderConstruction() is false, it is written straight
     * to the row. The six float setters follow the same pattern.
     */
    public void realmSet$weight(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                // This writes through the table with the row index passed explicitly, rather than
                // through the Row used in the other branch. No checkIfValid call is made on this
                // path.
                row.getTable().setLong(columnInfo.weightIndex, row.getIndex(), value, true);
            }
        } else {
            // proxyState.getRealm$realm().checkIfValid() is called before every direct row access, here and in each
            // getter.
            proxyState.getRealm$realm().checkIfValid();
            // The int widens to long with no loss. For example, -7 is stored as -7L, and
            // realmGet$weight narrows it back to the same value.
            proxyState.getRow$realm().setLong(columnInfo.weightIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$rx() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads column rxIndex of this proxy's row. The getters for ry, left, right, top and
        // bottom differ only in the index they use.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.rxIndex);
    }

    /**
     * Same two-branch logic as realmSet$weight, but for a float written to column rxIndex.
     */
    public void realmSet$rx(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                // Reached only while the proxy is under construction and default values are
                // accepted. In any other under-construction case the value is dropped.
                row.getTable().setFloat(columnInfo.rxIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.rxIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$ry() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.ryIndex);
    }

    /**
     * Same shape as realmSet$rx, with ryIndex. If realmGet$ry runs on a proxy whose value was
     * dropped during construction, it returns whatever the row already held.
     */
    public void realmSet$ry(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.ryIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.ryIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$left() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.leftIndex);
    }

    /**
     * Writes column leftIndex. Like all the setters, it performs no range or NaN check, so any
     * float, including NaN or infinity, is passed through to the row.
     */
    public void realmSet$left(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.leftIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.leftIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$right() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.rightIndex);
    }

    /**
     * Writes column rightIndex. Nothing here enforces an order between left and right.
     */
    public void realmSet$right(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.rightIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.rightIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$top() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.topIndex);
    }

    /**
     * Writes column topIndex, with the same construction-state branching as the other setters.
     */
    public void realmSet$top(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.topIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.topIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$bottom() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.bottomIndex);
    }

    /**
     * Writes column bottomIndex. This is the last of the seven setters and is copied by copy and
     * createDetachedCopy in the same order as FIELD_NAMES.
     */
    public void realmSet$bottom(float value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setFloat(columnInfo.bottomIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.bottomIndex, value);
        }
    }

    /**
     * If "SvgRect" is already in realmSchema, its existing entry is returned as is, without
     * checking its fields against the seven added here. Otherwise a new entry is created with all
     * seven fields, each passed the same three flags false, false, true.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("SvgRect")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("SvgRect");
            realmObjectSchema.add("weight", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("rx", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("ry", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("left", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("right", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("top", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("bottom", RealmFieldType.FLOAT, false, false, true);
            return realmObjectSchema;
        }
        return realmSchema.get("SvgRect");
    }

    /**
     * Throws RealmMigrationNeededException, naming the realm path, at the first mismatch between
     * the stored table and the seven expected columns. On success it returns column info whose
     * indexes come from the stored table. allowExtra only affects tables with more than seven
     * columns.
     */
    public static SvgRectColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtra) {
        if (!sharedRealm.hasTable("class_SvgRect")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SvgRect' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_SvgRect");
        final long columnCount = table.getColumnCount();
        // Worked cases: a table with 7 columns skips this block; one with 6 columns always throws;
        // one with 9 columns throws when allowExtra is false, and otherwise logs "expected 7 but
        // was 9" and goes on to check the seven named columns.
        if (columnCount != 7) {
            if (columnCount < 7) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 7 but was " + columnCount);
            }
            if (allowExtra) {
                RealmLog.debug("Field count is more than expected - expected 7 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 7 but was " + columnCount);
            }
        }
        // Maps every column in the table, extras included, to its type. The presence and type
        // checks below use this map, while nullability is checked on the table through column
        // indexes.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks, because its indexes are what table.isColumnNullable
        // is queried with for each field.
        final SvgRectColumnInfo columnInfo = new SvgRectColumnInfo(sharedRealm, table);

        // A table for this class must not report a primary key. When table.hasPrimaryKey() holds this throws,
        // naming the column at table.getPrimaryKey().
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }
        // Each field is checked for presence, then type, then nullability, and fields are checked
        // in FIELD_NAMES order. Only the first failure is reported, so if "weight" is missing and
        // "rx" has the wrong type, the message names only "weight".
        if (!columnTypes.containsKey("weight")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'weight' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The stored type must be exactly INTEGER. Any other RealmFieldType fails here even if its
        // values could be converted.
        if (columnTypes.get("weight") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'weight' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.weightIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'weight' does support null values in the existing Realm file. Use corresponding boxed type for field 'weight' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rx")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'rx' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Each of the six float fields must be stored as FLOAT, and a column of any other type
        // fails this check.
        if (columnTypes.get("rx") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'rx' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.rxIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'rx' does support null values in the existing Realm file. Use corresponding boxed type for field 'rx' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ry")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'ry' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ry") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'ry' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.ryIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'ry' does support null values in the existing Realm file. Use corresponding boxed type for field 'ry' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("left")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'left' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("left") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'left' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.leftIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'left' does support null values in the existing Realm file. Use corresponding boxed type for field 'left' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("right")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'right' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("right") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'right' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.rightIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'right' does support null values in the existing Realm file. Use corresponding boxed type for field 'right' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("top")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'top' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("top") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'top' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.topIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'top' does support null values in the existing Realm file. Use corresponding boxed type for field 'top' or migrate using RealmObjectSchema.setNullable().");
        }
        // The last field checked. Reaching this point means all seven expected columns exist with
        // the right types, whatever extra columns allowExtra let through.
        if (!columnTypes.containsKey("bottom")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'bottom' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("bottom") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'bottom' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.bottomIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'bottom' does support null values in the existing Realm file. Use corresponding boxed type for field 'bottom' or migrate using RealmObjectSchema.setNullable().");
        }

        // The returned indexes are the stored table's own, so they stay correct even when columns
        // sit in a different order or extra columns lie between them.
        return columnInfo;
    }

    /**
     * Must stay equal to the name that validateTable looks up, or lookups by this name would miss
     * the table that validateTable checks.
     */
    public static String getTableName() {
        return "class_SvgRect";
    }

    /**
     * Returns the same unmodifiable list on every call, so callers can share it but cannot change
     * it.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a managed object first, then writes only the keys present in json, so absent keys
     * leave that column at whatever the new row holds. A JSON null for any field throws
     * IllegalArgumentException after the object has been created. The update flag is not read in
     * this body.
     */
    @SuppressWarnings("cast")
    public static com.caverock.androidsvg.SvgRect createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.emptyList();
        // The object is created with an empty exclude list before any JSON value is read, so every
        // later realmSet$ call acts on this managed proxy.
        com.caverock.androidsvg.SvgRect obj = realm.createObjectInternal(com.caverock.androidsvg.SvgRect.class, true, excludeFields);
        final SvgRectRealmProxyInterface objProxy = (SvgRectRealmProxyInterface) obj;
        if (json.has("weight")) {
            if (json.isNull("weight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'weight' to null.");
            } else {
                // JSONObject.getInt coerces numeric values, so a JSON 3.7 is stored as 3. A value
                // that cannot be read as a number throws JSONException.
                objProxy.realmSet$weight((int) json.getInt("weight"));
            }
        }
        if (json.has("rx")) {
            if (json.isNull("rx")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rx' to null.");
            } else {
                // The JSON number is read as double and narrowed to float. For example, 0.1 is
                // stored as the nearest float, about 0.10000000149. The five other float fields
                // below are handled the same way.
                objProxy.realmSet$rx((float) json.getDouble("rx"));
            }
        }
        if (json.has("ry")) {
            if (json.isNull("ry")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ry' to null.");
            } else {
                objProxy.realmSet$ry((float) json.getDouble("ry"));
            }
        }
        if (json.has("left")) {
            if (json.isNull("left")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'left' to null.");
            } else {
                objProxy.realmSet$left((float) json.getDouble("left"));
            }
        }
        if (json.has("right")) {
            if (json.isNull("right")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'right' to null.");
            } else {
                objProxy.realmSet$right((float) json.getDouble("right"));
            }
        }
        if (json.has("top")) {
            if (json.isNull("top")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'top' to null.");
            } else {
                objProxy.realmSet$top((float) json.getDouble("top"));
            }
        }
        if (json.has("bottom")) {
            if (json.isNull("bottom")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'bottom' to null.");
            } else {
                objProxy.realmSet$bottom((float) json.getDouble("bottom"));
            }
        }
        // Returns the managed proxy, not an unmanaged SvgRect.
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static com.caverock.androidsvg.SvgRect createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.caverock.androidsvg.SvgRect obj = new com.caverock.androidsvg.SvgRect();
        final SvgRectRealmProxyInterface objProxy = (SvgRectRealmProxyInterface) obj;
        // The next token must be the start of an object, or JsonReader throws. Matching endObject
        // below consumes the closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("weight")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing, so the reader is left past this value.
                    // The object itself has not been closed at that point.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'weight' to null.");
                } else {
                    // JsonReader.nextInt throws NumberFormatException when the value cannot be
                    // held exactly as an int. For example, 3.5 or 3000000000 would fail.
                    objProxy.realmSet$weight((int) reader.nextInt());
                }
            } else if (name.equals("rx")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'rx' to null.");
                } else {
                    // nextDouble accepts any JSON number, including integers such as 2, which is
                    // stored as 2.0f after narrowing.
                    objProxy.realmSet$rx((float) reader.nextDouble());
                }
            } else if (name.equals("ry")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'ry' to null.");
                } else {
                    objProxy.realmSet$ry((float) reader.nextDouble());
                }
            } else if (name.equals("left")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'left' to null.");
                } else {
                    objProxy.realmSet$left((float) reader.nextDouble());
                }
            } else if (name.equals("right")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'right' to null.");
                } else {
                    objProxy.realmSet$right((float) reader.nextDouble());
                }
            } else if (name.equals("top")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'top' to null.");
                } else {
                    objProxy.realmSet$top((float) reader.nextDouble());
                }
            } else if (name.equals("bottom")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'bottom' to null.");
                } else {
                    objProxy.realmSet$bottom((float) reader.nextDouble());
                }
            } else {
                // Names other than the seven fields are skipped together with their whole value,
                // including nested arrays and objects.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The unmanaged obj is discarded, and the caller receives the managed copy that
        // copyToRealm returns.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns object unchanged when a realm with the same getPath() value already manages it. Throws
     * when the managing realm's threadId differs from this realm's. Otherwise it returns the copy
     * already recorded in cache for this source, or makes a new one through copy.
     */
    public static com.caverock.androidsvg.SvgRect copyOrUpdate(Realm realm, com.caverock.androidsvg.SvgRect object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object whose proxy state has a null realm counts as unmanaged and passes both checks.
        // A plain SvgRect that is not a RealmObjectProxy skips both checks.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // The thread check runs before the path check, so an object from another thread throws
            // even when it lives in a realm with the same path.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cache is keyed by source object. A hit means this source was already copied earlier
        // in the same operation, and that managed copy is returned.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgRect) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * update is passed in but not read here. Each call either returns the cached copy for
     * newObject or creates one new row.
     */
    public static com.caverock.androidsvg.SvgRect copy(Realm realm, com.caverock.androidsvg.SvgRect newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.caverock.androidsvg.SvgRect) cachedRealmObject;
        } else {
            // The second argument is false here, while createOrUpdateUsingJsonObject passes true.
            // This call creates the row that realmObject stands for.
            com.caverock.androidsvg.SvgRect realmObject = realm.createObjectInternal(com.caverock.androidsvg.SvgRect.class, false, Collections.<String>emptyList());
            // The source is recorded before its values are copied, so any lookup of the same
            // source during the copy finds this copy instead of creating another row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            final SvgRectRealmProxyInterface realmObjectSource = (SvgRectRealmProxyInterface) newObject;
            final SvgRectRealmProxyInterface realmObjectCopy = (SvgRectRealmProxyInterface) realmObject;

            // Each value is read through the source's getter and written through the new proxy's
            // setter. For an unmanaged source, the getters return its own in-memory values.
            realmObjectCopy.realmSet$weight(realmObjectSource.realmGet$weight());
            realmObjectCopy.realmSet$rx(realmObjectSource.realmGet$rx());
            realmObjectCopy.realmSet$ry(realmObjectSource.realmGet$ry());
            realmObjectCopy.realmSet$left(realmObjectSource.realmGet$left());
            realmObjectCopy.realmSet$right(realmObjectSource.realmGet$right());
            realmObjectCopy.realmSet$top(realmObjectSource.realmGet$top());
            realmObjectCopy.realmSet$bottom(realmObjectSource.realmGet$bottom());
            return realmObject;
        }
    }

    /**
     * For an object already managed by a realm with the same getPath() value, returns its existing row
     * index. Otherwise adds one row, records it in cache and writes all seven fields. This method
     * writes to cache but never reads it, so calling it twice with the same unmanaged object adds
     * two rows.
     */
    public static long insert(Realm realm, com.caverock.androidsvg.SvgRect object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // Looks up the table, its native pointer and the column info on every call. The bulk
        // overload does this once before its loop.
        Table table = realm.getTable(com.caverock.androidsvg.SvgRect.class);
        long tableNativePtr = table.getNativePtr();
        SvgRectColumnInfo columnInfo = (SvgRectColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgRect.class);
        // OsObject.createRow adds one row, and its index is both stored in the cache and returned
        // to the caller.
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        cache.put(object, rowIndex);
        // Values are written by native pointer and index, without passing through the realmSet$
        // setters or their construction-state check. weight widens from int to long on the way in.
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$weight(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$rx(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$ry(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$left(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$right(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$top(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$bottom(), false);
        return rowIndex;
    }

    /**
     * Objects already present in cache are skipped, so an object that appears twice in the
     * iterator produces only one row. Any element that is not an SvgRect throws ClassCastException
     * at the cast.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.caverock.androidsvg.SvgRect.class);
        long tableNativePtr = table.getNativePtr();
        SvgRectColumnInfo columnInfo = (SvgRectColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgRect.class);
        com.caverock.androidsvg.SvgRect object = null;
        while (objects.hasNext()) {
            object = (com.caverock.androidsvg.SvgRect) objects.next();
            // Objects managed by a realm with the same path are only recorded with their existing
            // row index. Every other object gets one new row.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                    cache.put(object, rowIndex);
                    Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$weight(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$rx(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$ry(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$left(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$right(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$top(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$bottom(), false);
                }
            }
        }
    }

    /**
     * For an unmanaged object this adds a new row every time, just as insert does. With no primary
     * key in the table, no existing row is looked up to update.
     */
    public static long insertOrUpdate(Realm realm, com.caverock.androidsvg.SvgRect object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SvgRect.class);
        long tableNativePtr = table.getNativePtr();
        SvgRectColumnInfo columnInfo = (SvgRectColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgRect.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        // The cache entry is written before the seven values, matching the order used in insert.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$weight(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$rx(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$ry(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$left(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$right(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$top(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$bottom(), false);
        return rowIndex;
    }

    /**
     * Follows the same logic as the bulk insert, with continue in place of an else. Cached objects
     * are skipped, same-path managed objects are recorded by index, and every other object gets
     * one new row.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.caverock.androidsvg.SvgRect.class);
        long tableNativePtr = table.getNativePtr();
        SvgRectColumnInfo columnInfo = (SvgRectColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SvgRect.class);
        com.caverock.androidsvg.SvgRect object = null;
        while (objects.hasNext()) {
            object = (com.caverock.androidsvg.SvgRect) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    // Skips the row creation below for an object that already has a row in this
                    // realm.
                    continue;
                }
                long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.weightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$weight(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.rxIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$rx(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.ryIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$ry(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$left(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$right(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$top(), false);
                Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SvgRectRealmProxyInterface)object).realmGet$bottom(), false);
            }
        }
    }

    /**
     * Returns null when realmObject is null or currentDepth is greater than maxDepth. With
     * maxDepth 0, a call at depth 0 copies, while a call at depth 1 returns null.
     */
    public static com.caverock.androidsvg.SvgRect createDetachedCopy(com.caverock.androidsvg.SvgRect realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.caverock.androidsvg.SvgRect unmanagedObject;
        if (cachedObject != null) {
            // A cached copy made at the same or a shallower depth is returned as is. If it was
            // made deeper, for example first at depth 3 and now at depth 1, the same instance is
            // reused, minDepth drops to 1 and its fields are copied again. A later call at depth 2
            // then returns it directly.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.caverock.androidsvg.SvgRect)cachedObject.object;
            }
            unmanagedObject = (com.caverock.androidsvg.SvgRect)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.caverock.androidsvg.SvgRect();
            // The copy is recorded with its depth before its fields are filled, so later calls in
            // the same traversal find it.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        final SvgRectRealmProxyInterface unmanagedCopy = (SvgRectRealmProxyInterface) unmanagedObject;
        final SvgRectRealmProxyInterface realmSource = (SvgRectRealmProxyInterface) realmObject;

        // Copies all seven values from the managed source. Each getter calls checkIfValid on the
        // source's realm, so that realm must still be usable here.
        unmanagedCopy.realmSet$weight(realmSource.realmGet$weight());
        unmanagedCopy.realmSet$rx(realmSource.realmGet$rx());
        unmanagedCopy.realmSet$ry(realmSource.realmGet$ry());
        unmanagedCopy.realmSet$left(realmSource.realmGet$left());
        unmanagedCopy.realmSet$right(realmSource.realmGet$right());
        unmanagedCopy.realmSet$top(realmSource.realmGet$top());
        unmanagedCopy.realmSet$bottom(realmSource.realmGet$bottom());

        return unmanagedObject;
    }

    /**
     * Returns null until realm$injectObjectContext has run. copyOrUpdate, insert and
     * insertOrUpdate call getRealm$realm on this value for any RealmObjectProxy they are given.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Built from the same three values that equals compares: the realm's getPath() value, the table's
     * getName() value and the row index. With both strings null and row 5: 17, then 31*17 = 527, then
     * 31*527 = 16337, then 31*16337 + 5 = 506452.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves. Row 5
        // contributes 5, and row 2^32 contributes 1, because the high word 1 is XORed with the low
        // word 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison means a proxy never equals a plain SvgRect. Equality depends
        // only on the realm getPath() value, the table getName() value and the row index, never on the field
        // contents.
        if (o == null || getClass() != o.getClass()) return false;

        SvgRectRealmProxy aSvgRect = (SvgRectRealmProxy)o;

        // The realm paths are compared in a null-safe way: two null paths count as equal, and a
        // null path never equals a non-null one.
        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSvgRect.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSvgRect.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared only after the path and table name match, so the same index in
        // another table or realm is never counted as equal.
        if (proxyState.getRow$realm().getIndex() != aSvgRect.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
