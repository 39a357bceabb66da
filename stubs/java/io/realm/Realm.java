/*
 * Stand-in for Realm's Android database (io.realm:realm-android-library is not served and its
 * native engine cannot load here): an in-memory store shared by all threads, with only the
 * members this app calls. Rows are kept by their @PrimaryKey field.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<Class<?>, Map<Object, RealmObject>> STORE = new HashMap<>();
    private static final Realm INSTANCE = new Realm();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (STORE) {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(clazz).values()) {
                rows.add(clazz.cast(row));
            }
            return new RealmQuery<>(rows);
        }
    }

    /**
     * Nothing is rolled back here if the transaction throws, unlike Realm, which cancels the
     * write.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /** Stores the object, in place of a stored one with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        // No open write transaction is required here, unlike Realm, which throws
        // IllegalStateException outside one.
        synchronized (STORE) {
            table(object.getClass()).put(primaryKey(object), object);
        }
    }

    static void delete(RealmObject object) {
        synchronized (STORE) {
            table(object.getClass()).remove(primaryKey(object));
        }
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = STORE.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(clazz, table);
        }
        return table;
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return value(object, field.getName());
            }
        }
        return object;
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
