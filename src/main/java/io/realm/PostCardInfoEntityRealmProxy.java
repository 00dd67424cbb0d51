/*
 * Maps PostCardInfoEntity onto a Realm table named class_PostCardInfoEntity, which has twelve
 * columns keyed by an integer id, and moves data between that table, JSON input and unmanaged
 * instances. A managed proxy reads and writes its row through the column indices held in the
 * nested ColumnInfo; validateTable builds that ColumnInfo after checking the stored table against
 * the expected schema. The static helpers are the write paths: copyOrUpdate chooses between update
 * and copy, the insert and insertOrUpdate variants write through native table calls, and
 * createDetachedCopy goes the other way. Those helpers share a caller-supplied cache map, so an
 * object seen twice maps to one row or one copy. A proxy gets its realm and row only through
 * realm$injectObjectContext, which reads the shared object context that callers such as
 * copyOrUpdate fill just before constructing it.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.Row;
import io.realm.internal.RealmObjectProxy;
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
 * A managed PostCardInfoEntity whose accessors go to the row in proxyState, using the column
 * indices in columnInfo, instead of fields in the model class. Both fields stay null until
 * realm$injectObjectContext runs. Accessors, equals and hashCode dereference them, so they depend
 * on that call having happened first.
 */
public class PostCardInfoEntityRealmProxy extends PostCardInfoEntity
        implements RealmObjectProxy, PostCardInfoEntityRealmProxyInterface {

    /**
     * Holds the native column index of each of the twelve persisted fields, looked up by column
     * name when built from a Table. Accessors and the insert helpers use these indices and never
     * assume positions. The physical column order in the stored table therefore does not matter as
     * long as every name is present.
     */
    static final class PostCardInfoEntityColumnInfo extends ColumnInfo {
        long idIndex;
        long binaryDataIndex;
        long heightIndex;
        long widthIndex;
        long imageUrlIndex;
        long isNewIndex;
        long mainCoverValueIndex;
        long nameIndex;
        long verIndex;
        long absolutePathIndex;
        long hasDownloadIndex;
        long isVipIndex;

        /**
         * Resolves each index by column name together with its expected RealmFieldType; the realm
         * argument is not used in the body. validateTable builds one of these after confirming
         * that the table exists and that the column count is acceptable, and before its per-field
         * checks.
         */
        PostCardInfoEntityColumnInfo(SharedRealm realm, Table table) {
            // The 12 passed to the base class matches the number of addColumnDetails calls below.
            // A new persisted field needs this count raised, a new index field, a line here and a
            // line in copy(src, dst), all kept in step.
            super(12);
            this.idIndex = addColumnDetails(table, "id", RealmFieldType.INTEGER);
            this.binaryDataIndex = addColumnDetails(table, "binaryData", RealmFieldType.STRING);
            this.heightIndex = addColumnDetails(table, "height", RealmFieldType.INTEGER);
            this.widthIndex = addColumnDetails(table, "width", RealmFieldType.INTEGER);
            this.imageUrlIndex = addColumnDetails(table, "imageUrl", RealmFieldType.STRING);
            this.isNewIndex = addColumnDetails(table, "isNew", RealmFieldType.INTEGER);
            this.mainCoverValueIndex = addColumnDetails(table, "mainCoverValue", RealmFieldType.STRING);
            this.nameIndex = addColumnDetails(table, "name", RealmFieldType.STRING);
            this.verIndex = addColumnDetails(table, "ver", RealmFieldType.INTEGER);
            this.absolutePathIndex = addColumnDetails(table, "absolutePath", RealmFieldType.STRING);
            this.hasDownloadIndex = addColumnDetails(table, "hasDownload", RealmFieldType.INTEGER);
            this.isVipIndex = addColumnDetails(table, "isVip", RealmFieldType.INTEGER);
        }

        /**
         * Copy constructor: copy(src, this) copies all 12 indices, so the new instance starts out
         * matching src.
         */
        PostCardInfoEntityColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new instance whose indices equal this one's; the mutable flag is handed
         * unchanged to the ColumnInfo base constructor.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new PostCardInfoEntityColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this class, so passing a ColumnInfo built for another model
         * throws ClassCastException. Every index field must be listed here. A field left out keeps
         * Java's default 0 in a fresh copy, which would point that accessor at whatever column has
         * index 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PostCardInfoEntityColumnInfo src = (PostCardInfoEntityColumnInfo) rawSrc;
            final PostCardInfoEntityColumnInfo dst = (PostCardInfoEntityColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.binaryDataIndex = src.binaryDataIndex;
            dst.heightIndex = src.heightIndex;
            dst.widthIndex = src.widthIndex;
            dst.imageUrlIndex = src.imageUrlIndex;
            dst.isNewIndex = src.isNewIndex;
            dst.mainCoverValueIndex = src.mainCoverValueIndex;
            dst.nameIndex = src.nameIndex;
            dst.verIndex = src.verIndex;
            dst.absolutePathIndex = src.absolutePathIndex;
            dst.hasDownloadIndex = src.hasDownloadIndex;
            dst.isVipIndex = src.isVipIndex;
        }
    }

    /**
     * Column indices for this proxy's row. Assigned from the object context in
     * realm$injectObjectContext and read by every getter and setter.
     */
    private PostCardInfoEntityColumnInfo columnInfo;
    /**
     * Carries the owning realm, the backing row, the accept-default-value flag and the excluded
     * field names, all taken from the object context. It is null until injection, and its being
     * non-null is what turns a second injection into a no-op.
     */
    private ProxyState<PostCardInfoEntity> proxyState;

    /**
     * Names of the persisted fields, in the same order in which the ColumnInfo constructor
     * registers columns and createRealmObjectSchema adds fields. The list is wrapped unmodifiable,
     * so the instance that getFieldNames hands out cannot be changed by callers.
     */
    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("binaryData");
        fieldNames.add("height");
        fieldNames.add("width");
        fieldNames.add("imageUrl");
        fieldNames.add("isNew");
        fieldNames.add("mainCoverValue");
        fieldNames.add("name");
        fieldNames.add("ver");
        fieldNames.add("absolutePath");
        fieldNames.add("hasDownload");
        fieldNames.add("isVip");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private. Shown callers fill BaseRealm.objectContext right before calling new and
     * clear it afterwards, as copyOrUpdate and createOrUpdateUsingJsonObject do. Ending
     * construction here matters for the setters: while isUnderConstruction() holds they take the
     * table-level path and may drop values, and once it ends they write the row directly after
     * checkIfValid().
     */
    PostCardInfoEntityRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the realm, row, column info and flags that a caller placed in
     * BaseRealm.objectContext. It has to run before any accessor, because accessors dereference
     * proxyState and columnInfo without a null check.
     */
    @Override
    public void realm$injectObjectContext() {
        // A second call keeps the first binding, even if the context now describes a different
        // row.
        if (this.proxyState != null) {
            return;
        }
        // Whatever the context holds at this moment is taken. The cast on getColumnInfo() throws
        // ClassCastException if the context was filled with another model's ColumnInfo, so callers
        // must set it for PostCardInfoEntity.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (PostCardInfoEntityColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<PostCardInfoEntity>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$id() {
        // Every getter and setter calls proxyState.getRealm$realm().checkIfValid() before touching the row.
        proxyState.getRealm$realm().checkIfValid();
        // The column is stored as a long and narrowed with an int cast, so a stored value outside
        // int range wraps. For example, 4294967301, which is 2^32 + 5, comes back as 5. Every int
        // getter below narrows the same way.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * This setter never changes a stored id. When proxyState.isUnderConstruction() holds, the call does nothing;
     * otherwise it throws RealmException after the same checkIfValid() call every accessor makes. Rows get
     * their id at creation instead, as in copy and createOrUpdateUsingJsonObject.
     */
    @Override
    public void realmSet$id(int value) {
        if (!proxyState.isUnderConstruction()) {
            // Primary Key
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$binaryData() {
        proxyState.getRealm$realm().checkIfValid();
        // A null written by realmSet$binaryData comes back here as null; validateTable requires
        // this column to be nullable so that this is possible.
        return proxyState.getRow$realm().getString(columnInfo.binaryDataIndex);
    }

    @Override
    public void realmSet$binaryData(String value) {
        // There are two write paths. When proxyState.isUnderConstruction() holds, the value goes through the row's
        // table with a trailing true flag, and only if proxyState.getAcceptDefaultValue$realm() also holds; otherwise the
        // assignment is dropped without error. In every other case checkIfValid() runs first and the row is
        // written directly. On both paths null clears the column instead of storing a string.
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.binaryDataIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.binaryDataIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.binaryDataIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.binaryDataIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$height() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.heightIndex);
    }

    /**
     * Int setters take the same two paths as realmSet$binaryData but have no null branch, since an
     * int cannot be null. A value assigned during construction is still dropped unless
     * getAcceptDefaultValue$realm() holds.
     */
    @Override
    public void realmSet$height(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.heightIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.heightIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$width() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.widthIndex);
    }

    @Override
    public void realmSet$width(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.widthIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.widthIndex, value);
        }
    }

    @Override
    public String realmGet$imageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.imageUrlIndex);
    }

    @Override
    public void realmSet$imageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.imageUrlIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.imageUrlIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.imageUrlIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.imageUrlIndex, value);
            }
        }
    }

    /**
     * Returned as a raw int. Nothing in this class limits isNew to 0 or 1, so any stored int value
     * comes back unchanged, and the same holds for hasDownload and isVip.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$isNew() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.isNewIndex);
    }

    @Override
    public void realmSet$isNew(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.isNewIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.isNewIndex, value);
        }
    }

    @Override
    public String realmGet$mainCoverValue() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.mainCoverValueIndex);
    }

    @Override
    public void realmSet$mainCoverValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.mainCoverValueIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.mainCoverValueIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.mainCoverValueIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.mainCoverValueIndex, value);
            }
        }
    }

    @Override
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$ver() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.verIndex);
    }

    /**
     * There is no range or ordering check, so a smaller ver can overwrite a larger one. update and
     * insertOrUpdate also copy ver verbatim from the incoming object.
     */
    @Override
    public void realmSet$ver(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.verIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.verIndex, value);
        }
    }

    @Override
    public String realmGet$absolutePath() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.absolutePathIndex);
    }

    @Override
    public void realmSet$absolutePath(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.absolutePathIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.absolutePathIndex, row.getIndex(), value, true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.absolutePathIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.absolutePathIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$hasDownload() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.hasDownloadIndex);
    }

    @Override
    public void realmSet$hasDownload(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.hasDownloadIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.hasDownloadIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$isVip() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.isVipIndex);
    }

    @Override
    public void realmSet$isVip(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.isVipIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.isVipIndex, value);
        }
    }

    /**
     * Registers the twelve fields under the class name PostCardInfoEntity, or returns the existing
     * entry as it is. An existing entry is not compared with these fields here; validateTable is
     * where a stored table's columns are checked.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.contains("PostCardInfoEntity")) {
            realmObjectSchema = realmSchema.create("PostCardInfoEntity");
            // id gets all three flags set to true, each String field gets all three false, and
            // each int field gets only the last one true. This lines up with what validateTable
            // later demands: id as an indexed primary key, nullable string columns and
            // non-nullable int columns.
            realmObjectSchema.add("id", RealmFieldType.INTEGER, true, true, true);
            realmObjectSchema.add("binaryData", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("height", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("width", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("imageUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("isNew", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("mainCoverValue", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("name", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("ver", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("absolutePath", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("hasDownload", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("isVip", RealmFieldType.INTEGER, false, false, true);
        } else {
            realmObjectSchema = realmSchema.get("PostCardInfoEntity");
        }
        return realmObjectSchema;
    }

    /**
     * Checks the stored table against this model and returns the resolved column indices, or
     * throws naming the first mismatch found. The order is fixed: table presence, column count,
     * primary key, then each field's presence, type and nullability in declaration order. Only the
     * first failing check is reported, so fixing one mismatch can reveal the next on the following
     * run.
     */
    @SuppressWarnings("cast")
    public static PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_PostCardInfoEntity")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'PostCardInfoEntity' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_PostCardInfoEntity");
        final long columnCount = table.getColumnCount();
        // Fewer than 12 columns always fails. More than 12 fails unless allowExtraColumns is set,
        // in which case the count is only logged at debug level. For example, 14 columns with
        // allowExtraColumns true passes this step, and the two extras are ignored afterwards
        // because indices are resolved by name.
        if (columnCount != 12) {
            if (columnCount < 12) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 12 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 12 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 12 but was " + columnCount);
            }
        }
        // Name-to-type map of every stored column, extras included. The per-field checks below use
        // it for presence and type, while nullability is read from the table through the resolved
        // index.
        Map<String, RealmFieldType> columnTypes = new HashMap<>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the primary key comparison just below needs
        // idIndex.
        final PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo columnInfo = new PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo(sharedRealm, table);

        // The stored table must have some primary key at all; the next check confirms that it is
        // the id column.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        }
        // Throws when a different column holds the primary key. The message names that column by
        // looking it up from the table's primary key index.
        if (table.getPrimaryKey() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field id");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'id' in existing Realm file.");
        }
        // A nullable id column fails only if it actually contains a null; findFirstNull returning
        // -1 means no row has one. This case throws IllegalStateException rather than
        // RealmMigrationNeededException, so callers that catch only the migration exception will
        // not catch it.
        if (table.isColumnNullable(columnInfo.idIndex) && table.findFirstNull(columnInfo.idIndex) != -1L) {
            throw new IllegalStateException(
                    "Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', "
                            + "or remove the object with null value before migration.");
        }
        // The id column must carry a search index, matching the indexed flag given to id in
        // createRealmObjectSchema.
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(),
                    "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Each String field gets the same three checks: the column is present, its type is STRING,
        // and it is nullable. A non-nullable string column is rejected.
        if (!columnTypes.containsKey("binaryData")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'binaryData' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("binaryData") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'binaryData' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.binaryDataIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'binaryData' is required. Either set @Required to field 'binaryData' or migrate using RealmObjectSchema.setNullable().");
        }
        // Each int field gets the mirror set: the column is present, its type is INTEGER, and it
        // is not nullable, since a Java int has no way to hold a null read from the row.
        if (!columnTypes.containsKey("height")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'height' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("height") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'height' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.heightIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'height' does support null values in the existing Realm file. Use corresponding boxed type for field 'height' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("width")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'width' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("width") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'width' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.widthIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'width' does support null values in the existing Realm file. Use corresponding boxed type for field 'width' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("imageUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'imageUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("imageUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'imageUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.imageUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'imageUrl' is required. Either set @Required to field 'imageUrl' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isNew")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isNew' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isNew") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'isNew' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isNewIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isNew' does support null values in the existing Realm file. Use corresponding boxed type for field 'isNew' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mainCoverValue")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mainCoverValue' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mainCoverValue") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mainCoverValue' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mainCoverValueIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mainCoverValue' is required. Either set @Required to field 'mainCoverValue' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ver")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'ver' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ver") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'ver' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.verIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'ver' does support null values in the existing Realm file. Use corresponding boxed type for field 'ver' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("absolutePath")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'absolutePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("absolutePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'absolutePath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.absolutePathIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'absolutePath' is required. Either set @Required to field 'absolutePath' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("hasDownload")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hasDownload' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hasDownload") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'hasDownload' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hasDownloadIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hasDownload' does support null values in the existing Realm file. Use corresponding boxed type for field 'hasDownload' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isVip")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isVip' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isVip") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'isVip' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isVipIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isVip' does support null values in the existing Realm file. Use corresponding boxed type for field 'isVip' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check passed. The returned indices are the ones accessors and
        // insert helpers later read through ColumnInfo.
        return columnInfo;
    }

    /**
     * The stored table name carries the class_ prefix; validateTable uses the same literal to find
     * the table.
     */
    public static String getTableName() {
        return "class_PostCardInfoEntity";
    }

    /**
     * Returns the same unmodifiable list on every call, in column registration order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Fills a managed object from a JSONObject. When update is true and a row with the same id
     * exists, that row is reused; otherwise a row is created with the id. Only keys present in the
     * JSON are written, so absent fields keep their stored or default values. Example: with update
     * true, a stored row with id 5 and input {"id":5,"height":3}, a proxy wraps that row, height
     * becomes 3 and the other columns keep their values.
     */
    @SuppressWarnings("cast")
    public static PostCardInfoEntity createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Passed to createObjectInternal, so no field is excluded when a new row is created.
        final List<String> excludeFields = Collections.emptyList();
        PostCardInfoEntity obj = null;
        if (update) {
            Table table = realm.getTable(PostCardInfoEntity.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // org.json's isNull is true both for a JSON null and for a missing key. Either case
            // leaves rowIndex at -1 and falls through to the creation branch below.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
                try {
                    // The context is filled only for the span of the proxy constructor and cleared
                    // in finally. It therefore cannot leak into a later construction, even if the
                    // constructor throws.
                    context.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(PostCardInfoEntity.class), false, Collections.<String>emptyList());
                    obj = new io.realm.PostCardInfoEntityRealmProxy();
                } finally {
                    context.clear();
                }
            }
        }
        // Reached when update is false or no row matched. A missing id key throws
        // IllegalArgumentException. A JSON null id is passed on as a null primary key, and
        // createObjectInternal decides whether that is accepted.
        if (obj == null) {
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.PostCardInfoEntityRealmProxy)realm.createObjectInternal(PostCardInfoEntity.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.PostCardInfoEntityRealmProxy)realm.createObjectInternal(PostCardInfoEntity.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // Nullable string fields accept a JSON null and store null; any other value is read with
        // getString.
        if (json.has("binaryData")) {
            if (json.isNull("binaryData")) {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$binaryData(null);
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$binaryData((String) json.getString("binaryData"));
            }
        }
        // Int fields reject a JSON null with IllegalArgumentException. Fields handled earlier in
        // this sequence, such as binaryData, have already been written to the row by that point,
        // and they stay written.
        if (json.has("height")) {
            if (json.isNull("height")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'height' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$height((int) json.getInt("height"));
            }
        }
        if (json.has("width")) {
            if (json.isNull("width")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'width' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$width((int) json.getInt("width"));
            }
        }
        if (json.has("imageUrl")) {
            if (json.isNull("imageUrl")) {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$imageUrl(null);
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$imageUrl((String) json.getString("imageUrl"));
            }
        }
        if (json.has("isNew")) {
            if (json.isNull("isNew")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isNew' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$isNew((int) json.getInt("isNew"));
            }
        }
        if (json.has("mainCoverValue")) {
            if (json.isNull("mainCoverValue")) {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$mainCoverValue(null);
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$mainCoverValue((String) json.getString("mainCoverValue"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$name(null);
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("ver")) {
            if (json.isNull("ver")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ver' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$ver((int) json.getInt("ver"));
            }
        }
        if (json.has("absolutePath")) {
            if (json.isNull("absolutePath")) {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$absolutePath(null);
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$absolutePath((String) json.getString("absolutePath"));
            }
        }
        if (json.has("hasDownload")) {
            if (json.isNull("hasDownload")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasDownload' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$hasDownload((int) json.getInt("hasDownload"));
            }
        }
        if (json.has("isVip")) {
            if (json.isNull("isVip")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isVip' to null.");
            } else {
                ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$isVip((int) json.getInt("isVip"));
            }
        }
        // For a matched row this is a fresh proxy over that row, not an object the caller held
        // before.
        return obj;
    }

    /**
     * Streams one JSON object into a new unmanaged PostCardInfoEntity and then copies it into the
     * realm with copyToRealm. Unlike createOrUpdateUsingJsonObject there is no update mode. Keys
     * may arrive in any order, because each is dispatched by name as it is read.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static PostCardInfoEntity createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Built unmanaged so that fields can be set as they arrive, before the id is known. The
        // row is created only once the whole object has been read.
        PostCardInfoEntity obj = new PostCardInfoEntity();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A null id is consumed with skipValue before throwing, which leaves the reader
                // positioned past that value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$id((int) reader.nextInt());
                }
                // Recorded so that an object with no id key is rejected, but only after the whole
                // object has been read.
                jsonHasPrimaryKey = true;
            } else if (name.equals("binaryData")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$binaryData(null);
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$binaryData((String) reader.nextString());
                }
            } else if (name.equals("height")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'height' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$height((int) reader.nextInt());
                }
            } else if (name.equals("width")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'width' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$width((int) reader.nextInt());
                }
            } else if (name.equals("imageUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$imageUrl(null);
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$imageUrl((String) reader.nextString());
                }
            } else if (name.equals("isNew")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isNew' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$isNew((int) reader.nextInt());
                }
            } else if (name.equals("mainCoverValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$mainCoverValue(null);
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$mainCoverValue((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$name(null);
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("ver")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'ver' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$ver((int) reader.nextInt());
                }
            } else if (name.equals("absolutePath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$absolutePath(null);
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$absolutePath((String) reader.nextString());
                }
            } else if (name.equals("hasDownload")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hasDownload' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$hasDownload((int) reader.nextInt());
                }
            } else if (name.equals("isVip")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isVip' to null.");
                } else {
                    ((PostCardInfoEntityRealmProxyInterface) obj).realmSet$isVip((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped with skipValue, which also skips nested objects and
                // arrays, so extra JSON content does not stop the parse.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Throws after endObject, so the reader has consumed the whole object even when it is
        // rejected.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The unmanaged instance is replaced by the managed copy that copyToRealm returns, and
        // only that managed copy is handed back.
        obj = realm.copyToRealm(obj);
        return obj;
    }

    /**
     * Order matters here. The threadId comparison runs before the same-Realm shortcut, so an object
     * whose realm's threadId differs is rejected even when getPath() matches. The error message describes
     * these as other threads.
     */
    public static PostCardInfoEntity copyOrUpdate(Realm realm, PostCardInfoEntity object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a realm with the same getPath() is returned unchanged: nothing is
        // copied and nothing is cached.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // A source object already in the cache is returned as its mapped managed object, with no
        // lookup and no write.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PostCardInfoEntity) cachedRealmObject;
        } else {
            PostCardInfoEntity realmObject = null;
            boolean canUpdate = update;
            // With update set, an existing row with the same id is wrapped in a new proxy and
            // cached before update overwrites its fields.
            if (canUpdate) {
                Table table = realm.getTable(PostCardInfoEntity.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = table.findFirstLong(pkColumnIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id());
                if (rowIndex != -1L) {
                    try {
                        // context.a is filled just before the proxy is constructed, and context.f
                        // runs in finally even if construction throws. realm$injectObjectContext
                        // reads this same BaseRealm.objectContext context.
                        context.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(PostCardInfoEntity.class), false, Collections.<String>emptyList());
                        realmObject = new io.realm.PostCardInfoEntityRealmProxy();
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        context.clear();
                    }
                } else {
                    // No row has this id, so the flow falls back to copy, which creates one.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                // update overwrites every field except id on the wrapped row. id stays as it is
                // because it was the lookup key.
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by newObject's id and copies the other eleven fields onto it through
     * the setters. A cached entry for newObject takes precedence and is returned without creating
     * any row.
     */
    public static PostCardInfoEntity copy(Realm realm, PostCardInfoEntity newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PostCardInfoEntity) cachedRealmObject;
        } else {
            // The id goes to createObjectInternal rather than being set afterwards, because
            // realmSet$id throws once construction is finished.
            PostCardInfoEntity realmObject = realm.createObjectInternal(PostCardInfoEntity.class, ((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
            // Cached before the fields are copied, so a later lookup of the same source in this
            // map finds the new row.
            cache.put(newObject, (RealmObjectProxy) realmObject);

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$binaryData(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$binaryData());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$height(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$height());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$width(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$width());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$imageUrl(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$imageUrl());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$isNew(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$isNew());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$mainCoverValue(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$mainCoverValue());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$name(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$name());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$ver(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$ver());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$absolutePath(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$absolutePath());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$hasDownload(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$hasDownload());

            ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$isVip(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$isVip());

            return realmObject;
        }
    }

    /**
     * Writes object through native table calls and returns its row index. An object already
     * managed by a realm with the same getPath() is not rewritten; its current row index is returned.
     * Null strings are skipped rather than written, so those columns keep whatever the row already
     * holds.
     */
    public static long insert(Realm realm, PostCardInfoEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(PostCardInfoEntity.class);
        long tableNativePtr = table.getNativePtr();
        PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo columnInfo = (PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo) realm.schema.getColumnInfo(PostCardInfoEntity.class);
        long pkColumnIndex = table.getPrimaryKey();
        // realmGet$id returns an int, so primaryKeyValue is an autoboxed Integer and the lookup
        // below runs for every object.
        Object primaryKeyValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id();
        long rowIndex = -1L;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id());
        }
        // A new id gets a fresh row. An id already in the table is passed to
        // Table.throwDuplicatePrimaryKeyException instead of reusing that row.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the columns are written; the map gives callers the row index of each
        // object handled.
        cache.put(object, rowIndex);

        String realmGet$binaryData = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$binaryData();
        if (realmGet$binaryData != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
        }
        // Int columns are written every time, since an int has no null to skip.
        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$height(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$width(), false);
        String realmGet$imageUrl = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$imageUrl();
        if (realmGet$imageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, realmGet$imageUrl, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isNew(), false);
        String realmGet$mainCoverValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$mainCoverValue();
        if (realmGet$mainCoverValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, realmGet$mainCoverValue, false);
        }
        String realmGet$name = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$ver(), false);
        String realmGet$absolutePath = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$absolutePath();
        if (realmGet$absolutePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.hasDownloadIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$hasDownload(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isVip(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert. Table, native pointer, column info and primary key column are resolved
     * once and reused for every object. Objects already in cache are skipped, so an object
     * appearing twice in the iterator is written once. A managed object from the same path is
     * recorded under its existing row index and not written.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(PostCardInfoEntity.class);
        long tableNativePtr = table.getNativePtr();
        PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo columnInfo = (PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo) realm.schema.getColumnInfo(PostCardInfoEntity.class);
        long pkColumnIndex = table.getPrimaryKey();
        PostCardInfoEntity object = null;
        while (objects.hasNext()) {
            object = (PostCardInfoEntity) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = -1L;
                Object primaryKeyValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id());
                }
                // Same duplicate rule as single insert. An id already in the table, including one
                // written earlier in this same batch by a different object, goes to
                // Table.throwDuplicatePrimaryKeyException.
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$binaryData = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$binaryData();
                if (realmGet$binaryData != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$height(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$width(), false);
                String realmGet$imageUrl = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$imageUrl();
                if (realmGet$imageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, realmGet$imageUrl, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isNew(), false);
                String realmGet$mainCoverValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$mainCoverValue();
                if (realmGet$mainCoverValue != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, realmGet$mainCoverValue, false);
                }
                String realmGet$name = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$ver(), false);
                String realmGet$absolutePath = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$absolutePath();
                if (realmGet$absolutePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.hasDownloadIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$hasDownload(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isVip(), false);
            }
        }
    }

    /**
     * Like insert, but a row with the same id is reused and overwritten instead of rejected, and
     * null strings are written as null. Example: a stored row with name "a" and an incoming object
     * with the same id and a null name ends with name null here, while insert would have refused
     * that id.
     */
    public static long insertOrUpdate(Realm realm, PostCardInfoEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // Same shortcut as insert: a managed object from a realm with the same path is
            // returned by its row index, and its fields are not rewritten.
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(PostCardInfoEntity.class);
        long tableNativePtr = table.getNativePtr();
        PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo columnInfo = (PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo) realm.schema.getColumnInfo(PostCardInfoEntity.class);
        long pkColumnIndex = table.getPrimaryKey();
        Object primaryKeyValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id();
        long rowIndex = -1L;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id());
        }
        // A row is created only when the id was not found; otherwise rowIndex already points at
        // the row to overwrite.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
        }
        cache.put(object, rowIndex);

        String realmGet$binaryData = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$binaryData();
        if (realmGet$binaryData != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
        } else {
            // Explicit null write, so a string left in a reused row from before is cleared rather
            // than kept.
            Table.nativeSetNull(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$height(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$width(), false);
        String realmGet$imageUrl = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$imageUrl();
        if (realmGet$imageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, realmGet$imageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isNew(), false);
        String realmGet$mainCoverValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$mainCoverValue();
        if (realmGet$mainCoverValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, realmGet$mainCoverValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, false);
        }
        String realmGet$name = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$ver(), false);
        String realmGet$absolutePath = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$absolutePath();
        if (realmGet$absolutePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.hasDownloadIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$hasDownload(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isVip(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same per-object rules. Two different objects with the
     * same id both write to one row, and the values of the later one remain.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(PostCardInfoEntity.class);
        long tableNativePtr = table.getNativePtr();
        PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo columnInfo = (PostCardInfoEntityRealmProxy.PostCardInfoEntityColumnInfo) realm.schema.getColumnInfo(PostCardInfoEntity.class);
        long pkColumnIndex = table.getPrimaryKey();
        PostCardInfoEntity object = null;
        while (objects.hasNext()) {
            object = (PostCardInfoEntity) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = -1L;
                Object primaryKeyValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$id());
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$binaryData = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$binaryData();
                if (realmGet$binaryData != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$height(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$width(), false);
                String realmGet$imageUrl = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$imageUrl();
                if (realmGet$imageUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, realmGet$imageUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.imageUrlIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isNew(), false);
                String realmGet$mainCoverValue = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$mainCoverValue();
                if (realmGet$mainCoverValue != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, realmGet$mainCoverValue, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mainCoverValueIndex, rowIndex, false);
                }
                String realmGet$name = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$ver(), false);
                String realmGet$absolutePath = ((PostCardInfoEntityRealmProxyInterface) object).realmGet$absolutePath();
                if (realmGet$absolutePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.hasDownloadIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$hasDownload(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((PostCardInfoEntityRealmProxyInterface) object).realmGet$isVip(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, at most maxDepth levels deep. The cache maps
     * each source to its copy and to the smallest depth at which it was reached, so a source
     * yields one shared copy. No method here recurses, so depth decides only whether this object
     * itself is copied.
     */
    public static PostCardInfoEntity createDetachedCopy(PostCardInfoEntity realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Example: with maxDepth 0, currentDepth 0 produces a copy and currentDepth 1 returns
        // null. A null source also yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        PostCardInfoEntity unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (PostCardInfoEntity)cachedObject.object;
            } else {
                // Reached when the cached copy was made at a greater depth than the current one.
                // The same instance is refilled below and its minDepth lowered; for example,
                // cached at depth 2 and reached again at depth 1 leaves minDepth at 1.
                unmanagedObject = (PostCardInfoEntity)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // The new copy is cached before its fields are filled.
            unmanagedObject = new PostCardInfoEntity();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }

        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$id(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$id());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$binaryData(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$binaryData());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$height(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$height());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$width(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$width());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$imageUrl(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$imageUrl());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$isNew(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$isNew());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$mainCoverValue(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$mainCoverValue());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$name(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$name());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$ver(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$ver());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$absolutePath(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$absolutePath());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$hasDownload(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$hasDownload());
        ((PostCardInfoEntityRealmProxyInterface) unmanagedObject).realmSet$isVip(((PostCardInfoEntityRealmProxyInterface) realmObject).realmGet$isVip());

        return unmanagedObject;
    }

    /**
     * Overwrites every field except id on realmObject with newObject's values, including nulls for
     * the string fields. realm and cache are not used in the body.
     */
    static PostCardInfoEntity update(Realm realm, PostCardInfoEntity realmObject, PostCardInfoEntity newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$binaryData(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$binaryData());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$height(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$height());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$width(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$width());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$imageUrl(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$imageUrl());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$isNew(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$isNew());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$mainCoverValue(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$mainCoverValue());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$name(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$name());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$ver(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$ver());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$absolutePath(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$absolutePath());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$hasDownload(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$hasDownload());
        ((PostCardInfoEntityRealmProxyInterface) realmObject).realmSet$isVip(((PostCardInfoEntityRealmProxyInterface) newObject).realmGet$isVip());
        return realmObject;
    }

    /**
     * Example output shape: PostCardInfoEntity =
     * proxy[{id:5},{binaryData:null},{height:3},…,{isVip:0}], with each field in braces and null
     * strings printed as the word null.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Checked first, so an invalid object returns fixed text instead of any getter being run
        // against its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("PostCardInfoEntity = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{binaryData:");
        // A non-null string getter is called twice, once for the null test and once for the
        // appended value.
        stringBuilder.append(realmGet$binaryData() != null ? realmGet$binaryData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{height:");
        stringBuilder.append(realmGet$height());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{width:");
        stringBuilder.append(realmGet$width());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imageUrl:");
        stringBuilder.append(realmGet$imageUrl() != null ? realmGet$imageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isNew:");
        stringBuilder.append(realmGet$isNew());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mainCoverValue:");
        stringBuilder.append(realmGet$mainCoverValue() != null ? realmGet$mainCoverValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ver:");
        stringBuilder.append(realmGet$ver());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{absolutePath:");
        stringBuilder.append(realmGet$absolutePath() != null ? realmGet$absolutePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasDownload:");
        stringBuilder.append(realmGet$hasDownload());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVip:");
        stringBuilder.append(realmGet$isVip());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the static helpers access to the realm and row, which they use to spot objects already
     * managed and to compare paths and thread ids.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Mixes three values with the 17/31 scheme, in this order: proxyState.getRealm$realm().getPath(), the table name
     * and the row index. These are exactly what equals compares, so equal proxies hash alike. A
     * null string contributes 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XORing its high and low halves; a row index
        // of 7 contributes 7.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they are the same class and agree on proxyState.getRealm$realm().getPath(), the
     * table name and the row index. Field values are never compared, so two different rows with
     * identical content are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a plain PostCardInfoEntity instance is never equal to
        // a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        PostCardInfoEntityRealmProxy aPostCardInfoEntity = (PostCardInfoEntityRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aPostCardInfoEntity.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aPostCardInfoEntity.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared only after path and table name have matched. Two proxies over
        // the same row are therefore equal even though they are separate objects.
        if (proxyState.getRow$realm().getIndex() != aPostCardInfoEntity.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
