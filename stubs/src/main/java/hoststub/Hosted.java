/* Stand-in helper of the host platform: runs the classes that the host itself drives, the way the host drives them. */
package hoststub;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;

public final class Hosted {
    public static final Object NOT_HOSTED = new Object();

    private Hosted() {
    }

    /** The result of a host-driven call, or NOT_HOSTED where the class is called directly. */
    public static Object call(Class<?> clazz, String method, String[] args) throws Exception {
        if (AbstractInitDomainDataService.class.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())
            && args.length == 0) {
            return initTask(clazz, method);
        }
        Object validated = Validations.call(clazz, method, args);
        if (validated != NOT_HOSTED) {
            return validated;
        }
        Object formHelper = FormViews.hosted(clazz, method, args);
        if (formHelper != NOT_HOSTED) {
            return formHelper;
        }
        return NOT_HOSTED;
    }

    /**
     * An init task as the host's init-data framework runs it, fed from the data file's "init" section:
     * {"entity": init entity, "task": exec task id, "data": [rows], "idmapping": {"row id": [import-row ids]}}
     * (a row missing from idmapping is its own import row). A "...ForInherit" method gets the rows by import-row
     * id first. The result holds the method's return value and the service's init out-param.
     */
    private static Object initTask(Class<?> clazz, String method) throws Exception {
        JSONObject init = (JSONObject) Store.get().section("init");
        if (init == null) {
            throw new IllegalArgumentException("the data file has no \"init\" section");
        }
        String entity = init.getString("entity");
        JSONObject mapping = init.containsKey("idmapping") ? init.getJSONObject("idmapping") : new JSONObject();
        List<DynamicObject> data = new ArrayList<>();
        Map<Long, Set<Long>> idMapping = new LinkedHashMap<>();
        Map<Long, DynamicObject> byMid = new LinkedHashMap<>();
        JSONArray rows = init.getJSONArray("data");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            DynamicObject row = (DynamicObject) Store.get().fromJson(entity, entity, rows.get(i));
            if (row.getLong("id") == 0L) {
                row.set("id", Store.get().newId());
            }
            Long id = row.getLong("id");
            Set<Long> mids = new LinkedHashSet<>();
            JSONArray given = mapping.getJSONArray(String.valueOf(id));
            if (given == null) {
                mids.add(id);
            } else {
                for (int j = 0; j < given.size(); j++) {
                    mids.add(given.getLong(j));
                }
            }
            mids.forEach(mid -> byMid.put(mid, row));
            data.add(row);
            idMapping.put(id, mids);
        }
        java.lang.reflect.Constructor<?> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        AbstractInitDomainDataService service = (AbstractInitDomainDataService) ctor.newInstance();
        service.hostInit(entity, init.get("task"), data, idMapping);
        if (method.endsWith("ForInherit")) {
            clazz.getMethod("setTargetMapForInherit", Map.class).invoke(service, byMid);
        }
        Method m = clazz.getMethod(method);
        Object returned = m.invoke(service);
        Map<String, Object> out = new LinkedHashMap<>();
        if (m.getReturnType() != void.class) {
            out.put("returned", returned);
        }
        out.put("errors", service.getInitOutParam().getErrors());
        out.put("successes", service.getInitOutParam().getSuccesses());
        return out;
    }
}
