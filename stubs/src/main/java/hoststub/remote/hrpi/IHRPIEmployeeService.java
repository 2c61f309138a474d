/* Stand-in of the host platform's employee service (app "hrpi"), answered from the store: hrpi_employee {person, labrelstatusprd}, employee attachments {employee, ...}. */
package hoststub.remote.hrpi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class IHRPIEmployeeService {

    public Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> out = new LinkedHashMap<>();
        for (Long id : employeeIds) {
            DynamicObject emp = Store.get().load("hrpi_employee", id);
            if (emp != null) {
                out.put(id, emp);
            }
        }
        return out;
    }

    public List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entity) {
        List<Map<String, Object>> rows = IHRPIPersonService.rows(entity, new QFilter("employee", "=", employeeId));
        for (Map<String, Object> row : rows) {
            if (row.get("probation") instanceof Long) {
                row.put("probation", ((Long) row.get("probation")).intValue());
            }
        }
        return rows;
    }
}
