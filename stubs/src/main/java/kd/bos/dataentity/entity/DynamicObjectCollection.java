/* Stand-in of the host platform's DynamicObjectCollection: the rows of an entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
    private final String entryName;
    /** Rows added, removed or replaced since loaded: a save then writes the rows as they are. */
    private boolean modified;

    public DynamicObjectCollection() {
        this("entryentity");
    }

    public DynamicObjectCollection(String entryName) {
        this.entryName = entryName;
    }

    public boolean isModified() {
        return modified;
    }

    public void markClean() {
        modified = false;
    }

    @Override
    public boolean add(DynamicObject row) {
        modified = true;
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        modified = true;
        super.add(index, row);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        modified = true;
        return super.addAll(rows);
    }

    @Override
    public DynamicObject set(int index, DynamicObject row) {
        modified = true;
        return super.set(index, row);
    }

    @Override
    public DynamicObject remove(int index) {
        modified = true;
        return super.remove(index);
    }

    @Override
    public boolean remove(Object row) {
        modified = true;
        return super.remove(row);
    }

    @Override
    public boolean removeIf(Predicate<? super DynamicObject> filter) {
        modified = true;
        return super.removeIf(filter);
    }

    @Override
    public void clear() {
        modified = true;
        super.clear();
    }

    public DynamicObject addNew() {
        // The new row's type is built from the entry name alone, not taken from the collection's
        // row type as on the platform.
        DynamicObject row = new DynamicObject(entryName);
        add(row);
        return row;
    }
}
