/* Stand-in helper of the host platform's transactions. */
package hoststub;

public final class Tx {
    private Tx() {
    }

    public static void markRollback(Store.Frame frame) {
        frame.rollback = true;
    }
}
