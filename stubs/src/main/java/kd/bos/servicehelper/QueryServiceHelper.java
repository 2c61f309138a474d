/* Stand-in of the host platform's QueryServiceHelper: flat rows from the in-memory store. */
package kd.bos.servicehelper;

import hoststub.Rows;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, select, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return Rows.flat(entity, select, Store.get().find(entity, filters));
    }
}
