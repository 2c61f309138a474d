/* Stand-in of the host platform's ThreadPool: a task runs at once; its failure stays in the pool, as on a worker. */
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ThreadPool {
    private static final Log LOGGER = LogFactory.getLog(ThreadPool.class);
    private final String name;

    ThreadPool(String name) {
        this.name = name;
    }

    public void execute(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("task of pool " + name + " failed", e);
        }
    }
}
