/*
 * Carrier for one personnel-file query result. Every field is set once in the constructor and read
 * only through getters.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * 任职档案查询结果：档案、任职类型、劳动关系类型分类、用工关系状态
 */
public class ErManQueryResult {

    private final Long erManFileId;

    private final Long posTypeId;

    /**
     * The list passed in is stored and returned as the same reference, so later changes by the
     * caller show through the getter.
     */
    private final List<Long> laborRelTypeClsId;

    private final Long labrelStatusPrdId;

    public ErManQueryResult(Long erManFileId, Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        this.erManFileId = erManFileId;
        this.posTypeId = posTypeId;
        this.laborRelTypeClsId = laborRelTypeClsId;
        this.labrelStatusPrdId = labrelStatusPrdId;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public List<Long> getLaborRelTypeClsId() {
        return laborRelTypeClsId;
    }

    public Long getLabrelStatusPrdId() {
        return labrelStatusPrdId;
    }
}
