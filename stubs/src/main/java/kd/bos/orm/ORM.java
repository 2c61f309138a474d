/* Stand-in of the host platform's ORM: ids from the store's counter. */
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(IDataEntityType type) {
        return hoststub.Store.get().newId();
    }
}
