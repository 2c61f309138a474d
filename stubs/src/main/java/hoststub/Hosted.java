/* Stand-in helper of the host platform: runs the classes that the host itself drives, the way the host drives them. */
package hoststub;

public final class Hosted {
    public static final Object NOT_HOSTED = new Object();

    private Hosted() {
    }

    /** The result of a host-driven call, or NOT_HOSTED where the class is called directly. */
    public static Object call(Class<?> clazz, String method, String[] args) throws Exception {
        return NOT_HOSTED;
    }
}
