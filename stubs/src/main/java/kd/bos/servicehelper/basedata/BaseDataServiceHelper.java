/*
 * Stand-in of the host platform's BaseDataServiceHelper: the use range of base-data entity X is the store table
 * "t_X_U" (its physical alias plus "_U") of rows {fdataid, fuseorgid}; a filter keeps the data usable by the orgs.
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hoststub.Events;
import hoststub.Store;
import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static void refreshBaseDataUseRange(String entity, List<Long> orgIds) {
        Events.record("basedata-userange-refresh", entity, new ArrayList<>(orgIds));
        for (Long orgId : orgIds) {
            BaseDataCtrlCache.putBaseDataUseRange(entity + orgId);
        }
    }

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return getBaseDataFilter(entity, Collections.singletonList(orgId), true);
    }

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean removeDup) {
        return useRangeFilter(EntityMetadataCache.getDataEntityType(entity).getAlias() + "_U", orgIds);
    }

    /** The data of a use-range table usable by the orgs, as an "id in" filter (also behind QFilter.joinSQL). */
    public static QFilter useRangeFilter(String useRangeTable, List<Long> orgIds) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : Store.get().find(useRangeTable, new QFilter[]{new QFilter("fuseorgid", "in", orgIds)})) {
            if (!ids.contains(row.get("fdataid"))) {
                ids.add(row.get("fdataid"));
            }
        }
        return new QFilter("id", "in", ids);
    }
}
