/*
 * Stand-in for Realm's RealmQuery (see Realm in this folder): filters a snapshot of one class's
 * rows by field values.
 */
package io.realm;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        for (Iterator<E> it = rows.iterator(); it.hasNext(); ) {
            if (!Objects.equals(Realm.value(it.next(), fieldName), value)) {
                it.remove();
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        // These results are a fixed copy, unlike Realm's, which update as the store changes.
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
