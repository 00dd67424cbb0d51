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

/**
 * Proxy over one row of the "class_PayInfoItem" table. Every field access goes through proxyState
 * and the column indexes held in columnInfo, not through fields of PayInfoItem.
 */
public class PayInfoItemRealmProxy extends PayInfoItem
        implements RealmObjectProxy, PayInfoItemRealmProxyInterface {

	/**
	 * Holds the column index of each of the six fields. super(6) must match the number of columns
	 * assigned below, and any new field has to be added here, in the copy method a(src, dst), in
	 * FIELD_NAMES and in validateTable.
	 */
	static final class PayInfoItemColumnInfo extends io.realm.internal.ColumnInfo {
		long IAPjsonColumn;
		long iconColumn;
		long iconColorColumn;
		long nameColumn;
		long payitemIdColumn;
		long typeColumn;

		PayInfoItemColumnInfo(SharedRealm sharedRealm, Table table) {
			super(6);
			this.IAPjsonColumn = a(table, "IAPjson", RealmFieldType.LIST);
			this.iconColumn = a(table, "icon", RealmFieldType.STRING);
			this.iconColorColumn = a(table, "iconColor", RealmFieldType.STRING);
			this.nameColumn = a(table, "name", RealmFieldType.STRING);
			this.payitemIdColumn = a(table, "payitemId", RealmFieldType.INTEGER);
			this.typeColumn = a(table, "type", RealmFieldType.STRING);
		}

		/**
		 * Copy constructor. It relies on a(src, this) to carry over all six indexes.
		 */
		PayInfoItemColumnInfo(io.realm.internal.ColumnInfo src, boolean mutable) {
			super(src, mutable);
			a(src, this);
		}

		@Override
		protected final io.realm.internal.ColumnInfo a(boolean mutable) {
			return new PayInfoItemColumnInfo(this, mutable);
		}

		@Override
		protected final void a(io.realm.internal.ColumnInfo rawSrc, io.realm.internal.ColumnInfo rawDst) {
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

	private PayInfoItemColumnInfo columnInfo;
	private ProxyState<PayInfoItem> proxyState;
	private RealmList<IAPItem> IAPjsonRealmList;
	/**
	 * Field names in the same order as the columns and the schema. The list is wrapped as
	 * unmodifiable, so callers of getFieldNames cannot change it.
	 */
	private static final List<String> FIELD_NAMES;
	static {
		List<String> fieldNames = new ArrayList<String>();
		fieldNames.add("IAPjson");
		fieldNames.add("icon");
		fieldNames.add("iconColor");
		fieldNames.add("name");
		fieldNames.add("payitemId");
		fieldNames.add("type");
		FIELD_NAMES = Collections.unmodifiableList(fieldNames);
	}

	PayInfoItemRealmProxy() {
		proxyState.g();
	}

	/**
	 * Sets up proxyState once. The early return makes any later call do nothing, so state already
	 * set is never replaced.
	 */
	@Override
	@SuppressWarnings("cast")
	public void realm$injectObjectContext() {
		if (this.proxyState != null) {
			return;
		}
		// columnInfo comes from the context object, so it has to be a PayInfoItemColumnInfo or the
		// cast fails.
		final BaseRealm.b context = BaseRealm.g_3.get();
		this.columnInfo = (PayInfoItemColumnInfo) context.c();
		this.proxyState = new ProxyState<PayInfoItem>(this);
		proxyState.a(context.a());
		proxyState.a(context.b());
		proxyState.a(context.d());
		proxyState.a(context.e());
	}

	@Override
	@SuppressWarnings("cast")
	public RealmList<IAPItem> realmGet$IAPjson() {
		proxyState.a().e();
		// use the cached value if available
		if (IAPjsonRealmList != null) {
			return IAPjsonRealmList;
		} else {
			LinkView linkView = proxyState.b().getLinkList(columnInfo.IAPjsonColumn);
			IAPjsonRealmList = new RealmList<IAPItem>(IAPItem.class, linkView, proxyState.a());
			return IAPjsonRealmList;
		}
	}

	@Override
	public void realmSet$IAPjson(RealmList<IAPItem> value) {
		// In the f() branch, nothing is written unless c() holds and "IAPjson" is not listed in
		// d().
		if (proxyState.f()) {
			if (!proxyState.c() || proxyState.d().contains("IAPjson")) {
				return;
			}
			// Items that are not managed are passed through realm.a and the results go into a new
			// list. The caller's list object is left as it was, and null items are kept as they
			// are.
			if (value != null && !value.d()) {
				Realm realm = (Realm) proxyState.a();
				RealmList<IAPItem> original = value;
				value = new RealmList<IAPItem>();
				for (IAPItem item : original) {
					if (item == null || RealmObject.isManaged(item)) {
						value.a(item);
					} else {
						value.a(realm.a(item));
					}
				}
			}
		}

		proxyState.a().e();
		LinkView links = proxyState.b().getLinkList(columnInfo.IAPjsonColumn);
		// links.a() runs before the null check, so a null value still goes through it and then
		// leaves no elements added.
		links.a();
		if (value == null) {
			return;
		}

		// Elements are checked and added one at a time. If an element fails, the ones before it
		// have already been passed to links.b.
		for (RealmModel linkedObject : value) {
			if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
				throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
			}
			if (((RealmObjectProxy)linkedObject).realmGet$proxyState().a() != proxyState.a()) {
				throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
			}
			links.b(((RealmObjectProxy)linkedObject).realmGet$proxyState().b().getIndex());
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$icon() {
		proxyState.a().e();
		return (java.lang.String) proxyState.b().getString(columnInfo.iconColumn);
	}

	/**
	 * When f() holds, the value is written through the table at this row index. Otherwise
	 * proxyState.a().e() runs first. In both paths null is stored as null, because the column is
	 * nullable.
	 */
	@Override
	public void realmSet$icon(String value) {
		if (proxyState.f()) {
			if (!proxyState.c()) {
				return;
			}
			final Row row = proxyState.b();
			if (value == null) {
				row.getTable().a(columnInfo.iconColumn, row.getIndex(), true);
			} else {
				row.getTable().a(columnInfo.iconColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.a().e();
			if (value == null) {
				proxyState.b().setNull(columnInfo.iconColumn);
			} else {
				proxyState.b().setString(columnInfo.iconColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$iconColor() {
		proxyState.a().e();
		return (java.lang.String) proxyState.b().getString(columnInfo.iconColorColumn);
	}

	@Override
	public void realmSet$iconColor(String value) {
		if (proxyState.f()) {
			if (!proxyState.c()) {
				return;
			}
			final Row row = proxyState.b();
			if (value == null) {
				row.getTable().a(columnInfo.iconColorColumn, row.getIndex(), true);
			} else {
				row.getTable().a(columnInfo.iconColorColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.a().e();
			if (value == null) {
				proxyState.b().setNull(columnInfo.iconColorColumn);
			} else {
				proxyState.b().setString(columnInfo.iconColorColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$name() {
		proxyState.a().e();
		return (java.lang.String) proxyState.b().getString(columnInfo.nameColumn);
	}

	@Override
	public void realmSet$name(String value) {
		if (proxyState.f()) {
			if (!proxyState.c()) {
				return;
			}
			final Row row = proxyState.b();
			if (value == null) {
				row.getTable().a(columnInfo.nameColumn, row.getIndex(), true);
			} else {
				row.getTable().a(columnInfo.nameColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.a().e();
			if (value == null) {
				proxyState.b().setNull(columnInfo.nameColumn);
			} else {
				proxyState.b().setString(columnInfo.nameColumn, value);
			}
		}
	}

	@Override
	@SuppressWarnings("cast")
	public int realmGet$payitemId() {
		proxyState.a().e();
		return (int) proxyState.b().getLong(columnInfo.payitemIdColumn);
	}

	/**
	 * payitemId is a non-nullable int column, so there is no null branch. The value is widened to
	 * long for setLong.
	 */
	@Override
	public void realmSet$payitemId(int value) {
		if (proxyState.f()) {
			if (!proxyState.c()) {
				return;
			}
			final Row row = proxyState.b();
			row.getTable().a(columnInfo.payitemIdColumn, row.getIndex(), value, true);
		} else {
			proxyState.a().e();
			proxyState.b().setLong(columnInfo.payitemIdColumn, (long) value);
		}
	}

	@Override
	@SuppressWarnings("cast")
	public String realmGet$type() {
		proxyState.a().e();
		return (java.lang.String) proxyState.b().getString(columnInfo.typeColumn);
	}

	@Override
	public void realmSet$type(String value) {
		if (proxyState.f()) {
			if (!proxyState.c()) {
				return;
			}
			final Row row = proxyState.b();
			if (value == null) {
				row.getTable().a(columnInfo.typeColumn, row.getIndex(), true);
			} else {
				row.getTable().a(columnInfo.typeColumn, row.getIndex(), value, true);
			}
		} else {
			proxyState.a().e();
			if (value == null) {
				proxyState.b().setNull(columnInfo.typeColumn);
			} else {
				proxyState.b().setString(columnInfo.typeColumn, value);
			}
		}
	}

	/**
	 * Creates the PayInfoItem schema only if it is not there yet, and otherwise returns the
	 * existing one.
	 */
	public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
		if (!realmSchema.d("PayInfoItem")) {
			RealmObjectSchema realmObjectSchema = realmSchema.b("PayInfoItem");
			// The IAPItem schema has to exist before the list field is added, because
			// realmSchema.a("IAPItem") is passed as the link target.
			if (!realmSchema.d("IAPItem")) {
				IAPItemRealmProxy.createRealmObjectSchema(realmSchema);
			}
			realmObjectSchema.b("IAPjson", RealmFieldType.LIST, realmSchema.a("IAPItem"));
			realmObjectSchema.b("icon", RealmFieldType.STRING, false, false, false);
			realmObjectSchema.b("iconColor", RealmFieldType.STRING, false, false, false);
			realmObjectSchema.b("name", RealmFieldType.STRING, false, false, false);
			// The last flag is true only for payitemId. This matches validateTable, which requires
			// payitemId to be non-nullable and the string columns to be nullable.
			realmObjectSchema.b("payitemId", RealmFieldType.INTEGER, false, false, true);
			realmObjectSchema.b("type", RealmFieldType.STRING, false, false, false);
			return realmObjectSchema;
		}
		return realmSchema.a("PayInfoItem");
	}

	/**
	 * Checks that the stored table matches this class and throws RealmMigrationNeededException at
	 * the first mismatch. It returns the column indexes for later access.
	 */
	public static PayInfoItemColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
		if (!sharedRealm.a("class_PayInfoItem")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "The 'PayInfoItem' class is missing from the schema for this Realm.");
		}
		Table table = sharedRealm.b("class_PayInfoItem");
		final long columnCount = table.c();
		// Fewer than 6 columns always fails. More than 6 is only logged when allowExtraColumns is
		// true, and throws otherwise.
		if (columnCount != 6) {
			if (columnCount < 6) {
				throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 6 but was " + columnCount);
			}
			if (allowExtraColumns) {
				RealmLog.a("Field count is more than expected - expected 6 but was %1$d", columnCount);
			} else {
				throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 6 but was " + columnCount);
			}
		}
		// Types are looked up by column name, so the position of a column in the file does not
		// matter.
		Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
		for (long i = 0; i < columnCount; i++) {
			columnTypes.put(table.c(i), table.d(i));
		}

		final PayInfoItemColumnInfo columnInfo = new PayInfoItemColumnInfo(sharedRealm, table);

		// This class has no primary key, so a table where table.e() holds is rejected.
		if (table.e()) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key defined for field " + table.c(table.d()) + " was removed.");
		}
		if (!columnTypes.containsKey("IAPjson")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'IAPjson'");
		}
		if (columnTypes.get("IAPjson") != RealmFieldType.LIST) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'IAPItem' for field 'IAPjson'");
		}
		if (!sharedRealm.a("class_IAPItem")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_IAPItem' for field 'IAPjson'");
		}
		Table table_IAPItem = sharedRealm.b("class_IAPItem");
		// The list column must point at the class_IAPItem table and not at some other class.
		if (!table.f(columnInfo.IAPjsonColumn).a(table_IAPItem)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'IAPjson': '" + table.f(columnInfo.IAPjsonColumn).i() + "' expected - was '" + table_IAPItem.i() + "'");
		}
		if (!columnTypes.containsKey("icon")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'icon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("icon") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'icon' in existing Realm file.");
		}
		// String columns must allow null (table.b true). The payitemId check further down is the
		// reverse: it fails if that column allows null.
		if (!table.b(columnInfo.iconColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'icon' is required. Either set @Required to field 'icon' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("iconColor")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'iconColor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("iconColor") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'iconColor' in existing Realm file.");
		}
		if (!table.b(columnInfo.iconColorColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'iconColor' is required. Either set @Required to field 'iconColor' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("name")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("name") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'name' in existing Realm file.");
		}
		if (!table.b(columnInfo.nameColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("payitemId")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'payitemId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("payitemId") != RealmFieldType.INTEGER) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'payitemId' in existing Realm file.");
		}
		if (table.b(columnInfo.payitemIdColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'payitemId' does support null values in the existing Realm file. Use corresponding boxed type for field 'payitemId' or migrate using RealmObjectSchema.setNullable().");
		}
		if (!columnTypes.containsKey("type")) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
		}
		if (columnTypes.get("type") != RealmFieldType.STRING) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'type' in existing Realm file.");
		}
		if (!table.b(columnInfo.typeColumn)) {
			throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'type' is required. Either set @Required to field 'type' or migrate using RealmObjectSchema.setNullable().");
		}
		return columnInfo;
	}

	public static String getTableName() {
		return "class_PayInfoItem";
	}

	public static List<String> getFieldNames() {
		return FIELD_NAMES;
	}

	@SuppressWarnings("cast")
	public static PayInfoItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
		// "IAPjson" is excluded from realm.a when present, so that the list is built from the JSON
		// below.
		final List<String> excludeFields = new ArrayList<String>(1);
		if (json.has("IAPjson")) {
			excludeFields.add("IAPjson");
		}
		PayInfoItem realmObject = realm.a(PayInfoItem.class, true, excludeFields);

		final PayInfoItemRealmProxyInterface realmObjectProxy = (PayInfoItemRealmProxyInterface) realmObject;
		if (json.has("IAPjson")) {
			if (json.isNull("IAPjson")) {
				realmObjectProxy.realmSet$IAPjson(null);
			} else {
				// The list is cleared before it is filled, so it ends up with only the array's
				// elements. Nested items are created with the same update flag.
				realmObjectProxy.realmGet$IAPjson().clear();
				JSONArray array = json.getJSONArray("IAPjson");
				for (int i = 0; i < array.length(); i++) {
					IAPItem item = IAPItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
					realmObjectProxy.realmGet$IAPjson().a(item);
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
		// An int column cannot hold null, so an explicit JSON null throws. A missing key is simply
		// skipped.
		if (json.has("payitemId")) {
			if (json.isNull("payitemId")) {
				throw new IllegalArgumentException("Trying to set non-nullable field 'payitemId' to null.");
			} else {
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
					// The array is read element by element from the same reader, and each IAPItem
					// is parsed in place.
					realmObjectProxy.realmSet$IAPjson(new RealmList<IAPItem>());
					reader.beginArray();
					while (reader.hasNext()) {
						IAPItem item = IAPItemRealmProxy.createUsingJsonStream(realm, reader);
						realmObjectProxy.realmGet$IAPjson().a(item);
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
				// The null token is consumed before the throw.
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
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
				reader.skipValue();
			}
		}
		reader.endObject();
		return realm.a(realmObject);
	}

	/**
	 * An object that belongs to a Realm with a different c_3 is rejected. An object already in a
	 * Realm with the same h() path is returned unchanged.
	 */
	public static PayInfoItem copyOrUpdate(Realm realm, PayInfoItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null) {
			final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().a();
			if (otherRealm.c_3 != realm.c_3) {
				throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
			}
		}
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().h().equals(realm.h())) {
			return object;
		}
		final BaseRealm.b objectContext = BaseRealm.g_3.get();
		// The cache maps source objects to their copies, so an object reached twice is copied only
		// once.
		RealmObjectProxy cachedRealmObject = cache.get(object);
		if (cachedRealmObject != null) {
			return (PayInfoItem) cachedRealmObject;
		} else {
			return copy(realm, object, update, cache);
		}
	}

	/**
	 * Always makes a new object. There is no primary key to look up, so update is only passed on
	 * to nested items.
	 */
	public static PayInfoItem copy(Realm realm, PayInfoItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
		RealmObjectProxy cachedRealmObject = cache.get(newObject);
		if (cachedRealmObject != null) {
			return (PayInfoItem) cachedRealmObject;
		} else {
			PayInfoItem realmObject = realm.a(PayInfoItem.class, false, Collections.<String>emptyList());
			// The copy is cached before its list is filled, so a reference back to newObject
			// resolves to this copy and does not recurse.
			cache.put(newObject, (RealmObjectProxy) realmObject);

			PayInfoItemRealmProxyInterface realmObjectCopy = (PayInfoItemRealmProxyInterface) realmObject;

			PayInfoItemRealmProxyInterface realmObjectSource = (PayInfoItemRealmProxyInterface) newObject;

			RealmList<IAPItem> IAPjsonList = realmObjectSource.realmGet$IAPjson();
			if (IAPjsonList != null) {
				RealmList<IAPItem> IAPjsonRealmList = realmObjectCopy.realmGet$IAPjson();
				for (int i = 0; i < IAPjsonList.size(); i++) {
					IAPItem item = IAPjsonList.b(i);
					IAPItem cacheitem = (IAPItem) cache.get (item);
					if (cacheitem != null) {
						IAPjsonRealmList.a(cacheitem);
					} else {
						IAPjsonRealmList.a(IAPItemRealmProxy.copyOrUpdate(realm, IAPjsonList.b(i), update, cache));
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
	 * (same h() path) returns its existing index and nothing is written.
	 */
	public static long insert(Realm realm, PayInfoItem object, Map<RealmModel,Long> cache) {
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().h().equals(realm.h())) {
			return ((RealmObjectProxy)object).realmGet$proxyState().b().getIndex();
		}
		Table table = realm.c(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.f.d(PayInfoItem.class);
		long rowIndex = OsObject.b(realm.e, table);
		// The index is cached before children are linked, so an IAPItem that leads back here
		// reuses this row.
		cache.put(object, rowIndex);

		RealmList<IAPItem> IAPjsonList = ((PayInfoItemRealmProxyInterface) object).realmGet$IAPjson();
		if (IAPjsonList != null) {
			long IAPjsonNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.IAPjsonColumn, rowIndex);
			for (IAPItem IAPjsonItem : IAPjsonList) {
				// Items that have already been inserted are linked by their cached index, so an
				// item shared by several lists is inserted only once.
				Long cacheItemIndexIAPjson = cache.get(IAPjsonItem);
				if (cacheItemIndexIAPjson == null) {
					cacheItemIndexIAPjson = IAPItemRealmProxy.insert(realm, IAPjsonItem, cache);
				}
				LinkView.nativeAdd(IAPjsonNativeLinkViewPtr, cacheItemIndexIAPjson);
			}
		}

		// Null strings are skipped and the column keeps its default. insertOrUpdate writes an
		// explicit null here instead.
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
		return rowIndex;
	}

	/**
	 * Batch version of insert. Objects already in cache, including repeats within the iterator,
	 * are skipped.
	 */
	public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
		Table table = realm.c(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.f.d(PayInfoItem.class);
		PayInfoItem object = null;
		while (objects.hasNext()) {
			object = (PayInfoItem) objects.next();
			if(!cache.containsKey(object)) {
				if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().h().equals(realm.h())) {
					cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().b().getIndex());
					continue;
				}
				long rowIndex = OsObject.b(realm.e, table);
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
	 * Like insert, but a new row is still added for each object, because the table has no primary
	 * key. Null strings are written as null, and the link list is cleared before it is filled.
	 */
	public static long insertOrUpdate(Realm realm, PayInfoItem object, Map<RealmModel,Long> cache) {
		if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().h().equals(realm.h())) {
			return ((RealmObjectProxy)object).realmGet$proxyState().b().getIndex();
		}
		Table table = realm.c(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.f.d(PayInfoItem.class);
		long rowIndex = OsObject.b(realm.e, table);
		cache.put(object, rowIndex);

		// The link list is cleared even when the object's list is null, so a null list is stored
		// as an empty list.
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
		return rowIndex;
	}

	/**
	 * Batch version of insertOrUpdate. Objects already in cache are skipped.
	 */
	public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
		Table table = realm.c(PayInfoItem.class);
		long tableNativePtr = table.getNativePtr();
		PayInfoItemColumnInfo columnInfo = (PayInfoItemColumnInfo) realm.f.d(PayInfoItem.class);
		PayInfoItem object = null;
		while (objects.hasNext()) {
			object = (PayInfoItem) objects.next();
			if(!cache.containsKey(object)) {
				if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().h().equals(realm.h())) {
					cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().b().getIndex());
					continue;
				}
				long rowIndex = OsObject.b(realm.e, table);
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

	/**
	 * Builds a copy that is not managed by any Realm, following links down to maxDepth. Anything
	 * beyond maxDepth, or a null input, becomes null.
	 */
	public static PayInfoItem createDetachedCopy(PayInfoItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
		if (currentDepth > maxDepth || realmObject == null) {
			return null;
		}
		CacheData<RealmModel> cachedObject = cache.get(realmObject);
		PayInfoItem unmanagedObject;
		if (cachedObject == null) {
			unmanagedObject = new PayInfoItem();
			cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
		} else {
			// Reuse cached object or recreate it because it was encountered at a lower depth.
			if (currentDepth >= cachedObject.a) {
				return (PayInfoItem)cachedObject.b;
			} else {
				unmanagedObject = (PayInfoItem)cachedObject.b;
				cachedObject.a = currentDepth;
			}
		}
		PayInfoItemRealmProxyInterface unmanagedCopy = (PayInfoItemRealmProxyInterface) unmanagedObject;
		PayInfoItemRealmProxyInterface realmSource = (PayInfoItemRealmProxyInterface) realmObject;
		// At maxDepth the list is set to null and not copied. With maxDepth 0, only the scalar
		// fields of this object are kept.
		if (currentDepth == maxDepth) {
			unmanagedCopy.realmSet$IAPjson(null);
		} else {
			RealmList<IAPItem> managedIAPjsonList = realmSource.realmGet$IAPjson();
			RealmList<IAPItem> unmanagedIAPjsonList = new RealmList<IAPItem>();
			unmanagedCopy.realmSet$IAPjson(unmanagedIAPjsonList);
			int nextDepth = currentDepth + 1;
			int size = managedIAPjsonList.size();
			for (int i = 0; i < size; i++) {
				IAPItem item = IAPItemRealmProxy.createDetachedCopy(managedIAPjsonList.b(i), nextDepth, maxDepth, cache);
				unmanagedIAPjsonList.a(item);
			}
		}

		unmanagedCopy.realmSet$icon(realmSource.realmGet$icon());
		unmanagedCopy.realmSet$iconColor(realmSource.realmGet$iconColor());
		unmanagedCopy.realmSet$name(realmSource.realmGet$name());
		unmanagedCopy.realmSet$payitemId(realmSource.realmGet$payitemId());
		unmanagedCopy.realmSet$type(realmSource.realmGet$type());
		return unmanagedObject;
	}

	/**
	 * An invalid object returns a fixed text before any getter runs. The list is shown only by its
	 * size, for example "RealmList<IAPItem>[3]".
	 */
	@Override
	@SuppressWarnings("ArrayToString")
	public String toString() {
		if (!RealmObject.isValid(this)) {
			return "Invalid object";
		}
		StringBuilder stringBuilder = new StringBuilder("PayInfoItem = proxy[");
		stringBuilder.append("{IAPjson:");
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

	/**
	 * Built from the same three values that equals compares: realm path, table name and row index.
	 * Two proxies over the same row therefore hash alike.
	 */
	@Override
	public int hashCode() {
		String realmName = proxyState.a().h();
		String tableName = proxyState.b().getTable().i();
		long rowIndex = proxyState.b().getIndex();

		int result = 17;
		result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
		result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
		// Folds the 64-bit index into an int. For example, index 0x100000002 gives 1 ^ 2 = 3,
		// while index 5 gives 5.
		result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
		return result;
	}

	/**
	 * Equal only to another PayInfoItemRealmProxy with the same realm path, table name and row
	 * index. A plain PayInfoItem is never equal because its class differs.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PayInfoItemRealmProxy aPayInfoItem = (PayInfoItemRealmProxy)o;

		String path = proxyState.a().h();
		String otherPath = aPayInfoItem.proxyState.a().h();
		if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

		String tableName = proxyState.b().getTable().i();
		String otherTableName = aPayInfoItem.proxyState.b().getTable().i();
		if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

		if (proxyState.b().getIndex() != aPayInfoItem.proxyState.b().getIndex()) return false;

		return true;
	}

}
