/*
 * Stand-in for the Bmob SDK's BmobQuery (see Bmob): filters the rows of a table in this
 * process and answers later on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BmobQuery<T> {

    private final List<Predicate<Map<String, Object>>> conditions = new ArrayList<>();

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(row -> value.equals(row.get(key)));
    }

    public void addWhereLessThanOrEqualTo(String key, Object value) {
        conditions.add(row -> row.get(key) instanceof Number
                && ((Number) row.get(key)).doubleValue() <= ((Number) value).doubleValue());
    }

    public void and(List<BmobQuery<T>> queries) {
        conditions.add(row -> queries.stream().allMatch(query -> query.matches(row)));
    }

    public void or(List<BmobQuery<T>> queries) {
        conditions.add(row -> queries.stream().anyMatch(query -> query.matches(row)));
    }

    private boolean matches(Map<String, Object> row) {
        return conditions.stream().allMatch(condition -> condition.test(row));
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Bmob.network.post(() -> {
            if (!Bmob.isInitialized(context)) {
                listener.onError(Bmob.NOT_INITIALIZED, "Bmob is not initialized");
                return;
            }
            // This stub returns every matching row with no cap, while the Bmob service returns at
            // most 10 rows by default unless a limit is set on the query.
            List<T> found = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> row : Bmob.table(context, type).entrySet()) {
                if (matches(row.getValue())) {
                    found.add(BmobObject.fromRow(type, row.getKey(), row.getValue()));
                }
            }
            listener.onSuccess(found);
        });
    }

    public void count(Context context, Class<T> type, CountListener listener) {
        Bmob.network.post(() -> {
            if (!Bmob.isInitialized(context)) {
                listener.onFailure(Bmob.NOT_INITIALIZED, "Bmob is not initialized");
                return;
            }
            int count = 0;
            for (Map<String, Object> row : Bmob.table(context, type).values()) {
                if (matches(row)) {
                    count++;
                }
            }
            listener.onSuccess(count);
        });
    }
}
