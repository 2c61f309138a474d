/* Stand-in of the host platform's DynamicObject: a property bag over the in-memory store (hoststub.Store). */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class DynamicObject extends DataEntityBase {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Fields set since loaded: a save of a stored record writes only these (and its entry rows' own). */
    private final java.util.Set<String> dirty = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private MainEntityType type;

    public DynamicObject(DynamicObjectType type) {
        // This stub keeps only a MainEntityType, so a plain DynamicObjectType passed in is
        // replaced by a new MainEntityType of the same name. getDynamicObjectType then does not
        // return the object given, unlike the platform, which keeps the type the record was built
        // with.
        this.type = type instanceof MainEntityType ? (MainEntityType) type : new MainEntityType(type.getName());
    }

    public DynamicObject(String entityName) {
        this.type = new MainEntityType(entityName);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public void setEntityName(String name) {
        this.type = new MainEntityType(name);
    }

    @Override
    public Object getPkValue() {
        // In this stub the pk is always the "id" value, whereas the platform reads whichever
        // property its entity type marks as the primary key.
        return values.get("id");
    }

    public boolean isDirty(String name) {
        return dirty.contains(name);
    }

    public void markClean() {
        dirty.clear();
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** The raw value at a (dotted) path; references stored as a bare pk are resolved through the store. */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (path.endsWith("_id")) {
                String ref = path.substring(0, path.length() - 3);
                if (values.containsKey(ref)) {
                    Object v = values.get(ref);
                    return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                }
            }
            if ("id".equalsIgnoreCase(path)) {
                return null;
            }
            DynamicObject stored = hoststub.Store.get().storedOf(this);
            if (stored != null && stored != this && stored.values.containsKey(path)) {
                return stored.get(path);
            }
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = get(head);
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        DynamicObject ref = toReference(head, v);
        if (ref == null) {
            return null;
        }
        if ("id".equalsIgnoreCase(rest)) {
            return ref.getPkValue();
        }
        return ref.get(rest);
    }

    private DynamicObject toReference(String field, Object v) {
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v == null || "".equals(v)) {
            return null;
        }
        return hoststub.Store.get().resolveReference(type.getName(), field, v);
    }

    /** Every value at a dotted path, through entry collections: what a filter compares. */
    public List<Object> getAll(String path) {
        List<Object> out = new ArrayList<>();
        if (values.containsKey(path) || path.indexOf('.') < 0) {
            Object v = get(path);
            if (v instanceof DynamicObjectCollection) {
                out.addAll((DynamicObjectCollection) v);
            } else {
                out.add(v);
            }
            return out;
        }
        int dot = path.indexOf('.');
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = get(head);
        if (v instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) v) {
                out.addAll(row.getAll(rest));
            }
            return out;
        }
        DynamicObject ref = toReference(head, v);
        if (ref == null) {
            out.add(null);
        } else if ("id".equalsIgnoreCase(rest)) {
            out.add(ref.getPkValue());
        } else {
            out.addAll(ref.getAll(rest));
        }
        return out;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            if (ref != null) {
                ref.set(name.substring(dot + 1), value);
                return;
            }
        }
        if (name.endsWith("_id") && !values.containsKey(name)) {
            String ref = name.substring(0, name.length() - 3);
            Object old = values.get(ref);
            if (!(old instanceof DynamicObject) || !java.util.Objects.equals(((DynamicObject) old).getPkValue(), value)) {
                values.put(ref, value);
                dirty.add(ref);
            }
            return;
        }
        values.put(name, value);
        dirty.add(name);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim()).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        return 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            return "1".equals(v) || "true".equalsIgnoreCase((String) v);
        }
        return false;
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof String) {
            return hoststub.Store.parseDate((String) v);
        }
        return (Date) v;
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if ("".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(String.valueOf(v));
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v == null ? null : String.valueOf(v));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        int dot = name.lastIndexOf('.');
        return v instanceof DynamicObject ? (DynamicObject) v
            : toReference(dot < 0 ? name : name.substring(dot + 1), v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.containsKey(name) ? values.get(name) : null;
        if (v == null && name.indexOf('.') > 0) {
            v = get(name);
        }
        if (v == null && name.indexOf('.') < 0) {
            DynamicObject stored = hoststub.Store.get().storedOf(this);
            if (stored != null && stored != this && stored.values.get(name) instanceof DynamicObjectCollection) {
                DynamicObjectCollection copy = new DynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) stored.values.get(name)) {
                    copy.add(hoststub.Store.copy(row));
                }
                copy.markClean();
                values.put(name, copy);
                return copy;
            }
        }
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(name);
        if (name.indexOf('.') < 0) {
            values.put(name, rows);
        }
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
