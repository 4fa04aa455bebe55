// Stand-in for Realm's io.realm.RealmCollection (Realm's native core cannot load under Robolectric).
package io.realm;

/** The aggregates asked of a set of records. */
public interface RealmCollection<E> {
    /** Sum of a numeric field over the records: a Long for whole-number fields, a Double otherwise. */
    Number sum(String fieldName);
}
