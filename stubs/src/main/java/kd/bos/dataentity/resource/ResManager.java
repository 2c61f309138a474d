/* Stand-in of the host platform's ResManager: the text itself, formatted with the args where given. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }

    public static String getLocaleString(String text, String key, String project) {
        return text;
    }
}
