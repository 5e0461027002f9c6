// Stand-in for Realm Java's io.realm.RealmList: a plain list field of a stored model
// (the in-memory io.realm stand-in copies it like any other list).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Realm's RealmList extends AbstractList; this stub is an ArrayList.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    public RealmList(Collection<? extends E> items) {
        super(items);
    }
}
