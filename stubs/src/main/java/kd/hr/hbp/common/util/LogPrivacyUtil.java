/* Stand-in of the host platform's LogPrivacyUtil: a copy of a map without its private keys, for logging. */
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogPrivacyUtil {
    public static Map<String, Object> filterPrivacyProp(Map<String, Object> map, List<String> privacyKeys) {
        Map<String, Object> copy = new HashMap<>(map);
        copy.keySet().removeAll(privacyKeys);
        return copy;
    }
}
