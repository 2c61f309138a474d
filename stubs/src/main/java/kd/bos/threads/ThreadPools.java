/* Stand-in of the host platform's ThreadPools: tasks run at once on the calling thread. */
package kd.bos.threads;

public class ThreadPools {
    private ThreadPools() {
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name);
    }

    public static void executeOnce(String taskName, Runnable task) {
        new ThreadPool(taskName).execute(task);
    }
}
