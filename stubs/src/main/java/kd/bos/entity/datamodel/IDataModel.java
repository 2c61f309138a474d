/* Stand-in of the host platform's IDataModel: a form's data; the runner's one is hoststub.FormViews. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();

    Object getValue(String key);

    /** Sets a field; an entry field is set on its entry's current row. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    Object getService(Class<?> serviceClass);
}
