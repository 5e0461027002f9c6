// Part of the in-memory stand-in for Realm Java (io.realm): the data of one configuration name, and the
// reflection that copies model objects in and out of it. Realm's AAR is Android-native; this is own code.
//
// - Each RealmModel class has a table: a list of "managed" objects, which are copies owned by the store.
// - copyToRealmOrUpdate copies the given object (and the RealmModel objects and RealmLists it links)
//   into the store; a class with an @PrimaryKey field is upserted by that field's value (the existing
//   managed object is overwritten in place, so links to it see the new values), others are appended.
// - Query results hand out the managed objects themselves, like Realm's live objects; copyFromRealm
//   makes detached deep copies.
// - Kotlin properties are read and written through their backing fields (superclasses walked).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** class -> managed objects, in insertion order */
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();

    static synchronized RealmStore forName(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore();
            STORES.put(name, store);
        }
        return store;
    }

    static synchronized void drop(String name) {
        STORES.remove(name);
    }

    synchronized List<Object> snapshot(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized void deleteAll(Class<?> clazz) {
        tables.remove(clazz);
    }

    synchronized Object upsert(Object object) {
        return toManaged(object, new IdentityHashMap<>());
    }

    // ---- copying into the store ----

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private Object toManaged(Object object, Map<Object, Object> done) {
        Object already = done.get(object);
        if (already != null) {
            return already;
        }
        Class<?> clazz = object.getClass();
        List<Object> table = table(clazz);
        for (Object stored : table) {
            if (stored == object) {
                // already one of the store's own objects
                return object;
            }
        }
        Field pk = primaryKeyField(clazz);
        Object managed = null;
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException when the object it is given
        // has no primary key; here a class without @PrimaryKey never takes this branch, and each
        // call appends a new row.
        if (pk != null) {
            Object key = get(pk, object);
            for (Object candidate : table) {
                if (Objects.equals(get(pk, candidate), key)) {
                    managed = candidate;
                    break;
                }
            }
        }
        boolean isNew = managed == null;
        if (isNew) {
            managed = newInstance(clazz);
        }
        done.put(object, managed);
        for (Field field : fields(clazz)) {
            set(field, managed, managedValue(get(field, object), done));
        }
        if (isNew) {
            table.add(managed);
        }
        return managed;
    }

    private Object managedValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return toManaged(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(managedValue(item, done));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // ---- detached copies ----

    static Object detachedCopy(Object object, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object already = done.get(object);
        if (already != null) {
            return already;
        }
        Object copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            set(field, copy, detachedValue(get(field, object), done));
        }
        return copy;
    }

    private static Object detachedValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return detachedCopy(value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (Collection<?>) value) {
                list.add(detachedValue(item, done));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // ---- reflection ----

    /** The instance fields stored for a model class: non-static, non-transient, not @Ignore. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> result = FIELDS.get(clazz);
        if (result == null) {
            result = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            FIELDS.put(clazz, result);
        }
        return result;
    }

    /** The field named fieldName (a Kotlin property's backing field), searched up the class hierarchy. */
    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + clazz.getName()
                    + " must have a no-argument constructor to be stored", e);
        }
    }
}
