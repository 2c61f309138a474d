/* Stand-in helper of the host platform's micro-service calls: app "x", service "S" is the class hoststub.remote.x.S. */
package hoststub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Remote {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    private Remote() {
    }

    /**
     * In this stub, a remote call runs in-process on a local class found from the app and service
     * names and is logged as an event, unlike the platform's micro-service call, which reaches
     * another service.
     */
    public static Object invoke(String app, String service, String method, Object[] args) {
        Object[] a = args == null ? new Object[0] : args;
        Events.record("remote", app + "/" + service + "/" + method);
        Object target = service(app, service);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == a.length) {
                try {
                    return m.invoke(target, a);
                } catch (InvocationTargetException e) {
                    Throwable c = e.getCause();
                    throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    continue;
                }
            }
        }
        throw new UnsupportedOperationException("no stand-in for " + app + "/" + service + "/" + method);
    }

    private static synchronized Object service(String app, String service) {
        return SERVICES.computeIfAbsent(app + "." + service, k -> {
            try {
                return Class.forName("hoststub.remote." + k).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new UnsupportedOperationException("no stand-in for service " + k, e);
            }
        });
    }
}
