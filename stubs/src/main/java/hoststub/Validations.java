/* Stand-in helper of the host platform's sign-bill forms: calls a validator factory as the form plug-in does and runs what it returns. */
package hoststub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

public final class Validations {
    private static final String HOLDER = "kd.hr.hlcm.business.vaildator.ValidatorHolder";

    private Validations() {
    }

    /**
     * A static factory of kd.hr.hlcm.business.vaildator that returns a ValidatorHolder or a map of them, called with
     * "entity:id" for a bill, a JSON list of those for a list and a JSON object for the page cache. Each holder is
     * then validated as the form does: {bill, validators (in order), result}, by bill id for a map; a bill's
     * crossaction is shown where the factory set it.
     */
    public static Object call(Class<?> clazz, String method, String[] args) throws Exception {
        if (!clazz.getName().startsWith("kd.hr.hlcm.business.vaildator.")) {
            return Hosted.NOT_HOSTED;
        }
        Class<?> holder = Class.forName(HOLDER);
        for (Method m : clazz.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.length
                || !Modifier.isStatic(m.getModifiers())
                || !(m.getReturnType() == holder || Map.class.isAssignableFrom(m.getReturnType()))) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], m.getParameterTypes()[i]);
            }
            Object returned = m.invoke(null, values);
            if (!(returned instanceof Map)) {
                return run(returned);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object h : ((Map<?, ?>) returned).values()) {
                out.add(run(h));
            }
            out.sort((a, b) -> String.valueOf(a.get("bill")).compareTo(String.valueOf(b.get("bill"))));
            return out;
        }
        return Hosted.NOT_HOSTED;
    }

    private static Map<String, Object> run(Object holder) throws Exception {
        DynamicObject bill = (DynamicObject) holder.getClass().getMethod("getSignObj").invoke(holder);
        Field field = holder.getClass().getDeclaredField("validators");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object v : (List<?>) field.get(holder)) {
            names.add(v.getClass().getSimpleName());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("bill", bill.getDataEntityType().getName() + ":" + bill.getPkValue());
        out.put("validators", names);
        out.put("result", holder.getClass().getMethod("startValidate").invoke(holder));
        if (bill.containsProperty("crossaction")) {
            out.put("crossaction", bill.get("crossaction"));
        }
        return out;
    }

    private static Object convert(String arg, Class<?> type) {
        if (DynamicObject.class.isAssignableFrom(type)) {
            return load(arg);
        }
        if (List.class.isAssignableFrom(type)) {
            List<DynamicObject> list = new ArrayList<>();
            for (String ref : JSON.parseArray(arg, String.class)) {
                list.add(load(ref));
            }
            return list;
        }
        if (type == IPageCache.class) {
            Map<String, String> cache = new HashMap<>();
            JSON.parseObject(arg).forEach((k, v) -> cache.put(k, String.valueOf(v)));
            return FormViews.pageCache(cache);
        }
        return JSON.parseObject(arg, type);
    }

    private static DynamicObject load(String ref) {
        int colon = ref.lastIndexOf(':');
        DynamicObject obj = Store.get().load(ref.substring(0, colon), Long.valueOf(ref.substring(colon + 1)));
        if (obj == null) {
            throw new IllegalArgumentException("no record " + ref);
        }
        return obj;
    }
}
