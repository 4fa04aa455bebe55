// Stand-in for Realm's io.realm.Sort (Realm's native core cannot load under Robolectric).
package io.realm;

/** Order of a sort on one field. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
