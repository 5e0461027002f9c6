// Stand-in for Realm Java's io.realm.RealmResults (part of the in-memory io.realm stand-in): the list a
// RealmQuery found, in store order, plus sort(field). The elements are the store's own objects; unlike
// Realm's results the list itself does not update when the store changes.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A new RealmResults sorted ascending by the field; nulls first, strings alphabetically (case ignored, then upper case first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName) {
        // An unknown field name throws only when the comparator runs, so a list of zero or one
        // element sorts without error; Realm's sort rejects an unknown field in every case.
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Object va = value(a, fieldName);
                Object vb = value(b, fieldName);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : -1) : 1;
                }
                if (va instanceof String && vb instanceof String) {
                    // letters in alphabetical order whatever their case; upper case first on a tie
                    int ignoringCase = ((String) va).compareToIgnoreCase((String) vb);
                    return ignoringCase != 0 ? ignoringCase : ((String) va).compareTo((String) vb);
                }
                return ((Comparable) va).compareTo(vb);
            }
        });
        return new RealmResults<>(sorted);
    }

    private static Object value(Object object, String fieldName) {
        Field field = RealmStore.field(object.getClass(), fieldName);
        return RealmStore.get(field, object);
    }
}
