/*
 * Maps the PayInfoItem model onto one row of a Realm table: every realmGet$ and realmSet$ accessor
 * reads or writes one of six columns through proxyState and columnInfo, and
 * realm$injectObjectContext must fill both of these before any accessor runs. Static helpers
 * declare and check the table layout (createRealmObjectSchema, validateTable), build objects from
 * JSON, copy plain objects into a Realm, write plain objects straight into native rows (insert,
 * insertOrUpdate) and make detached plain copies. The IAPjson column is a list of links to IAPItem
 * rows, so each helper passes list elements to the matching IAPItemRealmProxy method. It also
 * shares its identity cache map with that call, so an element already in the map is reused rather
 * than handled again. equals and hashCode identify a proxy only by Realm path, table name and row
 * index.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.LorreLio.potobase.postcard2.model.IAPItem;
import com.LorreLio.potobase.postcard2.model.PayInfoItem;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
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

public class PayInfoItemRealmProxy extends PayInfoItem
        implements RealmObjectProxy, PayInfoItemRealmProxyInterface {

	/**
	 * Holds the column index of each of the six fields. super(6) must match the number of columns
	 * assigned below, and any new field has to be added here, in the copy method copy(src, dst), in
	 * FIELD_NAMES and in validateTable.
	 */
	static final class PayInfoItemColumnInfo extends io.realm.internal.ColumnInfo {
		/**
		 * Each field holds the column index that addColumnDetails returned for the field name
		 * given beside it. Every accessor and native write below passes these indexes to Row or
		 * Table, so a wrong index reads or writes another column.
		 */
		long IAPjsonColumn;
		long iconColumn;
		long iconColorColumn;
		long nameColumn;
		long payitemIdColumn;
		long typeColumn;

		PayInfoItemColumnInfo(SharedRealm sharedRealm, Table table) {
			super(6);
			// The LIST column holds links to rows of another table; validateTable checks that link
			// target separately with getLinkTarget against class_IAPItem.
			this.IAPjsonColumn = addColumnDetails(table, "IAPjson", RealmFieldType.LIST);
			this.iconColumn = addColumnDetails(table, "icon", RealmFieldType.STRING);
			this.iconColorColumn = addColumnDetails(table, "iconColor", RealmFieldType.STRING);
			this.nameColumn = addColumnDetails(table, "name", RealmFieldType.STRING);
			// Stored as an INTEGER column (a long), while the model field is an int, so the getter
			// narrows and the setters widen.
			this.payitemIdColumn = addColumnDetails(table, "payitemId", RealmFieldType.INTEGER);
			this.typeColumn = addColumnDetails(table, "type", RealmFieldType.STRING);
		}

		/**
		 * Copy constructor. It relies on copy(src, this) to carry over all six indexes.
		 */
		PayInfoItemColumnInfo(io.realm.internal.ColumnInfo src, boolean mutable) {
			super(src, mutable);
			copy(src, this);
		}

		@Override
		protected final io.realm.internal.ColumnInfo copy(boolean mutable) {
			// Builds a fresh instance through the copy constructor, so the indexes are copied by
			// value and later changes to one instance do not reach the other.
			return new PayInfoItemColumnInfo(this, mutable);
		}

		@Override
		protected final void copy(io.realm.internal.ColumnInfo rawSrc, io.realm.internal.ColumnInfo rawDst) {
			// Both casts throw ClassCastException if either argument is some other ColumnInfo
			// subclass, so only column info built for this table may be passed.
			final PayInfoItemColumnInfo src = (PayInfoItemColumnInfo) rawSrc;
			final PayInfoItemColumnInfo dst = (PayInfoItemColumnInfo) rawDst;
			dst.IAPjsonColumn = src.IAPjsonColumn;
			dst.iconColumn = src.iconColumn;
			dst.iconColorColumn = src.iconColorColumn;
			dst.nameColumn = src.nameColumn;
			dst.payitemIdColumn = src.payitemIdColumn;
			dst.typeColumn = src.typeColumn;
		}
	}

	/**
	 * columnInfo and proxyState have no initializer and stay null until realm$injectObjectContext
	 * runs; every accessor, equals and hashCode dereference them.
	 */
	private PayInfoItemColumnInfo columnInfo;
	private ProxyState<PayInfoItem> proxyState;
	/**
	 * Holds the RealmList wrapper made on the first realmGet$IAPjson call; nothing in this class
	 * resets it, so every later call on this proxy returns that same list object.
	 */
	private RealmList<IAPItem> IAPjsonRealmList;
	private static final List<String> FIELD_NAMES;
	static {
		// Names are kept in the same order as the columns registered in PayInfoItemColumnInfo; the
		// list is wrapped as unmodifiable, so callers of getFieldNames cannot change it.
		List<String> fieldNames = new ArrayList<String>();
		fieldNames.add("IAPjson");
		fieldNames.add("icon");
		fieldNames.add("iconColor");
		fieldNames.add("name");
		fieldNames.add("payitemId");
		fieldNames.add("type");
		FIELD_NAMES = Collections.unmodifiableList(fieldNames);
	}

	/**
	 * Precondition: proxyState must already be set by realm$injectObjectContext when this body
	 * runs, because the field has no initializer and this line calls a method on it.
	 */
	PayInfoItemRealmProxy() {
		proxyState.setConstructionFinished();
	}

	@Override
	@SuppressWarnings("cast")
	public void realm$injectObjectContext() {
		// The early return makes injection happen once per proxy; a second call keeps the Realm
		// and row from the first one.
		if (this.proxyState != null) {
			return;
		}
		// Realm, row, column info, default-value flag and exclude list all come from
		// BaseRealm.objectContext, so that context must hold this object's values at the moment of
		// the call.
		final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
		this.columnInfo = (PayInfoItemColumnInfo) context.getColumnInfo();
		this.proxyState = new ProxyState<PayInfoItem>(this);
		proxyState.setRealm$realm(context.getRealm());
		proxyState.setRow$realm(context.getRow());
		proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
		proxyState.setExcludeFields$realm(context.getExcludeFields());
	}

	@Override
	@SuppressWarnings("cast")
	public RealmList<IAPItem> realmGet$IAPjson() {
		// checkIfValid throws before the row is touched when the Realm can no longer be used, so a
		// closed Realm never reaches getLinkList.
		proxyState.getRealm$realm().checkIfValid();
		// use the cached value if available
		if (IAPjsonRealmList != null) {
			return IAPjsonRealmList;
		} else {
			// The RealmList wraps the row's LinkView, so adding to or removing from the returned
			// list changes the stored links directly.
			LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.IAPjsonColumn);
			IAPjsonRealmList = new RealmList<IAPItem>(IAPItem.class, linkView, proxyState.getRealm$realm());
			return IAPjsonRealmList;
		}
	}

	@Override
	public void realmSet$IAPjson(RealmList<IAPItem> value) {
		// In the isUnderConstruction() branch, nothing is written unless getAcceptDefaultValue$realm()
		// holds and "IAPjson" is not listed in getExcludeFields$realm().
		if (proxyState.isUnderConstruction()) {
			if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("IAPjson")) {
				return;
			}
			// Only an unmanaged list is rebuilt: its null and managed elements are kept as they
			// are, and each unmanaged element is replaced by its copyToRealm result. For example,
			// [a managed, b unmanaged] becomes [a, copy of b], so the loop below can link to row
			// indexes.
			if (value != null && !value.isManaged()) {
				Realm realm = (Realm) proxyState.getRealm$realm();
				RealmList<IAPItem> original = value;
				value = new RealmList<IAPItem>();
				for (IAPItem item : original) {
					if (item == null || RealmObject.isManaged(item)) {
						value.add(item);
					} else {
						value.add(realm.copyToRealm(item));
					}
				}
			}
		}

		proxyState.getRealm$realm().checkIfValid();
		LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.IAPjsonColumn);
		// links.clear() runs before the null check, so a null value still goes through it and then
		// leaves no elements added.
		links.clear();
		if (value == null) {
			return;
		}

		// Each element must be managed, valid and from this same Realm; the first element that
		// fails throws, after clear has already run, leaving the list holding only the elements
		// added before it.
		for (RealmModel linkedObject : value) {
			if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
				throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
			}
			// The Realms are compared by reference, so an object from another Realm instance
			// throws here even when both instances open the same file.
			if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
				throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
			}
			// Links are stored as row indexes of the target table, taken from each element's own
			// proxy row.
			links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$icon() {
		proxyState.getRealm$realm().checkIfValid();
		// The column is nullable, so getString can return null and callers must handle it.
		return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconColumn);
	}

	/**
	 * When isUnderConstruction() holds, the value is written through the table at this row index. Otherwise
	 * proxyState.getRealm$realm().checkIfValid() runs first. In both paths null is stored as null, because the column is
	 * nullable.
	 */
	@Override
	public void realmSet$icon(String value) {
		if (proxyState.isUnderConstruction()) {
			// Unlike realmSet$IAPjson, this check does not consult the exclude list; only the
			// default-value flag decides whether the construction write happens.
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return;
			}
			final Row row = proxyState.getRow$realm();
			if (value == null) {
				row.getTable().setNull(columnInfo.iconColumn, row.getIndex(), true);
			} else {
				row.getTable().setString(columnInfo.iconColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.getRealm$realm().checkIfValid();
			if (value == null) {
				proxyState.getRow$realm().setNull(columnInfo.iconColumn);
			} else {
				proxyState.getRow$realm().setString(columnInfo.iconColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$iconColor() {
		proxyState.getRealm$realm().checkIfValid();
		return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconColorColumn);
	}

	@Override
	public void realmSet$iconColor(String value) {
		// Follows the same two paths as realmSet$icon: during construction the write goes through
		// the table by row index and skips the validity check; afterwards the Realm is checked
		// first. Null clears the nullable column.
		if (proxyState.isUnderConstruction()) {
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return;
			}
			final Row row = proxyState.getRow$realm();
			if (value == null) {
				row.getTable().setNull(columnInfo.iconColorColumn, row.getIndex(), true);
			} else {
				row.getTable().setString(columnInfo.iconColorColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.getRealm$realm().checkIfValid();
			if (value == null) {
				proxyState.getRow$realm().setNull(columnInfo.iconColorColumn);
			} else {
				proxyState.getRow$realm().setString(columnInfo.iconColorColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$name() {
		proxyState.getRealm$realm().checkIfValid();
		return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameColumn);
	}

	@Override
	public void realmSet$name(String value) {
		// Same two-path pattern as realmSet$icon; name is nullable, so null is stored rather than
		// rejected.
		if (proxyState.isUnderConstruction()) {
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return;
			}
			final Row row = proxyState.getRow$realm();
			if (value == null) {
				row.getTable().setNull(columnInfo.nameColumn, row.getIndex(), true);
			} else {
				row.getTable().setString(columnInfo.nameColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.getRealm$realm().checkIfValid();
			if (value == null) {
				proxyState.getRow$realm().setNull(columnInfo.nameColumn);
			} else {
				proxyState.getRow$realm().setString(columnInfo.nameColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public int realmGet$payitemId() {
		proxyState.getRealm$realm().checkIfValid();
		// The (int) cast keeps only the low 32 bits of the stored long: a stored 4294967297 (2^32
		// + 1) would come back as 1. Values written through realmSet$payitemId always fit, since
		// they start as int.
		return (int) proxyState.getRow$realm().getLong(columnInfo.payitemIdColumn);
	}

	@Override
	public void realmSet$payitemId(int value) {
		// There is no null branch, because the primitive int cannot be null and the column is
		// declared required.
		if (proxyState.isUnderConstruction()) {
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return;
			}
			final Row row = proxyState.getRow$realm();
			row.getTable().setLong(columnInfo.payitemIdColumn, row.getIndex(), value, true);
		} else {
			proxyState.getRealm$realm().checkIfValid();
			proxyState.getRow$realm().setLong(columnInfo.payitemIdColumn, (long) value);
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$type() {
		proxyState.getRealm$realm().checkIfValid();
		return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeColumn);
	}

	@Override
	public void realmSet$type(String value) {
		// Same two-path pattern as realmSet$icon, storing null for a null value.
		if (proxyState.isUnderConstruction()) {
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return;
			}
			final Row row = proxyState.getRow$realm();
			if (value == null) {
				row.getTable().setNull(columnInfo.typeColumn, row.getIndex(), true);
			} else {
				row.getTable().setString(columnInfo.typeColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.getRealm$realm().checkIfValid();
			if (value == null) {
				proxyState.getRow$realm().setNull(columnInfo.typeColumn);
			} else {
				proxyState.getRow$realm().setString(columnInfo.typeColumn, value);
			}
		}
	}

	/**
	 * Creates the PayInfoItem schema only when it is absent; otherwise it returns the existing one
	 * unchanged. IAPItem is created first when missing, because the LIST field needs
	 * realmSchema.get("IAPItem") as its link target.
	 */
	public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
		if (!realmSchema.contains("PayInfoItem")) {
			RealmObjectSchema realmObjectSchema = realmSchema.create("PayInfoItem");
			if (!realmSchema.contains("IAPItem")) {
				IAPItemRealmProxy.createRealmObjectSchema(realmSchema);
			}
			realmObjectSchema.add("IAPjson", RealmFieldType.LIST, realmSchema.get("IAPItem"));
			realmObjectSchema.add("icon", RealmFieldType.STRING, false, false, false);
			realmObjectSchema.add("iconColor", RealmFieldType.STRING, false, false, false);
			realmObjectSchema.add("name", RealmFieldType.STRING, false, false, false);
			// The last flag is true only for payitemId, in line with validateTable, which rejects
			// a nullable payitemId and rejects any of the four string columns that is not
			// nullable.
			realmObjectSchema.add("payitemId", RealmFieldType.INTEGER, false, false, true);
			realmObjectSchema.add("type", RealmFieldType.STRING, false, false, false);
			return realmObjectSchema;
		}
		return realmSchema.get("PayInfoItem");
	}

	/**
	 * Checks in this order: the table exists, the column count, no primary key, then for each
	 * field its presence, its type and its nullability, plus the link target of IAPjson. The first
	 * mismatch throws RealmMigrationNeededException; when all checks pass it returns the column
	 * indexes.
	 */
	public static PayInfoItemColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
		if (!sharedRealm.hasTable("class_PayInfoItem")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'PayInfoItem' class is missing from the schema for this Realm.");
		}
		Table table = sharedRealm.getTable("class_PayInfoItem");
		final long columnCount = table.getColumnCount();
		// With 5 columns this always throws. With 7 columns it only logs when allowExtraColumns is
		// true, and throws otherwise. Exactly 6 skips both branches.
		if (columnCount != 6) {
			if (columnCount < 6) {
				throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 6 but was " + columnCount);
			}
			if (allowExtraColumns) {
				RealmLog.debug("Field count is more than expected - expected 6 but was %1$d", columnCount);
			} else {
				throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 6 but was " + columnCount);
			}
		}
		// Types are looked up by column name, so the checks below do not depend on the order of
		// the columns in the table.
		Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
		for (long i = 0; i < columnCount; i++) {
			columnTypes.put(table.getColumnName(i), table.getColumnType(i));
		}

		final PayInfoItemColumnInfo columnInfo = new PayInfoItemColumnInfo(sharedRealm, table);

		// This class has no primary key, so a table where table.hasPrimaryKey() holds is rejected.
		if (table.hasPrimaryKey()) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
		}
		if (!columnTypes.containsKey("IAPjson")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'IAPjson'");
		}
		if (columnTypes.get("IAPjson") != RealmFieldType.LIST) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'IAPItem' for field 'IAPjson'");
		}
		if (!sharedRealm.hasTable("class_IAPItem")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_IAPItem' for field 'IAPjson'");
		}
		Table table_IAPItem = sharedRealm.getTable("class_IAPItem");
		// The IAPjson column must link to a table whose schema matches class_IAPItem; the message
		// names the actual link target first and the expected table second.
		if (!table.getLinkTarget(columnInfo.IAPjsonColumn).hasSameSchema(table_IAPItem)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'IAPjson': '" + table.getLinkTarget(columnInfo.IAPjsonColumn).getName() + "' expected - was '" + table_IAPItem.getName() + "'");
		}
		if (!columnTypes.containsKey("icon")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'icon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("icon") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'icon' in existing Realm file.");
		}
		if (!table.isColumnNullable(columnInfo.iconColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'icon' is required. Either set @Required to field 'icon' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("iconColor")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'iconColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("iconColor") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'iconColor' in existing Realm file.");
		}
		if (!table.isColumnNullable(columnInfo.iconColorColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'iconColor' is required. Either set @Required to field 'iconColor' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("name")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("name") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
		}
		if (!table.isColumnNullable(columnInfo.nameColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("payitemId")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'payitemId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("payitemId") != RealmFieldType.INTEGER) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'payitemId' in existing Realm file.");
		}
		// The nullability test is reversed here: payitemId maps to a primitive int, so a nullable
		// column is the failure case.
		if (table.isColumnNullable(columnInfo.payitemIdColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'payitemId' does support null values in the existing Realm file. Use corresponding boxed type for field 'payitemId' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("type")) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("type") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'type' in existing Realm file.");
		}
		if (!table.isColumnNullable(columnInfo.typeColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'type' is required. Either set @Required to field 'type' or migrate using RealmObjectSchema.setNullable().");
		}
		return columnInfo;
	}

	/**
	 * The same string that validateTable looks up with hasTable and getTable.
	 */
	public static String getTableName() {
		return "class_PayInfoItem";
	}

	public static List<String> getFieldNames() {
		return FIELD_NAMES;
	}

	@SuppressWarnings("cast")
	public static PayInfoItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
		// When the JSON carries IAPjson, that field is put on the exclude list passed to
		// createObjectInternal. This makes realmSet$IAPjson return early during construction, so
		// the model's default list is not written and the JSON list below fills the field. The
		// capacity is 1 because only this one field is ever added.
		final List<String> excludeFields = new ArrayList<String>(1);
		if (json.has("IAPjson")) {
			excludeFields.add("IAPjson");
		}
		PayInfoItem realmObject = realm.createObjectInternal(PayInfoItem.class, true, excludeFields);

		final PayInfoItemRealmProxyInterface realmObjectProxy = (PayInfoItemRealmProxyInterface) realmObject;
		// A JSON null clears the links through realmSet$IAPjson(null). An array clears the list
		// and then appends each IAPItem built from its entries, keeping array order: an array of 3
		// objects gives 3 links.
		if (json.has("IAPjson")) {
			if (json.isNull("IAPjson")) {
				realmObjectProxy.realmSet$IAPjson(null);
			} else {
				realmObjectProxy.realmGet$IAPjson().clear();
				JSONArray array = json.getJSONArray("IAPjson");
				for (int i = 0; i < array.length(); i++) {
					IAPItem item = IAPItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
					realmObjectProxy.realmGet$IAPjson().add(item);
				}
			}
		}
		if (json.has("icon")) {
			if (json.isNull("icon")) {
				realmObjectProxy.realmSet$icon(null);
			} else {
				realmObjectProxy.realmSet$icon((String) json.getString("icon"));
			}
		}
		if (json.has("iconColor")) {
			if (json.isNull("iconColor")) {
				realmObjectProxy.realmSet$iconColor(null);
			} else {
				realmObjectProxy.realmSet$iconColor((String) json.getString("iconColor"));
			}
		}
		if (json.has("name")) {
			if (json.isNull("name")) {
				realmObjectProxy.realmSet$name(null);
			} else {
				realmObjectProxy.realmSet$name((String) json.getString("name"));
			}
		}
		// createObjectInternal has already made the row, so a JSON null here throws only after
		// that. When the key is absent, payitemId keeps whatever construction wrote.
		if (json.has("payitemId")) {
			if (json.isNull("payitemId")) {
				throw new IllegalArgumentException("Trying to set non-nullable field 'payitemId' to null.");
			} else {
				// org.json's getInt converts compatible values, so a numeric string such as "12"
				// gives 12 and 3.7 gives 3.
				realmObjectProxy.realmSet$payitemId((int) json.getInt("payitemId"));
			}
		}
		if (json.has("type")) {
			if (json.isNull("type")) {
				realmObjectProxy.realmSet$type(null);
			} else {
				realmObjectProxy.realmSet$type((String) json.getString("type"));
			}
		}
		return realmObject;
	}

	@SuppressWarnings("cast")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static PayInfoItem createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
		// Reads every field into a plain PayInfoItem first, and only the final copyToRealm writes
		// it into the Realm.
		PayInfoItem realmObject = new PayInfoItem();
		final PayInfoItemRealmProxyInterface realmObjectProxy = (PayInfoItemRealmProxyInterface) realmObject;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("IAPjson")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObjectProxy.realmSet$IAPjson(null);
				} else {
					// A fresh empty list replaces any list set by the model's constructor before
					// the array elements are appended.
					realmObjectProxy.realmSet$IAPjson(new RealmList<IAPItem>());
					reader.beginArray();
					while (reader.hasNext()) {
						IAPItem item = IAPItemRealmProxy.createUsingJsonStream(realm, reader);
						realmObjectProxy.realmGet$IAPjson().add(item);
					}
					reader.endArray();
				}
			} else if (name.equals("icon")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObjectProxy.realmSet$icon(null);
				} else {
					realmObjectProxy.realmSet$icon((String) reader.nextString());
				}
			} else if (name.equals("iconColor")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObjectProxy.realmSet$iconColor(null);
				} else {
					realmObjectProxy.realmSet$iconColor((String) reader.nextString());
				}
			} else if (name.equals("name")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObjectProxy.realmSet$name(null);
				} else {
					realmObjectProxy.realmSet$name((String) reader.nextString());
				}
			} else if (name.equals("payitemId")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					// skipValue consumes the null token before the throw, so the reader stands
					// just after this value.
					throw new IllegalArgumentException("Trying to set non-nullable field 'payitemId' to null.");
				} else {
					realmObjectProxy.realmSet$payitemId((int) reader.nextInt());
				}
			} else if (name.equals("type")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObjectProxy.realmSet$type(null);
				} else {
					realmObjectProxy.realmSet$type((String) reader.nextString());
				}
			} else {
				// Unknown keys are skipped together with their whole value, including nested
				// objects or arrays.
				reader.skipValue();
			}
		}
		reader.endObject();
		// The plain object is copied into the Realm and the managed copy is returned; the plain
		// object itself stays unmanaged.
		return realm.copyToRealm(realmObject);
	}

	/**
	 * An object that belongs to a Realm with a different threadId is rejected. An object already in a
	 * Realm with the same getPath() path is returned unchanged.
	 */
	public static PayInfoItem copyOrUpdate(Realm realm, PayInfoItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
		// Only an object that already belongs to some Realm is checked; a plain object has no
		// Realm and passes straight on.
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
			final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
			if (otherRealm.threadId != realm.threadId) {
				throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
			}
		}
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
			return object;
		}
		final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
		// A hit means this object was already copied during the current operation, so the earlier
		// copy is returned and no second row is made.
		RealmObjectProxy cachedRealmObject = cache.get(object);
		if (cachedRealmObject != null) {
			return (PayInfoItem) cachedRealmObject;
		} else {
			return copy(realm, object, update, cache);
		}
	}

	public static PayInfoItem copy(Realm realm, PayInfoItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
		RealmObjectProxy cachedRealmObject = cache.get(newObject);
		if (cachedRealmObject != null) {
			return (PayInfoItem) cachedRealmObject;
		} else {
			// Created with the default-value flag set to false, so no model defaults are written
			// during construction; every field is then set from the source below.
			PayInfoItem realmObject = realm.createObjectInternal(PayInfoItem.class, false, Collections.<String>emptyList());
			// The mapping is stored before any field is copied, so a path through the links that
			// leads back to newObject finds this copy instead of copying it again.
			cache.put(newObject, (RealmObjectProxy) realmObject);

			PayInfoItemRealmProxyInterface realmObjectCopy = (PayInfoItemRealmProxyInterface) realmObject;

			PayInfoItemRealmProxyInterface realmObjectSource = (PayInfoItemRealmProxyInterface) newObject;

			RealmList<IAPItem> IAPjsonList = realmObjectSource.realmGet$IAPjson();
			if (IAPjsonList != null) {
				RealmList<IAPItem> IAPjsonRealmList = realmObjectCopy.realmGet$IAPjson();
				// Each element is looked up in the cache first; otherwise
				// IAPItemRealmProxy.copyOrUpdate copies it, or returns it unchanged when it
				// already lives in this Realm.
				for (int i = 0; i < IAPjsonList.size(); i++) {
					IAPItem item = IAPjsonList.get(i);
					IAPItem cacheitem = (IAPItem) cache.get (item);
					if (cacheitem != null) {
						IAPjsonRealmList.add(cacheitem);
					} else {
						IAPjsonRealmList.add(IAPItemRealmProxy.copyOrUpdate(realm, IAPjsonList.get(i), update, cache));
					}
				}
			}

			realmObjectCopy.realmSet$icon(realmObjectSource.realmGet$icon());
			realmObjectCopy.realmSet$iconColor(realmObjectSource.realmGet$iconColor());
			realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
			realmObjectCopy.realmSet$payitemId(realmObjectSource.realmGet$payitemId());
			realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
			return realmObject;
		}
	}

	/**
	 * Writes the object into a new row and returns its row index. An object already in this Realm
	 * (same getPath() path) returns its existing index and nothing is written.
	 */
	public static long insert(Realm realm, PayInfoItem object, Map<RealmModel,Long> cache) {
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
			return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
		}
		Table table = realm.getTable(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.schema.getColumnInfo(PayInfoItem.class);
		// The new row is put into the cache before the list is walked, so a link path that leads
		// back to this object reuses this row index.
		long rowIndex = OsObject.createRow(realm.sharedRealm, table);
		cache.put(object, rowIndex);

		RealmList<IAPItem> IAPjsonList = ((PayInfoItemRealmProxyInterface) object).realmGet$IAPjson();
		if (IAPjsonList != null) {
			// Each element's row index comes from the cache or from a fresh
			// IAPItemRealmProxy.insert, and is then appended to the native link list in source
			// order.
			long IAPjsonNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.IAPjsonColumn, rowIndex);
			for (IAPItem IAPjsonItem : IAPjsonList) {
				Long cacheItemIndexIAPjson = cache.get(IAPjsonItem);
				if (cacheItemIndexIAPjson == null) {
					cacheItemIndexIAPjson = IAPItemRealmProxy.insert(realm, IAPjsonItem, cache);
				}
				LinkView.nativeAdd(IAPjsonNativeLinkViewPtr, cacheItemIndexIAPjson);
			}
		}

		String realmGet$icon = ((PayInfoItemRealmProxyInterface)object).realmGet$icon();
		// A null string is simply not written, so the cell keeps whatever the new row holds.
		if (realmGet$icon != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.iconColumn, rowIndex, realmGet$icon, false);
		}
		String realmGet$iconColor = ((PayInfoItemRealmProxyInterface)object).realmGet$iconColor();
		if (realmGet$iconColor != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.iconColorColumn, rowIndex, realmGet$iconColor, false);
		}
		String realmGet$name = ((PayInfoItemRealmProxyInterface)object).realmGet$name();
		if (realmGet$name != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.nameColumn, rowIndex, realmGet$name, false);
		}
		// payitemId is always written, because the primitive has no null case.
		Table.nativeSetLong(tableNativePtr, columnInfo.payitemIdColumn, rowIndex, ((PayInfoItemRealmProxyInterface)object).realmGet$payitemId(), false);
		String realmGet$type = ((PayInfoItemRealmProxyInterface)object).realmGet$type();
		if (realmGet$type != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
		}
		return rowIndex;
	}

	/**
	 * Looks up the table and column info once for the whole batch. An object already present in
	 * the cache is skipped, so a duplicate in the iterator is written only once. An object already
	 * in this Realm only records its existing row index.
	 */
	public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
		Table table = realm.getTable(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.schema.getColumnInfo(PayInfoItem.class);
		PayInfoItem object = null;
		while (objects.hasNext()) {
			// The cast throws ClassCastException if the iterator yields any model other than
			// PayInfoItem.
			object = (PayInfoItem) objects.next();
			if(!cache.containsKey(object)) {
				if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
					cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
					continue;
				}
				long rowIndex = OsObject.createRow(realm.sharedRealm, table);
				cache.put(object, rowIndex);

				RealmList<IAPItem> IAPjsonList = ((PayInfoItemRealmProxyInterface) object).realmGet$IAPjson();
				if (IAPjsonList != null) {
					long IAPjsonNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.IAPjsonColumn, rowIndex);
					for (IAPItem IAPjsonItem : IAPjsonList) {
						Long cacheItemIndexIAPjson = cache.get(IAPjsonItem);
						if (cacheItemIndexIAPjson == null) {
							cacheItemIndexIAPjson = IAPItemRealmProxy.insert(realm, IAPjsonItem, cache);
						}
						LinkView.nativeAdd(IAPjsonNativeLinkViewPtr, cacheItemIndexIAPjson);
					}
				}

				String realmGet$icon = ((PayInfoItemRealmProxyInterface)object).realmGet$icon();
				if (realmGet$icon != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.iconColumn, rowIndex, realmGet$icon, false);
				}
				String realmGet$iconColor = ((PayInfoItemRealmProxyInterface)object).realmGet$iconColor();
				if (realmGet$iconColor != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.iconColorColumn, rowIndex, realmGet$iconColor, false);
				}
				String realmGet$name = ((PayInfoItemRealmProxyInterface)object).realmGet$name();
				if (realmGet$name != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.nameColumn, rowIndex, realmGet$name, false);
				}
				Table.nativeSetLong(tableNativePtr, columnInfo.payitemIdColumn, rowIndex, ((PayInfoItemRealmProxyInterface)object).realmGet$payitemId(), false);
				String realmGet$type = ((PayInfoItemRealmProxyInterface)object).realmGet$type();
				if (realmGet$type != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
				}
			}
		}
	}

	/**
	 * Unlike insert, it clears the link list, writes null explicitly for null strings and hands
	 * list elements to IAPItemRealmProxy.insertOrUpdate. Since the table has no primary key, a new
	 * row is created for every object not already in this Realm.
	 */
	public static long insertOrUpdate(Realm realm, PayInfoItem object, Map<RealmModel,Long> cache) {
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
			return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
		}
		Table table = realm.getTable(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.schema.getColumnInfo(PayInfoItem.class);
		long rowIndex = OsObject.createRow(realm.sharedRealm, table);
		cache.put(object, rowIndex);

		long IAPjsonNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.IAPjsonColumn, rowIndex);
		// The link list is cleared before the elements are appended, so the row ends up holding
		// exactly the source list's links.
		LinkView.nativeClear(IAPjsonNativeLinkViewPtr);
		RealmList<IAPItem> IAPjsonList = ((PayInfoItemRealmProxyInterface) object).realmGet$IAPjson();
		if (IAPjsonList != null) {
			for (IAPItem IAPjsonItem : IAPjsonList) {
				Long cacheItemIndexIAPjson = cache.get(IAPjsonItem);
				if (cacheItemIndexIAPjson == null) {
					cacheItemIndexIAPjson = IAPItemRealmProxy.insertOrUpdate(realm, IAPjsonItem, cache);
				}
				LinkView.nativeAdd(IAPjsonNativeLinkViewPtr, cacheItemIndexIAPjson);
			}
		}
		String realmGet$icon = ((PayInfoItemRealmProxyInterface)object).realmGet$icon();
		if (realmGet$icon != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.iconColumn, rowIndex, realmGet$icon, false);
		} else {
			Table.nativeSetNull(tableNativePtr, columnInfo.iconColumn, rowIndex, false);
		}
		String realmGet$iconColor = ((PayInfoItemRealmProxyInterface)object).realmGet$iconColor();
		if (realmGet$iconColor != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.iconColorColumn, rowIndex, realmGet$iconColor, false);
		} else {
			Table.nativeSetNull(tableNativePtr, columnInfo.iconColorColumn, rowIndex, false);
		}
		String realmGet$name = ((PayInfoItemRealmProxyInterface)object).realmGet$name();
		if (realmGet$name != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.nameColumn, rowIndex, realmGet$name, false);
		} else {
			Table.nativeSetNull(tableNativePtr, columnInfo.nameColumn, rowIndex, false);
		}
		Table.nativeSetLong(tableNativePtr, columnInfo.payitemIdColumn, rowIndex, ((PayInfoItemRealmProxyInterface)object).realmGet$payitemId(), false);
		String realmGet$type = ((PayInfoItemRealmProxyInterface)object).realmGet$type();
		if (realmGet$type != null) {
			Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
		} else {
			Table.nativeSetNull(tableNativePtr, columnInfo.typeColumn, rowIndex, false);
		}
		return rowIndex;
	}

	/**
	 * Batch form of insertOrUpdate with the same per-object steps. Objects found in the cache are
	 * skipped, and objects already in this Realm only record their row index.
	 */
	public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
		Table table = realm.getTable(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.schema.getColumnInfo(PayInfoItem.class);
		PayInfoItem object = null;
		while (objects.hasNext()) {
			object = (PayInfoItem) objects.next();
			if(!cache.containsKey(object)) {
				if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
					cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
					continue;
				}
				long rowIndex = OsObject.createRow(realm.sharedRealm, table);
				cache.put(object, rowIndex);

				long IAPjsonNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.IAPjsonColumn, rowIndex);
				LinkView.nativeClear(IAPjsonNativeLinkViewPtr);
				RealmList<IAPItem> IAPjsonList = ((PayInfoItemRealmProxyInterface) object).realmGet$IAPjson();
				if (IAPjsonList != null) {
					for (IAPItem IAPjsonItem : IAPjsonList) {
						Long cacheItemIndexIAPjson = cache.get(IAPjsonItem);
						if (cacheItemIndexIAPjson == null) {
							cacheItemIndexIAPjson = IAPItemRealmProxy.insertOrUpdate(realm, IAPjsonItem, cache);
						}
						LinkView.nativeAdd(IAPjsonNativeLinkViewPtr, cacheItemIndexIAPjson);
					}
				}
				String realmGet$icon = ((PayInfoItemRealmProxyInterface)object).realmGet$icon();
				if (realmGet$icon != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.iconColumn, rowIndex, realmGet$icon, false);
				} else {
					Table.nativeSetNull(tableNativePtr, columnInfo.iconColumn, rowIndex, false);
				}
				String realmGet$iconColor = ((PayInfoItemRealmProxyInterface)object).realmGet$iconColor();
				if (realmGet$iconColor != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.iconColorColumn, rowIndex, realmGet$iconColor, false);
				} else {
					Table.nativeSetNull(tableNativePtr, columnInfo.iconColorColumn, rowIndex, false);
				}
				String realmGet$name = ((PayInfoItemRealmProxyInterface)object).realmGet$name();
				if (realmGet$name != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.nameColumn, rowIndex, realmGet$name, false);
				} else {
					Table.nativeSetNull(tableNativePtr, columnInfo.nameColumn, rowIndex, false);
				}
				Table.nativeSetLong(tableNativePtr, columnInfo.payitemIdColumn, rowIndex, ((PayInfoItemRealmProxyInterface)object).realmGet$payitemId(), false);
				String realmGet$type = ((PayInfoItemRealmProxyInterface)object).realmGet$type();
				if (realmGet$type != null) {
					Table.nativeSetString(tableNativePtr, columnInfo.typeColumn, rowIndex, realmGet$type, false);
				} else {
					Table.nativeSetNull(tableNativePtr, columnInfo.typeColumn, rowIndex, false);
				}
			}
		}
	}

	public static PayInfoItem createDetachedCopy(PayInfoItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
		// Returns null both for a null input and once the depth limit is passed; list elements
		// therefore come back as null entries beyond maxDepth.
		if (currentDepth > maxDepth || realmObject == null) {
			return null;
		}
		CacheData<RealmModel> cachedObject = cache.get(realmObject);
		PayInfoItem unmanagedObject;
		if (cachedObject == null) {
			unmanagedObject = new PayInfoItem();
			// The cache is keyed by the managed object and records the depth at which it was first
			// copied.
			cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
		} else {
			// Reuse cached object or recreate it because it was encountered at a lower depth.
			if (currentDepth >= cachedObject.minDepth) {
				return (PayInfoItem)cachedObject.object;
			} else {
				unmanagedObject = (PayInfoItem)cachedObject.object;
				// Reaching the object again at a shallower depth refills the same plain instance,
				// now with more depth allowed for its links, and records the new minimum depth.
				cachedObject.minDepth = currentDepth;
			}
		}
		PayInfoItemRealmProxyInterface unmanagedCopy = (PayInfoItemRealmProxyInterface) unmanagedObject;
		PayInfoItemRealmProxyInterface realmSource = (PayInfoItemRealmProxyInterface) realmObject;
		// At the depth limit the list is set to null. For example, depth 0 with maxDepth 0 copies
		// only the scalar fields. Depth 0 with maxDepth 1 copies each element through
		// IAPItemRealmProxy.createDetachedCopy at depth 1.
		if (currentDepth == maxDepth) {
			unmanagedCopy.realmSet$IAPjson(null);
		} else {
			RealmList<IAPItem> managedIAPjsonList = realmSource.realmGet$IAPjson();
			RealmList<IAPItem> unmanagedIAPjsonList = new RealmList<IAPItem>();
			unmanagedCopy.realmSet$IAPjson(unmanagedIAPjsonList);
			int nextDepth = currentDepth + 1;
			int size = managedIAPjsonList.size();
			for (int i = 0; i < size; i++) {
				IAPItem item = IAPItemRealmProxy.createDetachedCopy(managedIAPjsonList.get(i), nextDepth, maxDepth, cache);
				unmanagedIAPjsonList.add(item);
			}
		}

		unmanagedCopy.realmSet$icon(realmSource.realmGet$icon());
		unmanagedCopy.realmSet$iconColor(realmSource.realmGet$iconColor());
		unmanagedCopy.realmSet$name(realmSource.realmGet$name());
		unmanagedCopy.realmSet$payitemId(realmSource.realmGet$payitemId());
		unmanagedCopy.realmSet$type(realmSource.realmGet$type());
		return unmanagedObject;
	}

	@Override
	@SuppressWarnings("ArrayToString")
	public String toString() {
		// An invalid object returns a fixed text and never reads its row.
		if (!RealmObject.isValid(this)) {
			return "Invalid object";
		}
		StringBuilder stringBuilder = new StringBuilder("PayInfoItem = proxy[");
		stringBuilder.append("{IAPjson:");
		// The list is shown only by its size, so a full result looks like PayInfoItem =
		// proxy[{IAPjson:RealmList<IAPItem>[2]},{icon:null},...,{payitemId:7},...].
		stringBuilder.append("RealmList<IAPItem>[").append(realmGet$IAPjson().size()).append("]");
		stringBuilder.append("}");
		stringBuilder.append(",");
		stringBuilder.append("{icon:");
		stringBuilder.append(realmGet$icon() != null ? realmGet$icon() : "null");
		stringBuilder.append("}");
		stringBuilder.append(",");
		stringBuilder.append("{iconColor:");
		stringBuilder.append(realmGet$iconColor() != null ? realmGet$iconColor() : "null");
		stringBuilder.append("}");
		stringBuilder.append(",");
		stringBuilder.append("{name:");
		stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
		stringBuilder.append("}");
		stringBuilder.append(",");
		stringBuilder.append("{payitemId:");
		stringBuilder.append(realmGet$payitemId());
		stringBuilder.append("}");
		stringBuilder.append(",");
		stringBuilder.append("{type:");
		stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
		stringBuilder.append("}");
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	@Override
	public ProxyState<?> realmGet$proxyState() {
		return proxyState;
	}

	@Override
	public int hashCode() {
		// Uses the same three values as equals, so proxies that are equal always get the same
		// hash.
		String realmName = proxyState.getRealm$realm().getPath();
		String tableName = proxyState.getRow$realm().getTable().getName();
		long rowIndex = proxyState.getRow$realm().getIndex();

		int result = 17;
		result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
		result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
		// Folds the high 32 bits of the row index into the low ones: row 5 adds 5, and row
		// 4294967296 (2^32) adds 1.
		result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass equality means only proxies of exactly this class can be equal; a plain
		// PayInfoItem never equals a proxy.
		if (o == null || getClass() != o.getClass()) return false;

		PayInfoItemRealmProxy aPayInfoItem = (PayInfoItemRealmProxy)o;

		// Two proxies are equal when their Realm paths match, their table names match and their
		// row indexes match; the field values are never compared.
		String path = proxyState.getRealm$realm().getPath();
		String otherPath = aPayInfoItem.proxyState.getRealm$realm().getPath();
		if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

		String tableName = proxyState.getRow$realm().getTable().getName();
		String otherTableName = aPayInfoItem.proxyState.getRow$realm().getTable().getName();
		if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

		if (proxyState.getRow$realm().getIndex() != aPayInfoItem.proxyState.getRow$realm().getIndex()) return false;

		return true;
	}

}
