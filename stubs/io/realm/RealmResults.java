// Stand-in for Realm's io.realm.RealmResults (Realm's native core cannot load under Robolectric).
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The records a query found, kept live: after a change to the file they are read again on next use.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements RealmCollection<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final Field sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private int version = -1;

    RealmResults(Realm realm, RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private synchronized List<E> rows() {
        realm.checkOpen();
        Realm.Store store = realm.store();
        synchronized (store) {
            // Unlike Realm, which brings results up to date on the looper after another thread
            // commits, this re-reads on the first use after any change to the shared records, on
            // any thread.
            if (rows == null || version != store.version) {
                List<E> found = query.matches();
                if (sortField != null) {
                    Comparator<E> comparator = new Comparator<E>() {
                        @Override
                        @SuppressWarnings({"unchecked", "rawtypes"})
                        public int compare(E a, E b) {
                            Comparable x = (Comparable) RealmQuery.value(sortField, a);
                            Comparable y = (Comparable) RealmQuery.value(sortField, b);
                            if (x == null || y == null) {
                                return x == y ? 0 : x == null ? -1 : 1;
                            }
                            return x.compareTo(y);
                        }
                    };
                    Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
                }
                rows = found;
                version = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    /** The same records, ordered on one field (a stable sort). */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(realm, query, RealmQuery.field(query.recordClass(), fieldName), sortOrder);
    }

    @Override
    public Number sum(String fieldName) {
        Field field = RealmQuery.field(query.recordClass(), fieldName);
        Class<?> type = field.getType();
        boolean whole = type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
        long longSum = 0;
        double doubleSum = 0;
        for (E row : rows()) {
            // A non-numeric field fails here with ClassCastException, and not at all when there
            // are no rows; Realm rejects such a field with IllegalArgumentException.
            Number value = (Number) RealmQuery.value(field, row);
            if (value != null) {
                longSum += value.longValue();
                doubleSum += value.doubleValue();
            }
        }
        return whole ? (Number) longSum : (Number) doubleSum;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkOpen();
        realm.registrations.add(new Realm.Registration(realm, this, listener));
    }
}
