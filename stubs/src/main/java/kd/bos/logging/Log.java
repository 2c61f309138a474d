/* Stand-in of the host platform's Log: writes to stderr. */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    default void error(Throwable t) {
        error(String.valueOf(t), t);
    }
}
