/* Stand-in of the host platform's BaseDataCtrlCache: the base-data use ranges already loaded into the current store, keyed by entity + org id. */
package kd.bos.basedata.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import hoststub.Store;

public class BaseDataCtrlCache {
    private static final Map<Store, Set<String>> USE_RANGES = new WeakHashMap<>();

    private static synchronized Set<String> loaded() {
        return USE_RANGES.computeIfAbsent(Store.get(), s -> new HashSet<>());
    }

    public static synchronized boolean hasBaseDataUseRange(String key) {
        return loaded().contains(key);
    }

    /** Records a refreshed use range (called by the base-data service stand-in when it refreshes one). */
    public static synchronized void putBaseDataUseRange(String key) {
        loaded().add(key);
    }
}
