/* Stand-in of the host platform's HRDynamicObjectUtils: copies a record's values (not its pk) onto another. */
package kd.hr.hbp.common.util;

import java.util.Date;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    /** Every field of src, stored fields it did not load included; entry rows are copied without their pks. */
    public static void copy(DynamicObject src, DynamicObject dest) {
        DynamicObject stored = src.getPkValue() == null ? null : Store.get().storedOf(src);
        if (stored != null && stored != src) {
            copyValues(stored, dest);
        }
        copyValues(src, dest);
    }

    private static void copyValues(DynamicObject src, DynamicObject dest) {
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            if ("id".equalsIgnoreCase(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject r = Store.copy(row);
                    r.getValues().remove("id");
                    rows.add(r);
                }
                v = rows;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            dest.set(e.getKey(), v);
        }
    }
}
