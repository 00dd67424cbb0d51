/*
 * Maps the SimpleSVG model onto a stored table of seven columns: four non-nullable float edges
 * (left, right, top and bottom) and three link lists pointing at SvgRect, SvgCircle and SvgPath
 * rows. SimpleSVGColumnInfo holds the column indexes that validateTable resolves and checks
 * against the stored table. Every accessor on a proxy reads or writes its bound Row through those
 * indexes, once realm$injectObjectContext has filled columnInfo and proxyState. The static helpers
 * move data across the managed boundary: the JSON readers and copy/copyOrUpdate build managed
 * objects, insert and insertOrUpdate write rows directly through native table calls, and
 * createDetachedCopy builds unmanaged copies down to a depth limit. Each helper recurses into the
 * three list types through the matching element proxy, and the copy, insert and detach paths share
 * a cache map across that recursion.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.caverock.androidsvg.SvgCircle;
import com.caverock.androidsvg.SvgPath;
import com.caverock.androidsvg.SvgRect;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.Row;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of SimpleSVG whose accessors read and write the bound row held by proxyState. An
 * instance is only usable after realm$injectObjectContext has set columnInfo and proxyState.
 */
public class SimpleSVGRealmProxy extends com.caverock.androidsvg.SimpleSVG
    implements SimpleSVGRealmProxyInterface, RealmObjectProxy {

    /**
     * Column indexes for the seven SimpleSVG columns, each found by name in a given table. A proxy
     * reads these on every field access, so they must belong to the table its row lives in.
     */
    static final class SimpleSVGColumnInfo extends ColumnInfo {
        /**
         * Index of the float column named "left". The next three fields hold the other edge
         * columns in the same way.
         */
        long leftIndex;
        long rightIndex;
        long topIndex;
        long bottomIndex;
        /**
         * Indexes of the three LIST columns. validateTable checks, through getLinkTarget, that
         * each one links to rows of the matching element table.
         */
        long mSvgRectsIndex;
        long mSvgCirclesIndex;
        long mSvgPathsIndex;

        /**
         * Resolves each index by column name in table, in the same order as FIELD_NAMES, so the
         * result is only meaningful for that table.
         */
        SimpleSVGColumnInfo(SharedRealm realm, Table table) {
            // The count passed to super matches the seven addColumnDetails calls below. Adding a
            // column means raising both.
            super(7);
            // Each call returns the index of the named column in table, and that index is what
            // every accessor later passes to Row.
            this.leftIndex = this.addColumnDetails(table, "left", RealmFieldType.FLOAT);
            this.rightIndex = this.addColumnDetails(table, "right", RealmFieldType.FLOAT);
            this.topIndex = this.addColumnDetails(table, "top", RealmFieldType.FLOAT);
            this.bottomIndex = this.addColumnDetails(table, "bottom", RealmFieldType.FLOAT);
            this.mSvgRectsIndex = this.addColumnDetails(table, "mSvgRects", RealmFieldType.LIST);
            this.mSvgCirclesIndex = this.addColumnDetails(table, "mSvgCircles", RealmFieldType.LIST);
            this.mSvgPathsIndex = this.addColumnDetails(table, "mSvgPaths", RealmFieldType.LIST);
        }

        /**
         * Copy constructor used by copy(boolean). The base constructor takes src and the
         * mutability flag, then copy(src, this) carries over the seven subclass fields, which the
         * base class cannot see.
         */
        SimpleSVGColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Produces an independent instance carrying the same seven indexes, with mutability
            // chosen by the caller.
            return new SimpleSVGRealmProxy.SimpleSVGColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo from, ColumnInfo to) {
            // Both arguments must be SimpleSVGColumnInfo, or these casts throw ClassCastException.
            SimpleSVGRealmProxy.SimpleSVGColumnInfo src = (SimpleSVGRealmProxy.SimpleSVGColumnInfo)from;
            SimpleSVGRealmProxy.SimpleSVGColumnInfo dst = (SimpleSVGRealmProxy.SimpleSVGColumnInfo)to;
            // All seven fields are copied. A field added to the class must be added here as well,
            // or copies keep the default value 0 for it.
            dst.leftIndex = src.leftIndex;
            dst.rightIndex = src.rightIndex;
            dst.topIndex = src.topIndex;
            dst.bottomIndex = src.bottomIndex;
            dst.mSvgRectsIndex = src.mSvgRectsIndex;
            dst.mSvgCirclesIndex = src.mSvgCirclesIndex;
            dst.mSvgPathsIndex = src.mSvgPathsIndex;
        }
    }

    /**
     * Resolved column indexes for this proxy's table. They are set once in
     * realm$injectObjectContext and read by every accessor.
     */
    private SimpleSVGRealmProxy.SimpleSVGColumnInfo columnInfo;
    /**
     * Carries the realm, the row, the construction state, the accept-default-value flag and the
     * exclude list taken from the object context. It is null until realm$injectObjectContext runs.
     */
    private ProxyState<com.caverock.androidsvg.SimpleSVG> proxyState;
    /**
     * Lazily built view of the mSvgRects link list. It is created on the first realmGet$mSvgRects
     * call and reused afterwards, and the circle and path fields below work the same way.
     */
    private RealmList<SvgRect> mSvgRectsRealmList;
    private RealmList<SvgCircle> mSvgCirclesRealmList;
    private RealmList<SvgPath> mSvgPathsRealmList;
    /**
     * Unmodifiable names of the seven persisted fields, filled in column order by the static
     * initializer.
     */
    private static final List<String> FIELD_NAMES;

    /**
     * proxyState has no initializer, so this body needs realm$injectObjectContext to have run
     * earlier, for example during the superclass constructor. If it has not, the next line throws
     * NullPointerException.
     */
    SimpleSVGRealmProxy() {
        // Ends the construction state. Setter calls made before this point take their
        // isUnderConstruction() branch.
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Setup runs once. Later calls leave columnInfo and proxyState as they are, so the context
        // is read from BaseRealm.objectContext only on the first call.
        if(this.proxyState == null) {
            // If objectContext.get() returns null here, the next line throws NullPointerException,
            // so a context must be in place when a proxy is first set up.
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
            // The cast requires the context to carry the column info built for this class,
            // otherwise ClassCastException is thrown.
            this.columnInfo = (SimpleSVGRealmProxy.SimpleSVGColumnInfo)context.getColumnInfo();
            // proxyState is created only here, so any accessor used before this call finds it
            // null.
            this.proxyState = new ProxyState(this);
            this.proxyState.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            // The accept-default-value flag and the exclude list set on this line and the next are
            // the two values the setters consult while construction is unfinished.
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }

    }

    /**
     * Reads the left edge from the bound row. The other three float getters follow the same
     * validate-then-read steps on their own columns.
     */
    @Override
    public float realmGet$left() {
        // Validation of the realm runs before the read, so an invalid realm fails before the row
        // is touched.
        this.proxyState.getRealm$realm().checkIfValid();
        // The value comes from the row at the left column index, not from any Java field.
        return this.proxyState.getRow$realm().getFloat(this.columnInfo.leftIndex);
    }

    @Override
    public void realmSet$left(float value) {
        // With isUnderConstruction() true, the value goes through the row's Table with a final true flag, and only
        // when getAcceptDefaultValue$realm() also holds; otherwise the call does nothing. In the other branch checkIfValid() on the
        // realm runs before the row write, the same call every getter makes first.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                // The row is fetched inside the inner branch, so a dropped value costs no row
                // lookup.
                Row row = this.proxyState.getRow$realm();
                row.getTable().setFloat(this.columnInfo.leftIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.leftIndex, value);
        }

    }

    @Override
    public float realmGet$right() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getFloat(this.columnInfo.rightIndex);
    }

    @Override
    public void realmSet$right(float value) {
        // Uses the same construction gate as realmSet$left, writing through the right column index
        // instead.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setFloat(this.columnInfo.rightIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.rightIndex, value);
        }

    }

    @Override
    public float realmGet$top() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getFloat(this.columnInfo.topIndex);
    }

    @Override
    public void realmSet$top(float value) {
        // Uses the same construction gate as realmSet$left, writing through the top column index
        // instead.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setFloat(this.columnInfo.topIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.topIndex, value);
        }

    }

    @Override
    public float realmGet$bottom() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getFloat(this.columnInfo.bottomIndex);
    }

    @Override
    public void realmSet$bottom(float value) {
        // Uses the same construction gate as realmSet$left, writing through the bottom column
        // index instead.
        if(this.proxyState.isUnderConstruction()) {
            if(this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setFloat(this.columnInfo.bottomIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.bottomIndex, value);
        }

    }

    /**
     * Builds the RealmList wrapper on the first call and caches it in mSvgRectsRealmList. The
     * circle and path getters below do the same with their own fields and element classes.
     */
    @Override
    public RealmList<SvgRect> realmGet$mSvgRects() {
        // checkIfValid() on the realm runs on every call, even when the cached list is returned.
        this.proxyState.getRealm$realm().checkIfValid();
        // A cached list is returned as the same instance on every later call.
        if(this.mSvgRectsRealmList != null) {
            return this.mSvgRectsRealmList;
        } else {
            // The LinkView for the column is fetched only on the first call and backs the returned
            // RealmList.
            LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgRectsIndex);
            // SvgRect.class fixes the element type, and the realm passed is this proxy's own.
            this.mSvgRectsRealmList = new RealmList(SvgRect.class, linkView, this.proxyState.getRealm$realm());
            return this.mSvgRectsRealmList;
        }
    }

    /**
     * Replaces all mSvgRects links with the elements of value. While under construction, unmanaged
     * elements are first turned into managed ones; outside construction, value must already hold
     * only managed elements.
     */
    @Override
    public void realmSet$mSvgRects(RealmList<SvgRect> value) {
        if(this.proxyState.isUnderConstruction()) {
            // With isUnderConstruction() true, nothing is written when getAcceptDefaultValue$realm() is
            // false or when this field's name is in getExcludeFields$realm(). Such a call returns
            // without touching the list.
            if(!this.proxyState.getAcceptDefaultValue$realm() || this.proxyState.getExcludeFields$realm().contains("mSvgRects")) {
                return;
            }

            // Unmanaged elements are copied into the Realm before being linked.
            if(value != null && !value.isManaged()) {
                // The cast to Realm is needed for copyToRealm, and throws ClassCastException for
                // any other BaseRealm subclass.
                Realm realm = (Realm)this.proxyState.getRealm$realm();
                // The new list keeps the input order. An unmanaged element is replaced by its
                // copyToRealm result, while managed elements and nulls are added as they are.
                RealmList unmanagedList = new RealmList();
                Iterator iterator = value.iterator();

                while(iterator.hasNext()) {
                    SvgRect rect = (SvgRect)iterator.next();
                    if(rect != null && !RealmObject.isManaged(rect)) {
                        unmanagedList.add((RealmModel)realm.copyToRealm(rect));
                    } else {
                        unmanagedList.add((RealmModel)rect);
                    }
                }

                // Reassigning value sends the converted list through the same link-writing code
                // that calls outside construction use.
                value = unmanagedList;
            }
        }

        // This validity check runs on both paths, so construction-time calls are checked too.
        this.proxyState.getRealm$realm().checkIfValid();
        LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgRectsIndex);
        // Old links are cleared before new ones are added, so each call replaces rather than
        // appends. A null value therefore leaves the list empty.
        linkView.clear();
        if(value == null) {
            return;
        }

        // For example, a value holding a rect at row 4 and then a rect at row 9 yields links [4,
        // 9] in that order. A row listed twice is linked twice.
        Iterator valueIterator = value.iterator();

        while(valueIterator.hasNext()) {
            RealmModel linkedObject = (RealmModel)valueIterator.next();
            // An element that fails this check or the next one throws after the clear. The links
            // are then left holding only the elements added before it.
            if(!RealmObject.isManaged(linkedObject) || !RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of \'value\' must be a valid managed object.");
            }

            // The realms are compared by reference, so an element from a different instance opened
            // on the same file is refused as well.
            if(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != this.proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of \'value\' must belong to the same Realm.");
            }

            // Only the element's row index is stored. The link list refers to rows of the target
            // table, not to Java objects.
            linkView.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }

    }

    @Override
    public RealmList<SvgCircle> realmGet$mSvgCircles() {
        this.proxyState.getRealm$realm().checkIfValid();
        if(this.mSvgCirclesRealmList != null) {
            return this.mSvgCirclesRealmList;
        } else {
            // The circle list is created once, from the LinkView of the circle column, and then
            // reused.
            LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgCirclesIndex);
            this.mSvgCirclesRealmList = new RealmList(SvgCircle.class, linkView, this.proxyState.getRealm$realm());
            return this.mSvgCirclesRealmList;
        }
    }

    /**
     * Applies the same replace-all rules as realmSet$mSvgRects to the circle links, with SvgCircle
     * elements.
     */
    @Override
    public void realmSet$mSvgCircles(RealmList<SvgCircle> value) {
        if(this.proxyState.isUnderConstruction()) {
            // The exclude name checked here is "mSvgCircles", which is the entry
            // createOrUpdateUsingJsonObject adds when its JSON has that key.
            if(!this.proxyState.getAcceptDefaultValue$realm() || this.proxyState.getExcludeFields$realm().contains("mSvgCircles")) {
                return;
            }

            // Unmanaged elements are copied into the Realm before being linked.
            if(value != null && !value.isManaged()) {
                Realm realm = (Realm)this.proxyState.getRealm$realm();
                RealmList unmanagedList = new RealmList();
                Iterator iterator = value.iterator();

                while(iterator.hasNext()) {
                    SvgCircle circle = (SvgCircle)iterator.next();
                    if(circle != null && !RealmObject.isManaged(circle)) {
                        unmanagedList.add((RealmModel)realm.copyToRealm(circle));
                    } else {
                        unmanagedList.add((RealmModel)circle);
                    }
                }

                value = unmanagedList;
            }
        }

        // As for rects, the circle links are cleared before being refilled, and a failing element
        // leaves only the earlier circles linked.
        this.proxyState.getRealm$realm().checkIfValid();
        LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgCirclesIndex);
        linkView.clear();
        if(value == null) {
            return;
        }

        Iterator valueIterator = value.iterator();

        while(valueIterator.hasNext()) {
            RealmModel linkedObject = (RealmModel)valueIterator.next();
            if(!RealmObject.isManaged(linkedObject) || !RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of \'value\' must be a valid managed object.");
            }

            if(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != this.proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of \'value\' must belong to the same Realm.");
            }

            linkView.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }

    }

    @Override
    public RealmList<SvgPath> realmGet$mSvgPaths() {
        this.proxyState.getRealm$realm().checkIfValid();
        if(this.mSvgPathsRealmList != null) {
            return this.mSvgPathsRealmList;
        } else {
            LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgPathsIndex);
            this.mSvgPathsRealmList = new RealmList(SvgPath.class, linkView, this.proxyState.getRealm$realm());
            return this.mSvgPathsRealmList;
        }
    }

    /**
     * Applies the same replace-all rules as realmSet$mSvgRects to the path links, with SvgPath
     * elements.
     */
    @Override
    public void realmSet$mSvgPaths(RealmList<SvgPath> value) {
        if(this.proxyState.isUnderConstruction()) {
            // The exclude name checked here is "mSvgPaths", which matches the key
            // createOrUpdateUsingJsonObject looks for.
            if(!this.proxyState.getAcceptDefaultValue$realm() || this.proxyState.getExcludeFields$realm().contains("mSvgPaths")) {
                return;
            }

            // Unmanaged elements are copied into the Realm before being linked.
            if(value != null && !value.isManaged()) {
                Realm realm = (Realm)this.proxyState.getRealm$realm();
                RealmList unmanagedList = new RealmList();
                Iterator iterator = value.iterator();

                while(iterator.hasNext()) {
                    SvgPath path = (SvgPath)iterator.next();
                    if(path != null && !RealmObject.isManaged(path)) {
                        unmanagedList.add((RealmModel)realm.copyToRealm(path));
                    } else {
                        unmanagedList.add((RealmModel)path);
                    }
                }

                value = unmanagedList;
            }
        }

        this.proxyState.getRealm$realm().checkIfValid();
        LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.mSvgPathsIndex);
        linkView.clear();
        if(value == null) {
            return;
        }

        Iterator valueIterator = value.iterator();

        while(valueIterator.hasNext()) {
            RealmModel linkedObject = (RealmModel)valueIterator.next();
            if(!RealmObject.isManaged(linkedObject) || !RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of \'value\' must be a valid managed object.");
            }

            if(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != this.proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of \'value\' must belong to the same Realm.");
            }

            linkView.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }

    }

    /**
     * Returns the existing SimpleSVG schema untouched when one is present, without checking its
     * fields. Otherwise it builds the schema with the four float fields first and then the three
     * list fields.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if(!realmSchema.contains("SimpleSVG")) {
            realmObjectSchema = realmSchema.create("SimpleSVG");
            // All four float fields are added with the same three boolean arguments.
            realmObjectSchema.add("left", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("right", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("top", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("bottom", RealmFieldType.FLOAT, false, false, true);
            // Each element class is created first when contains() reports it absent, so get() on
            // the following line has an entry to return for the list field.
            if(!realmSchema.contains("SvgRect")) {
                SvgRectRealmProxy.createRealmObjectSchema(realmSchema);
            }

            realmObjectSchema.add("mSvgRects", RealmFieldType.LIST, realmSchema.get("SvgRect"));
            if(!realmSchema.contains("SvgCircle")) {
                SvgCircleRealmProxy.createRealmObjectSchema(realmSchema);
            }

            realmObjectSchema.add("mSvgCircles", RealmFieldType.LIST, realmSchema.get("SvgCircle"));
            if(!realmSchema.contains("SvgPath")) {
                SvgPathRealmProxy.createRealmObjectSchema(realmSchema);
            }

            realmObjectSchema.add("mSvgPaths", RealmFieldType.LIST, realmSchema.get("SvgPath"));
        } else {
            realmObjectSchema = realmSchema.get("SimpleSVG");
        }

        return realmObjectSchema;
    }

    /**
     * Checks the stored class_SimpleSVG table against this model and returns the resolved column
     * info. Any mismatch throws RealmMigrationNeededException carrying the realm path, and
     * checking stops at the first failure.
     */
    public static SimpleSVGRealmProxy.SimpleSVGColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_SimpleSVG")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SimpleSVG' class is missing from the schema for this Realm.");
        } else {
            Table table = sharedRealm.getTable("class_SimpleSVG");
            long columnCount = table.getColumnCount();
            // The column count is checked first. For example, 6 columns always throws; 8 columns
            // only logs at debug level when allowExtraColumns is true and throws otherwise;
            // exactly 7 moves on to the name checks.
            if (columnCount != 7L) {
                if (columnCount < 7L) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 7 but was " + columnCount);
                }

                if (allowExtraColumns) {
                    // The count is boxed into an Object array to fill the %1$d placeholder.
                    RealmLog.debug("Field count is more than expected - expected 7 but was %1$d", new Object[]{Long.valueOf(columnCount)});
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 7 but was " + columnCount);
                }
            }

            // Names are mapped to types across all columns, extra ones included, so the lookups
            // below do not depend on column order.
            HashMap columnTypes = new HashMap();

            for(long i = 0L; i < columnCount; ++i) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Indexes are resolved before any name is confirmed present. The nullability checks
            // use them only after the presence and type checks for that field have passed.
            SimpleSVGRealmProxy.SimpleSVGColumnInfo columnInfo = new SimpleSVGRealmProxy.SimpleSVGColumnInfo(sharedRealm, table);
            // Any primary key on the table fails validation, before any field is looked at.
            if(table.hasPrimaryKey()) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
            } else if(!columnTypes.containsKey("left")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'left\' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("left") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'float\' for field \'left\' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo.leftIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'left\' does support null values in the existing Realm file. Use corresponding boxed type for field \'left\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("right")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'right\' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("right") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'float\' for field \'right\' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo.rightIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'right\' does support null values in the existing Realm file. Use corresponding boxed type for field \'right\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("top")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'top\' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("top") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'float\' for field \'top\' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo.topIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'top\' does support null values in the existing Realm file. Use corresponding boxed type for field \'top\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("bottom")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'bottom\' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            } else if(columnTypes.get("bottom") != RealmFieldType.FLOAT) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'float\' for field \'bottom\' in existing Realm file.");
            } else if(table.isColumnNullable(columnInfo.bottomIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field \'bottom\' does support null values in the existing Realm file. Use corresponding boxed type for field \'bottom\' or migrate using RealmObjectSchema.setNullable().");
            } else if(!columnTypes.containsKey("mSvgRects")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'mSvgRects\'");
            } else if(columnTypes.get("mSvgRects") != RealmFieldType.LIST) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'SvgRect\' for field \'mSvgRects\'");
            } else if(!sharedRealm.hasTable("class_SvgRect")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class \'class_SvgRect\' for field \'mSvgRects\'");
            } else {
                Table svgRectTable = sharedRealm.getTable("class_SvgRect");
                // For example, if mSvgRects links to a table whose schema differs from
                // class_SvgRect, validation fails here and the message names both tables.
                if(!table.getLinkTarget(columnInfo.mSvgRectsIndex).hasSameSchema(svgRectTable)) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field \'mSvgRects\': \'" + table.getLinkTarget(columnInfo.mSvgRectsIndex).getName() + "\' expected - was \'" + svgRectTable.getName() + "\'");
                } else if(!columnTypes.containsKey("mSvgCircles")) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'mSvgCircles\'");
                } else if(columnTypes.get("mSvgCircles") != RealmFieldType.LIST) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'SvgCircle\' for field \'mSvgCircles\'");
                } else if(!sharedRealm.hasTable("class_SvgCircle")) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class \'class_SvgCircle\' for field \'mSvgCircles\'");
                } else {
                    Table svgCircleTable = sharedRealm.getTable("class_SvgCircle");
                    if(!table.getLinkTarget(columnInfo.mSvgCirclesIndex).hasSameSchema(svgCircleTable)) {
                        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field \'mSvgCircles\': \'" + table.getLinkTarget(columnInfo.mSvgCirclesIndex).getName() + "\' expected - was \'" + svgCircleTable.getName() + "\'");
                    } else if(!columnTypes.containsKey("mSvgPaths")) {
                        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field \'mSvgPaths\'");
                    } else if(columnTypes.get("mSvgPaths") != RealmFieldType.LIST) {
                        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type \'SvgPath\' for field \'mSvgPaths\'");
                    } else if(!sharedRealm.hasTable("class_SvgPath")) {
                        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class \'class_SvgPath\' for field \'mSvgPaths\'");
                    } else {
                        Table svgPathTable = sharedRealm.getTable("class_SvgPath");
                        if(!table.getLinkTarget(columnInfo.mSvgPathsIndex).hasSameSchema(svgPathTable)) {
                            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field \'mSvgPaths\': \'" + table.getLinkTarget(columnInfo.mSvgPathsIndex).getName() + "\' expected - was \'" + svgPathTable.getName() + "\'");
                        } else {
                            // This is reached only when all seven fields pass, so callers get
                            // column info that matches this table.
                            return columnInfo;
                        }
                    }
                }
            }
        }
    }

    /**
     * The name carries the class_ prefix that validateTable uses for every table lookup.
     */
    public static String getTableName() {
        return "class_SimpleSVG";
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot change it.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a managed SimpleSVG from a JSONObject, sets the floats present in it and rebuilds
     * each list present in it. Keys that are absent keep whatever createObjectInternal gave the
     * new row.
     */
    public static com.caverock.androidsvg.SimpleSVG createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // During construction, realmSet$mSvgRects and its siblings return without writing when
        // their name is in this list, so list fields the JSON supplies are left to the code below.
        // The capacity of 3 covers all three list names.
        ArrayList excludeFields = new ArrayList(3);
        if(json.has("mSvgRects")) {
            excludeFields.add("mSvgRects");
        }

        if(json.has("mSvgCircles")) {
            excludeFields.add("mSvgCircles");
        }

        if(json.has("mSvgPaths")) {
            excludeFields.add("mSvgPaths");
        }

        // The object is always created as a new row; the update flag is only passed on to the
        // element proxies below.
        com.caverock.androidsvg.SimpleSVG obj = (com.caverock.androidsvg.SimpleSVG)realm.createObjectInternal(com.caverock.androidsvg.SimpleSVG.class, true, excludeFields);
        // A present key holding JSON null throws, because the float columns are non-nullable. For
        // example, {"left": null} fails here, while a missing "left" is skipped.
        if(json.has("left")) {
            if(json.isNull("left")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'left\' to null.");
            }

            ((SimpleSVGRealmProxyInterface)obj).realmSet$left((float)json.getDouble("left"));
        }

        // The right, top and bottom keys follow the same present, null and cast-to-float rules as
        // left.
        if(json.has("right")) {
            if(json.isNull("right")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'right\' to null.");
            }

            ((SimpleSVGRealmProxyInterface)obj).realmSet$right((float)json.getDouble("right"));
        }

        if(json.has("top")) {
            if(json.isNull("top")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'top\' to null.");
            }

            ((SimpleSVGRealmProxyInterface)obj).realmSet$top((float)json.getDouble("top"));
        }

        if(json.has("bottom")) {
            if(json.isNull("bottom")) {
                throw new IllegalArgumentException("Trying to set non-nullable field \'bottom\' to null.");
            }

            ((SimpleSVGRealmProxyInterface)obj).realmSet$bottom((float)json.getDouble("bottom"));
        }

        // A JSON null clears the link list through realmSet$mSvgRects(null). An array first clears
        // the list and then appends one element per entry.
        if(json.has("mSvgRects")) {
            if(json.isNull("mSvgRects")) {
                ((SimpleSVGRealmProxyInterface)obj).realmSet$mSvgRects((RealmList)null);
            } else {
                ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgRects().clear();
                JSONArray rectsArray = json.getJSONArray("mSvgRects");

                // For example, an array of three objects appends three SvgRect results in array
                // order, each built with the same realm and update flag.
                for(int i = 0; i < rectsArray.length(); ++i) {
                    // getJSONObject throws JSONException when an entry is not an object. The
                    // elements already appended then stay in the list.
                    SvgRect svgRect = SvgRectRealmProxy.createOrUpdateUsingJsonObject(realm, rectsArray.getJSONObject(i), update);
                    ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgRects().add(svgRect);
                }
            }
        }

        if(json.has("mSvgCircles")) {
            if(json.isNull("mSvgCircles")) {
                ((SimpleSVGRealmProxyInterface)obj).realmSet$mSvgCircles((RealmList)null);
            } else {
                ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgCircles().clear();
                JSONArray circlesArray = json.getJSONArray("mSvgCircles");

                for(int i = 0; i < circlesArray.length(); ++i) {
                    // Circle entries are built by SvgCircleRealmProxy from each array object, with
                    // the same realm and update flag.
                    SvgCircle svgCircle = SvgCircleRealmProxy.createOrUpdateUsingJsonObject(realm, circlesArray.getJSONObject(i), update);
                    ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgCircles().add(svgCircle);
                }
            }
        }

        if(json.has("mSvgPaths")) {
            if(json.isNull("mSvgPaths")) {
                ((SimpleSVGRealmProxyInterface)obj).realmSet$mSvgPaths((RealmList)null);
            } else {
                ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgPaths().clear();
                JSONArray pathsArray = json.getJSONArray("mSvgPaths");

                for(int i = 0; i < pathsArray.length(); ++i) {
                    // Path entries are built by SvgPathRealmProxy from each array object, with the
                    // same realm and update flag.
                    SvgPath svgPath = SvgPathRealmProxy.createOrUpdateUsingJsonObject(realm, pathsArray.getJSONObject(i), update);
                    ((SimpleSVGRealmProxyInterface)obj).realmGet$mSvgPaths().add(svgPath);
                }
            }
        }

        return obj;
    }

    /**
     * android.util.JsonReader, used here, is available from API level 11.
     */
    @TargetApi(11)
    public static com.caverock.androidsvg.SimpleSVG createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Fields are collected on a plain SimpleSVG, and the parent is copied into the realm only
        // after the whole JSON object is read. The casts below require SimpleSVG to implement
        // SimpleSVGRealmProxyInterface.
        com.caverock.androidsvg.SimpleSVG obj = new com.caverock.androidsvg.SimpleSVG();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("left")) {
                // A null is consumed with skipValue before throwing, so the reader is already past
                // the value when the exception reaches the caller.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'left' to null.");
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$left((float) reader.nextDouble());
                }
            } else if (name.equals("right")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'right' to null.");
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$right((float) reader.nextDouble());
                }
            } else if (name.equals("top")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'top' to null.");
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$top((float) reader.nextDouble());
                }
            } else if (name.equals("bottom")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'bottom' to null.");
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$bottom((float) reader.nextDouble());
                }
            } else if (name.equals("mSvgRects")) {
                // JSON null sets the list to null. An array gets a fresh RealmList first, because
                // realmGet$mSvgRects is then used to append each element.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgRects(null);
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgRects(new RealmList<SvgRect>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each element reads one JSON object from the same reader, which advances
                        // it past that object before the next hasNext check.
                        SvgRect item = SvgRectRealmProxy.createUsingJsonStream(realm, reader);
                        ((SimpleSVGRealmProxyInterface) obj).realmGet$mSvgRects().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("mSvgCircles")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgCircles(null);
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgCircles(new RealmList<SvgCircle>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SvgCircle item = SvgCircleRealmProxy.createUsingJsonStream(realm, reader);
                        ((SimpleSVGRealmProxyInterface) obj).realmGet$mSvgCircles().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("mSvgPaths")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgPaths(null);
                } else {
                    ((SimpleSVGRealmProxyInterface) obj).realmSet$mSvgPaths(new RealmList<SvgPath>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SvgPath item = SvgPathRealmProxy.createUsingJsonStream(realm, reader);
                        ((SimpleSVGRealmProxyInterface) obj).realmGet$mSvgPaths().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // An unknown name is skipped together with its whole value, nested or not.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm writes the collected object together with its lists. The managed copy is
        // returned, not obj.
        return (com.caverock.androidsvg.SimpleSVG) realm.copyToRealm(obj);
    }

    /**
     * Entry point for copying one SimpleSVG into realm. The cache maps source objects to their
     * managed copies for the whole copy, so a source object already in it yields its earlier copy.
     */
    public static com.caverock.androidsvg.SimpleSVG copyOrUpdate(Realm realm, com.caverock.androidsvg.SimpleSVG object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object whose realm has a different threadId from the target is refused before any copy
        // starts.
        if(object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Objects already managed by this Realm are returned as they are.
        if(object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
        // A cache hit returns the managed object already made for this input during the same copy
        // run.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if(cachedRealmObject != null) {
            return (com.caverock.androidsvg.SimpleSVG)cachedRealmObject;
        }
        // Otherwise copy creates a new row and fills it from object.
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a managed SimpleSVG row and fills it from newObject, recursing into the three
     * element lists through their proxies' copyOrUpdate.
     */
    public static com.caverock.androidsvg.SimpleSVG copy(Realm realm, com.caverock.androidsvg.SimpleSVG newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The cache is checked again here because copy is public and can be called without going
        // through copyOrUpdate.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy)cache.get(newObject);
        if(cachedRealmObject != null) {
            return (com.caverock.androidsvg.SimpleSVG)cachedRealmObject;
        } else {
            // The target row is created with false and an empty exclude list, and every field is
            // then set explicitly below.
            com.caverock.androidsvg.SimpleSVG realmObject = (com.caverock.androidsvg.SimpleSVG)realm.createObjectInternal(com.caverock.androidsvg.SimpleSVG.class, false, Collections.EMPTY_LIST);
            // Registering the copy before the lists are copied lets an element graph that points
            // back to newObject find realmObject in the cache instead of copying it again.
            cache.put(newObject, (RealmObjectProxy)realmObject);
            ((SimpleSVGRealmProxyInterface)realmObject).realmSet$left(((SimpleSVGRealmProxyInterface)newObject).realmGet$left());
            ((SimpleSVGRealmProxyInterface)realmObject).realmSet$right(((SimpleSVGRealmProxyInterface)newObject).realmGet$right());
            ((SimpleSVGRealmProxyInterface)realmObject).realmSet$top(((SimpleSVGRealmProxyInterface)newObject).realmGet$top());
            ((SimpleSVGRealmProxyInterface)realmObject).realmSet$bottom(((SimpleSVGRealmProxyInterface)newObject).realmGet$bottom());
            // A null source list is skipped, leaving the new object's list as createObjectInternal
            // made it.
            RealmList mSvgRectsList = ((SimpleSVGRealmProxyInterface)newObject).realmGet$mSvgRects();
            if(mSvgRectsList != null) {
                RealmList mSvgRectsRealmList = ((SimpleSVGRealmProxyInterface)realmObject).realmGet$mSvgRects();

                // Each element is looked up in the cache first, and otherwise passed to
                // SvgRectRealmProxy.copyOrUpdate with the same update flag and cache. The result
                // is appended, keeping source order.
                for(int i = 0; i < mSvgRectsList.size(); ++i) {
                    SvgRect cacheSvgRect = (SvgRect)cache.get((SvgRect)mSvgRectsList.get(i));
                    if(cacheSvgRect != null) {
                        mSvgRectsRealmList.add(cacheSvgRect);
                    } else {
                        mSvgRectsRealmList.add(SvgRectRealmProxy.copyOrUpdate(realm, (SvgRect)mSvgRectsList.get(i), update, cache));
                    }
                }
            }

            RealmList mSvgCirclesList = ((SimpleSVGRealmProxyInterface)newObject).realmGet$mSvgCircles();
            if(mSvgCirclesList != null) {
                RealmList mSvgCirclesRealmList = ((SimpleSVGRealmProxyInterface)realmObject).realmGet$mSvgCircles();

                // Circle elements follow the same cache-then-copyOrUpdate steps, through
                // SvgCircleRealmProxy.
                for(int i = 0; i < mSvgCirclesList.size(); ++i) {
                    SvgCircle cacheSvgCircle = (SvgCircle)cache.get((SvgCircle)mSvgCirclesList.get(i));
                    if(cacheSvgCircle != null) {
                        mSvgCirclesRealmList.add(cacheSvgCircle);
                    } else {
                        mSvgCirclesRealmList.add(SvgCircleRealmProxy.copyOrUpdate(realm, (SvgCircle)mSvgCirclesList.get(i), update, cache));
                    }
                }
            }

            RealmList mSvgPathsList = ((SimpleSVGRealmProxyInterface)newObject).realmGet$mSvgPaths();
            if(mSvgPathsList != null) {
                RealmList mSvgPathsRealmList = ((SimpleSVGRealmProxyInterface)realmObject).realmGet$mSvgPaths();

                // Path elements follow the same cache-then-copyOrUpdate steps, through
                // SvgPathRealmProxy.
                for(int i = 0; i < mSvgPathsList.size(); ++i) {
                    SvgPath cacheSvgPath = (SvgPath)cache.get((SvgPath)mSvgPathsList.get(i));
                    if(cacheSvgPath != null) {
                        mSvgPathsRealmList.add(cacheSvgPath);
                    } else {
                        mSvgPathsRealmList.add(SvgPathRealmProxy.copyOrUpdate(realm, (SvgPath)mSvgPathsList.get(i), update, cache));
                    }
                }
            }

            return realmObject;
        }
    }

    /**
     * Writes one SimpleSVG as a new row through native table calls and returns its row index. The
     * cache maps each object written to its row index so later references can link to that row.
     */
    public static long insert(Realm realm, com.caverock.androidsvg.SimpleSVG object, Map<RealmModel, Long> cache) {
        // An object managed by a realm with the same getPath() is not written again; its existing row
        // index is returned.
        if(object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        } else {
            // The table, its native pointer and the column info are looked up on every call; the
            // batch overload fetches them once.
            Table table = realm.getTable(com.caverock.androidsvg.SimpleSVG.class);
            long tableNativePtr = table.getNativePtr();
            SimpleSVGRealmProxy.SimpleSVGColumnInfo columnInfo = (SimpleSVGRealmProxy.SimpleSVGColumnInfo)realm.schema.getColumnInfo(com.caverock.androidsvg.SimpleSVG.class);
            // createRow adds an empty row, whose floats and links are filled right after.
            long rowIndex = OsObject.createRow(realm.sharedRealm, table);
            // The index is cached before the lists are written, so a reference back to this object
            // inside its own lists links to this row.
            cache.put(object, Long.valueOf(rowIndex));
            // Values come from the object's getters, which for a proxy of another realm read that
            // realm's row.
            Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$left(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$right(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$top(), false);
            Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$bottom(), false);
            RealmList mSvgRectsList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgRects();
            // A null list writes no links for this row.
            if(mSvgRectsList != null) {
                long mSvgRectsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgRectsIndex, rowIndex);
                Iterator mSvgRectsItem = mSvgRectsList.iterator();

                while(mSvgRectsItem.hasNext()) {
                    SvgRect svgRect = (SvgRect)mSvgRectsItem.next();
                    // An element already in the cache is linked to its cached row without being
                    // inserted again. Otherwise SvgRectRealmProxy.insert writes it, and the row
                    // index it returns is linked.
                    Long cacheItemIndexmSvgRects = (Long)cache.get(svgRect);
                    if(cacheItemIndexmSvgRects == null) {
                        cacheItemIndexmSvgRects = Long.valueOf(SvgRectRealmProxy.insert(realm, svgRect, cache));
                    }

                    // Links are appended by row index in list order.
                    LinkView.nativeAdd(mSvgRectsNativeLinkViewPtr, cacheItemIndexmSvgRects.longValue());
                }
            }

            RealmList mSvgCirclesList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgCircles();
            if(mSvgCirclesList != null) {
                long mSvgCirclesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgCirclesIndex, rowIndex);
                Iterator mSvgCirclesItem = mSvgCirclesList.iterator();

                while(mSvgCirclesItem.hasNext()) {
                    SvgCircle svgCircle = (SvgCircle)mSvgCirclesItem.next();
                    Long cacheItemIndexmSvgCircles = (Long)cache.get(svgCircle);
                    if(cacheItemIndexmSvgCircles == null) {
                        cacheItemIndexmSvgCircles = Long.valueOf(SvgCircleRealmProxy.insert(realm, svgCircle, cache));
                    }

                    LinkView.nativeAdd(mSvgCirclesNativeLinkViewPtr, cacheItemIndexmSvgCircles.longValue());
                }
            }

            RealmList mSvgPathsList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgPaths();
            if(mSvgPathsList != null) {
                long mSvgPathsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgPathsIndex, rowIndex);
                Iterator mSvgPathsItem = mSvgPathsList.iterator();

                while(mSvgPathsItem.hasNext()) {
                    SvgPath svgPath = (SvgPath)mSvgPathsItem.next();
                    Long cacheItemIndexmSvgPaths = (Long)cache.get(svgPath);
                    if(cacheItemIndexmSvgPaths == null) {
                        cacheItemIndexmSvgPaths = Long.valueOf(SvgPathRealmProxy.insert(realm, svgPath, cache));
                    }

                    LinkView.nativeAdd(mSvgPathsNativeLinkViewPtr, cacheItemIndexmSvgPaths.longValue());
                }
            }

            return rowIndex;
        }
    }

    /**
     * Writes each object from the iterator with the same steps as the single insert, reusing one
     * table and column-info lookup. Objects already in the cache are skipped, so a duplicate in
     * the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.caverock.androidsvg.SimpleSVG.class);
        long tableNativePtr = table.getNativePtr();
        SimpleSVGRealmProxy.SimpleSVGColumnInfo columnInfo = (SimpleSVGRealmProxy.SimpleSVGColumnInfo)realm.schema.getColumnInfo(com.caverock.androidsvg.SimpleSVG.class);

        while(objects.hasNext()) {
            // Every element must be a SimpleSVG, or this cast throws ClassCastException.
            RealmModel object = (com.caverock.androidsvg.SimpleSVG)objects.next();
            if(!cache.containsKey(object)) {
                // An object already managed by a realm with the same path only records its
                // existing row index, and nothing is written for it.
                if(object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, Long.valueOf(((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex()));
                } else {
                    long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                    cache.put(object, Long.valueOf(rowIndex));
                    Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$left(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$right(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$top(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SimpleSVGRealmProxyInterface)object).realmGet$bottom(), false);
                    RealmList mSvgRectsList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgRects();
                    if(mSvgRectsList != null) {
                        long mSvgRectsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgRectsIndex, rowIndex);
                        Iterator mSvgRectsItem = mSvgRectsList.iterator();

                        while(mSvgRectsItem.hasNext()) {
                            SvgRect svgRect = (SvgRect)mSvgRectsItem.next();
                            Long cacheItemIndexmSvgRects = (Long)cache.get(svgRect);
                            if(cacheItemIndexmSvgRects == null) {
                                cacheItemIndexmSvgRects = Long.valueOf(SvgRectRealmProxy.insert(realm, svgRect, cache));
                            }

                            LinkView.nativeAdd(mSvgRectsNativeLinkViewPtr, cacheItemIndexmSvgRects.longValue());
                        }
                    }

                    RealmList mSvgCirclesList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgCircles();
                    if(mSvgCirclesList != null) {
                        long mSvgCirclesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgCirclesIndex, rowIndex);
                        Iterator mSvgCirclesItem = mSvgCirclesList.iterator();

                        while(mSvgCirclesItem.hasNext()) {
                            SvgCircle svgCircle = (SvgCircle)mSvgCirclesItem.next();
                            Long cacheItemIndexmSvgCircles = (Long)cache.get(svgCircle);
                            if(cacheItemIndexmSvgCircles == null) {
                                cacheItemIndexmSvgCircles = Long.valueOf(SvgCircleRealmProxy.insert(realm, svgCircle, cache));
                            }

                            LinkView.nativeAdd(mSvgCirclesNativeLinkViewPtr, cacheItemIndexmSvgCircles.longValue());
                        }
                    }

                    RealmList mSvgPathsList = ((SimpleSVGRealmProxyInterface)object).realmGet$mSvgPaths();
                    if(mSvgPathsList != null) {
                        long mSvgPathsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgPathsIndex, rowIndex);
                        Iterator mSvgPathsItem = mSvgPathsList.iterator();

                        while(mSvgPathsItem.hasNext()) {
                            SvgPath svgPath = (SvgPath)mSvgPathsItem.next();
                            Long cacheItemIndexmSvgPaths = (Long)cache.get(svgPath);
                            if(cacheItemIndexmSvgPaths == null) {
                                cacheItemIndexmSvgPaths = Long.valueOf(SvgPathRealmProxy.insert(realm, svgPath, cache));
                            }

                            LinkView.nativeAdd(mSvgPathsNativeLinkViewPtr, cacheItemIndexmSvgPaths.longValue());
                        }
                    }
                }
            }
        }

    }

    /**
     * Works like insert, but child elements go through their own insertOrUpdate and each link list
     * is cleared before links are added. The SimpleSVG itself always gets a new row from
     * createRow, because the table has no primary key to match on.
     */
    public static long insertOrUpdate(Realm realm, com.caverock.androidsvg.SimpleSVG object, Map<RealmModel, Long> cache) {
        // Same-path managed objects return their existing row index. The single call does not look
        // the object itself up in the cache first.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.caverock.androidsvg.SimpleSVG.class);
        long tableNativePtr = table.getNativePtr();
        SimpleSVGColumnInfo columnInfo = (SimpleSVGColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SimpleSVG.class);
        long rowIndex = OsObject.createRow(realm.sharedRealm, table);
        // Autoboxing turns rowIndex into a Long, the value type of the cache.
        cache.put(object, rowIndex);
        Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$left(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$right(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$top(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$bottom(), false);
        long mSvgRectsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgRectsIndex, rowIndex);
        // Clearing runs even when the source list is null, so a null list leaves the row with no
        // rect links.
        LinkView.nativeClear(mSvgRectsNativeLinkViewPtr);
        RealmList mSvgRectsList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgRects();
        if (mSvgRectsList != null) {
            Iterator mSvgRectsItem = mSvgRectsList.iterator();
            while (mSvgRectsItem.hasNext()) {
                SvgRect svgRect = (SvgRect) mSvgRectsItem.next();
                Long cacheItemIndexmSvgRects = (Long) cache.get(svgRect);
                if (cacheItemIndexmSvgRects == null) {
                    // Elements missing from the cache go through SvgRectRealmProxy.insertOrUpdate,
                    // which returns the row index to link.
                    cacheItemIndexmSvgRects = Long.valueOf(SvgRectRealmProxy.insertOrUpdate(realm, svgRect, cache));
                }
                LinkView.nativeAdd(mSvgRectsNativeLinkViewPtr, cacheItemIndexmSvgRects.longValue());
            }
        }
        long mSvgCirclesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgCirclesIndex, rowIndex);
        // Circle links are cleared and refilled the same way, with
        // SvgCircleRealmProxy.insertOrUpdate for elements missing from the cache.
        LinkView.nativeClear(mSvgCirclesNativeLinkViewPtr);
        RealmList mSvgCirclesList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgCircles();
        if (mSvgCirclesList != null) {
            Iterator mSvgCirclesItem = mSvgCirclesList.iterator();
            while (mSvgCirclesItem.hasNext()) {
                SvgCircle svgCircle = (SvgCircle) mSvgCirclesItem.next();
                Long cacheItemIndexmSvgCircles = (Long) cache.get(svgCircle);
                if (cacheItemIndexmSvgCircles == null) {
                    cacheItemIndexmSvgCircles = Long.valueOf(SvgCircleRealmProxy.insertOrUpdate(realm, svgCircle, cache));
                }
                LinkView.nativeAdd(mSvgCirclesNativeLinkViewPtr, cacheItemIndexmSvgCircles.longValue());
            }
        }
        long mSvgPathsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgPathsIndex, rowIndex);
        // Path links are cleared and refilled the same way, with SvgPathRealmProxy.insertOrUpdate
        // for elements missing from the cache.
        LinkView.nativeClear(mSvgPathsNativeLinkViewPtr);
        RealmList mSvgPathsList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgPaths();
        if (mSvgPathsList != null) {
            Iterator mSvgPathsItem = mSvgPathsList.iterator();
            while (mSvgPathsItem.hasNext()) {
                SvgPath svgPath = (SvgPath) mSvgPathsItem.next();
                Long cacheItemIndexmSvgPaths = (Long) cache.get(svgPath);
                if (cacheItemIndexmSvgPaths == null) {
                    cacheItemIndexmSvgPaths = Long.valueOf(SvgPathRealmProxy.insertOrUpdate(realm, svgPath, cache));
                }
                LinkView.nativeAdd(mSvgPathsNativeLinkViewPtr, cacheItemIndexmSvgPaths.longValue());
            }
        }
        return rowIndex;
    }

    /**
     * Runs the single insertOrUpdate steps for each iterator element not yet in the cache, with
     * the table and column info looked up once for the whole batch.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.caverock.androidsvg.SimpleSVG.class);
        long tableNativePtr = table.getNativePtr();
        SimpleSVGColumnInfo columnInfo = (SimpleSVGColumnInfo) realm.schema.getColumnInfo(com.caverock.androidsvg.SimpleSVG.class);
        while (objects.hasNext()) {
            RealmModel object = (com.caverock.androidsvg.SimpleSVG) objects.next();
            // Objects already in the cache, whether from this batch or from an earlier call
            // sharing the map, are skipped.
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, Long.valueOf(((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex()));
                } else {
                    long rowIndex = OsObject.createRow(realm.sharedRealm, table);
                    cache.put(object, Long.valueOf(rowIndex));
                    Table.nativeSetFloat(tableNativePtr, columnInfo.leftIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$left(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.rightIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$right(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.topIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$top(), false);
                    Table.nativeSetFloat(tableNativePtr, columnInfo.bottomIndex, rowIndex, ((SimpleSVGRealmProxyInterface) object).realmGet$bottom(), false);
                    long mSvgRectsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgRectsIndex, rowIndex);
                    LinkView.nativeClear(mSvgRectsNativeLinkViewPtr);
                    RealmList mSvgRectsList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgRects();
                    if (mSvgRectsList != null) {
                        Iterator mSvgRectsItem = mSvgRectsList.iterator();
                        while (mSvgRectsItem.hasNext()) {
                            SvgRect svgRect = (SvgRect) mSvgRectsItem.next();
                            Long cacheItemIndexmSvgRects = (Long) cache.get(svgRect);
                            if (cacheItemIndexmSvgRects == null) {
                                cacheItemIndexmSvgRects = Long.valueOf(SvgRectRealmProxy.insertOrUpdate(realm, svgRect, cache));
                            }
                            LinkView.nativeAdd(mSvgRectsNativeLinkViewPtr, cacheItemIndexmSvgRects.longValue());
                        }
                    }
                    long mSvgCirclesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgCirclesIndex, rowIndex);
                    LinkView.nativeClear(mSvgCirclesNativeLinkViewPtr);
                    RealmList mSvgCirclesList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgCircles();
                    if (mSvgCirclesList != null) {
                        Iterator mSvgCirclesItem = mSvgCirclesList.iterator();
                        while (mSvgCirclesItem.hasNext()) {
                            SvgCircle svgCircle = (SvgCircle) mSvgCirclesItem.next();
                            Long cacheItemIndexmSvgCircles = (Long) cache.get(svgCircle);
                            if (cacheItemIndexmSvgCircles == null) {
                                cacheItemIndexmSvgCircles = Long.valueOf(SvgCircleRealmProxy.insertOrUpdate(realm, svgCircle, cache));
                            }
                            LinkView.nativeAdd(mSvgCirclesNativeLinkViewPtr, cacheItemIndexmSvgCircles.longValue());
                        }
                    }
                    long mSvgPathsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.mSvgPathsIndex, rowIndex);
                    LinkView.nativeClear(mSvgPathsNativeLinkViewPtr);
                    RealmList mSvgPathsList = ((SimpleSVGRealmProxyInterface) object).realmGet$mSvgPaths();
                    if (mSvgPathsList != null) {
                        Iterator mSvgPathsItem = mSvgPathsList.iterator();
                        while (mSvgPathsItem.hasNext()) {
                            SvgPath svgPath = (SvgPath) mSvgPathsItem.next();
                            Long cacheItemIndexmSvgPaths = (Long) cache.get(svgPath);
                            if (cacheItemIndexmSvgPaths == null) {
                                cacheItemIndexmSvgPaths = Long.valueOf(SvgPathRealmProxy.insertOrUpdate(realm, svgPath, cache));
                            }
                            LinkView.nativeAdd(mSvgPathsNativeLinkViewPtr, cacheItemIndexmSvgPaths.longValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged SimpleSVG from a managed one, following list links until maxDepth. The
     * cache maps each managed object to its copy and to the shallowest depth it was reached at.
     */
    public static com.caverock.androidsvg.SimpleSVG createDetachedCopy(com.caverock.androidsvg.SimpleSVG realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Beyond maxDepth, or for null input, the result is null. This method only recurses while
        // currentDepth is below maxDepth.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData cachedObject = (CacheData) cache.get(realmObject);
        com.caverock.androidsvg.SimpleSVG unmanagedObject;
        if (cachedObject != null) {
            // A copy made at the same or a shallower depth already has at least as many levels, so
            // it is returned as is. For example, a copy cached at minDepth 1 is reused when the
            // object is met again at depth 2.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.caverock.androidsvg.SimpleSVG) cachedObject.object;
            }
            // A copy made deeper had its lists cut off earlier, so it is refilled in place from
            // this shallower depth and minDepth is lowered. For example, a copy cached at depth 2
            // and met at depth 1 is rebuilt one level deeper, and every holder of that instance
            // sees the change.
            unmanagedObject = (com.caverock.androidsvg.SimpleSVG) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.caverock.androidsvg.SimpleSVG();
            // The copy is cached before its lists are filled, so a cycle leading back to
            // realmObject reuses this instance.
            cache.put(realmObject, new CacheData(currentDepth, unmanagedObject));
        }
        ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$left(((SimpleSVGRealmProxyInterface) realmObject).realmGet$left());
        ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$right(((SimpleSVGRealmProxyInterface) realmObject).realmGet$right());
        ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$top(((SimpleSVGRealmProxyInterface) realmObject).realmGet$top());
        ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$bottom(((SimpleSVGRealmProxyInterface) realmObject).realmGet$bottom());
        // At the limit the lists are set to null rather than left empty. For example, with
        // maxDepth 0 the result holds the four floats and three null lists.
        if (currentDepth == maxDepth) {
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgRects(null);
        } else {
            RealmList managedmSvgRectsList = ((SimpleSVGRealmProxyInterface) realmObject).realmGet$mSvgRects();
            RealmList unmanagedmSvgRectsList = new RealmList();
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgRects(unmanagedmSvgRectsList);
            // Elements are copied at nextDepth, which is currentDepth + 1.
            int nextDepth = currentDepth + 1;
            // A fresh RealmList is set on the copy before it is filled, and each element's copy is
            // appended in index order.
            int size = managedmSvgRectsList.size();
            for (int i = 0; i < size; i++) {
                unmanagedmSvgRectsList.add(SvgRectRealmProxy.createDetachedCopy((SvgRect) managedmSvgRectsList.get(i), nextDepth, maxDepth, cache));
            }
        }
        // Circles follow the same depth rule, copied through
        // SvgCircleRealmProxy.createDetachedCopy.
        if (currentDepth == maxDepth) {
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgCircles(null);
        } else {
            RealmList managedmSvgCirclesList = ((SimpleSVGRealmProxyInterface) realmObject).realmGet$mSvgCircles();
            RealmList unmanagedmSvgCirclesList = new RealmList();
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgCircles(unmanagedmSvgCirclesList);
            int nextDepth = currentDepth + 1;
            int size = managedmSvgCirclesList.size();
            for (int i = 0; i < size; i++) {
                unmanagedmSvgCirclesList.add(SvgCircleRealmProxy.createDetachedCopy((SvgCircle) managedmSvgCirclesList.get(i), nextDepth, maxDepth, cache));
            }
        }
        // Paths follow the same depth rule, copied through SvgPathRealmProxy.createDetachedCopy.
        if (currentDepth == maxDepth) {
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgPaths(null);
        } else {
            RealmList managedmSvgPathsList = ((SimpleSVGRealmProxyInterface) realmObject).realmGet$mSvgPaths();
            RealmList unmanagedmSvgPathsList = new RealmList();
            ((SimpleSVGRealmProxyInterface) unmanagedObject).realmSet$mSvgPaths(unmanagedmSvgPathsList);
            int nextDepth = currentDepth + 1;
            int size = managedmSvgPathsList.size();
            for (int i = 0; i < size; i++) {
                unmanagedmSvgPathsList.add(SvgPathRealmProxy.createDetachedCopy((SvgPath) managedmSvgPathsList.get(i), nextDepth, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Returns null on a proxy whose context was never injected.
        return this.proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the realm path, the table name and the row index, the same three values equals
        // compares, so equal proxies hash alike. A null path or table name contributes 0.
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        // Starting at 17 and multiplying by 31 at each step makes the order of the three values
        // matter.
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // The long row index is folded into an int by XOR of its two halves: 5 gives 5, while
        // 4294967297 (2^32 + 1) gives 4294967296, which truncates to 0.
        result = 31 * result + (int) (rowIndex ^ rowIndex >>> 32);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only another SimpleSVGRealmProxy can be equal, never an
        // unmanaged SimpleSVG.
        if (o == null || getClass() != o.getClass()) return false;

        SimpleSVGRealmProxy aSimpleSVG = (SimpleSVGRealmProxy)o;

        String path = this.proxyState.getRealm$realm().getPath();
        String otherPath = aSimpleSVG.proxyState.getRealm$realm().getPath();
        // Paths are compared with null counted as equal to null; table names below use the same
        // rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = this.proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSimpleSVG.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal when they point to the same row index of the same table under the
        // same path, even when they are different Java objects.
        if (this.proxyState.getRow$realm().getIndex() != aSimpleSVG.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    static {
        // The order matches the index fields of SimpleSVGColumnInfo and the field order in
        // createRealmObjectSchema.
        ArrayList fieldNames = new ArrayList();
        fieldNames.add("left");
        fieldNames.add("right");
        fieldNames.add("top");
        fieldNames.add("bottom");
        fieldNames.add("mSvgRects");
        fieldNames.add("mSvgCircles");
        fieldNames.add("mSvgPaths");
        // Wrapping the list makes FIELD_NAMES read-only for every caller of getFieldNames.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }
}
