/* Stand-in of the host platform's keyword mapping service (hrcs/IHRCSKeywordMappingService): mappings "hrcs_keywordmapping" of the store, whose rows map a keyword to the bill field it names (or to a customised key). */
package hoststub.remote.hrcs;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hoststub.Rows;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class IHRCSKeywordMappingService {
    private static final String MUCH_FLAG = "muchflag";

    /** The enabled mapping of the form's record. */
    public DynamicObject selectKeywordMappingWithCondition(String formId, Long id) {
        return mapping(formId, id, new QFilter("enable", "=", "1"));
    }

    public DynamicObject selectKeywordMapping(String formId, Long id) {
        return mapping(formId, id, null);
    }

    public Map<String, String> getRealReplacedMap(List<DynamicObject> bills, DynamicObjectCollection keywordMappings) {
        return replace(bills, keywordMappings, null);
    }

    public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> bills, DynamicObject mapping, String formId,
        Map<String, String> customizeKVs) {
        return replace(bills, mapping.getDynamicObjectCollection("entryentity"), customizeKVs);
    }

    public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> bills, DynamicObject mapping, String formId) {
        return replace(bills, mapping.getDynamicObjectCollection("entryentity"), null);
    }

    private static DynamicObject mapping(String formId, Long id, QFilter condition) {
        List<DynamicObject> found = Rows.query("hrcs_keywordmapping",
            new QFilter[]{new QFilter("formid", "=", formId), new QFilter("template", "=", id), condition}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Keyword to value; a keyword whose field holds several values over the bills names itself under "muchflag". */
    private static Map<String, String> replace(List<DynamicObject> bills, DynamicObjectCollection rows,
        Map<String, String> customizeKVs) {
        Map<String, String> out = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            String keyword = row.getString("keyword");
            if ("1".equals(row.getString("iscustomize"))) {
                out.put(keyword, customizeKVs == null ? null : customizeKVs.get(row.getString("customizekey")));
                continue;
            }
            Set<String> values = new LinkedHashSet<>();
            for (DynamicObject bill : bills) {
                for (Object v : bill.getAll(row.getString("field"))) {
                    String text = text(v);
                    if (text != null && !text.isEmpty()) {
                        values.add(text);
                    }
                }
            }
            if (values.size() > 1) {
                out.put(MUCH_FLAG, keyword);
            }
            out.put(keyword, values.isEmpty() ? "" : values.iterator().next());
        }
        return out;
    }

    private static String text(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            Object name = ref.get("name");
            return name != null ? String.valueOf(name) : ref.getString("id");
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return v == null ? null : String.valueOf(v);
    }
}
