/*
 * Stand-in of the host platform's personnel-change service (app hpfs): the change bills (hpfs_chgbill: employee,
 * chgcategory, billno, billstatus) of the store that are still in progress (billstatus other than "C", audited).
 */
package hoststub.remote.hpfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class IHPFSPersonChgService {

    /** {success, data: [{chgCategoryId, billNo}]} for the employee given as params.employeeId. */
    public Map<String, Object> getCrossValidateBills(Map<String, Object> params) {
        List<Map<String, Object>> data = new ArrayList<>();
        QFilter[] filters = {new QFilter("employee", "=", params.get("employeeId")), new QFilter("billstatus", "!=", "C")};
        for (DynamicObject bill : Store.get().find("hpfs_chgbill", filters)) {
            Map<String, Object> row = new HashMap<>();
            Object category = bill.get("chgcategory");
            row.put("chgCategoryId", String.valueOf(category instanceof DynamicObject ? ((DynamicObject) category).getPkValue() : category));
            row.put("billNo", bill.getString("billno"));
            data.add(row);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
