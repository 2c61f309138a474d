/*
 * Holds contract category codes as strings, 1 for MAIN and 2 for OUTER.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同类别：主合同（全职）、外派合同
 */
public enum ContractCategoryEnum {
    MAIN("1"),
    OUTER("2");

    private final String combKey;

    ContractCategoryEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
