// Stand-in for Realm's storage engine (a native Android library that can't load on a JVM).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The rows of one realm file, shared by every Realm instance open on that path.
 *
 * Objects live in memory, one list per model class, and are stored by reflection over their
 * fields. File format (this stand-in's own, not Realm's): UTF-8 JSON written by Gson,
 * {"schemaVersion": N, "tables": {"SimpleClassName": {"class": "fully.qualified.Name",
 * "rows": [ {Gson JSON of one object, linked objects and lists inline}, ... ]}}}.
 * Transient, static and @Ignore fields are not stored. The whole file is rewritten on every
 * commitTransaction and read back when the path is first opened.
 */
final class RealmStore {

    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .serializeSpecialFloatingPointValues()
            .create();

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, RealmStore> OPEN = new HashMap<>();

    /** One table: the rows of one model class. */
    static final class Rows {
        Class<?> clazz;
        String className;
        final List<Object> list = new ArrayList<>();
        /** Rows of a class this build doesn't have, kept as read so that saving doesn't lose them. */
        JsonArray unknown;
        /** Fields added by a migration (RealmObjectSchema.addField). */
        final List<String> addedFields = new ArrayList<>();
    }

    /** A change listener and the thread (looper) it is called on. */
    static final class Listener {
        final BaseRealm owner;
        final Object target;
        @SuppressWarnings("rawtypes")
        final RealmChangeListener listener;
        final Handler handler;

        @SuppressWarnings("rawtypes")
        Listener(BaseRealm owner, Object target, RealmChangeListener listener) {
            this.owner = owner;
            this.target = target;
            this.listener = listener;
            Looper looper = Looper.myLooper();
            this.handler = looper != null ? new Handler(looper) : null;
        }
    }

