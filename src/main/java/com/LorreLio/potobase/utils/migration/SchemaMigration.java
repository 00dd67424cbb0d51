/*
 * Upgrades the Realm schema one version step at a time, from the stored version toward the
 * requested one. Each block handles one step, adds its columns only when they are missing, and
 * then increments oldVersion so the next block's test passes. It returns early when newVersion
 * equals the step just reached. For example, going from 0 to 3 runs the first three blocks and
 * returns inside the third. The final block has no return test after it.
 */
package com.LorreLio.potobase.utils.migration;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class SchemaMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Covers version 0 to 1. The hasField guard keeps addField from being called for a column
        // that already exists.
        if (oldVersion <= 0) {
            RealmObjectSchema realmObjectSchema = schema.get("ResourceItem");
            if (!realmObjectSchema.hasField("unlockType")) {
                realmObjectSchema.addField("unlockType", int.class);
            }
            // This increment is what lets the following blocks, which test oldVersion, run in the
            // same call.
            oldVersion++;
            // Stops once the requested target version has been reached, leaving later steps
            // unapplied.
            if (1 == newVersion) {
                return;
            }
        }
        if (oldVersion <= 1) {
            RealmObjectSchema realmObjectSchema = schema.get("ResourceItem");
            if (!realmObjectSchema.hasField("marketType")) {
                realmObjectSchema.addField("marketType", int.class);
            }
            if (!realmObjectSchema.hasField("marketUrl")) {
                realmObjectSchema.addField("marketUrl", String.class);
            }
            oldVersion++;
            if (2 == newVersion) {
                return;
            }
        }
        if (oldVersion <= 2) {
            RealmObjectSchema realmObjectSchema = schema.get("ResourceItem");
            if (!realmObjectSchema.hasField("locIsFree")) {
                realmObjectSchema.addField("locIsFree", boolean.class);
            }
            if (!realmObjectSchema.hasField("locUnlockSku")) {
                realmObjectSchema.addField("locUnlockSku", String.class);
            }
            oldVersion++;
            if (3 == newVersion) {
                return;
            }
        }
        if (oldVersion <= 3) {
            // Version 4: add isVip to PostCardInfoEntity
            RealmObjectSchema realmObjectSchema = schema.get("PostCardInfoEntity");
            if (!realmObjectSchema.hasField("isVip")) {
                realmObjectSchema.addField("isVip", int.class);
            }
            oldVersion++;
            if (4 == newVersion) {
                return;
            }
        }
        // Covers version 4 to 5. It re-applies the isVip and ResourceItem additions of earlier
        // steps. Every addition is guarded, so on a schema that already has them this step only
        // advances the counter.
        if (oldVersion <= 4) {
            RealmObjectSchema realmObjectSchema = schema.get("PostCardInfoEntity");
            if (!realmObjectSchema.hasField("isVip")) {
                realmObjectSchema.addField("isVip", int.class);
            }
            RealmObjectSchema realmObject = schema.get("ResourceItem");
            if (!realmObject.hasField("marketType")) {
                realmObject.addField("marketType", int.class);
            }
            if (!realmObject.hasField("marketUrl")) {
                realmObject.addField("marketUrl", String.class);
            }
            if (!realmObject.hasField("locIsFree")) {
                realmObject.addField("locIsFree", boolean.class);
            }
            if (!realmObject.hasField("locUnlockSku")) {
                realmObject.addField("locUnlockSku", String.class);
            }
            oldVersion++;
            if (5 == newVersion) {
                return;
            }

        }
        // The ImageItem2 class must exist before addRealmObjectField can link it from ResourceItem
        // as longMainCover. So it is created first, and only when absent.
        if (oldVersion <= 5) {
            RealmObjectSchema realmObjectSchema = schema.get("ResourceItem");
            if (!schema.contains("ImageItem2")) {
                schema.create("ImageItem2")
                        .addField("height", int.class)
                        .addField("width", int.class)
                        .addField("url", String.class);
            }
            RealmObjectSchema imageItemSchema = schema.get("ImageItem2");
            if (!realmObjectSchema.hasField("longMainCover")) {
                realmObjectSchema.addRealmObjectField("longMainCover", imageItemSchema);
            }
            oldVersion++;
            if (6 == newVersion) {
                return;
            }
        }
        // Covers version 6 onward. Unlike the other blocks this step is not additive: removing
        // DraftEntityRealm discards any stored drafts before the class is rebuilt with draftId as
        // the primary key.
        if (oldVersion <= 6) {
            if (schema.contains("DraftEntityRealm")) {
                schema.remove("DraftEntityRealm");
            }
            schema.create("DraftEntityRealm")
                    .addField("draftId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", int.class)
                    .addField("data", String.class)
                    .addField("filePath", String.class)
                    .addField("createTime", long.class);
        }
    }

    /**
     * Treats every SchemaMigration instance as equal to any other. Two configurations built with
     * separate instances therefore compare as using the same migration.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SchemaMigration ? true : super.equals(o);
    }
}
