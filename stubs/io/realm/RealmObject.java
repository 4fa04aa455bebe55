// Stand-in for Realm's io.realm.RealmObject (Realm's native core cannot load under Robolectric).
package io.realm;

/**
 * Base class of the records a Realm stores. The stand-in keeps a record's fields (read by name, as
 * the queries name them) in the Realm file as JSON.
 */
public abstract class RealmObject {
}
