// Stand-in for Realm's RealmObjectSchema (its engine is a native Android library that can't load on a JVM).
package io.realm;

/** One class of a realm file, as a migration sees it. */
public class RealmObjectSchema {
    private final RealmStore.Rows rows;

    RealmObjectSchema(RealmStore.Rows rows) {
        this.rows = rows;
    }

    /** True for a field of the model class, or one a migration has added. */
    public boolean hasField(String fieldName) {
        return rows.addedFields.contains(fieldName)
                || (rows.clazz != null && RealmStore.fields(rows.clazz).containsKey(fieldName));
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (hasField(fieldName)) throw new IllegalArgumentException("Field already exists in '" + rows.className + "': " + fieldName);
        rows.addedFields.add(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmModel.class);
    }

    // ---- as the generated proxies call them ----

    RealmObjectSchema add(String name, RealmFieldType type, boolean primary, boolean indexed, boolean required) {
        if (!hasField(name)) rows.addedFields.add(name);
        return this;
    }

    RealmObjectSchema add(String name, RealmFieldType type, RealmObjectSchema linkedTo) {
        return add(name, type, false, false, false);
    }}
