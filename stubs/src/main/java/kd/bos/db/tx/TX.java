/* Stand-in of the host platform's TX: required() journals writes for rollback, notSupported() does not. */
package kd.bos.db.tx;

import hoststub.Store;

public class TX {
    public static TXHandle required() {
        return new TXHandle(Store.get().open(true));
    }

    public static TXHandle notSupported() {
        return new TXHandle(Store.get().open(false));
    }
}
