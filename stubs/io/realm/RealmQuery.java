// Stand-in for Realm's io.realm.RealmQuery (Realm's native core cannot load under Robolectric).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Conditions on the records of one class, each on a field named as the record class names it. */
public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value);
    }

    /** Values from {@code from} to {@code to}, both included. */
    public RealmQuery<E> between(String fieldName, final int from, final int to) {
        fields.add(field(clazz, fieldName));
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object value) {
                // A non-numeric field fails with ClassCastException only when the results are
                // read, whereas Realm rejects the field type when between is called.
                return value != null && ((Number) value).longValue() >= from && ((Number) value).longValue() <= to;
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<E>(realm, this, null, Sort.ASCENDING);
    }

    /**
     * There is no type check here: a value of another type than the field simply never matches
     * (numbers compare as doubles), where Realm throws IllegalArgumentException for a mismatched
     * field type.
     */
    private RealmQuery<E> add(String fieldName, final Object expected) {
        fields.add(field(clazz, fieldName));
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object value) {
                if (value instanceof Number && expected instanceof Number) {
                    return ((Number) value).doubleValue() == ((Number) expected).doubleValue();
                }
                return value == null ? expected == null : value.equals(expected);
            }
        });
        return this;
    }

    /** The stored records of the class that meet every condition, in the order they were added. */
    List<E> matches() {
        List<E> result = new ArrayList<E>();
        Realm.Store store = realm.store();
        synchronized (store) {
            for (RealmObject object : store.objects) {
                if (object.getClass() == clazz && meetsAll(object)) {
                    result.add(clazz.cast(object));
                }
            }
        }
        return result;
    }

    Class<E> recordClass() {
        return clazz;
    }

    private boolean meetsAll(RealmObject object) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(value(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
