/* Stand-in of the host platform's PluginCall: one call made on an extension plugin. */
package kd.bos.extplugin;

@FunctionalInterface
public interface PluginCall<T, R> {
    R call(T plugin);
}
