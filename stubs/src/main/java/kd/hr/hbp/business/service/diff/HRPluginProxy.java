/* Stand-in of the host platform's HRPluginProxy: calls the registered extension plugins, else the default implementation. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.extplugin.PluginCall;

public class HRPluginProxy<T> {
    private final T defaultImpl;
    private final List<T> plugins;

    HRPluginProxy(T defaultImpl, List<T> plugins) {
        this.defaultImpl = defaultImpl;
        this.plugins = plugins;
    }

    /** The results of every extension plugin in order; the default implementation's when there is none. */
    public <R> List<R> callReplaceIfPresent(PluginCall<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins.isEmpty() ? Collections.singletonList(defaultImpl) : plugins) {
            results.add(call.call(plugin));
        }
        return results;
    }

    public <R> List<R> callReplace(PluginCall<T, R> call) {
        return callReplaceIfPresent(call);
    }
}
