/* Stand-in helper of the host platform: what the host was asked to do (messages, jobs, forms), for the runner's output. */
package hoststub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Events {
    private static final Map<String, List<Object>> EVENTS = new LinkedHashMap<>();

    private Events() {
    }

    public static synchronized void record(String kind, Object... what) {
        List<Object> item = new ArrayList<>();
        for (Object o : what) {
            item.add(Store.toJson(o));
        }
        EVENTS.computeIfAbsent(kind, k -> new ArrayList<>()).add(item.size() == 1 ? item.get(0) : item);
    }

    public static synchronized Map<String, List<Object>> all() {
        return new LinkedHashMap<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }
}
