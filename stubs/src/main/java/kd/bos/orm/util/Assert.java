/* Stand-in of the host platform's orm Assert: argument checks that throw IllegalArgumentException. */
package kd.bos.orm.util;

public class Assert {
    public static void hasText(String text, String message) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
