/* Stand-in of the host platform's data permission service (hrcs/IHRCSDataPermissionService): the rules "hrcs_datarule" of the store (user, entitynumber, permitem, optional propkey, and the filter property/cp/value), each rule a filter over the store; several rules widen the access (or), none means no rule. */
package hoststub.remote.hrcs;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class IHRCSDataPermissionService {

    public QFilter getDataRule(Long userId, String appId, String entity, String permItemId, Map<String, Object> custom) {
        return rule(userId, entity, permItemId, new QFilter("propkey", "is null", null));
    }

    public QFilter getDataRuleForBdProp(Long userId, String appId, String parentEntity, String propFullKey,
        String permItemId, Map<String, Object> custom) {
        return rule(userId, parentEntity, permItemId, new QFilter("propkey", "=", propFullKey));
    }

    /** Each id of the "id in" filter: whether its record passes the user's rule. */
    public Map<Object, Boolean> matchDataRule(Long userId, String appId, String entity, String permItemId,
        QFilter[] filters, Map<String, Object> custom) {
        QFilter rule = getDataRule(userId, appId, entity, permItemId, custom);
        Map<Object, Boolean> out = new LinkedHashMap<>();
        for (QFilter f : filters) {
            if ("id".equals(f.getProperty())) {
                for (Object id : ids(f.getValue())) {
                    DynamicObject rec = Store.get().live(entity, id);
                    out.put(id, rule == null || rec != null && rule.test(rec));
                }
            }
        }
        return out;
    }

    private static QFilter rule(Long userId, String entity, String permItemId, QFilter kind) {
        QFilter result = null;
        for (DynamicObject r : Store.get().find("hrcs_datarule", new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("entitynumber", "=", entity), new QFilter("permitem", "=", permItemId), kind})) {
            QFilter f = new QFilter(r.getString("property"), r.getString("cp"), r.get("value"));
            result = result == null ? f : result.or(f);
        }
        return result;
    }

    private static Collection<?> ids(Object v) {
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        return v instanceof Collection ? (Collection<?>) v : Arrays.asList(v);
    }
}
