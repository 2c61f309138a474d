/*
 * Implementations copy extension fields from the sign bill onto the generated contract.
 */
package kd.sdk.hr.hlcm.business.domain.hismodel;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：由签署单生成合同档案时设置扩展字段
 */
public interface IGenerateContractService {

    void setContractFieldsForExt(DynamicObject signBill, DynamicObject contract);
}
