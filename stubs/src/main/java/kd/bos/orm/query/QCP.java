/* Stand-in of the host platform's QCP: filter operators. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
