/* Stand-in of the host platform's LogFactory: loggers that write to stderr. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String msg, Object... args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
                String text = String.valueOf(msg);
                Throwable t = null;
                for (Object a : args == null ? new Object[0] : args) {
                    if (a instanceof Throwable) {
                        t = (Throwable) a;
                    } else if (text.contains("{}")) {
                        text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
                    } else {
                        text = text + " " + a;
                    }
                }
                sb.append(text);
                if (t != null) {
                    sb.append(" | ").append(t);
                }
                System.err.println(sb);
            }

            @Override
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }
        };
    }
}
