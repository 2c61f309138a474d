/* Stand-in of the host platform's HRJSONUtils: a custom parameter value read as a Long. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRJSONUtils {
    /** A number, numeric text or record (its pk) as a Long; null or blank gives null. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return Long.valueOf(value.toString().trim());
    }
}
