/* Stand-in of the host platform's hpfs ObjectUtils: emptiness of any value. */
package kd.hr.hpfs.common.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return HRObjectUtils.isEmpty(o);
    }
}
