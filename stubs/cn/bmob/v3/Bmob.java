/*
 * Stand-in for the Bmob backend SDK (cn.bmob.v3) and its server, which can't be had here.
 * The server lives in this process, one for each running application: a table per class,
 * rows of column values under their object ids. Answers reach the app later on the main
 * thread, as a network reply would. Only what the app calls, plus console(), the call the
 * backend's console makes to write the rows that only it writes.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Bmob {

    static final int NOT_INITIALIZED = 9002;

    private static final Map<Context, String> appIds = new WeakHashMap<>();
    private static final Map<Context, Map<String, Map<String, Map<String, Object>>>> servers = new WeakHashMap<>();
    /**
     * Replies posted here arrive as soon as the main looper runs, with no delay, whereas the Bmob
     * SDK waits on a real network round trip.
     */
    static final Handler network = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, String appId) {
        appIds.put(context.getApplicationContext(), appId);
    }

    /** The console's call: adds a row to the table of the given class, as column, value pairs. */
    public static void console(Context context, Class<? extends BmobObject> type, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        BmobObject.newObjectId(table(context, type), row);
    }

    static boolean isInitialized(Context context) {
        return appIds.containsKey(context.getApplicationContext());
    }

    static Map<String, Map<String, Object>> table(Context context, Class<?> type) {
        Map<String, Map<String, Map<String, Object>>> server =
                servers.computeIfAbsent(context.getApplicationContext(), k -> new HashMap<>());
        return server.computeIfAbsent(type.getSimpleName(), k -> new LinkedHashMap<>());
    }
}
