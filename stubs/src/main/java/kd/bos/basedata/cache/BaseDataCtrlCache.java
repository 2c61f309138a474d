/* Stand-in of the host platform's BaseDataCtrlCache: the base-data use ranges already loaded, keyed by entity + org id. */
package kd.bos.basedata.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BaseDataCtrlCache {
    private static final Set<String> USE_RANGES = Collections.synchronizedSet(new HashSet<>());

    public static boolean hasBaseDataUseRange(String key) {
        return USE_RANGES.contains(key);
    }

    /** Records a refreshed use range (called by the base-data service stand-in when it refreshes one). */
    public static void putBaseDataUseRange(String key) {
        USE_RANGES.add(key);
    }
}
