// Stand-in for Realm's io.realm.RealmChangeListener (Realm's native core cannot load under Robolectric).
package io.realm;

/** Told on its looper after a transaction committed to the Realm file the watched results come from. */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
