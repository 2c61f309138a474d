/* Stand-in of the host platform's TypesContainer: one instance per class name. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    public static synchronized Object getOrRegisterSingletonInstance(String className) {
        Object obj = INSTANCES.get(className);
        if (obj == null) {
            try {
                java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
                c.setAccessible(true);
                obj = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + className, e);
            }
            INSTANCES.put(className, obj);
        }
        return obj;
    }
}
