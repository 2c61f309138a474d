/* Stand-in of the host platform's HRPlugInProxyFactory: extension plugins of an extension point are the
   implementations registered for its interface (java.util.ServiceLoader, META-INF/services). */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            plugins.add(plugin);
        }
        return new HRPluginProxy<>(defaultImpl, plugins);
    }
}
