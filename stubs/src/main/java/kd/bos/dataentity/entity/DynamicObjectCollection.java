/* Stand-in of the host platform's DynamicObjectCollection: the rows of an entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
    private final String entryName;
    private DynamicObject parent;

    public DynamicObjectCollection() {
        this("entryentity", null);
    }

    public DynamicObjectCollection(String entryName, DynamicObject parent) {
        this.entryName = entryName;
        this.parent = parent;
    }

    public String getEntryName() {
        return entryName;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
        for (DynamicObject row : this) {
            row.setParent(parent);
        }
    }

    public DynamicObject getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryName);
        row.setParent(parent);
        add(row);
        return row;
    }
}
