/* Stand-in of the host platform's database: one in-memory store of records keyed by entity number. */
package hoststub;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Records here live only in memory in one static instance, so they last just for this process and
 * reset() drops them all, unlike the platform's database, which keeps them.
 */
public class Store {
    private static Store instance = new Store();

    /** Sub-entities that share the table of their base entity, read from entity-bases.json. */
    private final Map<String, String> bases = new HashMap<>();
    /** Entry entities queried on their own: entity -> {parent entity, entry field}, rows carry "billid". */
    private final Map<String, String[]> entries = new HashMap<>();
    private final Map<String, LinkedHashMap<Object, DynamicObject>> tables = new HashMap<>();
    private final Map<String, Set<String>> fields = new HashMap<>();
    private final Map<String, String> refEntities = new HashMap<>();
    private final Map<String, Map<String, Set<Object>>> changes = new LinkedHashMap<>();
    private final Deque<Frame> frames = new ArrayDeque<>();
    private final Map<String, Object> sections = new HashMap<>();
    private long nextId = 1_000_000L;
    private long userId;

    /** An open transaction: the writes (and change-log notes) to undo on rollback, none where writes are not journaled. */
    public static final class Frame {
        final boolean journaled;
        final List<Object[]> undo = new ArrayList<>();
        final List<Object[]> notes = new ArrayList<>();
        boolean rollback;

