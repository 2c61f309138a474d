/*
 * Contract-field extension hook whose only method has an empty body, leaving the contract exactly
 * as the caller built it.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.hismodel.IGenerateContractService;

/**
 * 默认实现：无扩展字段
 */
public class GenerateContractService implements IGenerateContractService {

    @Override
    public void setContractFieldsForExt(DynamicObject signBill, DynamicObject contract) {
        // 标准字段已由调用方设置
    }
}
