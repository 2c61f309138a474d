/* Stand-in of the host platform's CacheFactory: caches held beside the in-memory store (a fresh store is a fresh host). */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import hoststub.Store;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<Store, Map<String, DistributeSessionlessCache>> CACHES = new WeakHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        synchronized (CACHES) {
            return CACHES.computeIfAbsent(Store.get(), k -> new HashMap<>())
                .computeIfAbsent(region, k -> new DistributeSessionlessCache());
        }
    }
}
