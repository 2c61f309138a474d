/* Stand-in of the host platform's init-data service base: the host feeds it the rows of one init task and collects its messages. */
package kd.hr.hbp.business.init;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractInitDomainDataService {
    private final InitInParam inParam = new InitInParam();
    private final InitOutParam outParam = new InitOutParam();
    private List<DynamicObject> data = new ArrayList<>();
    private Map<Long, Set<Long>> idMapping = new LinkedHashMap<>();

    /** Called by the host before it drives the service: the task's entity, id, rows and row id to import-row ids. */
    public void hostInit(String entityNumber, Object execTaskId, List<DynamicObject> data, Map<Long, Set<Long>> idMapping) {
        inParam.entityNumber = entityNumber;
        inParam.execTaskId = execTaskId;
        this.data = data;
        this.idMapping = idMapping;
    }

    /** "data": the rows (List of DynamicObject); "idmapping": row id to the ids of its import rows. */
    public Map<String, Object> getInfoWithDynamicObject() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("data", data);
        info.put("idmapping", idMapping);
        return info;
    }

    public InitInParam getInitInParam() {
        return inParam;
    }

    public InitOutParam getInitOutParam() {
        return outParam;
    }

    /** Marks rows as initialised data of this task. */
    public void setInitDefalutValue(List<DynamicObject> dys) {
        for (DynamicObject dy : dys) {
            dy.set("initstatus", "2");
            dy.set("initdatasource", inParam.entityNumber);
            dy.set("initbatch", inParam.execTaskId);
        }
    }

    public static class InitInParam {
        private String entityNumber;
        private Object execTaskId;

        public String getEntityNumber() {
            return entityNumber;
        }

        public Object getExecTaskId() {
            return execTaskId;
        }
    }

    /** The messages per import row: errors and successes (the saved pk, or "" before saving). */
    public static class InitOutParam {
        private final Map<Long, List<String>> errors = new LinkedHashMap<>();
        private final Map<Long, List<String>> successes = new LinkedHashMap<>();

        public void addErrorMsg(Long mid, String msg) {
            errors.computeIfAbsent(mid, k -> new ArrayList<>()).add(msg);
        }

        public void addSuccessMsg(Long mid, String pk, String msg) {
            successes.computeIfAbsent(mid, k -> new ArrayList<>()).add(msg == null || msg.isEmpty() ? pk : pk + " " + msg);
        }

        public Map<Long, List<String>> getErrors() {
            return errors;
        }

        public Map<Long, List<String>> getSuccesses() {
            return successes;
        }
    }
}
