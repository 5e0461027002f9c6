// Stand-in for Realm Java's io.realm.RealmQuery (part of the in-memory io.realm stand-in; Realm's AAR is
// Android-native). Conditions read the model's fields (Kotlin backing fields) by name via reflection.
// As in Realm, consecutive conditions are AND-ed (and() is optional), or() separates alternatives
// (AND binds tighter than OR), and beginGroup()/endGroup() bracket a sub-condition.
// distinct(field) keeps the first object of each value; sort(field) sorts ascending, nulls first.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object object);
    }

    /** alternatives (OR) of conjunctions (AND) */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        void or() {
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean matches(Object object) {
            for (List<Condition> conjunction : alternatives) {
                boolean all = true;
                for (Condition condition : conjunction) {
                    if (!condition.matches(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final Group root = new Group();
    private final Deque<Group> groups = new ArrayDeque<>();
    private String distinctField;
    private String sortField;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(root);
    }

    private RealmQuery<E> add(Condition condition) {
        groups.peek().add(condition);
        return this;
    }

    private Object valueOf(Object object, String fieldName) {
        return RealmStore.get(RealmStore.field(object.getClass(), fieldName), object);
    }

    /**
     * Values are compared without checking the field's type, so equalTo("age", "5") on an int
     * field just matches nothing, where Realm throws IllegalArgumentException for a value whose
     * type does not fit the field.
     */
    private RealmQuery<E> addEqual(final String fieldName, final Object value) {
        RealmStore.field(clazz, fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return equal(valueOf(object, fieldName), value);
            }
        });
    }

    private static boolean equal(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            if (stored instanceof Float || stored instanceof Double || value instanceof Float || value instanceof Double) {
                return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
            }
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(stored, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value, Case casing) {
        if (casing != Case.INSENSITIVE) {
            return addEqual(fieldName, value);
        }
        RealmStore.field(clazz, fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object stored = valueOf(object, fieldName);
                if (stored == null || value == null) {
                    return stored == value;
                }
                return stored.toString().equalsIgnoreCase(value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqual(fieldName, value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    /**
     * A non-string field is matched through its toString() text here; Realm accepts contains only
     * on string fields and throws IllegalArgumentException otherwise.
     */
    public RealmQuery<E> contains(final String fieldName, final String value, final Case casing) {
        RealmStore.field(clazz, fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object stored = valueOf(object, fieldName);
                if (stored == null || value == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return stored.toString().toLowerCase().contains(value.toLowerCase());
                }
                return stored.toString().contains(value);
            }
        });
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        groups.peek().add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() <= 1) {
            throw new IllegalStateException("endGroup() without a matching beginGroup()");
        }
        groups.pop();
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        RealmStore.field(clazz, fieldName);
        distinctField = fieldName;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        RealmStore.field(clazz, fieldName);
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // No thread or open-state check is made here, while Realm throws IllegalStateException
        // when a query runs on a closed Realm or on a thread other than the one that opened it.
        if (groups.size() != 1) {
            throw new IllegalStateException("Missing endGroup()");
        }
        List<E> found = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (Object object : store.snapshot(clazz)) {
            if (!root.matches(object)) {
                continue;
            }
            if (distinctField != null && !seen.add(valueOf(object, distinctField))) {
                continue;
            }
            found.add((E) object);
        }
        RealmResults<E> results = new RealmResults<>(found);
        return sortField == null ? results : results.sort(sortField);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
