/*
 * Stand-in of the host platform's CodeRuleServiceHelper: numbering rules kept as bos_coderule records of the store
 * (bizobject = entity number, optional org, prefix, dateformat, seriallength, nextserial, modifiable, addview,
 * updaterecover). A number is prefix + date + "-" + zero-padded serial; getNumber takes the serial, readNumber peeks.
 */
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.Date;

import hoststub.Store;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    /** The rule of the entity for the org (a rule without org serves every org), or null. */
    private static DynamicObject rule(String entity, String orgId) {
        DynamicObject fallback = null;
        for (DynamicObject r : Store.get().find("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entity)})) {
            long org = r.getLong("org.id");
            if (org == 0L) {
                fallback = fallback == null ? r : fallback;
            } else if (orgId != null && String.valueOf(org).equals(orgId)) {
                return r;
            }
        }
        return fallback;
    }

    private static String number(DynamicObject rule, long serial) {
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        String dateFormat = rule.getString("dateformat");
        String date = dateFormat == null || dateFormat.isEmpty() ? "" : new SimpleDateFormat(dateFormat).format(new Date()) + "-";
        int length = rule.getInt("seriallength") <= 0 ? 5 : rule.getInt("seriallength");
        return prefix + date + String.format("%0" + length + "d", serial);
    }

    private static long nextSerial(DynamicObject rule) {
        return Math.max(1L, rule.getLong("nextserial"));
    }

    public static String readNumber(String entity, DynamicObject dataEntity, String orgId) {
        DynamicObject r = rule(entity, orgId);
        return r == null ? null : number(r, nextSerial(r));
    }

    public static synchronized String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        DynamicObject r = rule(entity, orgId);
        if (r == null) {
            return null;
        }
        long serial = nextSerial(r);
        DynamicObject saved = Store.copy(r);
        saved.set("nextserial", serial + 1);
        Store.get().save("bos_coderule", saved);
        return number(r, serial);
    }

    public static boolean isExist(String entity, DynamicObject dataEntity, String orgId) {
        return rule(entity, orgId) != null;
    }

    public static boolean isModifiable(String entity, DynamicObject dataEntity, String orgId) {
        DynamicObject r = rule(entity, orgId);
        return r != null && r.getBoolean("modifiable");
    }

    public static boolean isAddView(String entity, DynamicObject dataEntity, String orgId) {
        DynamicObject r = rule(entity, orgId);
        return r != null && r.getBoolean("addview");
    }

    public static CodeRuleInfo getCodeRule(String entity, DynamicObject dataEntity, String orgId) {
        DynamicObject r = rule(entity, orgId);
        return r == null ? null : new CodeRuleInfo(r);
    }
}
