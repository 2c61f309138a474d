/*
 * Pairs each contract type group's long primary key with its string number, so callers can pick
 * the group by either id or number.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同类型分组：劳动合同、用工协议、其他协议（分组主键）
 */
public enum ContractTypeCatEnum {
    CON(1010L, "1010_S"),
    EMP(1020L, "1020_S"),
    OTHER(1030L, "1030_S");

    private final Long pkId;
    private final String number;

    ContractTypeCatEnum(Long pkId, String number) {
        this.pkId = pkId;
        this.number = number;
    }

    public Long getPkId() {
        return pkId;
    }

    public String getNumber() {
        return number;
    }
}