    final String path;
    final RealmConfiguration configuration;
    final LinkedHashMap<String, Rows> tables = new LinkedHashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    final List<Listener> listeners = new CopyOnWriteArrayList<>();
    long schemaVersion;
    volatile int version;
    private int refs;
    private JsonObject snapshot;

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.path = configuration.getPath();
    }

    static RealmStore open(RealmConfiguration configuration) {
        synchronized (OPEN) {
            // Realm throws IllegalArgumentException when an open path is opened with a different
            // configuration. Here the first configuration on the path is kept, and a later one's
            // schema version, migration and flags are ignored until every instance is released.
            RealmStore store = OPEN.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                store.load();
                OPEN.put(store.path, store);
            }
            store.refs++;
            return store;
        }
    }

    /** The last instance closed drops the rows from memory; the file holds them. */
    void release() {
        synchronized (OPEN) {
            if (--refs <= 0 && OPEN.get(path) == this) {
                OPEN.remove(path);
            }
        }
    }

    // ---- file ----

    private void load() {
        File file = new File(path);
        if (!file.exists()) {
            schemaVersion = configuration.getSchemaVersion();
            save();
            return;
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new RealmException("Could not read the realm file " + path, e);
        }
        long fileVersion = root.has("schemaVersion") ? root.get("schemaVersion").getAsLong() : 0;
        readTables(root);
        long wanted = configuration.getSchemaVersion();
        if (fileVersion > wanted) {
            throw new IllegalArgumentException("Provided schema version " + wanted
                    + " is less than last set version " + fileVersion + ".");
        }
        schemaVersion = fileVersion;
        // Only version numbers are compared. Realm also throws RealmMigrationNeededException when
        // the model classes no longer match the file at the same version. Here changed classes
        // load as they are: fields missing from the JSON keep their Java defaults, and stored
        // fields the class lacks are dropped.
        if (fileVersion < wanted) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(this), fileVersion, wanted);
            } else if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                tables.clear();
            } else {
                throw new RealmMigrationNeededException(path, "Migration is required: the schema version of "
                        + path + " is " + fileVersion + " and " + wanted + " is wanted, and no migration was given.");
            }
            schemaVersion = wanted;
            save();
        }
    }

    private void readTables(JsonObject root) {
        tables.clear();
        JsonObject all = root.has("tables") ? root.getAsJsonObject("tables") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            JsonObject table = entry.getValue().getAsJsonObject();
            Rows rows = new Rows();
            rows.className = table.has("class") && !table.get("class").isJsonNull() ? table.get("class").getAsString() : null;
            JsonArray array = table.has("rows") ? table.getAsJsonArray("rows") : new JsonArray();
            if (rows.className != null) {
                try {
                    rows.clazz = Class.forName(rows.className, true, RealmStore.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    rows.unknown = array;
                }
            }
            if (rows.clazz != null) {
                for (JsonElement element : array) {
                    Object row = GSON.fromJson(element, rows.clazz);
                    attach(row);
                    rows.list.add(row);
                }
            }
            tables.put(entry.getKey(), rows);
        }
    }

    private JsonObject toJson() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, Rows> entry : tables.entrySet()) {
            Rows rows = entry.getValue();
            if (rows.className == null) continue;
            JsonObject table = new JsonObject();
            table.addProperty("class", rows.className);
            // Links are written inline, so an object linked from two rows, or also stored in its
            // own table, reads back as separate copies. In Realm a link points at one shared row.
            // A cycle of links makes Gson recurse without end.
            table.add("rows", rows.unknown != null ? rows.unknown : GSON.toJsonTree(rows.list));
            all.add(entry.getKey(), table);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        root.add("tables", all);
        return root;
    }

    /** Writes a temporary file next to the realm, then renames it over the realm. */
    synchronized void save() {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File tmp = new File(path + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), UTF8)) {
            GSON.toJson(toJson(), writer);
        } catch (IOException e) {
            throw new RealmException("Could not write the realm file " + path, e);
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) throw new RealmException("Could not replace the realm file " + path);
        }
    }

    // ---- transactions ----

    void begin() {
        writeLock.lock();
        snapshot = toJson();
    }

    void commit() {
        try {
            save();
            snapshot = null;
            version++;
        } finally {
            writeLock.unlock();
        }
        notifyListeners();
    }

    /** Puts back the rows as they were at begin(); objects read since then are no longer valid. */
    synchronized void cancel() {
        try {
            for (Rows rows : tables.values()) {
                // Every row is detached and rebuilt from the snapshot, so objects read before
                // begin() also stop being valid. In Realm, cancelTransaction invalidates only the
                // objects created inside the transaction.
                for (Object row : rows.list) detach(row);
            }
            if (snapshot != null) readTables(snapshot);
            snapshot = null;
            version++;
        } finally {
            writeLock.unlock();
        }
    }

    // ---- rows ----

    synchronized Rows table(String name) {
        Rows rows = tables.get(name);
        if (rows == null) {
            rows = new Rows();
            tables.put(name, rows);
        }
        return rows;
    }

    private synchronized Rows tableFor(Class<?> clazz) {
        Rows rows = table(clazz.getSimpleName());
        if (rows.clazz == null) {
            rows.clazz = clazz;
            rows.className = clazz.getName();
        }
        return rows;
    }

    /** Every stored row whose class is clazz or implements or extends it. */
    synchronized List<Object> rowsOf(Class<?> clazz) {
        List<Object> result = new ArrayList<>();
        for (Rows rows : tables.values()) {
            if (rows.clazz != null && clazz.isAssignableFrom(rows.clazz)) result.addAll(rows.list);
        }
        return result;
    }

    synchronized boolean contains(Object row) {
        Rows rows = tables.get(row.getClass().getSimpleName());
        if (rows == null) return false;
        for (Object o : rows.list) if (o == row) return true;
        return false;
    }

    synchronized void add(Object row) {
        tableFor(row.getClass()).list.add(row);
        attach(row);
        version++;
    }

    synchronized boolean remove(Object row) {
        Rows rows = tables.get(row.getClass().getSimpleName());
        if (rows == null) return false;
        for (int i = 0; i < rows.list.size(); i++) {
            if (rows.list.get(i) == row) {
                rows.list.remove(i);
                detach(row);
                version++;
                return true;
            }
        }
        return false;
    }

    synchronized void clear(Class<?> clazz) {
        Rows rows = tables.get(clazz.getSimpleName());
        if (rows == null) return;
        for (Object row : rows.list) detach(row);
        rows.list.clear();
        rows.unknown = null;
        version++;
    }

    private void attach(Object row) {
        if (row instanceof RealmObject) ((RealmObject) row).realm$store = this;
    }

    private void detach(Object row) {
        if (row instanceof RealmObject && ((RealmObject) row).realm$store == this) {
            ((RealmObject) row).realm$store = null;
        }
    }

    // ---- reflection over model fields ----

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    /** The stored fields of a model class: not static, not transient, not @Ignore. */
    static Map<String, Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                        if (fields.containsKey(f.getName())) continue;
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
        }
        return f;
    }

    /** Reads a field, following links for a dotted name such as "longMainCover.url". */
    static Object read(Object row, String fieldName) {
        Object value = row;
        for (String part : fieldName.split("\\.")) {
            if (value == null) return null;
            try {
                value = field(value.getClass(), part).get(value);
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not read " + fieldName, e);
            }
        }
        return value;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    /** A detached copy of an object and everything it links to. */
    @SuppressWarnings("unchecked")
    static <E> E deepCopy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    /** Overwrites every stored field of target with the one of source. */
    static void copyFields(Object source, Object target) {
        try {
            for (Field f : fields(target.getClass()).values()) f.set(target, f.get(source));
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not copy " + target.getClass().getSimpleName(), e);
        }
    }

    synchronized Object findByPrimaryKey(Class<?> clazz, Field pk, Object key) {
        Rows rows = tables.get(clazz.getSimpleName());
        if (rows == null) return null;
        for (Object row : rows.list) {
            try {
                if (RealmQuery.same(pk.get(row), key)) return row;
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not read the primary key of " + clazz.getSimpleName(), e);
            }
        }
        return null;
    }

    // ---- listeners ----

    void addListener(BaseRealm owner, Object target, RealmChangeListener<?> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.add(new Listener(owner, target, listener));
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        for (Listener l : listeners) {
            if (l.target == target && l.listener == listener) listeners.remove(l);
        }
    }

    void removeListeners(Object target) {
        for (Listener l : listeners) {
            if (l.target == target) listeners.remove(l);
        }
    }

    void removeOwner(BaseRealm owner) {
        for (Listener l : listeners) {
            if (l.owner == owner) listeners.remove(l);
        }
    }

    /** Calls every listener on its own thread after a commit, as Realm does. */
    void notifyListeners() {
        for (Listener l : listeners) deliver(l);
    }

    /** Calls the listeners of one target only (an async query that has loaded). */
    void notifyTarget(Object target) {
        for (Listener l : listeners) {
            if (l.target == target) deliver(l);
        }
    }

    private void deliver(final Listener l) {
        Runnable call = new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (!l.owner.isClosed() && listeners.contains(l)) l.listener.onChange(l.target);
            }
        };
        // Realm throws IllegalStateException when a listener is added on a thread without a
        // Looper. Here such a listener is kept and called at once on the thread that committed.
        if (l.handler != null) l.handler.post(call);
        else call.run();
    }
}
