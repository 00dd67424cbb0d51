/*
 * Routes each Realm operation on five model classes from the com.caverock.androidsvg package to
 * the matching RealmProxy class's static or instance code. Every method resolves a Class object,
 * compares it by exact equality against the five known classes in a fixed chain, and calls the
 * corresponding proxy. Any class outside the chain ends in the exception from
 * getMissingProxyClassException. The set of handled classes is fixed once at class load and shared
 * by all callers.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the model classes of this Realm module to their generated proxy classes.
 */
@io.realm.annotations.RealmModule
class SVGLibraryModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Built once in the static block and wrapped unmodifiable, so getModelClasses hands every
     * caller this same instance and none of them can add or remove a class.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so iteration over the result need not follow the
        // order of the add calls below.
        java.util.Set<Class<? extends RealmModel>> m = new java.util.HashSet<>();
        m.add(com.caverock.androidsvg.SvgPath.class);
        m.add(com.caverock.androidsvg.b.class);
        m.add(com.caverock.androidsvg.SimpleSVG.class);
        m.add(com.caverock.androidsvg.SvgRect.class);
        m.add(com.caverock.androidsvg.SvgCircle.class);
        // Keep this list in step with the dispatch chains below: a class added here but not to a
        // chain reaches the final else and throws.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(m);
    }

    /**
     * Builds the schema for one model class by delegating to its proxy's static
     * createRealmObjectSchema with the given realmSchema.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, io.realm.RealmSchema realmSchema) {
        // Runs before any dispatch, so its own checks on clazz apply ahead of the equality chain.
        checkClass(clazz);

        // Uses equals, not isAssignableFrom, so a subclass of a model class matches none of the
        // branches and throws.
        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            return io.realm.SvgPathRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            return io.realm.bRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            return io.realm.SimpleSVGRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            return io.realm.SvgRectRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            return io.realm.SvgCircleRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Delegates table validation to the proxy and passes the validate flag through unchanged; the
     * returned ColumnInfo is whatever that proxy builds.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends RealmModel> clazz, io.realm.internal.SharedRealm sharedRealm, boolean validate) {
        checkClass(clazz);

        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            return io.realm.SvgPathRealmProxy.validateTable(sharedRealm, validate);
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            return io.realm.bRealmProxy.validateTable(sharedRealm, validate);
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            return io.realm.SimpleSVGRealmProxy.validateTable(sharedRealm, validate);
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            return io.realm.SvgRectRealmProxy.validateTable(sharedRealm, validate);
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            return io.realm.SvgCircleRealmProxy.validateTable(sharedRealm, validate);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the table name chosen by the proxy; it is not derived from clazz here.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            return io.realm.SvgPathRealmProxy.getTableName();
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            return io.realm.bRealmProxy.getTableName();
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            return io.realm.SimpleSVGRealmProxy.getTableName();
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            return io.realm.SvgRectRealmProxy.getTableName();
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            return io.realm.SvgCircleRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a managed proxy bound to the given realm, row and column info by staging them in a
     * shared object context that the proxy can read while it is built.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass and before the constructor, so the proxy
            // sees these values during construction.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
                return clazz.cast(new io.realm.SvgPathRealmProxy());
            } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
                return clazz.cast(new io.realm.bRealmProxy());
            } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
                return clazz.cast(new io.realm.SimpleSVGRealmProxy());
            } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
                return clazz.cast(new io.realm.SvgRectRealmProxy());
            } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
                return clazz.cast(new io.realm.SvgCircleRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means that even when checkClass or the missing-proxy branch
            // throws, the row and realm are not left in the context for the next call.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the shared unmodifiable set rather than a copy.
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into the realm, or updates the matching object when update is true, and returns
     * the proxy's result cast to the caller's type.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            // The same cache map is passed unchanged to the proxy, so whatever that call records
            // stays visible to the caller afterwards.
            return clazz.cast(io.realm.SvgPathRealmProxy.copyOrUpdate(realm, (com.caverock.androidsvg.SvgPath) obj, update, cache));
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            return clazz.cast(io.realm.bRealmProxy.copyOrUpdate(realm, (com.caverock.androidsvg.b) obj, update, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            return clazz.cast(io.realm.SimpleSVGRealmProxy.copyOrUpdate(realm, (com.caverock.androidsvg.SimpleSVG) obj, update, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            return clazz.cast(io.realm.SvgRectRealmProxy.copyOrUpdate(realm, (com.caverock.androidsvg.SvgRect) obj, update, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            return clazz.cast(io.realm.SvgCircleRealmProxy.copyOrUpdate(realm, (com.caverock.androidsvg.SvgCircle) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Unlike copyOrUpdate this returns nothing, and its cache maps each object to a Long rather
     * than to a proxy.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Same class resolution as copyOrUpdate: a proxy maps to its superclass, any other object
        // to its own class.
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            io.realm.SvgPathRealmProxy.insertOrUpdate(realm, (com.caverock.androidsvg.SvgPath) obj, cache);
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            io.realm.bRealmProxy.insertOrUpdate(realm, (com.caverock.androidsvg.b) obj, cache);
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            io.realm.SimpleSVGRealmProxy.insertOrUpdate(realm, (com.caverock.androidsvg.SimpleSVG) obj, cache);
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            io.realm.SvgRectRealmProxy.insertOrUpdate(realm, (com.caverock.androidsvg.SvgRect) obj, cache);
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            io.realm.SvgCircleRealmProxy.insertOrUpdate(realm, (com.caverock.androidsvg.SvgCircle) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces an unmanaged copy of a managed object, following references no deeper than
     * maxDepth.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.caverock.androidsvg.SvgPath.class)) {
            // The current depth starts at 0 here, and maxDepth and cache are passed through as
            // given.
            return clazz.cast(io.realm.SvgPathRealmProxy.createDetachedCopy((com.caverock.androidsvg.SvgPath) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.caverock.androidsvg.b.class)) {
            return clazz.cast(io.realm.bRealmProxy.createDetachedCopy((com.caverock.androidsvg.b) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SimpleSVG.class)) {
            return clazz.cast(io.realm.SimpleSVGRealmProxy.createDetachedCopy((com.caverock.androidsvg.SimpleSVG) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SvgRect.class)) {
            return clazz.cast(io.realm.SvgRectRealmProxy.createDetachedCopy((com.caverock.androidsvg.SvgRect) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.caverock.androidsvg.SvgCircle.class)) {
            return clazz.cast(io.realm.SvgCircleRealmProxy.createDetachedCopy((com.caverock.androidsvg.SvgCircle) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always reports true for this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
