/* Stand-in of the host platform's TXHandle: rolls the store back on close after markRollback. */
package kd.bos.db.tx;

import hoststub.Store;

public class TXHandle implements AutoCloseable {
    private final Store.Frame frame;

    TXHandle(Store.Frame frame) {
        this.frame = frame;
    }

    public void markRollback() {
        hoststub.Tx.markRollback(frame);
    }

    @Override
    public void close() {
        Store.get().close(frame);
    }
}
