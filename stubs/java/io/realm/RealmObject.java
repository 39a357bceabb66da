/*
 * Stand-in for Realm's RealmObject (see Realm in this folder): a stored row that can delete
 * itself from the in-memory store.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        // This needs no open transaction, unlike Realm, which throws outside one.
        Realm.delete(this);
    }
}
