/*
 * Backs the ResourceItem model with one row of the class_ResourceItem table: the
 * realmGet$/realmSet$ field accessors read and write that row's columns through the ProxyState's
 * Row, using the column indexes held in ResourceItemColumnInfo. The static helpers do the rest of
 * the work. They define and check the table schema (createRealmObjectSchema, validateTable), turn
 * JSON into managed objects, and copy unmanaged objects in (copyOrUpdate, copy, update). They also
 * write objects straight to the native table (insert, insertOrUpdate) and copy managed objects
 * back out (createDetachedCopy). Linked ImageItem, ImageItem2 and PayInfoItem values are passed to
 * those classes' own proxies, and every call shares one identity cache map, so an object reached
 * twice maps to a single row. A proxy must get its proxyState and columnInfo from the thread-local
 * BaseRealm.objectContext before its constructor body runs, and setters follow a separate path
 * while construction is unfinished.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.LorreLio.potobase.postcard2.model.ImageItem;
import com.LorreLio.potobase.postcard2.model.ImageItem2;
import com.LorreLio.potobase.postcard2.model.PayInfoItem;
import com.LorreLio.potobase.shop.model.ResourceItem;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden realmGet$/realmSet$ methods send each persisted property to a column of the bound
 * row instead of to the fields inherited from ResourceItem. The two RealmList fields below only
 * cache list wrappers over that row.
 */
