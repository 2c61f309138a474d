/*
 * Holds certificate type ids as boxed Long values. Compare them with equals, because == on boxed
 * Longs of this size checks identity.
 */
package kd.hr.hlcm.common.enums;

/**
 * 证件类型（证件类型基础资料主键）
 */
public enum CertificateTypeEnum {
    ID_CARD(1010L),
    PASSPORT(1020L),
    HONG_KONG_AND_MACAO_RESIDENTS_MAINLAND_PASS(1030L),
    TAIWAN_RESIDENTS_MAINLAND_PASS(1040L);

    private final Long combKey;

    CertificateTypeEnum(Long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