        Frame(boolean journaled) {
            this.journaled = journaled;
        }
    }

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/entity-bases.json")) {
            if (in != null) {
                JSONObject map = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
                for (String base : map.keySet()) {
                    if ("_entries".equals(base)) {
                        JSONObject e = map.getJSONObject(base);
                        for (String entry : e.keySet()) {
                            entries.put(entry, e.getJSONArray(entry).toJavaList(String.class).toArray(new String[0]));
                        }
                        continue;
                    }
                    for (Object sub : map.getJSONArray(base)) {
                        bases.put((String) sub, base);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static Store get() {
        return instance;
    }

    /** A fresh, empty store (tests and the runner start from one). */
    public static Store reset() {
        instance = new Store();
        return instance;
    }

    public long getUserId() {
        return userId;
    }

    /** A top-level section of the data file that is not an entity (e.g. "init"). */
    public Object section(String name) {
        return sections.get(name);
    }

    public synchronized long newId() {
        return nextId++;
    }

    public String tableOf(String entity) {
        return bases.getOrDefault(entity, entity);
    }

    public Set<String> fieldsOf(String entity) {
        Set<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        out.addAll(fields.getOrDefault(tableOf(entity), new TreeSet<>()));
        out.addAll(fields.getOrDefault(entity, new TreeSet<>()));
        return out;
    }

    private LinkedHashMap<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(tableOf(entity), k -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- reading

    /** The live records of an entity that match every filter (a null filter is no condition). */
    public synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject rec : entryRows(entity)) {
            if (QFilter.testAll(rec, filters)) {
                out.add(rec);
            }
        }
        for (DynamicObject rec : new ArrayList<>(table(entity).values())) {
            if (QFilter.testAll(rec, filters)) {
                out.add(rec);
            }
        }
        return out;
    }

    public synchronized DynamicObject live(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        for (DynamicObject row : entryRows(entity)) {
            if (key(pk).equals(key(row.getPkValue()))) {
                return row;
            }
        }
        return table(entity).get(key(pk));
    }

    /** The live rows of an entry entity, each with its bill's pk as "billid". */
    private List<DynamicObject> entryRows(String entity) {
        List<DynamicObject> out = new ArrayList<>();
        String[] entry = entries.get(entity);
        if (entry != null) {
            for (DynamicObject parent : table(entry[0]).values()) {
                for (DynamicObject row : parent.getDynamicObjectCollection(entry[1])) {
                    row.getValues().put("billid", parent.getPkValue());
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** Replaces a stored entry row inside its bill; false where no bill holds that row. */
    private boolean saveEntryRow(String entity, DynamicObject obj) {
        String[] entry = entries.get(entity);
        if (entry == null || isEmptyPk(obj.getPkValue())) {
            return false;
        }
        for (Map.Entry<Object, DynamicObject> e : table(entry[0]).entrySet()) {
            DynamicObjectCollection rows = e.getValue().getDynamicObjectCollection(entry[1]);
            for (int i = 0; i < rows.size(); i++) {
                if (key(obj.getPkValue()).equals(key(rows.get(i).getPkValue()))) {
                    journal(entry[0], e.getKey(), copy(e.getValue()));
                    DynamicObject row = copy(obj);
                    row.setEntityName(entry[1]);
                    row.getValues().put("billid", e.getKey());
                    rows.set(i, row);
                    note(entry[0], "updated", e.getKey());
                    return true;
                }
            }
        }
        return false;
    }

    /** A copy of the stored record, typed as the entity asked for where that is a sub-entity. */
    public DynamicObject load(String entity, Object pk) {
        DynamicObject rec = live(entity, pk);
        return rec == null ? null : copyAs(entity, rec);
    }

    /** Takes a record out of the store, unlisted in the change log: a record the host hands over before storing it. */
    public synchronized DynamicObject take(String entity, Object pk) {
        DynamicObject rec = load(entity, pk);
        if (rec != null) {
            table(entity).remove(key(pk));
        }
        return rec;
    }

    public DynamicObject copyAs(String entity, DynamicObject rec) {
        DynamicObject c = copy(rec);
        if (!entity.equals(tableOf(entity))) {
            c.setEntityName(entity);
        }
        return c;
    }

    /** The stored record behind an object, for fields that a reference or a partial copy lacks. */
    public synchronized DynamicObject storedOf(DynamicObject obj) {
        Object pk = obj.getValues().get("id");
        if (pk == null) {
            return null;
        }
        LinkedHashMap<Object, DynamicObject> t = tables.get(tableOf(obj.getDataEntityType().getName()));
        return t == null ? null : t.get(key(pk));
    }

    /** A reference held as a bare pk: the stored record of the entity that field refers to. */
    public DynamicObject resolveReference(String ownerEntity, String field, Object pk) {
        String target = refEntities.get(ownerEntity + "." + field.toLowerCase());
        if (target == null) {
            target = refEntities.get(field.toLowerCase());
        }
        if (target == null) {
            return null;
        }
        DynamicObject rec = live(target, pk);
        if (rec != null) {
            return rec;
        }
        DynamicObject ref = new DynamicObject(target);
        ref.getValues().put("id", key(pk));
        return ref;
    }

    public void registerReference(String ownerEntity, String field, String target) {
        refEntities.put(ownerEntity + "." + field.toLowerCase(), target);
        refEntities.putIfAbsent(field.toLowerCase(), target);
    }

    // ---------------------------------------------------------------- writing

    /** Inserts or replaces the records; new ids for records and entry rows without one. */
    public synchronized void save(String entity, DynamicObject... objs) {
        for (DynamicObject obj : objs) {
            if (obj == null || saveEntryRow(entity, obj)) {
                continue;
            }
            if (isEmptyPk(obj.getPkValue())) {
                obj.set("id", newId());
            }
            assignRowIds(obj);
            Object key = key(obj.getPkValue());
            DynamicObject existing = table(entity).get(key);
            DynamicObject stored;
            if (existing != null) {
                journal(entity, key, copy(existing));
                merge(existing, obj);
                stored = existing;
            } else {
                stored = copy(obj);
                String name = obj.getDataEntityType().getName();
                stored.setEntityName(tableOf(name).equals(tableOf(entity)) && !name.equals(tableOf(entity)) ? name : entity);
                journal(entity, key, table(entity).put(key, stored));
            }
            learnFields(entity, stored);
            note(entity, existing != null ? "updated" : "saved", key);
            clean(obj);
        }
    }

    /** Writes what the object changed onto the stored record, as the platform saves only changed fields. */
    private static void merge(DynamicObject stored, DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            Object old = stored.getValues().get(e.getKey());
            if (v instanceof DynamicObjectCollection && old instanceof DynamicObjectCollection
                && !obj.isDirty(e.getKey()) && !((DynamicObjectCollection) v).isModified()) {
                DynamicObjectCollection oldRows = (DynamicObjectCollection) old;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject match = null;
                    for (DynamicObject o : oldRows) {
                        if (key(row.getPkValue()).equals(key(o.getPkValue()))) {
                            match = o;
                        }
                    }
                    if (match != null) {
                        merge(match, row);
                    } else {
                        oldRows.add(copy(row));
                    }
                }
                oldRows.markClean();
            } else if (obj.isDirty(e.getKey()) || v instanceof DynamicObjectCollection || old == null && v != null) {
                stored.getValues().put(e.getKey(), copyValue(e.getKey(), v));
            }
        }
    }

    private static void clean(DynamicObject obj) {
        obj.markClean();
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).markClean();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    clean(row);
                }
            }
        }
    }

