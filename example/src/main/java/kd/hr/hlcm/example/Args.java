/*
 * Converts the runner's text arguments into Java values for a reflectively called method. fits
 * screens a candidate method's parameter types against the shape of each argument. convert builds
 * each value in a fixed order of checks, and the first match wins. Record references are resolved
 * through HostRunner.record, and view references through hoststub.FormViews. Arrays and lists of
 * records are read as JSON arrays of reference strings. Any other text is parsed as JSON, whole
 * numbers are widened to Long, and fastjson TypeUtils casts the result to the parameter type.
 */
package kd.hr.hlcm.example;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Turns the runner's command-line arguments into the parameter types of the method called:
 * "entity:id" is a stored record, "new:entity:id" one handed over unsaved, "view:entity:id" a form view over one,
 * other text is JSON (a FormShowParameter naming a billFormId is a ListShowParameter).
 */
final class Args {

    private Args() {
    }

    /**
     * Checks the first types.length arguments and stops at the first mismatch; the caller passes
     * as many arguments as there are parameters. Example: "hr_person:12" against a String
     * parameter gives isRecord true and wantsRecord false, and String is none of the tolerated
     * kinds, so it returns false.
     */
    static boolean fits(Class<?>[] types, String[] args) {
        for (int i = 0; i < types.length; i++) {
            boolean isRecord = args[i].matches("(new:)?[a-z][a-z0-9_]*:\\d+");
            boolean wantsRecord = DynamicObject.class.isAssignableFrom(types[i]);
            // A record/non-record mismatch is tolerated for arrays, lists, Object and interfaces,
            // because convert can fill those from JSON or from reference lists.
            if (isRecord != wantsRecord && !types[i].isArray() && !List.class.isAssignableFrom(types[i])
                && types[i] != Object.class && !types[i].isInterface()) {
                return false;
            }
            // A view reference only fits an interface-typed parameter.
            if (args[i].startsWith("view:") && !types[i].isInterface()) {
                return false;
            }
            // true/false fits a boolean, other text (quoted, a number, a record) does not
            if (args[i].matches("true|false") != (types[i] == boolean.class || types[i] == Boolean.class)
                && types[i] != Object.class) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: the argument "abc" for a String parameter passes every earlier check and is
     * returned verbatim, while "null" for any non-primitive parameter stops at the first check.
     */
    static Object convert(String arg, Type type) {
        Class<?> raw = rawClass(type);
        if ("null".equals(arg) && !raw.isPrimitive()) {
            return null;
        }
        // Tested before the record check, so "view:entity:id" never reaches HostRunner.record.
        if (arg.startsWith("view:")) {
            return hoststub.FormViews.open(arg.substring("view:".length()), raw);
        }
        if (DynamicObject.class.isAssignableFrom(raw)) {
            return HostRunner.record(arg);
        }
        // The argument must be a JSON array of reference strings, such as
        // ["hr_person:1","new:hr_person:2"]; each element is resolved in order, so new: entries
        // are also queued for saving.
        if (raw.isArray() && DynamicObject.class.isAssignableFrom(raw.getComponentType())) {
            List<String> refs = JSON.parseArray(arg, String.class);
            Object arr = Array.newInstance(raw.getComponentType(), refs.size());
            for (int i = 0; i < refs.size(); i++) {
                Array.set(arr, i, HostRunner.record(refs.get(i)));
            }
            return arr;
        }
        // && binds tighter than ||, so DynamicObjectCollection is always taken. Any other List is
        // taken only when its single type argument is exactly DynamicObject.
        if (raw == DynamicObjectCollection.class || List.class.isAssignableFrom(raw) && type instanceof ParameterizedType
            && ((ParameterizedType) type).getActualTypeArguments()[0] == DynamicObject.class) {
            List<DynamicObject> list = raw == DynamicObjectCollection.class ? new DynamicObjectCollection() : new ArrayList<>();
            for (String ref : JSON.parseArray(arg, String.class)) {
                list.add(HostRunner.record(ref));
            }
            return list;
        }
        // Unquoted text is passed as is; quoted text goes on to JSON.parse, so its escapes are
        // decoded and the quotes removed.
        if (raw == String.class && !arg.startsWith("\"")) {
            return arg;
        }
        // All double quotes are stripped, so both 2024-01-01 and "2024-01-01" reach
        // Store.parseDate the same way.
        if (raw == java.util.Date.class) {
            return hoststub.Store.parseDate(arg.replace("\"", ""));
        }
        // Integers are widened to Long before the cast, so Object parameters and map values see
        // Long as they do for loaded data.
        Object v = longs(JSON.parse(arg));
        // a list page's show parameter names its bill form
        if (raw == kd.bos.form.FormShowParameter.class && v instanceof java.util.Map
            && ((java.util.Map<?, ?>) v).containsKey("billFormId")) {
            // Switching the target type makes the cast below build a ListShowParameter instead of
            // the declared FormShowParameter.
            type = kd.bos.list.ListShowParameter.class;
        }
        // An Object parameter receives the parsed JSON value itself (Map, List, Long, String and
        // so on) without any cast.
        return raw == Object.class ? v : com.alibaba.fastjson.util.TypeUtils.cast(v, type, com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance());
    }

    /** Whole numbers in JSON are Long, as in the data file. */
    @SuppressWarnings("unchecked")
    private static Object longs(Object v) {
        // Walks maps and lists recursively, replacing each element in place; Integer becomes Long
        // and every other value is returned unchanged. Example: {"a":1,"b":[2]} ends with Long 1
        // and Long 2.
        if (v instanceof Integer) {
            return Long.valueOf((Integer) v);
        }
        if (v instanceof java.util.Map) {
            ((java.util.Map<String, Object>) v).replaceAll((k, e) -> longs(e));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(Args::longs);
        }
        return v;
    }

    /**
     * A plain Class maps to itself and a parameterized type to its raw class; any other Type (type
     * variable, wildcard, generic array) maps to Object.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
}
