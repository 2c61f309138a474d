/*
 * Holds the long base-data keys for the full-time and expatriate position types.
 */
package kd.hr.hlcm.common.enums;

/**
 * 任职类型（基础资料主键）：全职、外派
 */
public enum PostypeEnum {
    FULL(1010L),
    EXPATRIATE(1040L);

    private final Long value;

    PostypeEnum(Long value) {
        this.value = value;
    }

    public Long getCombKey() {
        return value;
    }
}
