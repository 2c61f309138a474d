/*
 * Turns the raw value of a combo field on a DynamicObject into its display name by routing the
 * field name to the matching enum's lookup. Only the listed field names are recognised. Any other
 * field, and a null value, give an empty string. getComboOptionName wraps that result in a
 * LocaleString.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;

/**
 * 下拉字段当前值的显示名称
 */
public class ComboUtils {

    private ComboUtils() {
    }

    /**
     * @return 当前值的名称，无值或未知值返回空串
     */
    public static String getComboOptionLocaleName(DynamicObject obj, String comboField) {
        String value = obj.getString(comboField);
        if (value == null) {
            return "";
        }
        switch (comboField) {
            case "businesstype":
                return BusinessTypeEnum.getValueByKey(value);
            case "signstatus":
                // The signstatus field has two option sets: on contract apply, employee protocol
                // and other agreement bills it resolves through SignStatusEnum, and on any other
                // entity through ContractFileSignStatusEnum.
                return isSignBill(obj.getDataEntityType().getName()) ? SignStatusEnum.getValueByKey(value)
                        : ContractFileSignStatusEnum.getValueByKey(value);
            case "periodunit":
            case "entryperiodunit":
                return PeriodUnitEnum.getValueByKey(value);
            case "handlestatus":
                return HandleStatusEnum.getValueByKey(value);
            case "contractstatus":
                return ContractStatusEnum.getValueByKey(value);
            default:
                return "";
        }
    }

    public static LocaleString getComboOptionName(DynamicObject obj, String comboField) {
        return new LocaleString(getComboOptionLocaleName(obj, comboField));
    }

    /**
     * 签署单（合同申请、用工协议申请、其他协议）与合同档案的签署状态是两个下拉
     */
    private static boolean isSignBill(String entityName) {
        // Prefix matching covers every entity starting with hlcm_contractapply or
        // hlcm_empprotocol, while other agreements must match the name exactly.
        return entityName.startsWith("hlcm_contractapply") || entityName.startsWith("hlcm_empprotocol")
                || "hlcm_otheragreements".equals(entityName);
    }
}
