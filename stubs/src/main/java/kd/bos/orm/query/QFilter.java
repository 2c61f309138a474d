/* Stand-in of the host platform's QFilter: a filter evaluated against stored records. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * In this stub a filter is checked in memory, record by record, through test against the store's
 * rows, while the platform's QFilter is turned into a SQL condition and run by the database.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** True when the record matches: AND binds tighter than OR, a nested filter counts as one term. */
    public boolean test(DynamicObject record) {
        boolean any = false;
        boolean group = matchSelf(record);
        for (Object[] nest : nests) {
            boolean term = ((QFilter) nest[1]).test(record);
            if ("and".equals(nest[0])) {
                group = group && term;
            } else {
                any = any || group;
                group = term;
            }
        }
        return any || group;
    }

    public static boolean testAll(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchSelf(DynamicObject record) {
        if (property == null) {
            return true;
        }
        if (property.matches("\\d+")) {
            return compare(Long.valueOf(property), value) == 0 == "=".equals(cp);
        }
        List<Object> actual = record.getAll(property);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp);
        for (Object a : actual) {
            if (matchOne(a)) {
                return !negative;
            }
        }
        return negative;
    }

    private boolean matchOne(Object a) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return compare(a, value) == 0;
            case "in":
            case "not in":
                return values(value).stream().anyMatch(v -> compare(a, v) == 0);
            case ">":
                return compare(a, value) > 0;
            case ">=":
                return compare(a, value) >= 0;
            case "<":
                return compare(a, value) < 0;
            case "<=":
                return compare(a, value) <= 0;
            case "like":
            case "ftlike":
                return a != null && String.valueOf(plain(a)).matches(
                    ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            case "is null":
            case "is not null":
                Object p = plain(a);
                return p == null || "".equals(p) || Long.valueOf(0).equals(p);
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private static List<Object> values(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> out = new ArrayList<>();
            for (long l : (long[]) v) {
                out.add(l);
            }
            return out;
        }
        List<Object> one = new ArrayList<>();
        one.add(v);
        return one;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        return v;
    }

    /** Compares a stored value with a filter value the way the database would after conversion. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object stored, Object wanted) {
        Object a = plain(stored);
        Object b = plain(wanted);
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x == null || y == null) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
            return x.compareTo(y);
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = a instanceof Date ? (Date) a : hoststub.Store.parseDate((String) a);
            Date y = b instanceof Date ? (Date) b : hoststub.Store.parseDate((String) b);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return x.compareTo(y);
        }
        String x = a == null ? "" : String.valueOf(a).trim();
        String y = b == null ? "" : String.valueOf(b).trim();
        return x.compareTo(y);
    }

    private static boolean truth(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v) || "true".equalsIgnoreCase(String.valueOf(v)));
    }

    private static BigDecimal number(Object v) {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(String.valueOf(v));
        }
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A join on a base-data use-range table: "inner join T_U a on a.fdataid = e.fid and a.fuseorgid in (1,2)". */
    public static QFilter joinSQL(String entity, String joinSql) {
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("(?i)join\\s+(\\S+)\\s.*fuseorgid\\s+in\\s*\\(([^)]*)\\)").matcher(joinSql);
        if (!m.find()) {
            throw new IllegalArgumentException("join " + joinSql);
        }
        List<Long> orgs = new ArrayList<>();
        for (String s : m.group(2).split(",")) {
            if (!s.trim().isEmpty()) {
                orgs.add(Long.valueOf(s.trim()));
            }
        }
        return kd.bos.servicehelper.basedata.BaseDataServiceHelper.useRangeFilter(m.group(1), orgs);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
