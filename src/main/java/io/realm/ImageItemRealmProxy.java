/*
 * Maps the ImageItem model onto a Realm table named "class_ImageItem" with three columns: integer
 * height and width, and a nullable string url. Each managed instance keeps a ProxyState holding
 * its Realm and row, filled in by realm$injectObjectContext from the thread's object context. Its
 * accessors read and write that row through column indices held in ImageItemColumnInfo. Static
 * helpers build or check the schema, then move data in and out: parsing JSON, copying unmanaged
 * objects into a Realm, inserting in bulk straight into the native table, and making detached
 * copies back out. equals and hashCode identify a proxy by Realm path, table name and row index.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.LorreLio.potobase.postcard2.model.ImageItem;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.OsObject;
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

public class ImageItemRealmProxy extends ImageItem
    implements io.realm.internal.RealmObjectProxy, ImageItemRealmProxyInterface {

    /**
     * ImageItemColumnInfo
     * 存储 realmObject 的 Table 的所有字段信息和其在表中的索引值, 通过此类为 ImageItem 提供字段读写
     */
    static final class ImageItemColumnInfo extends io.realm.internal.ColumnInfo {

        /**
         * Each index is looked up by column name in the constructor below, so it need not match
         * the field's place in FIELD_NAMES or its position in the stored table.
         */
        long heightIndex;   // 字段 height 在其表中的索引值
        long widthIndex;    // 字段 width 在其表中的索引值
        long urlIndex;      // 字段 url 在其表中的索引值

        // 从表中读取各字段的列索引
        ImageItemColumnInfo(SharedRealm realm, Table table) {
            // The 3 matches the three addColumnDetails calls below; adding a model field means
            // raising this count as well as adding a call.
            super(3);
            // addColumnDetails records the column under its name and type and returns the index
            // the accessors then use for every read and write of that field.
            this.heightIndex = this.addColumnDetails(table, "height", RealmFieldType.INTEGER);
            this.widthIndex = this.addColumnDetails(table, "width", RealmFieldType.INTEGER);
            this.urlIndex = this.addColumnDetails(table, "url", RealmFieldType.STRING);
        }

        /**
         * The parent constructor copies its own state with the mutability flag; copy(src, this)
         * then fills in the three index fields, which only this subclass declares.
         */
        ImageItemColumnInfo(io.realm.internal.ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        /**
         * Returns a new object rather than this, so changing a mutable copy leaves the original
         * indices untouched.
         */
        @Override
        protected final io.realm.internal.ColumnInfo copy(boolean mutable) {
            return new ImageItemRealmProxy.ImageItemColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(io.realm.internal.ColumnInfo rawSrc, io.realm.internal.ColumnInfo rawDst) {
            // Both casts assume ImageItemColumnInfo; passing column info of another model throws
            // ClassCastException.
            ImageItemRealmProxy.ImageItemColumnInfo src = (ImageItemRealmProxy.ImageItemColumnInfo)rawSrc;
            ImageItemRealmProxy.ImageItemColumnInfo dst = (ImageItemRealmProxy.ImageItemColumnInfo)rawDst;
            // Only these three indices are copied; a new index field left out here would read as 0
            // in every copy, pointing accessors at the first column.
            dst.heightIndex = src.heightIndex;
            dst.widthIndex = src.widthIndex;
            dst.urlIndex = src.urlIndex;
        }
    }

    // 表的列索引信息
    private ImageItemRealmProxy.ImageItemColumnInfo columnInfo;
    // 和 Realm 相关的上下文对象, 持有所属的 Realm 和行
    private ProxyState<ImageItem> proxyState;
    // 模型类的字段名称list
    private static final List<String> FIELD_NAMES;

    static {
        // The order is height, width, url; the unmodifiable wrapper keeps callers of getFieldNames
        // from changing the one shared list.
        List<String> fieldNames = new ArrayList();
        fieldNames.add("height");
        fieldNames.add("width");
        fieldNames.add("url");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    ImageItemRealmProxy() {
        // Once construction is marked finished, the setters stop taking the default-value path and
        // instead check Realm validity and write the row directly.
        this.proxyState.setConstructionFinished();
    }

    public void realm$injectObjectContext() {
        // The null check makes this run once per proxy, so a later call cannot replace the state.
        // Column info, Realm, row, default-value flag and excluded fields all come from the
        // thread-local object context, which must already be set when this runs.
        if(this.proxyState == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.columnInfo = (ImageItemRealmProxy.ImageItemColumnInfo)context.getColumnInfo();
            this.proxyState = new ProxyState(this);
            this.proxyState.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    // **********************************************************************************
    //                       start:   ImageItem.java 对应的 realm Column 字段控制
    // **********************************************************************************
    public int realmGet$height() {
        // checkIfValid runs before every read, so reading through a closed or invalid Realm fails
        // here instead of touching the row.
        this.proxyState.getRealm$realm().checkIfValid();
        // The column holds a long and the cast keeps only the low 32 bits: a stored 4294967297
        // reads back as 1.
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.heightIndex);
    }

    public void realmSet$height(int value) {
        // When isUnderConstruction() is true, the write goes through the row's table, and it happens only if getAcceptDefaultValue$realm() is
        // also true; otherwise it is dropped silently. When isUnderConstruction() is false, the row is written
        // directly.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.heightIndex, row.getIndex(), (long)value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            // Widening int to long never loses a value, so every int round-trips through this
            // column unchanged.
            this.proxyState.getRow$realm().setLong(this.columnInfo.heightIndex, (long)value);
        }

    }

    public int realmGet$width() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.widthIndex);
    }

    public void realmSet$width(int value) {
        // Same two paths as the height setter: while under construction it writes only if default
        // values are accepted; afterwards it checks validity and writes the row.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.widthIndex, row.getIndex(), (long)value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.widthIndex, (long)value);
        }
    }

    public String realmGet$url() {
        this.proxyState.getRealm$realm().checkIfValid();
        // May return null, since validateTable requires the url column to be nullable.
        return this.proxyState.getRow$realm().getString(this.columnInfo.urlIndex);
    }

    public void realmSet$url(String value) {
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                // A null url is stored with setNull rather than passed to setString, in both the
                // construction branch and the normal branch below.
                if(value == null) {
                    row.getTable().setNull(this.columnInfo.urlIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(this.columnInfo.urlIndex, row.getIndex(), value, true);
                }
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if(value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.urlIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.urlIndex, value);
            }
        }
    }
    // **********************************************************************************
    //                       end:   ImageItem.java 对应的 realm Column 字段控制
    // **********************************************************************************


    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        // The three fields are added only when the class is absent; an existing ImageItem entry is
        // returned as is, with no check that its fields match.
        if(!realmSchema.contains("ImageItem")) {
            realmObjectSchema = realmSchema.create("ImageItem");
            // height and width take a final flag of true and url takes false, which lines up with
            // validateTable requiring height and width to be non-nullable and url to be nullable.
            realmObjectSchema.add("height", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("width", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("url", RealmFieldType.STRING, false, false, false);
        } else {
            realmObjectSchema = realmSchema.get("ImageItem");
        }

        return realmObjectSchema;
    }

    /**
     * Checks that the stored table matches the ImageItem model and returns its column info.
     */
    public static ImageItemRealmProxy.ImageItemColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The model class ImageItem is stored under the table name "class_ImageItem", the same
        // string getTableName returns.
        if(!sharedRealm.hasTable("class_ImageItem")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'ImageItem' class is missing from the schema for this Realm.");
        } else {
            Table table = sharedRealm.getTable("class_ImageItem");
            long columnCount = table.getColumnCount();
            // Fewer than 3 columns always fails. More than 3 only logs when allowExtraColumns is
            // true; for example, 4 columns with allowExtraColumns false throws "expected 3 but was
            // 4".
            if(columnCount != 3L) {
                if(columnCount < 3L) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 3 but was " + columnCount);
                }

                if(allowExtraColumns) {
                    RealmLog.debug("Field count is more than expected - expected 3 but was %1$d", new Object[]{Long.valueOf(columnCount)});
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 3 but was " + columnCount);
                }
            }

            // Maps every column name to its type, so the checks below look fields up by name
            // whatever order the columns are stored in.
            Map<String, RealmFieldType> columnTypes = new HashMap();

            for(long columnInfo = 0L; columnInfo < columnCount; ++columnInfo) {
                columnTypes.put(table.getColumnName(columnInfo), table.getColumnType(columnInfo));
            }

            // Built before the checks because the nullability tests below need its name-derived
            // indices; it is returned only if every check passes.
            ImageItemRealmProxy.ImageItemColumnInfo columnInfo1 = new ImageItemRealmProxy.ImageItemColumnInfo(sharedRealm, table);
            if(table.hasPrimaryKey()) {// 操作限制, 此表不能有主键
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
            } else if(!columnTypes.containsKey("height")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'height' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("height") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'height' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo1.heightIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'height\' does support null values in the existing Realm file. Use corresponding boxed type for field \'height\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("width")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'width' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("width") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'width' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo1.widthIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'width\' does support null values in the existing Realm file. Use corresponding boxed type for field \'width\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("url")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("url") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'String\' for field \'url\' in existing Realm file.");
            } else if(!table.isColumnNullable(columnInfo1.urlIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'url\' is required. Either set @Required to field \'url\' or migrate using RealmObjectSchema.setNullable().");
            } else {
                return columnInfo1;
            }
        }
    }

    public static String getTableName() {
        // Must stay equal to the literal used in validateTable.
        return "class_ImageItem";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static ImageItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        List<String> excludeFields = Collections.emptyList();
        // The managed object exists before any JSON is read, so an exception below is thrown after
        // its row was created.
        ImageItem obj = (ImageItem)realm.createObjectInternal(ImageItem.class, true, excludeFields);
        if(json.has("height")) {
            // has() is true for an explicit JSON null too, so isNull separates a null value from
            // an absent key. Null for an int field throws, while an absent key leaves the new
            // row's value alone.
            if(json.isNull("height")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'height\' to null.");
            }

            ((ImageItemRealmProxyInterface)obj).realmSet$height(json.getInt("height"));
        }

        if(json.has("width")) {
            if(json.isNull("width")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'width\' to null.");
            }

            ((ImageItemRealmProxyInterface)obj).realmSet$width(json.getInt("width"));
        }

        // For url an explicit null stores null; only an absent key leaves the field untouched.
        if(json.has("url")) {
            if(json.isNull("url")) {
                ((ImageItemRealmProxyInterface)obj).realmSet$url((String)null);
            } else {
                ((ImageItemRealmProxyInterface)obj).realmSet$url(json.getString("url"));
            }
        }

        return obj;
    }

    @TargetApi(11)
    public static ImageItem createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Unlike the JSONObject path, fields are set on a plain unmanaged object first, and
        // nothing reaches the Realm until copyToRealm at the end. A null height or width therefore
        // throws before any row exists.
        ImageItem obj = new ImageItem();
        reader.beginObject();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("height")) {
                if(reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field \'height\' to null.");
                }

                ((ImageItemRealmProxyInterface)obj).realmSet$height(reader.nextInt());
            } else if(name.equals("width")) {
                if(reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field \'width\' to null.");
                }

                ((ImageItemRealmProxyInterface)obj).realmSet$width(reader.nextInt());
            } else if(name.equals("url")) {
                if(reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ImageItemRealmProxyInterface)obj).realmSet$url((String)null);
                } else {
                    ((ImageItemRealmProxyInterface)obj).realmSet$url(reader.nextString());
                }
            } else {
                // Unknown keys are skipped with skipValue, which consumes the whole value, nested
                // objects included, so the next nextName call stays aligned.
                reader.skipValue();
            }
        }

        // endObject closes the object opened by beginObject; the copy into the Realm happens only
        // after the whole object is read.
        reader.endObject();
        return (ImageItem)realm.copyToRealm(obj);
    }

    public static ImageItem copyOrUpdate(Realm realm, ImageItem object, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        // The check on differing threadId runs before the shortcut on a matching getPath(), so such an object
        // throws even when getPath() is the same.
        if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");// 不能复制属于其他线程 Realm 实例的对象
        } else if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        } else {
            BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            // The cache is keyed by the source object, so the same unmanaged object reached twice
            // in one operation maps to the one copy already made.
            io.realm.internal.RealmObjectProxy cachedRealmObject = (io.realm.internal.RealmObjectProxy)cache.get(object);
            if(cachedRealmObject != null) {
                return (ImageItem)cachedRealmObject;
            } else {
                ImageItem copiedObject = copy(realm, object, update, cache);
                return copiedObject;
            }
        }
    }

    public static ImageItem copy(Realm realm, ImageItem newObject, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        // A cache hit returns the earlier copy without creating a row or copying fields.
        io.realm.internal.RealmObjectProxy cachedRealmObject = (io.realm.internal.RealmObjectProxy)cache.get(newObject);
        if(cachedRealmObject != null) {
            return (ImageItem)cachedRealmObject;
        } else {
            ImageItem realmObject = (ImageItem)realm.createObjectInternal(ImageItem.class, false, Collections.emptyList());
            // The new row is cached before the fields are copied, so any lookup of the same source
            // object during this call finds this row.
            cache.put(newObject, (io.realm.internal.RealmObjectProxy)realmObject);
            ((ImageItemRealmProxyInterface)realmObject).realmSet$height(((ImageItemRealmProxyInterface)newObject).realmGet$height());
            ((ImageItemRealmProxyInterface)realmObject).realmSet$width(((ImageItemRealmProxyInterface)newObject).realmGet$width());
            ((ImageItemRealmProxyInterface)realmObject).realmSet$url(((ImageItemRealmProxyInterface)newObject).realmGet$url());
            return realmObject;
        }
    }

    public static long insert(Realm realm, ImageItem object, Map<RealmModel, Long> cache) {
        // An object already managed by a realm with the same getPath() is not copied; its existing row
        // index is returned and nothing is added to the cache.
        if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        } else {
            Table table = realm.getTable(ImageItem.class);
            long tableNativePtr = table.getNativePtr();
            ImageItemRealmProxy.ImageItemColumnInfo columnInfo = (ImageItemRealmProxy.ImageItemColumnInfo)realm.schema.getColumnInfo(ImageItem.class);
            // createRow appends an empty row; its index is cached first and the three columns are
            // then written straight to the native table through its pointer, bypassing the proxy
            // setters.
            long rowIndex = OsObject.createRow(realm.sharedRealm, table);
            cache.put(object, Long.valueOf(rowIndex));
            Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$height(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$width(), false);
            String realmGet$url = ((ImageItemRealmProxyInterface)object).realmGet$url();
            // A null url is not written at all, so the column keeps whatever the new row was
            // created with; insertOrUpdate writes an explicit null instead.
            if(realmGet$url != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, realmGet$url, false);
            }

            return rowIndex;
        }
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        // The table, its native pointer and the column info are fetched once and shared by every
        // object in the iterator.
        Table table = realm.getTable(ImageItem.class);
        long tableNativePtr = table.getNativePtr();
        ImageItemRealmProxy.ImageItemColumnInfo columnInfo = (ImageItemRealmProxy.ImageItemColumnInfo)realm.schema.getColumnInfo(ImageItem.class);

        while(true) {
            while(objects.hasNext()) {
                ImageItem object = (ImageItem)objects.next();
                // Objects already in the cache are skipped, so an object appearing twice in the
                // iterator yields one row. A managed object on the same path only records its
                // existing row index.
                if(!cache.containsKey(object)) {
                    if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, Long.valueOf(((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
                    } else {
                        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                        cache.put(object, Long.valueOf(rowIndex));
                        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$height(), false);
                        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$width(), false);
                        String realmGet$url = ((ImageItemRealmProxyInterface)object).realmGet$url();
                        if(realmGet$url != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, realmGet$url, false);
                        }
                    }
                }
            }

            // Reached once the iterator is exhausted; an empty iterator inserts nothing.
            return;
        }
    }

    public static long insertOrUpdate(Realm realm, ImageItem object, Map<RealmModel, Long> cache) {
        // Same as the single insert except that a null url is written explicitly with
        // nativeSetNull. The else branch always creates a new row and does not look for an
        // existing one.
        if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        } else {
            Table table = realm.getTable(ImageItem.class);
            long tableNativePtr = table.getNativePtr();
            ImageItemRealmProxy.ImageItemColumnInfo columnInfo = (ImageItemRealmProxy.ImageItemColumnInfo)realm.schema.getColumnInfo(ImageItem.class);
            long rowIndex = OsObject.createRow(realm.sharedRealm, table);
            cache.put(object, Long.valueOf(rowIndex));
            Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$height(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$width(), false);
            String realmGet$url = ((ImageItemRealmProxyInterface)object).realmGet$url();
            if(realmGet$url != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, realmGet$url, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.urlIndex, rowIndex, false);
            }

            return rowIndex;
        }
    }

    /**
     * Same as the bulk insert, with the iterator, cache skipping and shared column info, except
     * that a null url is written explicitly with nativeSetNull.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ImageItem.class);
        long tableNativePtr = table.getNativePtr();
        ImageItemRealmProxy.ImageItemColumnInfo columnInfo = (ImageItemRealmProxy.ImageItemColumnInfo)realm.schema.getColumnInfo(ImageItem.class);

        while(true) {
            while(objects.hasNext()) {
                ImageItem object = (ImageItem)objects.next();
                if(!cache.containsKey(object)) {
                    if(object instanceof io.realm.internal.RealmObjectProxy && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, Long.valueOf(((io.realm.internal.RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
                    } else {
                        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                        cache.put(object, Long.valueOf(rowIndex));
                        Table.nativeSetLong(tableNativePtr, columnInfo.heightIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$height(), false);
                        Table.nativeSetLong(tableNativePtr, columnInfo.widthIndex, rowIndex, (long)((ImageItemRealmProxyInterface)object).realmGet$width(), false);
                        String realmGet$url = ((ImageItemRealmProxyInterface)object).realmGet$url();
                        if(realmGet$url != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.urlIndex, rowIndex, realmGet$url, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.urlIndex, rowIndex, false);
                        }
                    }
                }
            }

            return;
        }
    }

    public static ImageItem createDetachedCopy(ImageItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        ImageItem unmanagedObject;
        // Returns null when realmObject is null or currentDepth exceeds maxDepth; with maxDepth 0,
        // only depth 0 is copied.
        if(currentDepth <= maxDepth && realmObject != null) {
            io.realm.internal.RealmObjectProxy.CacheData cachedObject = (io.realm.internal.RealmObjectProxy.CacheData)cache.get(realmObject);
            if(cachedObject != null) {
                // A cached copy made at the same or a shallower depth is reused. If it was cached
                // at depth 2 and is now reached at depth 1, minDepth drops to 1 and the fields are
                // copied again into the same object.
                if(currentDepth >= cachedObject.minDepth) {
                    return (ImageItem)cachedObject.object;
                }

                unmanagedObject = (ImageItem)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else {
                // A new unmanaged object is cached with the current depth before its fields are
                // filled.
                unmanagedObject = new ImageItem();
                cache.put(realmObject, new io.realm.internal.RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
            }

            ((ImageItemRealmProxyInterface)unmanagedObject).realmSet$height(((ImageItemRealmProxyInterface)realmObject).realmGet$height());
            ((ImageItemRealmProxyInterface)unmanagedObject).realmSet$width(((ImageItemRealmProxyInterface)realmObject).realmGet$width());
            ((ImageItemRealmProxyInterface)unmanagedObject).realmSet$url(((ImageItemRealmProxyInterface)realmObject).realmGet$url());
            return unmanagedObject;
        } else {
            return null;
        }
    }

    public String toString() {
        // An invalid object prints a fixed text instead of reading fields, since each getter would
        // fail in checkIfValid.
        if(!RealmObject.isValid(this)) {
            return "Invalid object";
        } else {
            // Produces, for example, ImageItem = proxy[{height:10},{width:20},{url:null}].
            StringBuilder stringBuilder = new StringBuilder("ImageItem = proxy[");
            stringBuilder.append("{height:");
            stringBuilder.append(this.realmGet$height());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{width:");
            stringBuilder.append(this.realmGet$width());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{url:");
            // A null url is printed as the literal text null.
            stringBuilder.append(this.realmGet$url() != null?this.realmGet$url():"null");
            stringBuilder.append("}");
            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }

    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Built from the same three values equals compares: getPath(), table name and row index. Keep both
     * in step, so equal proxies hash alike.
     */
    public int hashCode() {
        // Uses the same three values equals compares, so proxies that are equal get equal hashes.
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int result = 17;
        result = 31 * result + (realmName != null?realmName.hashCode():0);
        result = 31 * result + (tableName != null?tableName.hashCode():0);
        // Folds the 64-bit row index into an int by XOR of its two halves; index 5 contributes 5,
        // and index 4294967296 contributes 1.
        result = 31 * result + (int)(rowIndex ^ rowIndex >>> 32);
        return result;
    }

    /**
     * Two proxies are equal only when they are the same class, their getPath() values are equal or both
     * null, their table names are equal or both null, and their row indices match.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            ImageItemRealmProxy aImageItem = (ImageItemRealmProxy)o;
            String path = this.proxyState.getRealm$realm().getPath();
            String otherPath = aImageItem.proxyState.getRealm$realm().getPath();
            if(path != null) {
                if(!path.equals(otherPath)) {
                    return false;
                }
            } else if(otherPath != null) {
                return false;
            }

            String tableName = this.proxyState.getRow$realm().getTable().getName();
            String otherTableName = aImageItem.proxyState.getRow$realm().getTable().getName();
            if(tableName != null) {
                if(!tableName.equals(otherTableName)) {
                    return false;
                }
            } else if(otherTableName != null) {
                return false;
            }

            // Path and table name have matched by this point, so the row index alone decides
            // equality.
            if(this.proxyState.getRow$realm().getIndex() != aImageItem.proxyState.getRow$realm().getIndex()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