    public synchronized void delete(String entity, Object pk) {
        Object key = key(pk);
        DynamicObject old = table(entity).remove(key);
        if (old != null) {
            journal(entity, key, old);
            note(entity, "deleted", key);
        }
    }

    private void assignRowIds(DynamicObject obj) {
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (isEmptyPk(row.getPkValue())) {
                        row.set("id", newId());
                    }
                    assignRowIds(row);
                }
            }
        }
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d+")) {
            return Long.valueOf((String) pk);
        }
        return pk;
    }

    private void note(String entity, String kind, Object key) {
        Map<String, Set<Object>> kinds = changes.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        if ((!"updated".equals(kind) || !kinds.getOrDefault("saved", new java.util.HashSet<>()).contains(key))
            && kinds.computeIfAbsent(kind, k -> new java.util.LinkedHashSet<>()).add(key)) {
            Frame top = frames.peek();
            if (top != null && top.journaled) {
                top.notes.add(new Object[]{entity, kind, key});
            }
        }
    }

    private void journal(String entity, Object key, DynamicObject old) {
        Frame top = frames.peek();
        if (top != null && top.journaled) {
            top.undo.add(new Object[]{entity, key, old});
        }
    }

    private void learnFields(String entity, DynamicObject rec) {
        Set<String> set = fields.computeIfAbsent(tableOf(entity), k -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        set.addAll(rec.getValues().keySet());
        for (Map.Entry<String, Object> e : rec.getValues().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    learnFields(e.getKey(), row);
                }
            }
        }
    }

    // ---------------------------------------------------------------- transactions

    public synchronized Frame open(boolean journaled) {
        Frame top = frames.peek();
        Frame f = journaled && top != null && top.journaled ? top : new Frame(journaled);
        frames.push(f);
        return f;
    }

    public synchronized void close(Frame f) {
        if (frames.isEmpty() || frames.peek() != f) {
            return;
        }
        frames.pop();
        if (frames.contains(f) || !f.rollback) {
            return;
        }
        for (int i = f.undo.size() - 1; i >= 0; i--) {
            Object[] u = f.undo.get(i);
            LinkedHashMap<Object, DynamicObject> t = table((String) u[0]);
            if (u[2] == null) {
                t.remove(u[1]);
            } else {
                t.put(u[1], (DynamicObject) u[2]);
            }
        }
        f.undo.clear();
        for (Object[] n : f.notes) {
            changes.get(n[0]).get(n[1]).remove(n[2]);
        }
        f.notes.clear();
    }

    // ---------------------------------------------------------------- copies and conversion

    public static DynamicObject copy(DynamicObject src) {
        if (src == null) {
            return null;
        }
        DynamicObject c = new DynamicObject(src.getDataEntityType().getName());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            c.getValues().put(e.getKey(), copyValue(e.getKey(), e.getValue()));
        }
        return c;
    }

    private static Object copyValue(String name, Object v) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(name);
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(copy(row));
            }
            rows.markClean();
            return rows;
        }
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    public static Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            if (s.length() == p.length()) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(p);
                    f.setLenient(false);
                    return f.parse(s);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Loads a data file: {"user": id, "<entity>": [records], other sections kept as they are}. */
    public void loadJson(String json) {
        JSONObject root = JSON.parseObject(json, com.alibaba.fastjson.parser.Feature.OrderedField);
        for (String key : root.keySet()) {
            Object v = root.get(key);
            if ("user".equals(key)) {
                userId = root.getLongValue(key);
            } else if (v instanceof JSONArray && key.indexOf('_') > 0) {
                for (Object rec : (JSONArray) v) {
                    DynamicObject obj = (DynamicObject) fromJson(key, key, rec);
                    Object pk = obj.getPkValue();
                    if (pk != null && key(pk) instanceof Long) {
                        nextId = Math.max(nextId, (Long) key(pk) + 1);
                    }
                    if (isEmptyPk(pk)) {
                        obj.set("id", newId());
                    }
                    assignRowIds(obj);
                    table(key).put(key(obj.getPkValue()), obj);
                    learnFields(key, obj);
                }
            } else {
                sections.put(key, v);
            }
        }
    }

    /** JSON to a store value: objects are references (or records), arrays of objects entry rows. */
    public Object fromJson(String owner, String field, Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            String entity = o.containsKey("_entity") ? o.getString("_entity") : field;
            if (o.containsKey("_entity")) {
                registerReference(owner, field, entity);
            }
            DynamicObject obj = new DynamicObject(entity);
            for (String k : o.keySet()) {
                if (!"_entity".equals(k)) {
                    obj.getValues().put(k, fromJson(entity, k, o.get(k)));
                }
            }
            return obj;
        }
        if (v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            if (!arr.isEmpty() && arr.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(field);
                for (Object row : arr) {
                    rows.add((DynamicObject) fromJson(owner, field, row));
                }
                rows.markClean();
                return rows;
            }
            List<Object> list = new ArrayList<>();
            for (Object e : arr) {
                list.add(fromJson(owner, field, e));
            }
            return list;
        }
        if (v instanceof String) {
            String s = (String) v;
            if (s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                return parseDate(s);
            }
            return s;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof java.math.BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            return new BigDecimal(String.valueOf(v));
        }
        return v;
    }

    /** A value as plain JSON: records as maps (references as their pk), dates as text. */
    /** The store as a data file again (references keep their "_entity"), so that a later run starts from it. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> toDataFile() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user", userId);
        out.putAll(sections);
        for (LinkedHashMap<Object, DynamicObject> table : tables.values()) {
            for (DynamicObject rec : table.values()) {
                ((List<Object>) out.computeIfAbsent(rec.getDataEntityType().getName(), k -> new ArrayList<>()))
                    .add(toData(rec, false));
            }
        }
        return out;
    }

    private static Object toData(Object v, boolean reference) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Map<String, Object> m = new LinkedHashMap<>();
            if (reference) {
                m.put("_entity", o.getDataEntityType().getName());
            }
            for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
                Object val = e.getValue();
                if (val instanceof DynamicObjectCollection) {
                    List<Object> rows = new ArrayList<>();
                    for (DynamicObject row : (DynamicObjectCollection) val) {
                        rows.add(toData(row, false));
                    }
                    m.put(e.getKey(), rows);
                } else {
                    m.put(e.getKey(), toData(val, true));
                }
            }
            return m;
        }
        return v instanceof Date || v instanceof Collection || v instanceof Map ? toJson(v) : v;
    }

    public static Object toJson(Object v) {
        return toJson(v, 0);
    }

    private static Object toJson(Object v, int depth) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            if (depth > 0 && o.getPkValue() != null) {
                return o.getPkValue();
            }
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
                Object val = e.getValue();
                m.put(e.getKey(), val instanceof DynamicObjectCollection ? toJson(val, depth) : toJson(val, depth + 1));
            }
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object e : (Collection<?>) v) {
                l.add(toJson(e, depth));
            }
            return l;
        }
        if (v instanceof Object[]) {
            List<Object> l = new ArrayList<>();
            for (Object e : (Object[]) v) {
                l.add(toJson(e, depth));
            }
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), toJson(e.getValue(), depth));
            }
            return m;
        }
        if (v instanceof Map.Entry) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(String.valueOf(((Map.Entry<?, ?>) v).getKey()), toJson(((Map.Entry<?, ?>) v).getValue(), depth));
            return m;
        }
        if (v instanceof java.util.Optional) {
            return toJson(((java.util.Optional<?>) v).orElse(null), depth);
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v).replace(" 00:00:00", "");
        }
        if (v instanceof QFilter) {
            return v.toString();
        }
        return v;
    }

    /** The records written since the store was loaded: entity, then saved/updated/deleted. */
    public synchronized Map<String, Object> changes() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Set<Object>>> e : changes.entrySet()) {
            Map<String, Object> kinds = new LinkedHashMap<>();
            for (Map.Entry<String, Set<Object>> k : e.getValue().entrySet()) {
                List<Object> list = new ArrayList<>();
                for (Object key : k.getValue()) {
                    DynamicObject rec = live(e.getKey(), key);
                    if ("deleted".equals(k.getKey())) {
                        if (rec == null) {
                            list.add(key);
                        }
                    } else if (rec != null) {
                        list.add(toJson(rec));
                    }
                }
                if (!list.isEmpty()) {
                    kinds.put(k.getKey(), list);
                }
            }
            if (!kinds.isEmpty()) {
                out.put(e.getKey(), kinds);
            }
        }
        return out;
    }
}
