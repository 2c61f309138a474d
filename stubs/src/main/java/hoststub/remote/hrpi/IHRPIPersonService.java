/* Stand-in of the host platform's person service (app "hrpi"), answered from the store. */
package hoststub.remote.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class IHRPIPersonService {

    static Map<String, Object> toMap(DynamicObject rec) {
        Map<String, Object> row = new HashMap<>();
        for (Map.Entry<String, Object> e : rec.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                row.put(e.getKey() + "_id", ref.getPkValue());
                Object name = ref.get("name");
                row.put(e.getKey(), name == null ? ref.getPkValue() : name.toString());
            } else if (!(v instanceof DynamicObjectCollection)) {
                row.put(e.getKey(), v);
            }
        }
        return row;
    }

    static List<Map<String, Object>> rows(String entity, QFilter... filters) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject rec : Store.get().find(entity, filters)) {
            out.add(toMap(rec));
        }
        return out;
    }

    public List<Map<String, Object>> listEmpposorgrels(String businessStatus, List<?> personIds) {
        return rows("hrpi_empposorgrel", new QFilter("person", "in", personIds),
            new QFilter("businessstatus", "=", businessStatus));
    }

    public HashMap<String, Object> getPersonModelIdByUserId(Long userId) {
        HashMap<String, Object> out = new HashMap<>();
        List<DynamicObject> persons = Store.get().find("hrpi_person", new QFilter[]{new QFilter("user", "=", userId)});
        out.put("success", !persons.isEmpty());
        if (!persons.isEmpty()) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("person", persons.get(0).getLong("id"));
            out.put("data", data);
        }
        return out;
    }

    public List<Map<String, Object>> listPersonAttachs(Long personId, String entity) {
        return rows(entity, new QFilter("person", "=", personId));
    }

    /** The attachment rows (hrpi_percre, hrpi_peraddress, ...) of several persons. */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, Object filter, String entity) {
        return rows(entity, new QFilter("person", "in", personIds));
    }

    public Map<String, Object> getPersonInfo(Long personId) {
        DynamicObject person = Store.get().live("hrpi_person", personId);
        return person == null ? new HashMap<>() : toMap(person);
    }

    public Map<String, Object> updateLaborRelRecord(List<Map<String, Object>> records) {
        for (Map<String, Object> rec : records) {
            List<DynamicObject> found = Store.get().find("hrpi_laborrelrecord",
                new QFilter[]{new QFilter("person", "=", rec.get("personid"))});
            DynamicObject row = found.isEmpty() ? new DynamicObject("hrpi_laborrelrecord") : Store.copy(found.get(0));
            row.set("person", rec.get("personid"));
            row.set("org", rec.get("orgid"));
            row.set("lawentity", rec.get("lawentityid"));
            row.set("startdate", rec.get("startdate"));
            Store.get().save("hrpi_laborrelrecord", row);
        }
        Map<String, Object> out = new HashMap<>();
        out.put("success", Boolean.TRUE);
        return out;
    }
}
