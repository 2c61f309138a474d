/* Stand-in of the host platform's DB: ids from the store's counter. */
package kd.bos.db;

public class DB {
    public static long genLongId(String name) {
        return hoststub.Store.get().newId();
    }
}
