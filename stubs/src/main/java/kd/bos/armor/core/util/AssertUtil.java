/* Stand-in of the host platform's AssertUtil: a null check that throws IllegalArgumentException. */
package kd.bos.armor.core.util;

public class AssertUtil {
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
