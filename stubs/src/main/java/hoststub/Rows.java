/* Stand-in helper of the host platform's query layer: ordering, top, and flat rows keyed by select strings. */
package hoststub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Rows {
    private Rows() {
    }

    /** Copies of the matching records, ordered ("f desc, g") and cut to top (top <= 0: all). */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
        // Rows here come from the in-memory Store rather than a database, and each is a copy, so
        // changing a returned row leaves the stored record as it was.
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject rec : sorted(Store.get().find(entity, filters), orderBy)) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            out.add(Store.get().copyAs(entity, rec));
        }
        return out;
    }

    public static List<DynamicObject> sorted(List<DynamicObject> recs, String orderBy) {
        List<DynamicObject> list = new ArrayList<>(recs);
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return list;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (x, y) -> compare(x.get(field), y.get(field));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        list.sort(cmp);
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Flat rows: one per record, or one per entry row where the select reads an entry. */
    public static DynamicObjectCollection flat(String entity, String select, List<DynamicObject> recs) {
        DynamicObjectCollection out = new DynamicObjectCollection(entity);
        List<String[]> cols = new ArrayList<>();
        String entry = null;
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            for (String f : Store.get().fieldsOf(entity)) {
                cols.add(new String[]{f, f});
            }
        } else {
            for (String s : select.split(",")) {
                String[] w = s.trim().split("(?i)\\s+as\\s+");
                if (w[0].isEmpty()) {
                    continue;
                }
                cols.add(new String[]{w[0].trim(), w.length > 1 ? w[1].trim() : w[0].trim()});
            }
        }
        for (String[] col : cols) {
            int dot = col[0].indexOf('.');
            if (dot > 0 && !recs.isEmpty()) {
                String head = col[0].substring(0, dot);
                if (recs.get(0).get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                }
            }
        }
        for (DynamicObject rec : recs) {
            List<DynamicObject> rows = new ArrayList<>();
            if (entry != null && !rec.getDynamicObjectCollection(entry).isEmpty()) {
                rows.addAll(rec.getDynamicObjectCollection(entry));
            } else {
                rows.add(null);
            }
            for (DynamicObject row : rows) {
                DynamicObject flat = new DynamicObject(entity);
                for (String[] col : cols) {
                    Object v;
                    if (row != null && col[0].startsWith(entry + ".")) {
                        v = row.get(col[0].substring(entry.length() + 1));
                    } else {
                        v = rec.get(col[0]);
                    }
                    if (v instanceof DynamicObject) {
                        v = ((DynamicObject) v).getPkValue();
                    }
                    flat.getValues().put(col[1], v);
                }
                out.add(flat);
            }
        }
        return out;
    }
}
