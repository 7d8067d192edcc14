/*
 * Stand-in for the Bmob SDK's BmobObject (see Bmob): the fields of a subclass are the columns
 * of its table. save stores them under a new object id, update writes them to the object's row.
 */
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BmobObject {

    private String objectId;
    private final List<String> increments = new ArrayList<>();

    public void save(Context context) {
        if (Bmob.isInitialized(context)) {
            // This runs at once and sets objectId before returning, unlike the Bmob SDK, whose
            // save goes over the network; the stored row also gets no createdAt or updatedAt
            // column, which the Bmob backend adds to every object.
            objectId = newObjectId(Bmob.table(context, getClass()), columns());
        }
    }

    public void update(Context context) {
        Map<String, Object> row = Bmob.isInitialized(context)
                ? Bmob.table(context, getClass()).get(objectId) : null;
        if (row != null) {
            row.putAll(columns());
            for (String column : increments) {
                Number value = (Number) row.get(column);
                row.put(column, value == null ? 1 : value.intValue() + 1);
            }
            increments.clear();
        }
    }

    public void increment(String column) {
        increments.add(column);
    }

    static String newObjectId(Map<String, Map<String, Object>> table, Map<String, Object> row) {
        String id = UUID.randomUUID().toString();
        table.put(id, row);
        return id;
    }

    /** The non-null column values of this object. */
    private Map<String, Object> columns() {
        Map<String, Object> row = new HashMap<>();
        try {
            for (Field field : columnFields(getClass())) {
                if (field.get(this) != null) {
                    row.put(field.getName(), field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    static <T> T fromRow(Class<T> type, String objectId, Map<String, Object> row) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            ((BmobObject) object).objectId = objectId;
            for (Field field : columnFields(type)) {
                field.set(object, row.get(field.getName()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != BmobObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