public class ResourceItemRealmProxy extends ResourceItem
    implements RealmObjectProxy, ResourceItemRealmProxyInterface {

    /**
     * Holds one column index per persisted field, looked up by name so the proxy works whatever
     * order the columns have in the file. Accessors, the native insert paths and validateTable
     * address columns only through these values.
     */
    static final class ResourceItemColumnInfo extends ColumnInfo {
        /**
         * Index of the primary-key column; validateTable compares it with table.getPrimaryKey() to
         * confirm that id is still the key.
         */
        long idIndex;
        long binaryDataIndex;
        long detailDescriptionIndex;
        /**
         * Index of the list column whose entries link to ImageItem rows; the name detailmages is
         * used unchanged in the schema, the JSON keys and FIELD_NAMES.
         */
        long detailmagesIndex;
        long displayNameIndex;
        long iconIndex;
        long isNewIndex;
        long isVipIndex;
        /**
         * mainCover and longMainCover are single-link OBJECT columns, pointing at ImageItem and
         * ImageItem2 rows respectively.
         */
        long mainCoverIndex;
        long longMainCoverIndex;
        long colorfulIndex;
        long typeIndex;
        long IAPItemIdIndex;
        long IAPPriceFloatIndex;
        long bundleIdIndex;
        long iconValueIndex;
        /**
         * payInfo is a LIST of PayInfoItem links, whereas payitems below is an ordinary nullable
         * STRING column; the similar names share no storage.
         */
        long payInfoIndex;
        long payitemsIndex;
        long previewBackgroundColorIndex;
        long verIndex;
        long locIsFreeIndex;
        long locUnlockSkuIndex;
        long marketTypeIndex;
        long marketUrlIndex;
        long unlockTypeIndex;
        long absolutePathIndex;

        /**
         * Resolves each index by field name against the given table and records its expected type.
         * The 26 passed to the base class matches the 26 registrations below, the FIELD_NAMES list
         * and the count checked in validateTable, so a new field has to be added in all of these
         * places together.
         */
        ResourceItemColumnInfo(SharedRealm realm, Table table) {
            super(26);
            // addColumnDetails returns the index it recorded, so each field's index reflects where
            // that column sits in this particular file.
            this.idIndex = addColumnDetails(table, "id", RealmFieldType.INTEGER);
            this.binaryDataIndex = addColumnDetails(table, "binaryData", RealmFieldType.STRING);
            this.detailDescriptionIndex = addColumnDetails(table, "detailDescription", RealmFieldType.STRING);
            this.detailmagesIndex = addColumnDetails(table, "detailmages", RealmFieldType.LIST);
            this.displayNameIndex = addColumnDetails(table, "displayName", RealmFieldType.STRING);
            this.iconIndex = addColumnDetails(table, "icon", RealmFieldType.STRING);
            this.isNewIndex = addColumnDetails(table, "isNew", RealmFieldType.INTEGER);
            this.isVipIndex = addColumnDetails(table, "isVip", RealmFieldType.INTEGER);
            this.mainCoverIndex = addColumnDetails(table, "mainCover", RealmFieldType.OBJECT);
            this.longMainCoverIndex = addColumnDetails(table, "longMainCover", RealmFieldType.OBJECT);
            this.colorfulIndex = addColumnDetails(table, "colorful", RealmFieldType.INTEGER);
            this.typeIndex = addColumnDetails(table, "type", RealmFieldType.STRING);
            this.IAPItemIdIndex = addColumnDetails(table, "IAPItemId", RealmFieldType.STRING);
            this.IAPPriceFloatIndex = addColumnDetails(table, "IAPPriceFloat", RealmFieldType.FLOAT);
            this.bundleIdIndex = addColumnDetails(table, "bundleId", RealmFieldType.STRING);
            this.iconValueIndex = addColumnDetails(table, "iconValue", RealmFieldType.STRING);
            this.payInfoIndex = addColumnDetails(table, "payInfo", RealmFieldType.LIST);
            this.payitemsIndex = addColumnDetails(table, "payitems", RealmFieldType.STRING);
            this.previewBackgroundColorIndex = addColumnDetails(table, "previewBackgroundColor", RealmFieldType.STRING);
            this.verIndex = addColumnDetails(table, "ver", RealmFieldType.INTEGER);
            this.locIsFreeIndex = addColumnDetails(table, "locIsFree", RealmFieldType.BOOLEAN);
            this.locUnlockSkuIndex = addColumnDetails(table, "locUnlockSku", RealmFieldType.STRING);
            this.marketTypeIndex = addColumnDetails(table, "marketType", RealmFieldType.INTEGER);
            this.marketUrlIndex = addColumnDetails(table, "marketUrl", RealmFieldType.STRING);
            this.unlockTypeIndex = addColumnDetails(table, "unlockType", RealmFieldType.INTEGER);
            this.absolutePathIndex = addColumnDetails(table, "absolutePath", RealmFieldType.STRING);
        }

        /**
         * Builds a copy of another info object: the base constructor takes the mutability flag,
         * then copy(src, this) transfers the 26 indexes.
         */
        ResourceItemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Gives the base class a duplicate with the requested mutability by delegating to the copy
         * constructor above.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ResourceItemColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to ResourceItemColumnInfo, so passing info for another model
         * type throws ClassCastException. Each index field needs its own assignment here; a field
         * left out would keep the long default 0 in the copy and so address whatever column sits
         * at position 0 instead of its own.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ResourceItemColumnInfo src = (ResourceItemColumnInfo) rawSrc;
            final ResourceItemColumnInfo dst = (ResourceItemColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.binaryDataIndex = src.binaryDataIndex;
            dst.detailDescriptionIndex = src.detailDescriptionIndex;
            dst.detailmagesIndex = src.detailmagesIndex;
            dst.displayNameIndex = src.displayNameIndex;
            dst.iconIndex = src.iconIndex;
            dst.isNewIndex = src.isNewIndex;
            dst.isVipIndex = src.isVipIndex;
            dst.mainCoverIndex = src.mainCoverIndex;
            dst.longMainCoverIndex = src.longMainCoverIndex;
            dst.colorfulIndex = src.colorfulIndex;
            dst.typeIndex = src.typeIndex;
            dst.IAPItemIdIndex = src.IAPItemIdIndex;
            dst.IAPPriceFloatIndex = src.IAPPriceFloatIndex;
            dst.bundleIdIndex = src.bundleIdIndex;
            dst.iconValueIndex = src.iconValueIndex;
            dst.payInfoIndex = src.payInfoIndex;
            dst.payitemsIndex = src.payitemsIndex;
            dst.previewBackgroundColorIndex = src.previewBackgroundColorIndex;
            dst.verIndex = src.verIndex;
            dst.locIsFreeIndex = src.locIsFreeIndex;
            dst.locUnlockSkuIndex = src.locUnlockSkuIndex;
            dst.marketTypeIndex = src.marketTypeIndex;
            dst.marketUrlIndex = src.marketUrlIndex;
            dst.unlockTypeIndex = src.unlockTypeIndex;
            dst.absolutePathIndex = src.absolutePathIndex;
        }
    }

    /**
     * Column indexes for the bound table; null until realm$injectObjectContext runs, so no
     * accessor can be used before then.
     */
    private ResourceItemColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm, its row, the accept-default-value flag and the excluded field
     * names; created once by realm$injectObjectContext and handed out by realmGet$proxyState.
     */
    private ProxyState<ResourceItem> proxyState;
    /**
     * Built lazily by realmGet$detailmages and then reused for the life of the proxy; no method in
     * this class resets it.
     */
    private RealmList<ImageItem> detailmagesRealmList;
    /**
     * Cached wrapper for the payInfo list, filled on the first realmGet$payInfo call in the same
     * way; no method in this class resets it.
     */
    private RealmList<PayInfoItem> payInfoRealmList;
    /**
     * Persisted field names in the same order as the column registrations and the schema
     * definition; returned by getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Filled once when the class loads; the order mirrors the ResourceItemColumnInfo
        // constructor and createRealmObjectSchema.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("binaryData");
        fieldNames.add("detailDescription");
        fieldNames.add("detailmages");
        fieldNames.add("displayName");
        fieldNames.add("icon");
        fieldNames.add("isNew");
        fieldNames.add("isVip");
        fieldNames.add("mainCover");
        fieldNames.add("longMainCover");
        fieldNames.add("colorful");
        fieldNames.add("type");
        fieldNames.add("IAPItemId");
        fieldNames.add("IAPPriceFloat");
        fieldNames.add("bundleId");
        fieldNames.add("iconValue");
        fieldNames.add("payInfo");
        fieldNames.add("payitems");
        fieldNames.add("previewBackgroundColor");
        fieldNames.add("ver");
        fieldNames.add("locIsFree");
        fieldNames.add("locUnlockSku");
        fieldNames.add("marketType");
        fieldNames.add("marketUrl");
        fieldNames.add("unlockType");
        fieldNames.add("absolutePath");
        // Wrapped as unmodifiable so callers of getFieldNames can share this one list; add or
        // remove calls on it throw UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have set it from
     * the thread-local context that callers fill just before new ResourceItemRealmProxy().
     * setConstructionFinished ends the phase in which setters take their isUnderConstruction
     * branch.
     */
    ResourceItemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds the proxy to the row described by BaseRealm.objectContext for the current thread. The
     * early return makes a second call harmless, because the first binding stays in place. Callers
     * such as copyOrUpdate fill the context with objectContext.set(...) immediately before
     * constructing a proxy and clear it in a finally block, so the values read here belong to that
     * one construction.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast needs the context to carry column info for ResourceItem; info for another model
        // would throw ClassCastException.
        this.columnInfo = (ResourceItemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ResourceItem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // The default-value flag and the excluded names only matter to setters while construction
        // is unfinished. Existing rows are wrapped with the flag false, so writes made during
        // their construction leave stored data alone.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the INTEGER id column after checkIfValid, so access through a closed Realm fails
     * before the row is touched. The long is narrowed to int, keeping only its low 32 bits: a
     * stored 4294967297 would read as 1.
     */
    @Override
    public int realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * Primary keys are fixed once the row exists. During construction the incoming value is
     * dropped, because the row was created with its key already set; after construction any call
     * fails.
     */
    @Override
    public void realmSet$id(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // checkIfValid comes before the throw, so on a closed Realm that error is reported instead
        // of the primary-key message.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * A null cell comes back as null; validateTable requires this column to be nullable.
     */
    @Override
    public String realmGet$binaryData() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.binaryDataIndex);
    }

    /**
     * Two paths. While the proxy is under construction, the value is written only if the context
     * accepted default values; it goes through the Table with the row's index and the
     * default-value flag set, and no validity check is made. Afterwards the Realm is checked and
     * the value goes through the Row, with null clearing the cell through setNull.
     */
    @Override
    public void realmSet$binaryData(String value) {
        if (proxyState.isUnderConstruction()) {
            // Proxies for rows that already exist are created with acceptDefaultValue false (see
            // copyOrUpdate and createOrUpdateUsingJsonObject), so assignments made during their
            // construction are ignored and the stored values survive.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null value is stored as a real null, not as an empty string, since the column is
            // nullable.
            if (value == null) {
                row.getTable().setNull(columnInfo.binaryDataIndex, row.getIndex(), true);
                return;
            }
            // The trailing true passes the default-value flag to the table write; the
            // post-construction path below uses plain Row setters instead.
            row.getTable().setString(columnInfo.binaryDataIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.binaryDataIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.binaryDataIndex, value);
    }

    /**
     * Returns the nullable detailDescription string, or null when the cell holds null.
     */
    @Override
    public String realmGet$detailDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.detailDescriptionIndex);
    }

    /**
     * Same construction-aware pattern as realmSet$binaryData, for the detailDescription column.
     * During construction the call is skipped unless defaults are accepted; otherwise null maps to
     * setNull and text maps to setString.
     */
    @Override
    public void realmSet$detailDescription(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.detailDescriptionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.detailDescriptionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.detailDescriptionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.detailDescriptionIndex, value);
    }

    /**
     * Returns a live list over the detailmages link column. The wrapper is built on the first call
     * and cached, so later calls, including those from copy and update, receive the same object.
     * The validity check runs even when the cached list is returned.
     */
    @Override
    public RealmList<ImageItem> realmGet$detailmages() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (detailmagesRealmList != null) {
            return detailmagesRealmList;
        } else {
            // getLinkList yields the native list of row links; wrapping it with ImageItem.class
            // lets the RealmList produce ImageItem objects for its entries.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.detailmagesIndex);
            detailmagesRealmList = new RealmList<ImageItem>(ImageItem.class, linkView, proxyState.getRealm$realm());
            return detailmagesRealmList;
        }
    }

    /**
     * Replaces the whole detailmages list. During construction the call is ignored if defaults are
     * not accepted or the field is excluded; otherwise an unmanaged list is first rebuilt from
     * managed elements. Unlike the scalar setters, execution then falls through to the normal path
     * below, which clears the stored links and adds each element's row.
     */
    @Override
    public void realmSet$detailmages(RealmList value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts detailmages on the excluded list when its JSON
            // has that key, because it fills the list itself after construction.
            if (proxyState.getExcludeFields$realm().contains("detailmages")) {
                return;
            }
            // Unmanaged elements are copied into this Realm so the checks further down pass.
            // Example: an unmanaged list [a, b], where a is managed and b is not, becomes [a, b'],
            // with b' the new row returned by copyToRealm(b).
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<ImageItem> detailmagesOriginalList = value;
                value = new RealmList<ImageItem>();
                for (ImageItem item : detailmagesOriginalList) {
                    // Null and already-managed items are kept as they are; only unmanaged items go
                    // through copyToRealm.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Clearing first makes the call a replacement, not an append: setting [x, y] over a stored
        // [p, q, r] leaves exactly [x, y]. A null value therefore leaves the list empty.
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.detailmagesIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Outside construction no copying happens here: an unmanaged element, or one whose Realm
        // is no longer valid, makes the call throw IllegalArgumentException.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // The Realm instances are compared by reference, so an object from another Realm
            // instance is rejected even if both instances are open on the same file.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Each link is stored as the target's row index in its own table.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Reads displayName, which is null when the cell is null.
     */
    @Override
    public String realmGet$displayName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.displayNameIndex);
    }

    /**
     * Follows the binaryData setter pattern for the nullable displayName column; during
     * construction the write is marked as a default value, and afterwards it goes through the Row
     * after a validity check.
     */
    @Override
    public void realmSet$displayName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.displayNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.displayNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.displayNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.displayNameIndex, value);
    }

    /**
     * Reads the icon string; a null cell comes back as null.
     */
    @Override
    public String realmGet$icon() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconIndex);
    }

    /**
     * Nullable STRING setter for icon. During construction it writes only when defaults are
     * accepted, and null becomes setNull on both paths.
     */
    @Override
    public void realmSet$icon(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iconIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.iconIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.iconIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.iconIndex, value);
    }

    /**
     * isNew is an INTEGER column read as a long and narrowed to int; validateTable requires the
     * column to be non-nullable, so there is no null case here.
     */
    @Override
    public int realmGet$isNew() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.isNewIndex);
    }

    /**
     * Primitive setters have no null branch: during construction they write through the Table with
     * the default-value flag, afterwards through Row.setLong.
     */
    @Override
    public void realmSet$isNew(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.isNewIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.isNewIndex, value);
    }

    /**
     * isVip is read like isNew: a non-nullable INTEGER narrowed to int.
     */
    @Override
    public int realmGet$isVip() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.isVipIndex);
    }

    /**
     * Same integer setter pattern for isVip; the int widens to long for storage, so every int
     * value is stored exactly.
     */
    @Override
    public void realmSet$isVip(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.isVipIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.isVipIndex, value);
    }

    /**
     * Returns null when the link is empty. Otherwise realm.get builds an ImageItem for the linked
     * row index, with default values refused and no excluded fields. Unlike the list getters
     * nothing is cached, so each call goes through realm.get.
     */
    @Override
    public ImageItem realmGet$mainCover() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.mainCoverIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ImageItem.class, proxyState.getRow$realm().getLink(columnInfo.mainCoverIndex), false, Collections.<String>emptyList());
    }

    /**
     * Sets or clears the single mainCover link. Only the construction path copies an unmanaged
     * value into the Realm; the normal path requires the value to be managed, valid and from this
     * same Realm instance, and throws IllegalArgumentException otherwise. A null value clears the
     * link on both paths.
     */
    @Override
    public void realmSet$mainCover(ImageItem value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded when the imported JSON carries a mainCover key, since
            // createOrUpdateUsingJsonObject sets the link after construction.
            if (proxyState.getExcludeFields$realm().contains("mainCover")) {
                return;
            }
            // After copyToRealm the value is a managed copy in this Realm, so the validity and
            // same-Realm checks below pass for it.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // nullifyLink only clears this row's link; the ImageItem row it pointed at is left
                // in place.
                row.nullifyLink(columnInfo.mainCoverIndex);
            } else {
                if (!RealmObject.isValid(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) { // Make sure ProxyState have the same instance of Realm.
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                // Stores the target's row index with the default-value flag, matching how the
                // scalar setters write during construction.
                row.getTable().setLink(columnInfo.mainCoverIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction: validate the Realm, then either clear the link or check the target
        // and store its row index.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.mainCoverIndex);
            return;
        }
        // Unmanaged objects are refused here rather than copied; copy() and update() first pass
        // them through copyOrUpdate so they arrive managed.
        if (!RealmObject.isManaged(value) || !RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.getRow$realm().setLink(columnInfo.mainCoverIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Same lookup as realmGet$mainCover for the longMainCover column, producing an ImageItem2 or
     * null.
     */
    @Override
    public ImageItem2 realmGet$longMainCover() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.longMainCoverIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ImageItem2.class, proxyState.getRow$realm().getLink(columnInfo.longMainCoverIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same rules as realmSet$mainCover, for an ImageItem2 target. Unmanaged values are copied only
     * during construction, and later calls need a managed, valid object from this Realm instance.
     */
    @Override
    public void realmSet$longMainCover(ImageItem2 value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded when the imported JSON includes longMainCover, which is then set after
            // construction.
            if (proxyState.getExcludeFields$realm().contains("longMainCover")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.longMainCoverIndex);
            } else {
                if (!RealmObject.isValid(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) { // Make sure ProxyState have the same instance of Realm.
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.getTable().setLink(columnInfo.longMainCoverIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.longMainCoverIndex);
            return;
        }
        // Rejects unmanaged or invalid targets instead of copying them.
        if (!RealmObject.isManaged(value) || !RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.getRow$realm().setLink(columnInfo.longMainCoverIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * colorful is a non-nullable INTEGER column narrowed to int on read.
     */
    @Override
    public int realmGet$colorful() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.colorfulIndex);
    }

    /**
     * Integer setter following the construction-aware pattern. The int widens to long for storage,
     * so any int value comes back unchanged.
     */
    @Override
    public void realmSet$colorful(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.colorfulIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.colorfulIndex, value);
    }

    /**
     * Reads the nullable type string.
     */
    @Override
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeIndex);
    }

    /**
     * Nullable STRING setter for type. The construction-time write is skipped when defaults are
     * not accepted, and null maps to setNull.
     */
    @Override
    public void realmSet$type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.typeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.typeIndex, value);
    }

    /**
     * Reads IAPItemId, returning null for a null cell.
     */
    @Override
    public String realmGet$IAPItemId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.IAPItemIdIndex);
    }

    /**
     * Same nullable string pattern for IAPItemId; the Table-level write with the default flag is
     * used only while the proxy is under construction.
     */
    @Override
    public void realmSet$IAPItemId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.IAPItemIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.IAPItemIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.IAPItemIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.IAPItemIdIndex, value);
    }

    /**
     * IAPPriceFloat is a non-nullable FLOAT column, returned as stored.
     */
    @Override
    public float realmGet$IAPPriceFloat() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.IAPPriceFloatIndex);
    }

    /**
     * Float setter. During construction the value goes through Table.setFloat with the
     * default-value flag; afterwards it goes through Row.setFloat after the validity check.
     */
    @Override
    public void realmSet$IAPPriceFloat(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.IAPPriceFloatIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.IAPPriceFloatIndex, value);
    }

    /**
     * Reads the nullable bundleId string.
     */
    @Override
    public String realmGet$bundleId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.bundleIdIndex);
    }

    /**
     * Nullable STRING setter for bundleId, with the same two paths as the other string fields.
     */
    @Override
    public void realmSet$bundleId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bundleIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.bundleIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.bundleIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.bundleIdIndex, value);
    }

    /**
     * Reads the nullable iconValue string.
     */
    @Override
    public String realmGet$iconValue() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconValueIndex);
    }

    /**
     * Nullable STRING setter for iconValue; null becomes setNull both during and after
     * construction.
     */
    @Override
    public void realmSet$iconValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.iconValueIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.iconValueIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.iconValueIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.iconValueIndex, value);
    }

    /**
     * Lazily wraps the payInfo link list as a RealmList of PayInfoItem and caches it in
     * payInfoRealmList; the validity check runs before the cached list is returned.
     */
    @Override
    public RealmList<PayInfoItem> realmGet$payInfo() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (payInfoRealmList != null) {
            return payInfoRealmList;
        } else {
            // The LinkView reflects the list column of this proxy's row, so changes made through
            // the wrapper are stored directly.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.payInfoIndex);
            payInfoRealmList = new RealmList<PayInfoItem>(PayInfoItem.class, linkView, proxyState.getRealm$realm());
            return payInfoRealmList;
        }
    }

    /**
     * Mirrors realmSet$detailmages for PayInfoItem. During construction unmanaged items are copied
     * into the Realm, and on each path that is not skipped the stored list is cleared and refilled
     * from value. Each element is checked for being managed, valid and from this Realm instance.
     */
    @Override
    public void realmSet$payInfo(RealmList value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the JSON import excludes payInfo, because the import fills the list
            // after construction.
            if (proxyState.getExcludeFields$realm().contains("payInfo")) {
                return;
            }
            // Only unmanaged lists are rebuilt; a managed list reaches the link loop unchanged.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<PayInfoItem> payInfoOriginalList = value;
                value = new RealmList<PayInfoItem>();
                for (PayInfoItem item : payInfoOriginalList) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.payInfoIndex);
        // Clearing before adding makes the call replace the list; with value null the stored list
        // simply ends up empty.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realm instances are compared by reference, as in realmSet$detailmages.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Reads payitems, a plain nullable string column unrelated to the payInfo list.
     */
    @Override
    public String realmGet$payitems() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.payitemsIndex);
    }

    /**
     * Nullable STRING setter for payitems, following the binaryData pattern.
     */
    @Override
    public void realmSet$payitems(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.payitemsIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.payitemsIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.payitemsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.payitemsIndex, value);
    }

    /**
     * Reads the nullable previewBackgroundColor string.
     */
    @Override
    public String realmGet$previewBackgroundColor() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.previewBackgroundColorIndex);
    }

    /**
     * Nullable STRING setter for previewBackgroundColor; during construction it writes only when
     * the context accepts defaults.
     */
    @Override
    public void realmSet$previewBackgroundColor(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.previewBackgroundColorIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.previewBackgroundColorIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.previewBackgroundColorIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.previewBackgroundColorIndex, value);
    }

    /**
     * ver is a non-nullable INTEGER column narrowed to int on read.
     */
    @Override
    public int realmGet$ver() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.verIndex);
    }

    /**
     * Integer setter for ver; during construction it writes through the Table with the default
     * flag, afterwards through Row.setLong.
     */
    @Override
    public void realmSet$ver(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.verIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.verIndex, value);
    }

    /**
     * locIsFree is a non-nullable BOOLEAN column.
     */
    @Override
    public boolean realmGet$locIsFree() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.locIsFreeIndex);
    }

    /**
     * Boolean setter with the same two paths: Table.setBoolean with the default flag during
     * construction, Row.setBoolean after the validity check.
     */
    @Override
    public void realmSet$locIsFree(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.locIsFreeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.locIsFreeIndex, value);
    }

    /**
     * Reads the nullable locUnlockSku string.
     */
    @Override
    public String realmGet$locUnlockSku() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.locUnlockSkuIndex);
    }

    /**
     * Nullable STRING setter for locUnlockSku, with null stored through setNull.
     */
    @Override
    public void realmSet$locUnlockSku(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.locUnlockSkuIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.locUnlockSkuIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.locUnlockSkuIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.locUnlockSkuIndex, value);
    }

    /**
     * marketType is a non-nullable INTEGER column narrowed to int.
     */
    @Override
    public int realmGet$marketType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.marketTypeIndex);
    }

    /**
     * Integer setter for marketType following the construction-aware pattern.
     */
    @Override
    public void realmSet$marketType(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.marketTypeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.marketTypeIndex, value);
    }

    /**
     * Reads the nullable marketUrl string.
     */
    @Override
    public String realmGet$marketUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.marketUrlIndex);
    }

    /**
     * Nullable STRING setter for marketUrl; both paths store null as a real null.
     */
    @Override
    public void realmSet$marketUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.marketUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.marketUrlIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.marketUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.marketUrlIndex, value);
    }

    /**
     * unlockType is a non-nullable INTEGER column narrowed to int.
     */
    @Override
    public int realmGet$unlockType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.unlockTypeIndex);
    }

    /**
     * Integer setter for unlockType; writes made during construction are dropped unless defaults
     * are accepted.
     */
    @Override
    public void realmSet$unlockType(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.unlockTypeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.unlockTypeIndex, value);
    }

    /**
     * Reads the nullable absolutePath string.
     */
    @Override
    public String realmGet$absolutePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.absolutePathIndex);
    }

    /**
     * Nullable STRING setter for absolutePath, the last of the string fields, using the same two
     * paths.
     */
    @Override
    public void realmSet$absolutePath(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.absolutePathIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.absolutePathIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.absolutePathIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.absolutePathIndex, value);
    }

    /**
     * Defines the ResourceItem class in the given schema if it is absent; otherwise it returns the
     * existing definition without comparing its fields. Missing link targets ImageItem, ImageItem2
     * and PayInfoItem are defined first, because each link field needs realmSchema.get of its
     * target class to return a definition.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.contains("ResourceItem")) {
            realmObjectSchema = realmSchema.create("ResourceItem");
            // The three flags mark primary key, search index and required. id sets all three;
            // string fields set none and stay nullable; int, float and boolean fields set only
            // required, matching what validateTable later demands.
            realmObjectSchema.add("id", RealmFieldType.INTEGER, true, true, true);
            realmObjectSchema.add("binaryData", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("detailDescription", RealmFieldType.STRING, false, false, false);
            // ImageItem has to exist before detailmages can link to it; its own proxy defines it.
            if (!realmSchema.contains("ImageItem")) {
                ImageItemRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("detailmages", RealmFieldType.LIST, realmSchema.get("ImageItem"));
            realmObjectSchema.add("displayName", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("icon", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("isNew", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("isVip", RealmFieldType.INTEGER, false, false, true);
            if (!realmSchema.contains("ImageItem")) {
                ImageItemRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("mainCover", RealmFieldType.OBJECT, realmSchema.get("ImageItem"));
            // ImageItem2 is created on demand for the longMainCover link.
            if (!realmSchema.contains("ImageItem2")) {
                ImageItem2RealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("longMainCover", RealmFieldType.OBJECT, realmSchema.get("ImageItem2"));
            realmObjectSchema.add("colorful", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("type", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("IAPItemId", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("IAPPriceFloat", RealmFieldType.FLOAT, false, false, true);
            realmObjectSchema.add("bundleId", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("iconValue", RealmFieldType.STRING, false, false, false);
            // PayInfoItem is created on demand for the payInfo list.
            if (!realmSchema.contains("PayInfoItem")) {
                PayInfoItemRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add("payInfo", RealmFieldType.LIST, realmSchema.get("PayInfoItem"));
            realmObjectSchema.add("payitems", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("previewBackgroundColor", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("ver", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("locIsFree", RealmFieldType.BOOLEAN, false, false, true);
            realmObjectSchema.add("locUnlockSku", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("marketType", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("marketUrl", RealmFieldType.STRING, false, false, false);
            realmObjectSchema.add("unlockType", RealmFieldType.INTEGER, false, false, true);
            realmObjectSchema.add("absolutePath", RealmFieldType.STRING, false, false, false);
        } else {
            // An existing definition is returned unchanged; fields are neither added nor checked
            // here.
            realmObjectSchema = realmSchema.get("ResourceItem");
        }
        return realmObjectSchema;
    }

    /**
     * Checks an existing file's ResourceItem table against the 26 fields this proxy expects and
     * returns column info with the indexes found. It checks, in order: that the table exists, the
     * column count, the primary key, then each field's presence, type and nullability, plus the
     * target table for link fields. A mismatch throws RealmMigrationNeededException carrying the
     * file path; a nullable id holding nulls throws IllegalStateException instead.
     */
    public static ResourceItemColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // Model tables are named class_ plus the class name, the same string getTableName returns.
        if (!sharedRealm.hasTable("class_ResourceItem")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'ResourceItem' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_ResourceItem");
        final long columnCount = table.getColumnCount();
        // Example: a table with 25 columns fails; one with 27 fails unless allowExtraColumns is
        // true, in which case the surplus is only logged and the checks continue.
        if (columnCount != 26L) {
            if (columnCount < 26L) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 26 but was " + columnCount);
            }
            if (!allowExtraColumns) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 26 but was " + columnCount);
            }
            RealmLog.debug("Field count is more than expected - expected 26 but was %1$d", columnCount);
        }
        // Names are mapped to types over all columns, extras included, so each later lookup goes
        // by name and does not depend on column position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0L; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indexes are resolved before the detailed checks because the nullability, primary-key and
        // link-target tests need them.
        final ResourceItemColumnInfo columnInfo = new ResourceItemColumnInfo(sharedRealm, table);

        // The table must have a primary key, and it must be the id column; if another column holds
        // the key, the message names that column.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        }
        if (table.getPrimaryKey() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field id");
        }

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'id' in existing Realm file.");
        }
        // A nullable id column is tolerated only when it holds no null; if findFirstNull finds a
        // row, the result is an IllegalStateException rather than a migration request.
        if (table.isColumnNullable(columnInfo.idIndex) && table.findFirstNull(columnInfo.idIndex) != Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        // id also needs a search index, matching the indexed flag set in createRealmObjectSchema.
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("binaryData")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'binaryData' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("binaryData") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'binaryData' in existing Realm file.");
        }
        // String fields must be nullable columns; a required column is rejected even though its
        // type is right.
        if (!table.isColumnNullable(columnInfo.binaryDataIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'binaryData' is required. Either set @Required to field 'binaryData' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("detailDescription")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'detailDescription' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("detailDescription") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'detailDescription' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.detailDescriptionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'detailDescription' is required. Either set @Required to field 'detailDescription' or migrate using RealmObjectSchema.setNullable().");
        }
        // For the detailmages list, the column must exist, be a LIST, and link to a table with the
        // same schema as class_ImageItem.
        if (!columnTypes.containsKey("detailmages")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'detailmages'");
        }
        if (columnTypes.get("detailmages") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'ImageItem' for field 'detailmages'");
        }
        if (!sharedRealm.hasTable("class_ImageItem")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_ImageItem' for field 'detailmages'");
        }
        Table detailmagesTable = sharedRealm.getTable("class_ImageItem");
        // hasSameSchema compares the list's actual target table with class_ImageItem, catching a
        // list that points at some other class.
        if (!table.getLinkTarget(columnInfo.detailmagesIndex).hasSameSchema(detailmagesTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'detailmages': '" + table.getLinkTarget(columnInfo.detailmagesIndex).getName() + "' expected - was '" + detailmagesTable.getName() + "'");
        }
        if (!columnTypes.containsKey("displayName")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'displayName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("displayName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'displayName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.displayNameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'displayName' is required. Either set @Required to field 'displayName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("icon")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'icon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("icon") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'icon' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.iconIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'icon' is required. Either set @Required to field 'icon' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isNew")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isNew' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isNew") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'isNew' in existing Realm file.");
        }
        // int fields must be non-nullable: the int accessor cannot return null, so a nullable
        // INTEGER column is rejected.
        if (table.isColumnNullable(columnInfo.isNewIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isNew' does support null values in the existing Realm file. Use corresponding boxed type for field 'isNew' or migrate using RealmObjectSchema.setNullable().");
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
        // mainCover must be an OBJECT column whose target has the schema of class_ImageItem; the
        // table check is repeated because each link field is validated on its own.
        if (!columnTypes.containsKey("mainCover")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mainCover' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mainCover") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'ImageItem' for field 'mainCover'");
        }
        if (!sharedRealm.hasTable("class_ImageItem")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_ImageItem' for field 'mainCover'");
        }
        Table mainCoverTable = sharedRealm.getTable("class_ImageItem");
        if (!table.getLinkTarget(columnInfo.mainCoverIndex).hasSameSchema(mainCoverTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmObject for field 'mainCover': '" + table.getLinkTarget(columnInfo.mainCoverIndex).getName() + "' expected - was '" + mainCoverTable.getName() + "'");
        }
        // longMainCover is checked the same way against class_ImageItem2.
        if (!columnTypes.containsKey("longMainCover")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'longMainCover' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("longMainCover") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'ImageItem2' for field 'longMainCover'");
        }
        if (!sharedRealm.hasTable("class_ImageItem2")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_ImageItem2' for field 'longMainCover'");
        }
        Table longMainCoverTable = sharedRealm.getTable("class_ImageItem2");
        if (!table.getLinkTarget(columnInfo.longMainCoverIndex).hasSameSchema(longMainCoverTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmObject for field 'longMainCover': '" + table.getLinkTarget(columnInfo.longMainCoverIndex).getName() + "' expected - was '" + longMainCoverTable.getName() + "'");
        }
        if (!columnTypes.containsKey("colorful")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'colorful' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("colorful") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'colorful' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.colorfulIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'colorful' does support null values in the existing Realm file. Use corresponding boxed type for field 'colorful' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("type") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'type' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'type' is required. Either set @Required to field 'type' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("IAPItemId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'IAPItemId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("IAPItemId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'IAPItemId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.IAPItemIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'IAPItemId' is required. Either set @Required to field 'IAPItemId' or migrate using RealmObjectSchema.setNullable().");
        }
        // IAPPriceFloat must be a non-nullable FLOAT column.
        if (!columnTypes.containsKey("IAPPriceFloat")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'IAPPriceFloat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("IAPPriceFloat") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'float' for field 'IAPPriceFloat' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.IAPPriceFloatIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'IAPPriceFloat' does support null values in the existing Realm file. Use corresponding boxed type for field 'IAPPriceFloat' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("bundleId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'bundleId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("bundleId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'bundleId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.bundleIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'bundleId' is required. Either set @Required to field 'bundleId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("iconValue")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'iconValue' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("iconValue") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'iconValue' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.iconValueIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'iconValue' is required. Either set @Required to field 'iconValue' or migrate using RealmObjectSchema.setNullable().");
        }
        // payInfo must be a LIST column linking to a table with the schema of class_PayInfoItem.
        if (!columnTypes.containsKey("payInfo")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'payInfo'");
        }
        if (columnTypes.get("payInfo") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'PayInfoItem' for field 'payInfo'");
        }
        if (!sharedRealm.hasTable("class_PayInfoItem")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_PayInfoItem' for field 'payInfo'");
        }
        Table payInfoTable = sharedRealm.getTable("class_PayInfoItem");
        if (!table.getLinkTarget(columnInfo.payInfoIndex).hasSameSchema(payInfoTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'payInfo': '" + table.getLinkTarget(columnInfo.payInfoIndex).getName() + "' expected - was '" + payInfoTable.getName() + "'");
        }
        if (!columnTypes.containsKey("payitems")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'payitems' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("payitems") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'payitems' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.payitemsIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'payitems' is required. Either set @Required to field 'payitems' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("previewBackgroundColor")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'previewBackgroundColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("previewBackgroundColor") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'previewBackgroundColor' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.previewBackgroundColorIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'previewBackgroundColor' is required. Either set @Required to field 'previewBackgroundColor' or migrate using RealmObjectSchema.setNullable().");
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
        // locIsFree must be a non-nullable BOOLEAN column.
        if (!columnTypes.containsKey("locIsFree")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'locIsFree' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("locIsFree") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'locIsFree' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.locIsFreeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'locIsFree' does support null values in the existing Realm file. Use corresponding boxed type for field 'locIsFree' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("locUnlockSku")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'locUnlockSku' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("locUnlockSku") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'locUnlockSku' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.locUnlockSkuIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'locUnlockSku' is required. Either set @Required to field 'locUnlockSku' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("marketType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'marketType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("marketType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'marketType' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.marketTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'marketType' does support null values in the existing Realm file. Use corresponding boxed type for field 'marketType' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("marketUrl")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'marketUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("marketUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'marketUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.marketUrlIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'marketUrl' is required. Either set @Required to field 'marketUrl' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("unlockType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'unlockType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unlockType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'unlockType' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.unlockTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'unlockType' does support null values in the existing Realm file. Use corresponding boxed type for field 'unlockType' or migrate using RealmObjectSchema.setNullable().");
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

        // The returned indexes come from this file's table and are the ones the accessors later
        // use.
        return columnInfo;
    }

    /**
     * The same table name validateTable passes to hasTable and getTable.
     */
    public static String getTableName() {
        return "class_ResourceItem";
    }

    /**
     * Returns the shared unmodifiable list built by the static initializer, in column-registration
     * order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Applies a JSONObject to a managed ResourceItem. With update true, an existing row with the
     * JSON id is reused; otherwise, or when no such row exists, a new row is created with that id.
     * Each key present in the JSON is then written. Absent keys leave fields untouched, and JSON
     * null clears strings and links but throws for int, float and boolean fields. Nested objects
     * go through their own proxies with the same update flag.
     */
    public static ResourceItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 4 covers the four link fields that may be excluded from construction-time
        // writes.
        final List<String> excludeFields = new ArrayList<String>(4);
        ResourceItem obj = null;
        if (update) {
            Table table = realm.getTable(ResourceItem.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for a JSON null and for a missing key, so without an
            // id the lookup is skipped and the method later fails on the missing primary key.
            if (!json.isNull("id")) {
                // The key is read as a long here but as an int when a new row is created further
                // down.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The thread-local context is filled only for the constructor call and cleared in
                // finally, even if construction throws, so it cannot leak into the next proxy
                // built on this thread.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // acceptDefaultValue false means anything written during construction is
                    // ignored, so the existing row keeps its values until the JSON fields are
                    // applied below.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(ResourceItem.class), false, Collections.<String> emptyList());
                    obj = new io.realm.ResourceItemRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row has this id.
        if (obj == null) {
            // Link fields present in the JSON are excluded from construction so their setters skip
            // them; they are filled from the JSON below instead.
            if (json.has("detailmages")) {
                excludeFields.add("detailmages");
            }
            if (json.has("mainCover")) {
                excludeFields.add("mainCover");
            }
            if (json.has("longMainCover")) {
                excludeFields.add("longMainCover");
            }
            if (json.has("payInfo")) {
                excludeFields.add("payInfo");
            }
            // The JSON must name the id. A JSON null passes a null key to createObjectInternal, a
            // value is read with getInt, and a missing key throws IllegalArgumentException.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.ResourceItemRealmProxy) realm.createObjectInternal(ResourceItem.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.ResourceItemRealmProxy) realm.createObjectInternal(ResourceItem.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // Pattern for nullable strings: a missing key changes nothing, JSON null stores null, and
        // anything else is stored through getString, which turns a number such as 5 into the text
        // 5.
        if (json.has("binaryData")) {
            if (json.isNull("binaryData")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$binaryData(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$binaryData((String) json.getString("binaryData"));
            }
        }
        if (json.has("detailDescription")) {
            if (json.isNull("detailDescription")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$detailDescription(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$detailDescription((String) json.getString("detailDescription"));
            }
        }
        // JSON null goes to realmSet$detailmages(null), which empties the list. An array first
        // clears the stored list, then appends one ImageItem per element, so the result holds
        // exactly the array's items in order.
        if (json.has("detailmages")) {
            if (json.isNull("detailmages")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$detailmages(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmGet$detailmages().clear();
                JSONArray array = json.getJSONArray("detailmages");
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object, or getJSONObject throws JSONException;
                    // it is created or updated through ImageItemRealmProxy with the same update
                    // flag.
                    ImageItem item = ImageItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((ResourceItemRealmProxyInterface) obj).realmGet$detailmages().add(item);
                }
            }
        }
        if (json.has("displayName")) {
            if (json.isNull("displayName")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$displayName(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$displayName((String) json.getString("displayName"));
            }
        }
        if (json.has("icon")) {
            if (json.isNull("icon")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$icon(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$icon((String) json.getString("icon"));
            }
        }
        // Pattern for int fields: JSON null throws IllegalArgumentException; otherwise getInt
        // coerces the value, so 2.9 becomes 2 and the string 3 becomes 3.
        if (json.has("isNew")) {
            if (json.isNull("isNew")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isNew' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$isNew((int) json.getInt("isNew"));
            }
        }
        if (json.has("isVip")) {
            if (json.isNull("isVip")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isVip' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$isVip((int) json.getInt("isVip"));
            }
        }
        // A JSON object is turned into a managed ImageItem first and then linked; JSON null clears
        // the link.
        if (json.has("mainCover")) {
            if (json.isNull("mainCover")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$mainCover(null);
            } else {
                ImageItem mainCoverObj = ImageItemRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("mainCover"), update);
                ((ResourceItemRealmProxyInterface) obj).realmSet$mainCover(mainCoverObj);
            }
        }
        // Same as mainCover, using ImageItem2RealmProxy for the nested object.
        if (json.has("longMainCover")) {
            if (json.isNull("longMainCover")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$longMainCover(null);
            } else {
                ImageItem2 longMainCoverObj = ImageItem2RealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("longMainCover"), update);
                ((ResourceItemRealmProxyInterface) obj).realmSet$longMainCover(longMainCoverObj);
            }
        }
        if (json.has("colorful")) {
            if (json.isNull("colorful")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'colorful' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$colorful((int) json.getInt("colorful"));
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$type(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$type((String) json.getString("type"));
            }
        }
        if (json.has("IAPItemId")) {
            if (json.isNull("IAPItemId")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$IAPItemId(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$IAPItemId((String) json.getString("IAPItemId"));
            }
        }
        // getDouble is narrowed to float, so 0.1 is stored as the nearest float value rather than
        // the exact double.
        if (json.has("IAPPriceFloat")) {
            if (json.isNull("IAPPriceFloat")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'IAPPriceFloat' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$IAPPriceFloat((float) json.getDouble("IAPPriceFloat"));
            }
        }
        if (json.has("bundleId")) {
            if (json.isNull("bundleId")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$bundleId(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$bundleId((String) json.getString("bundleId"));
            }
        }
        if (json.has("iconValue")) {
            if (json.isNull("iconValue")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$iconValue(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$iconValue((String) json.getString("iconValue"));
            }
        }
        // payInfo follows the detailmages rules: null empties it, and an array replaces its
        // content element by element through PayInfoItemRealmProxy.
        if (json.has("payInfo")) {
            if (json.isNull("payInfo")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$payInfo(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmGet$payInfo().clear();
                JSONArray array = json.getJSONArray("payInfo");
                for (int i = 0; i < array.length(); i++) {
                    PayInfoItem item = PayInfoItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((ResourceItemRealmProxyInterface) obj).realmGet$payInfo().add(item);
                }
            }
        }
        if (json.has("payitems")) {
            if (json.isNull("payitems")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$payitems(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$payitems((String) json.getString("payitems"));
            }
        }
        if (json.has("previewBackgroundColor")) {
            if (json.isNull("previewBackgroundColor")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$previewBackgroundColor(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$previewBackgroundColor((String) json.getString("previewBackgroundColor"));
            }
        }
        if (json.has("ver")) {
            if (json.isNull("ver")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ver' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$ver((int) json.getInt("ver"));
            }
        }
        // getBoolean accepts JSON true and false and the strings true and false in any letter
        // case; other values throw JSONException.
        if (json.has("locIsFree")) {
            if (json.isNull("locIsFree")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'locIsFree' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$locIsFree((boolean) json.getBoolean("locIsFree"));
            }
        }
        if (json.has("locUnlockSku")) {
            if (json.isNull("locUnlockSku")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$locUnlockSku(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$locUnlockSku((String) json.getString("locUnlockSku"));
            }
        }
        if (json.has("marketType")) {
            if (json.isNull("marketType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'marketType' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$marketType((int) json.getInt("marketType"));
            }
        }
        if (json.has("marketUrl")) {
            if (json.isNull("marketUrl")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$marketUrl(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$marketUrl((String) json.getString("marketUrl"));
            }
        }
        if (json.has("unlockType")) {
            if (json.isNull("unlockType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unlockType' to null.");
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$unlockType((int) json.getInt("unlockType"));
            }
        }
        if (json.has("absolutePath")) {
            if (json.isNull("absolutePath")) {
                ((ResourceItemRealmProxyInterface) obj).realmSet$absolutePath(null);
            } else {
                ((ResourceItemRealmProxyInterface) obj).realmSet$absolutePath((String) json.getString("absolutePath"));
            }
        }
        // Returns the managed object, new or updated, with all JSON fields applied.
        return obj;
    }

    @TargetApi(11)
    public static ResourceItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // obj is a plain ResourceItem, not a proxy, so nothing reaches the database until
        // copyToRealm at the end.
        ResourceItem obj = new ResourceItem();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // skipValue consumes the null token before the exception, leaving the reader past
                // the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$id((int) reader.nextInt());
                }
                // Reached only after a non-null id has been read.
                jsonHasPrimaryKey = true;
            } else if (name.equals("binaryData")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$binaryData(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$binaryData((String) reader.nextString());
                }
            } else if (name.equals("detailDescription")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$detailDescription(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$detailDescription((String) reader.nextString());
                }
            } else if (name.equals("detailmages")) {
                // null sets the list to null. Otherwise a new list is assigned and each array
                // element is parsed by ImageItemRealmProxy.createUsingJsonStream, which reads one
                // object per element.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$detailmages(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$detailmages(new RealmList<ImageItem>());
                    // beginArray and endArray frame the element loop; hasNext turns false at the
                    // closing bracket.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ImageItem item = ImageItemRealmProxy.createUsingJsonStream(realm, reader);
                        ((ResourceItemRealmProxyInterface) obj).realmGet$detailmages().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("displayName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$displayName(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$displayName((String) reader.nextString());
                }
            } else if (name.equals("icon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$icon(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$icon((String) reader.nextString());
                }
            } else if (name.equals("isNew")) {
                // Primitive fields such as isNew refuse JSON null after consuming it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isNew' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$isNew((int) reader.nextInt());
                }
            } else if (name.equals("isVip")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isVip' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$isVip((int) reader.nextInt());
                }
            } else if (name.equals("mainCover")) {
                // A nested object is parsed in place by ImageItemRealmProxy and assigned as the
                // link.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$mainCover(null);
                } else {
                    ImageItem mainCoverObj = ImageItemRealmProxy.createUsingJsonStream(realm, reader);
                    ((ResourceItemRealmProxyInterface) obj).realmSet$mainCover(mainCoverObj);
                }
            } else if (name.equals("longMainCover")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$longMainCover(null);
                } else {
                    ImageItem2 longMainCoverObj = ImageItem2RealmProxy.createUsingJsonStream(realm, reader);
                    ((ResourceItemRealmProxyInterface) obj).realmSet$longMainCover(longMainCoverObj);
                }
            } else if (name.equals("colorful")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'colorful' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$colorful((int) reader.nextInt());
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$type(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$type((String) reader.nextString());
                }
            } else if (name.equals("IAPItemId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$IAPItemId(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$IAPItemId((String) reader.nextString());
                }
            } else if (name.equals("IAPPriceFloat")) {
                // nextDouble is narrowed to float for IAPPriceFloat, as in the JSONObject path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'IAPPriceFloat' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$IAPPriceFloat((float) reader.nextDouble());
                }
            } else if (name.equals("bundleId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$bundleId(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$bundleId((String) reader.nextString());
                }
            } else if (name.equals("iconValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$iconValue(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$iconValue((String) reader.nextString());
                }
            } else if (name.equals("payInfo")) {
                // payInfo follows the detailmages stream handling, using PayInfoItemRealmProxy.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$payInfo(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$payInfo(new RealmList<PayInfoItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PayInfoItem item = PayInfoItemRealmProxy.createUsingJsonStream(realm, reader);
                        ((ResourceItemRealmProxyInterface) obj).realmGet$payInfo().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("payitems")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$payitems(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$payitems((String) reader.nextString());
                }
            } else if (name.equals("previewBackgroundColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$previewBackgroundColor(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$previewBackgroundColor((String) reader.nextString());
                }
            } else if (name.equals("ver")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'ver' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$ver((int) reader.nextInt());
                }
            } else if (name.equals("locIsFree")) {
                // nextBoolean expects a JSON boolean token for locIsFree; null is refused just
                // before.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'locIsFree' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$locIsFree((boolean) reader.nextBoolean());
                }
            } else if (name.equals("locUnlockSku")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$locUnlockSku(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$locUnlockSku((String) reader.nextString());
                }
            } else if (name.equals("marketType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'marketType' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$marketType((int) reader.nextInt());
                }
            } else if (name.equals("marketUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$marketUrl(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$marketUrl((String) reader.nextString());
                }
            } else if (name.equals("unlockType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'unlockType' to null.");
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$unlockType((int) reader.nextInt());
                }
            } else if (name.equals("absolutePath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResourceItemRealmProxyInterface) obj).realmSet$absolutePath(null);
                } else {
                    ((ResourceItemRealmProxyInterface) obj).realmSet$absolutePath((String) reader.nextString());
                }
            } else {
                // Unrecognised names are skipped together with their whole value, nested objects
                // and arrays included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The missing-id check runs only after the whole object is consumed, so the reader is
        // already past it when the exception is thrown.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // copyToRealm writes the in-memory object together with its linked objects and returns the
        // managed result.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed ResourceItem for object. Objects already in this Realm's file come back
     * unchanged, and a cache hit returns the earlier result. With update true, an existing row
     * with the same id is updated in place; otherwise copy() creates a new row. The cache maps
     * source objects to results, so shared and cyclic references end up as one row.
     */
    public static ResourceItem copyOrUpdate(Realm realm, ResourceItem object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object bound to a Realm on another thread is rejected by comparing thread ids.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A matching file path means the object is already stored here, so no copy is made, even
        // with update true.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // The context is fetched here but used only when an existing row has to be wrapped.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ResourceItem) cachedRealmObject;
        } else {
            ResourceItem realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(ResourceItem.class);
                long pkColumnIndex = table.getPrimaryKey();
                // The lookup uses the source object's id; findFirstLong returns Table.NO_MATCH
                // when no row has it.
                long rowIndex = table.findFirstLong(pkColumnIndex, ((ResourceItemRealmProxyInterface) object).realmGet$id());
                if (rowIndex != Table.NO_MATCH) {
                    try {
                        // acceptDefaultValue false keeps the row's stored values while the proxy
                        // is constructed; update() overwrites them afterwards.
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(ResourceItem.class), false, Collections.<String> emptyList());
                        realmObject = new io.realm.ResourceItemRealmProxy();
                        // Cached before update() runs, so a linked object that leads back to this
                        // source reuses this proxy instead of recursing.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                } else {
                    // No row has this id, so the method falls back to creating one.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by newObject's id and copies each field into it. Link targets reuse
     * cached results or go through their proxies' copyOrUpdate with the same update flag. If
     * newObject was already handled, the cached result is returned.
     */
    public static ResourceItem copy(Realm realm, ResourceItem newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ResourceItem) cachedRealmObject;
        } else {
            // acceptDefaultValue false means construction-time writes are ignored; the fields are
            // set explicitly below.
            ResourceItem realmObject = realm.createObjectInternal(ResourceItem.class, ((ResourceItemRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
            // Cached before any link is followed, so a cycle back to newObject returns this row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$binaryData(((ResourceItemRealmProxyInterface) newObject).realmGet$binaryData());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$detailDescription(((ResourceItemRealmProxyInterface) newObject).realmGet$detailDescription());

            RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) newObject).realmGet$detailmages();
            // The new row's list starts empty and items are appended in source order, each either
            // a cached managed object or a fresh copyOrUpdate result. A null source list leaves
            // the list empty.
            if (detailmagesList != null) {
                RealmList<ImageItem> detailmagesRealmList = ((ResourceItemRealmProxyInterface) realmObject).realmGet$detailmages();
                for (int i = 0; i < detailmagesList.size(); i++) {
                    ImageItem cacheimagesItem = (ImageItem) cache.get(detailmagesList.get(i));
                    if (cacheimagesItem != null) {
                        detailmagesRealmList.add(cacheimagesItem);
                    } else {
                        detailmagesRealmList.add(ImageItemRealmProxy.copyOrUpdate(realm, detailmagesList.get(i), update, cache));
                    }
                }
            }
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$displayName(((ResourceItemRealmProxyInterface) newObject).realmGet$displayName());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$icon(((ResourceItemRealmProxyInterface) newObject).realmGet$icon());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$isNew(((ResourceItemRealmProxyInterface) newObject).realmGet$isNew());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$isVip(((ResourceItemRealmProxyInterface) newObject).realmGet$isVip());

            // A null mainCover clears the link; otherwise a cached result is reused, or the
            // ImageItem is copied or updated.
            ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) newObject).realmGet$mainCover();
            if (mainCoverObj != null) {
                ImageItem cacheMainCover = (ImageItem) cache.get(mainCoverObj);
                if (cacheMainCover != null) {
                    ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(cacheMainCover);
                } else {
                    ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(ImageItemRealmProxy.copyOrUpdate(realm, mainCoverObj, update, cache));
                }
            } else {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(null);
            }

            // Same handling for the ImageItem2 link.
            ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) newObject).realmGet$longMainCover();
            if (longMainCoverObj != null) {
                ImageItem2 cacheLongMainCover = (ImageItem2) cache.get(longMainCoverObj);
                if (cacheLongMainCover != null) {
                    ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(cacheLongMainCover);
                } else {
                    ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(ImageItem2RealmProxy.copyOrUpdate(realm, longMainCoverObj, update, cache));
                }
            } else {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(null);
            }

            ((ResourceItemRealmProxyInterface) realmObject).realmSet$colorful(((ResourceItemRealmProxyInterface) newObject).realmGet$colorful());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$type(((ResourceItemRealmProxyInterface) newObject).realmGet$type());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$IAPItemId(((ResourceItemRealmProxyInterface) newObject).realmGet$IAPItemId());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$IAPPriceFloat(((ResourceItemRealmProxyInterface) newObject).realmGet$IAPPriceFloat());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$bundleId(((ResourceItemRealmProxyInterface) newObject).realmGet$bundleId());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$iconValue(((ResourceItemRealmProxyInterface) newObject).realmGet$iconValue());

            // payInfo items are appended the same way as detailmages items.
            RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) newObject).realmGet$payInfo();
            if (payInfoList != null) {
                RealmList<PayInfoItem> payInfoRealmList = ((ResourceItemRealmProxyInterface) realmObject).realmGet$payInfo();
                for (int i = 0; i < payInfoList.size(); i++) {
                    PayInfoItem cachePayInfo = (PayInfoItem) cache.get(payInfoList.get(i));
                    if (cachePayInfo != null) {
                        payInfoRealmList.add(cachePayInfo);
                    } else {
                        payInfoRealmList.add(PayInfoItemRealmProxy.copyOrUpdate(realm, payInfoList.get(i), update, cache));
                    }
                }
            }
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$payitems(((ResourceItemRealmProxyInterface) newObject).realmGet$payitems());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$previewBackgroundColor(((ResourceItemRealmProxyInterface) newObject).realmGet$previewBackgroundColor());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$ver(((ResourceItemRealmProxyInterface) newObject).realmGet$ver());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$locIsFree(((ResourceItemRealmProxyInterface) newObject).realmGet$locIsFree());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$locUnlockSku(((ResourceItemRealmProxyInterface) newObject).realmGet$locUnlockSku());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$marketType(((ResourceItemRealmProxyInterface) newObject).realmGet$marketType());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$marketUrl(((ResourceItemRealmProxyInterface) newObject).realmGet$marketUrl());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$unlockType(((ResourceItemRealmProxyInterface) newObject).realmGet$unlockType());
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$absolutePath(((ResourceItemRealmProxyInterface) newObject).realmGet$absolutePath());
            // Returns the new proxy, already registered in the cache.
            return realmObject;
        }
    }

    /**
     * Writes object straight into the table through native calls, without creating proxies, and
     * returns its row index. An object already stored in this file just returns its existing row
     * index. Otherwise a new row is created with the id, and an existing row with that id makes
     * the call throw. Linked objects are inserted recursively through their proxies with the same
     * cache.
     */
    public static long insert(Realm realm, ResourceItem object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // The table pointer, column info and key column are fetched once and reused for each
        // column write below.
        Table table = realm.getTable(ResourceItem.class);
        long tableNativePtr = table.getNativePtr();
        ResourceItemColumnInfo columnInfo = (ResourceItemColumnInfo) realm.schema.getColumnInfo(ResourceItem.class);
        long pkColumnIndex = table.getPrimaryKey();
        Number primaryKeyValue = ((ResourceItemRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            // nativeFindFirstInt searches the key column for the id; Table.NO_MATCH means the id
            // is free.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ResourceItemRealmProxyInterface) object).realmGet$id());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((ResourceItemRealmProxyInterface) object).realmGet$id());
        } else {
            // insert never overwrites: inserting id 7 when a row with id 7 exists throws and
            // leaves that row unchanged.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before linked objects are inserted, so a reference back to object resolves to
        // this row index instead of causing a second insert.
        cache.put(object, rowIndex);
        String realmGet$binaryData = ((ResourceItemRealmProxyInterface) object).realmGet$binaryData();
        // Null strings are skipped, so the freshly created row keeps its initial cell value.
        if (realmGet$binaryData != null) {
            // The final false marks the write as a normal value, not a default.
            Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
        }
        String realmGet$detailDescription = ((ResourceItemRealmProxyInterface) object).realmGet$detailDescription();
        if (realmGet$detailDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, realmGet$detailDescription, false);
        }
        RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) object).realmGet$detailmages();
        if (detailmagesList != null) {
            // The list's native pointer is obtained once, and then each item's row index is
            // appended.
            long detailmagesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.detailmagesIndex, rowIndex);
            for (ImageItem imagesItem : detailmagesList) {
                Long cacheItemIndeximages = cache.get(imagesItem);
                // An item not yet in the cache is inserted by ImageItemRealmProxy.insert, which
                // records it. If the same ImageItem appears twice, the second occurrence finds the
                // cached index, and only a second link to the same row is added.
                if (cacheItemIndeximages == null) {
                    cacheItemIndeximages = ImageItemRealmProxy.insert(realm, imagesItem, cache);
                }
                LinkView.nativeAdd(detailmagesNativeLinkViewPtr, cacheItemIndeximages);
            }
        }
        String realmGet$displayName = ((ResourceItemRealmProxyInterface) object).realmGet$displayName();
        if (realmGet$displayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
        }
        String realmGet$icon = ((ResourceItemRealmProxyInterface) object).realmGet$icon();
        if (realmGet$icon != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iconIndex, rowIndex, realmGet$icon, false);
        }
        // Primitive fields have no null case and are always written.
        Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isNew(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isVip(), false);

        ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$mainCover();
        // The mainCover link is set only when present; otherwise the new row keeps an empty link.
        if (mainCoverObj != null) {
            Long cacheMainCover = cache.get(mainCoverObj);
            if (cacheMainCover == null) {
                cacheMainCover = ImageItemRealmProxy.insert(realm, mainCoverObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.mainCoverIndex, rowIndex, cacheMainCover, false);
        }

        ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$longMainCover();
        if (longMainCoverObj != null) {
            Long cacheLongMainCover = cache.get(longMainCoverObj);
            if (cacheLongMainCover == null) {
                cacheLongMainCover = ImageItem2RealmProxy.insert(realm, longMainCoverObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.longMainCoverIndex, rowIndex, cacheLongMainCover, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.colorfulIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$colorful(), false);
        String realmGet$type = ((ResourceItemRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        }
        String realmGet$IAPItemId = ((ResourceItemRealmProxyInterface) object).realmGet$IAPItemId();
        if (realmGet$IAPItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, realmGet$IAPItemId, false);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.IAPPriceFloatIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$IAPPriceFloat(), false);
        String realmGet$bundleId = ((ResourceItemRealmProxyInterface) object).realmGet$bundleId();
        if (realmGet$bundleId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, realmGet$bundleId, false);
        }
        String realmGet$iconValue = ((ResourceItemRealmProxyInterface) object).realmGet$iconValue();
        if (realmGet$iconValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iconValueIndex, rowIndex, realmGet$iconValue, false);
        }
        RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) object).realmGet$payInfo();
        if (payInfoList != null) {
            long payInfoNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.payInfoIndex, rowIndex);
            for (PayInfoItem payInfoItem : payInfoList) {
                Long cacheItemIndexpayInfo = cache.get(payInfoItem);
                if (cacheItemIndexpayInfo == null) {
                    cacheItemIndexpayInfo = PayInfoItemRealmProxy.insert(realm, payInfoItem, cache);
                }
                LinkView.nativeAdd(payInfoNativeLinkViewPtr, cacheItemIndexpayInfo);
            }
        }
        String realmGet$payitems = ((ResourceItemRealmProxyInterface) object).realmGet$payitems();
        if (realmGet$payitems != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payitemsIndex, rowIndex, realmGet$payitems, false);
        }
        String realmGet$previewBackgroundColor = ((ResourceItemRealmProxyInterface) object).realmGet$previewBackgroundColor();
        if (realmGet$previewBackgroundColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, realmGet$previewBackgroundColor, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$ver(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.locIsFreeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$locIsFree(), false);
        String realmGet$locUnlockSku = ((ResourceItemRealmProxyInterface) object).realmGet$locUnlockSku();
        if (realmGet$locUnlockSku != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, realmGet$locUnlockSku, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.marketTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$marketType(), false);
        String realmGet$marketUrl = ((ResourceItemRealmProxyInterface) object).realmGet$marketUrl();
        if (realmGet$marketUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, realmGet$marketUrl, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.unlockTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$unlockType(), false);
        String realmGet$absolutePath = ((ResourceItemRealmProxyInterface) object).realmGet$absolutePath();
        if (realmGet$absolutePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
        }
        // Returns the new row's index, which is also stored in the cache under object.
        return rowIndex;
    }

    /**
     * Inserts each object from the iterator like the single-object insert, but fetches the table,
     * column info and key column once for the whole batch. Objects already present in the cache
     * are skipped entirely.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ResourceItem.class);
        long tableNativePtr = table.getNativePtr();
        ResourceItemColumnInfo columnInfo = (ResourceItemColumnInfo) realm.schema.getColumnInfo(ResourceItem.class);
        long pkColumnIndex = table.getPrimaryKey();
        ResourceItem object = null;
        while (objects.hasNext()) {
            object = (ResourceItem) objects.next();
            // The cache check makes an object listed twice, or one already inserted as a link
            // target, produce one row.
            if(!cache.containsKey(object)) {
                // Objects already stored in this file are recorded with their existing row index
                // and not rewritten.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                Number primaryKeyValue = ((ResourceItemRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ResourceItemRealmProxyInterface) object).realmGet$id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((ResourceItemRealmProxyInterface) object).realmGet$id());
                } else {
                    // As in the single-object insert, a taken id throws.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$binaryData = ((ResourceItemRealmProxyInterface) object).realmGet$binaryData();
                if (realmGet$binaryData != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
                }
                String realmGet$detailDescription = ((ResourceItemRealmProxyInterface) object).realmGet$detailDescription();
                if (realmGet$detailDescription != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, realmGet$detailDescription, false);
                }
                RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) object).realmGet$detailmages();
                if (detailmagesList != null) {
                    long detailmagesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.detailmagesIndex, rowIndex);
                    for (ImageItem imagesItem : detailmagesList) {
                        Long cacheItemIndeximages = cache.get(imagesItem);
                        if (cacheItemIndeximages == null) {
                            cacheItemIndeximages = ImageItemRealmProxy.insert(realm, imagesItem, cache);
                        }
                        LinkView.nativeAdd(detailmagesNativeLinkViewPtr, cacheItemIndeximages);
                    }
                }
                String realmGet$displayName = ((ResourceItemRealmProxyInterface) object).realmGet$displayName();
                if (realmGet$displayName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
                }
                String realmGet$icon = ((ResourceItemRealmProxyInterface) object).realmGet$icon();
                if (realmGet$icon != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.iconIndex, rowIndex, realmGet$icon, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isNew(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isVip(), false);

                ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$mainCover();
                if (mainCoverObj != null) {
                    Long cacheMainCover = cache.get(mainCoverObj);
                    if (cacheMainCover == null) {
                        cacheMainCover = ImageItemRealmProxy.insert(realm, mainCoverObj, cache);
                    }
                    // The link is written through table.setLink here rather than
                    // Table.nativeSetLink as in the single-object version; both receive the
                    // column, row and target index.
                    table.setLink(columnInfo.mainCoverIndex, rowIndex, cacheMainCover, false);
                }

                ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$longMainCover();
                if (longMainCoverObj != null) {
                    Long cacheLongMainCover = cache.get(longMainCoverObj);
                    if (cacheLongMainCover == null) {
                        cacheLongMainCover = ImageItem2RealmProxy.insert(realm, longMainCoverObj, cache);
                    }
                    table.setLink(columnInfo.longMainCoverIndex, rowIndex, cacheLongMainCover, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.colorfulIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$colorful(), false);
                String realmGet$type = ((ResourceItemRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
                }
                String realmGet$IAPItemId = ((ResourceItemRealmProxyInterface) object).realmGet$IAPItemId();
                if (realmGet$IAPItemId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, realmGet$IAPItemId, false);
                }
                Table.nativeSetFloat(tableNativePtr, columnInfo.IAPPriceFloatIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$IAPPriceFloat(), false);
                String realmGet$bundleId = ((ResourceItemRealmProxyInterface) object).realmGet$bundleId();
                if (realmGet$bundleId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, realmGet$bundleId, false);
                }
                String realmGet$iconValue = ((ResourceItemRealmProxyInterface) object).realmGet$iconValue();
                if (realmGet$iconValue != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.iconValueIndex, rowIndex, realmGet$iconValue, false);
                }
                RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) object).realmGet$payInfo();
                if (payInfoList != null) {
                    long payInfoNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.payInfoIndex, rowIndex);
                    for (PayInfoItem payInfoItem : payInfoList) {
                        Long cacheItemIndexpayInfo = cache.get(payInfoItem);
                        if (cacheItemIndexpayInfo == null) {
                            cacheItemIndexpayInfo = PayInfoItemRealmProxy.insert(realm, payInfoItem, cache);
                        }
                        LinkView.nativeAdd(payInfoNativeLinkViewPtr, cacheItemIndexpayInfo);
                    }
                }
                String realmGet$payitems = ((ResourceItemRealmProxyInterface) object).realmGet$payitems();
                if (realmGet$payitems != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.payitemsIndex, rowIndex, realmGet$payitems, false);
                }
                String realmGet$previewBackgroundColor = ((ResourceItemRealmProxyInterface) object).realmGet$previewBackgroundColor();
                if (realmGet$previewBackgroundColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, realmGet$previewBackgroundColor, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$ver(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.locIsFreeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$locIsFree(), false);
                String realmGet$locUnlockSku = ((ResourceItemRealmProxyInterface) object).realmGet$locUnlockSku();
                if (realmGet$locUnlockSku != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, realmGet$locUnlockSku, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.marketTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$marketType(), false);
                String realmGet$marketUrl = ((ResourceItemRealmProxyInterface) object).realmGet$marketUrl();
                if (realmGet$marketUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, realmGet$marketUrl, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.unlockTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$unlockType(), false);
                String realmGet$absolutePath = ((ResourceItemRealmProxyInterface) object).realmGet$absolutePath();
                if (realmGet$absolutePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
                }
            }
        }
    }

    /**
     * Works like insert, except that an existing row with the same id is reused instead of causing
     * an error, and the row is made to mirror object completely. Null strings are written as null,
     * missing links are cleared, and both lists are emptied before being refilled. Linked objects
     * are handled with insertOrUpdate as well.
     */
    public static long insertOrUpdate(Realm realm, ResourceItem object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ResourceItem.class);
        long tableNativePtr = table.getNativePtr();
        ResourceItemColumnInfo columnInfo = (ResourceItemColumnInfo) realm.schema.getColumnInfo(ResourceItem.class);
        long pkColumnIndex = table.getPrimaryKey();
        Number id = ((ResourceItemRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (id != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ResourceItemRealmProxyInterface) object).realmGet$id());
        }
        // A row is created only when no row has this id; otherwise the found row is overwritten.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((ResourceItemRealmProxyInterface) object).realmGet$id());
        }
        cache.put(object, rowIndex);
        String realmGet$binaryData = ((ResourceItemRealmProxyInterface) object).realmGet$binaryData();
        if (realmGet$binaryData != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
        } else {
            // Unlike insert, nulls are written explicitly, so a stored A is replaced with null
            // when object's value is null.
            Table.nativeSetNull(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, false);
        }
        String realmGet$detailDescription = ((ResourceItemRealmProxyInterface) object).realmGet$detailDescription();
        if (realmGet$detailDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, realmGet$detailDescription, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, false);
        }
        // The list is cleared before the null check, so a null list on object leaves the row's
        // list empty rather than unchanged.
        long detailmagesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.detailmagesIndex, rowIndex);
        LinkView.nativeClear(detailmagesNativeLinkViewPtr);
        RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) object).realmGet$detailmages();
        if (detailmagesList != null) {
            for (ImageItem imagesItem : detailmagesList) {
                Long cacheItemIndeximages = cache.get(imagesItem);
                if (cacheItemIndeximages == null) {
                    // Uncached items go through ImageItemRealmProxy.insertOrUpdate with the same
                    // cache, and their row index is appended.
                    cacheItemIndeximages = ImageItemRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                }
                LinkView.nativeAdd(detailmagesNativeLinkViewPtr, cacheItemIndeximages);
            }
        }
        String realmGet$displayName = ((ResourceItemRealmProxyInterface) object).realmGet$displayName();
        if (realmGet$displayName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.displayNameIndex, rowIndex, false);
        }
        String realmGet$icon = ((ResourceItemRealmProxyInterface) object).realmGet$icon();
        if (realmGet$icon != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iconIndex, rowIndex, realmGet$icon, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.iconIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isNew(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isVip(), false);

        ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$mainCover();
        if (mainCoverObj != null) {
            Long cacheMainCover = cache.get(mainCoverObj);
            if (cacheMainCover == null) {
                cacheMainCover = ImageItemRealmProxy.insertOrUpdate(realm, mainCoverObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.mainCoverIndex, rowIndex, cacheMainCover, false);
        } else {
            // A null mainCover clears the stored link instead of leaving the old one.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mainCoverIndex, rowIndex);
        }

        ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$longMainCover();
        if (longMainCoverObj != null) {
            Long cacheLongMainCover = cache.get(longMainCoverObj);
            if (cacheLongMainCover == null) {
                cacheLongMainCover = ImageItem2RealmProxy.insertOrUpdate(realm, longMainCoverObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.longMainCoverIndex, rowIndex, cacheLongMainCover, false);
        } else {
            // A null longMainCover likewise clears its link.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.longMainCoverIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.colorfulIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$colorful(), false);
        String realmGet$type = ((ResourceItemRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        String realmGet$IAPItemId = ((ResourceItemRealmProxyInterface) object).realmGet$IAPItemId();
        if (realmGet$IAPItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, realmGet$IAPItemId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, false);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.IAPPriceFloatIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$IAPPriceFloat(), false);
        String realmGet$bundleId = ((ResourceItemRealmProxyInterface) object).realmGet$bundleId();
        if (realmGet$bundleId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, realmGet$bundleId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, false);
        }
        String realmGet$iconValue = ((ResourceItemRealmProxyInterface) object).realmGet$iconValue();
        if (realmGet$iconValue != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.iconValueIndex, rowIndex, realmGet$iconValue, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.iconValueIndex, rowIndex, false);
        }
        long payInfoNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.payInfoIndex, rowIndex);
        // payInfo is cleared and refilled the same way as detailmages.
        LinkView.nativeClear(payInfoNativeLinkViewPtr);
        RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) object).realmGet$payInfo();
        if (payInfoList != null) {
            for (PayInfoItem payInfoItem : payInfoList) {
                Long cacheItemIndexpayInfo = cache.get(payInfoItem);
                if (cacheItemIndexpayInfo == null) {
                    cacheItemIndexpayInfo = PayInfoItemRealmProxy.insertOrUpdate(realm, payInfoItem, cache);
                }
                LinkView.nativeAdd(payInfoNativeLinkViewPtr, cacheItemIndexpayInfo);
            }
        }
        String realmGet$payitems = ((ResourceItemRealmProxyInterface) object).realmGet$payitems();
        if (realmGet$payitems != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.payitemsIndex, rowIndex, realmGet$payitems, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.payitemsIndex, rowIndex, false);
        }
        String realmGet$previewBackgroundColor = ((ResourceItemRealmProxyInterface) object).realmGet$previewBackgroundColor();
        if (realmGet$previewBackgroundColor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, realmGet$previewBackgroundColor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$ver(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.locIsFreeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$locIsFree(), false);
        String realmGet$locUnlockSku = ((ResourceItemRealmProxyInterface) object).realmGet$locUnlockSku();
        if (realmGet$locUnlockSku != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, realmGet$locUnlockSku, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.marketTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$marketType(), false);
        String realmGet$marketUrl = ((ResourceItemRealmProxyInterface) object).realmGet$marketUrl();
        if (realmGet$marketUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, realmGet$marketUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.unlockTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$unlockType(), false);
        String realmGet$absolutePath = ((ResourceItemRealmProxyInterface) object).realmGet$absolutePath();
        if (realmGet$absolutePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: the shared lookups are done once, and objects already in the
     * cache are skipped. Each remaining object updates or creates its row under the same
     * full-overwrite rules.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ResourceItem.class);
        long tableNativePtr = table.getNativePtr();
        ResourceItemColumnInfo columnInfo = (ResourceItemColumnInfo) realm.schema.getColumnInfo(ResourceItem.class);
        long pkColumnIndex = table.getPrimaryKey();
        ResourceItem object = null;
        while (objects.hasNext()) {
            object = (ResourceItem) objects.next();
            // Skipping cached objects prevents writing the same row twice within one batch.
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                Number id = ((ResourceItemRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (id != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((ResourceItemRealmProxyInterface) object).realmGet$id());
                }
                // A row is created only for ids not yet present.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((ResourceItemRealmProxyInterface) object).realmGet$id());
                }
                cache.put(object, rowIndex);
                String realmGet$binaryData = ((ResourceItemRealmProxyInterface) object).realmGet$binaryData();
                if (realmGet$binaryData != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, realmGet$binaryData, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.binaryDataIndex, rowIndex, false);
                }
                String realmGet$detailDescription = ((ResourceItemRealmProxyInterface) object).realmGet$detailDescription();
                if (realmGet$detailDescription != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, realmGet$detailDescription, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.detailDescriptionIndex, rowIndex, false);
                }
                long detailmagesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.detailmagesIndex, rowIndex);
                LinkView.nativeClear(detailmagesNativeLinkViewPtr);
                RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) object).realmGet$detailmages();
                if (detailmagesList != null) {
                    for (ImageItem imagesItem : detailmagesList) {
                        Long cacheItemIndeximages = cache.get(imagesItem);
                        if (cacheItemIndeximages == null) {
                            cacheItemIndeximages = ImageItemRealmProxy.insertOrUpdate(realm, imagesItem, cache);
                        }
                        LinkView.nativeAdd(detailmagesNativeLinkViewPtr, cacheItemIndeximages);
                    }
                }
                String realmGet$displayName = ((ResourceItemRealmProxyInterface) object).realmGet$displayName();
                if (realmGet$displayName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displayNameIndex, rowIndex, realmGet$displayName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.displayNameIndex, rowIndex, false);
                }
                String realmGet$icon = ((ResourceItemRealmProxyInterface) object).realmGet$icon();
                if (realmGet$icon != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.iconIndex, rowIndex, realmGet$icon, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.iconIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.isNewIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isNew(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.isVipIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$isVip(), false);

                ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$mainCover();
                if (mainCoverObj != null) {
                    Long cacheMainCover = cache.get(mainCoverObj);
                    if (cacheMainCover == null) {
                        cacheMainCover = ImageItemRealmProxy.insertOrUpdate(realm, mainCoverObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.mainCoverIndex, rowIndex, cacheMainCover, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mainCoverIndex, rowIndex);
                }

                ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) object).realmGet$longMainCover();
                if (longMainCoverObj != null) {
                    Long cacheLongMainCover = cache.get(longMainCoverObj);
                    if (cacheLongMainCover == null) {
                        cacheLongMainCover = ImageItem2RealmProxy.insertOrUpdate(realm, longMainCoverObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.longMainCoverIndex, rowIndex, cacheLongMainCover, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.longMainCoverIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.colorfulIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$colorful(), false);
                String realmGet$type = ((ResourceItemRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGet$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
                }
                String realmGet$IAPItemId = ((ResourceItemRealmProxyInterface) object).realmGet$IAPItemId();
                if (realmGet$IAPItemId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, realmGet$IAPItemId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.IAPItemIdIndex, rowIndex, false);
                }
                Table.nativeSetFloat(tableNativePtr, columnInfo.IAPPriceFloatIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$IAPPriceFloat(), false);
                String realmGet$bundleId = ((ResourceItemRealmProxyInterface) object).realmGet$bundleId();
                if (realmGet$bundleId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, realmGet$bundleId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bundleIdIndex, rowIndex, false);
                }
                String realmGet$iconValue = ((ResourceItemRealmProxyInterface) object).realmGet$iconValue();
                if (realmGet$iconValue != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.iconValueIndex, rowIndex, realmGet$iconValue, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.iconValueIndex, rowIndex, false);
                }
                long payInfoNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.payInfoIndex, rowIndex);
                LinkView.nativeClear(payInfoNativeLinkViewPtr);
                RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) object).realmGet$payInfo();
                if (payInfoList != null) {
                    for (PayInfoItem payInfoItem : payInfoList) {
                        Long cacheItemIndexpayInfo = cache.get(payInfoItem);
                        if (cacheItemIndexpayInfo == null) {
                            cacheItemIndexpayInfo = PayInfoItemRealmProxy.insertOrUpdate(realm, payInfoItem, cache);
                        }
                        LinkView.nativeAdd(payInfoNativeLinkViewPtr, cacheItemIndexpayInfo);
                    }
                }
                String realmGet$payitems = ((ResourceItemRealmProxyInterface) object).realmGet$payitems();
                if (realmGet$payitems != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.payitemsIndex, rowIndex, realmGet$payitems, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.payitemsIndex, rowIndex, false);
                }
                String realmGet$previewBackgroundColor = ((ResourceItemRealmProxyInterface) object).realmGet$previewBackgroundColor();
                if (realmGet$previewBackgroundColor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, realmGet$previewBackgroundColor, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.previewBackgroundColorIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.verIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$ver(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.locIsFreeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$locIsFree(), false);
                String realmGet$locUnlockSku = ((ResourceItemRealmProxyInterface) object).realmGet$locUnlockSku();
                if (realmGet$locUnlockSku != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, realmGet$locUnlockSku, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.locUnlockSkuIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.marketTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$marketType(), false);
                String realmGet$marketUrl = ((ResourceItemRealmProxyInterface) object).realmGet$marketUrl();
                if (realmGet$marketUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, realmGet$marketUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.marketUrlIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.unlockTypeIndex, rowIndex, ((ResourceItemRealmProxyInterface) object).realmGet$unlockType(), false);
                String realmGet$absolutePath = ((ResourceItemRealmProxyInterface) object).realmGet$absolutePath();
                if (realmGet$absolutePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, realmGet$absolutePath, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.absolutePathIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Returns an unmanaged copy of realmObject, following links down to maxDepth. Scalar fields
     * are always copied. At currentDepth equal to maxDepth both lists are set to null, and the two
     * single links are requested one level deeper through their proxies. The cache maps each
     * managed object to its copy, so shared references share one copy.
     */
    public static ResourceItem createDetachedCopy(ResourceItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond the depth limit, or for a null input, nothing is copied: with maxDepth 1, a call
        // at depth 2 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        ResourceItem unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        // Each cache entry holds the unmanaged copy and the shallowest depth at which it was made.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (ResourceItem)cachedObject.object;
            }
            unmanagedObject = (ResourceItem)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new ResourceItem();
            // Registered before fields and links are copied, so a cycle back to realmObject finds
            // this entry.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$id(((ResourceItemRealmProxyInterface) realmObject).realmGet$id());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$binaryData(((ResourceItemRealmProxyInterface) realmObject).realmGet$binaryData());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$detailDescription(((ResourceItemRealmProxyInterface) realmObject).realmGet$detailDescription());
        // At the depth limit the list is set to null rather than to an empty list.
        if (currentDepth == maxDepth) {
            ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$detailmages(null);
        } else {
            RealmList<ImageItem> managedlistdetailmages = ((ResourceItemRealmProxyInterface) realmObject).realmGet$detailmages();
            // A new unmanaged list is assigned first and then filled, so items appear in the same
            // order as in the managed list.
            RealmList<ImageItem> unmanagedlistdetailmages = new RealmList<ImageItem>();
            ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$detailmages(unmanagedlistdetailmages);
            // Items are copied one level deeper than this object.
            int nextDepth = currentDepth + 1;
            int size = managedlistdetailmages.size();
            for (int i = 0; i < size; i++) {
                ImageItem item = ImageItemRealmProxy.createDetachedCopy(managedlistdetailmages.get(i), nextDepth, maxDepth, cache);
                unmanagedlistdetailmages.add(item);
            }
        }
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$displayName(((ResourceItemRealmProxyInterface) realmObject).realmGet$displayName());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$icon(((ResourceItemRealmProxyInterface) realmObject).realmGet$icon());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$isNew(((ResourceItemRealmProxyInterface) realmObject).realmGet$isNew());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$isVip(((ResourceItemRealmProxyInterface) realmObject).realmGet$isVip());

        // Deep copy of mainCover
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$mainCover(ImageItemRealmProxy.createDetachedCopy(((ResourceItemRealmProxyInterface) realmObject).realmGet$mainCover(), currentDepth + 1, maxDepth, cache));
        // Deep copy of longMainCover
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$longMainCover(ImageItem2RealmProxy.createDetachedCopy(((ResourceItemRealmProxyInterface) realmObject).realmGet$longMainCover(), currentDepth + 1, maxDepth, cache));
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$colorful(((ResourceItemRealmProxyInterface) realmObject).realmGet$colorful());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$type(((ResourceItemRealmProxyInterface) realmObject).realmGet$type());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$IAPItemId(((ResourceItemRealmProxyInterface) realmObject).realmGet$IAPItemId());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$IAPPriceFloat(((ResourceItemRealmProxyInterface) realmObject).realmGet$IAPPriceFloat());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$bundleId(((ResourceItemRealmProxyInterface) realmObject).realmGet$bundleId());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$iconValue(((ResourceItemRealmProxyInterface) realmObject).realmGet$iconValue());
        // payInfo is cut off at the depth limit in the same way.
        if (currentDepth == maxDepth) {
            ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$payInfo(null);
        } else {
            RealmList<PayInfoItem> managedlistpayInfo = ((ResourceItemRealmProxyInterface) realmObject).realmGet$payInfo();
            RealmList<PayInfoItem> unmanagedlistpayInfo = new RealmList<PayInfoItem>();
            ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$payInfo(unmanagedlistpayInfo);
            int nextDepth = currentDepth + 1;
            int size = managedlistpayInfo.size();
            for (int i = 0; i < size; i++) {
                PayInfoItem item = PayInfoItemRealmProxy.createDetachedCopy(managedlistpayInfo.get(i), nextDepth, maxDepth, cache);
                unmanagedlistpayInfo.add(item);
            }
        }
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$payitems(((ResourceItemRealmProxyInterface) realmObject).realmGet$payitems());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$previewBackgroundColor(((ResourceItemRealmProxyInterface) realmObject).realmGet$previewBackgroundColor());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$ver(((ResourceItemRealmProxyInterface) realmObject).realmGet$ver());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$locIsFree(((ResourceItemRealmProxyInterface) realmObject).realmGet$locIsFree());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$locUnlockSku(((ResourceItemRealmProxyInterface) realmObject).realmGet$locUnlockSku());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$marketType(((ResourceItemRealmProxyInterface) realmObject).realmGet$marketType());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$marketUrl(((ResourceItemRealmProxyInterface) realmObject).realmGet$marketUrl());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$unlockType(((ResourceItemRealmProxyInterface) realmObject).realmGet$unlockType());
        ((ResourceItemRealmProxyInterface) unmanagedObject).realmSet$absolutePath(((ResourceItemRealmProxyInterface) realmObject).realmGet$absolutePath());
        // Returns the copy, which is also held in the cache for later encounters.
        return unmanagedObject;
    }

    /**
     * Overwrites each field of the managed realmObject except id with the values of newObject.
     * Both lists are cleared and refilled. Linked objects reuse cached results or go through
     * copyOrUpdate with update true.
     */
    static ResourceItem update(Realm realm, ResourceItem realmObject, ResourceItem newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$binaryData(((ResourceItemRealmProxyInterface) newObject).realmGet$binaryData());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$detailDescription(((ResourceItemRealmProxyInterface) newObject).realmGet$detailDescription());
        RealmList<ImageItem> detailmagesList = ((ResourceItemRealmProxyInterface) newObject).realmGet$detailmages();
        RealmList<ImageItem> detailmagesRealmList = ((ResourceItemRealmProxyInterface) realmObject).realmGet$detailmages();
        // Cleared even when newObject's list is null, so a null list leaves the stored list empty.
        detailmagesRealmList.clear();
        if (detailmagesList != null) {
            for (int i = 0; i < detailmagesList.size(); i++) {
                ImageItem cachedetailmages = (ImageItem) cache.get(detailmagesList.get(i));
                if (cachedetailmages != null) {
                    detailmagesRealmList.add(cachedetailmages);
                } else {
                    // Uncached items are copied or updated with update set to true, whatever flag
                    // the outer call started with.
                    detailmagesRealmList.add(ImageItemRealmProxy.copyOrUpdate(realm, detailmagesList.get(i), true, cache));
                }
            }
        }
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$displayName(((ResourceItemRealmProxyInterface) newObject).realmGet$displayName());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$icon(((ResourceItemRealmProxyInterface) newObject).realmGet$icon());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$isNew(((ResourceItemRealmProxyInterface) newObject).realmGet$isNew());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$isVip(((ResourceItemRealmProxyInterface) newObject).realmGet$isVip());

        // A null mainCover clears the link; otherwise the cached or freshly copied ImageItem is
        // linked.
        ImageItem mainCoverObj = ((ResourceItemRealmProxyInterface) newObject).realmGet$mainCover();
        if (mainCoverObj != null) {
            ImageItem cachemainCover = (ImageItem) cache.get(mainCoverObj);
            if (cachemainCover != null) {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(cachemainCover);
            } else {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(ImageItemRealmProxy.copyOrUpdate(realm, mainCoverObj, true, cache));
            }
        } else {
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$mainCover(null);
        }

        // The longMainCover link is handled the same way through ImageItem2RealmProxy.
        ImageItem2 longMainCoverObj = ((ResourceItemRealmProxyInterface) newObject).realmGet$longMainCover();
        if (longMainCoverObj != null) {
            ImageItem2 cacheLongMainCover = (ImageItem2) cache.get(longMainCoverObj);
            if (cacheLongMainCover != null) {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(cacheLongMainCover);
            } else {
                ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(ImageItem2RealmProxy.copyOrUpdate(realm, longMainCoverObj, true, cache));
            }
        } else {
            ((ResourceItemRealmProxyInterface) realmObject).realmSet$longMainCover(null);
        }

        ((ResourceItemRealmProxyInterface) realmObject).realmSet$colorful(((ResourceItemRealmProxyInterface) newObject).realmGet$colorful());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$type(((ResourceItemRealmProxyInterface) newObject).realmGet$type());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$IAPItemId(((ResourceItemRealmProxyInterface) newObject).realmGet$IAPItemId());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$IAPPriceFloat(((ResourceItemRealmProxyInterface) newObject).realmGet$IAPPriceFloat());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$bundleId(((ResourceItemRealmProxyInterface) newObject).realmGet$bundleId());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$iconValue(((ResourceItemRealmProxyInterface) newObject).realmGet$iconValue());
        RealmList<PayInfoItem> payInfoList = ((ResourceItemRealmProxyInterface) newObject).realmGet$payInfo();
        RealmList<PayInfoItem> payInfoRealmList = ((ResourceItemRealmProxyInterface) realmObject).realmGet$payInfo();
        // payInfo is emptied and rebuilt in newObject's order.
        payInfoRealmList.clear();
        if (payInfoList != null) {
            for (int i = 0; i < payInfoList.size(); i++) {
                PayInfoItem cachepayInfo = (PayInfoItem) cache.get(payInfoList.get(i));
                if (cachepayInfo != null) {
                    payInfoRealmList.add(cachepayInfo);
                } else {
                    payInfoRealmList.add(PayInfoItemRealmProxy.copyOrUpdate(realm, payInfoList.get(i), true, cache));
                }
            }
        }
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$payitems(((ResourceItemRealmProxyInterface) newObject).realmGet$payitems());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$previewBackgroundColor(((ResourceItemRealmProxyInterface) newObject).realmGet$previewBackgroundColor());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$ver(((ResourceItemRealmProxyInterface) newObject).realmGet$ver());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$locIsFree(((ResourceItemRealmProxyInterface) newObject).realmGet$locIsFree());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$locUnlockSku(((ResourceItemRealmProxyInterface) newObject).realmGet$locUnlockSku());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$marketType(((ResourceItemRealmProxyInterface) newObject).realmGet$marketType());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$marketUrl(((ResourceItemRealmProxyInterface) newObject).realmGet$marketUrl());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$unlockType(((ResourceItemRealmProxyInterface) newObject).realmGet$unlockType());
        ((ResourceItemRealmProxyInterface) realmObject).realmSet$absolutePath(((ResourceItemRealmProxyInterface) newObject).realmGet$absolutePath());
        // Returns the same managed object it received, now carrying newObject's values.
        return realmObject;
    }

    /**
     * Builds a one-line description of the row. An invalid object yields Invalid object without
     * touching any column. Otherwise each field appears as {name:value}, separated by commas
     * inside ResourceItem = proxy[...]. Lists show only their size and links only their class
     * name, for example {detailmages:RealmList<ImageItem>[3]} and {mainCover:ImageItem}.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ResourceItem = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{binaryData:");
        // Null strings appear as the text null.
        stringBuilder.append(realmGet$binaryData() != null ? realmGet$binaryData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{detailDescription:");
        stringBuilder.append(realmGet$detailDescription() != null ? realmGet$detailDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{detailmages:");
        stringBuilder.append("RealmList<ImageItem>[").append(realmGet$detailmages().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{displayName:");
        stringBuilder.append(realmGet$displayName() != null ? realmGet$displayName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{icon:");
        stringBuilder.append(realmGet$icon() != null ? realmGet$icon() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isNew:");
        stringBuilder.append(realmGet$isNew());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVip:");
        stringBuilder.append(realmGet$isVip());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mainCover:");
        // Linked objects are not expanded; the output shows only whether the link is set.
        stringBuilder.append(realmGet$mainCover() != null ? "ImageItem" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longMainCover:");
        stringBuilder.append(realmGet$longMainCover() != null ? "ImageItem2" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{colorful:");
        stringBuilder.append(realmGet$colorful());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{IAPItemId:");
        stringBuilder.append(realmGet$IAPItemId() != null ? realmGet$IAPItemId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{IAPPriceFloat:");
        stringBuilder.append(realmGet$IAPPriceFloat());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bundleId:");
        stringBuilder.append(realmGet$bundleId() != null ? realmGet$bundleId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iconValue:");
        stringBuilder.append(realmGet$iconValue() != null ? realmGet$iconValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{payInfo:");
        // payInfo is reported by size only, like detailmages.
        stringBuilder.append("RealmList<PayInfoItem>[").append(realmGet$payInfo().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{payitems:");
        stringBuilder.append(realmGet$payitems() != null ? realmGet$payitems() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{previewBackgroundColor:");
        stringBuilder.append(realmGet$previewBackgroundColor() != null ? realmGet$previewBackgroundColor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ver:");
        stringBuilder.append(realmGet$ver());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{locIsFree:");
        stringBuilder.append(realmGet$locIsFree());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{locUnlockSku:");
        stringBuilder.append(realmGet$locUnlockSku() != null ? realmGet$locUnlockSku() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{marketType:");
        stringBuilder.append(realmGet$marketType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{marketUrl:");
        stringBuilder.append(realmGet$marketUrl() != null ? realmGet$marketUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unlockType:");
        stringBuilder.append(realmGet$unlockType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{absolutePath:");
        stringBuilder.append(realmGet$absolutePath() != null ? realmGet$absolutePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding so that other proxies and the static helpers can compare Realm instances
     * and read row indexes, as the link setters and insert methods do.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm file path, the table name and the row index, the same three values equals
     * compares. Example: row index 5 contributes (int)(5 ^ 0) = 5, while row index 4294967297
     * gives 4294967297 ^ 1 = 4294967296, which casts to 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when both are of exactly this class and refer to the same row index in
     * the same-named table of a Realm with the same path. Proxies from different Realm instances
     * on one file can therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a plain unmanaged ResourceItem never equals a proxy, even
        // with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        ResourceItemRealmProxy aResourceItem = (ResourceItemRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aResourceItem.proxyState.getRealm$realm().getPath();
        // Paths are compared with null handling, so two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aResourceItem.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Once file and table agree, the row index decides the match.
        if (proxyState.getRow$realm().getIndex() != aResourceItem.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
