/*
 * Read-only holder passed to GetDyHis: its fields are final and only getters are offered. The
 * future-contract list is kept as the same reference the caller passed, so later changes to that
 * list show through the getter.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.vo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 生成合同版本的入参：签订单、原合同（可空）、待生效合同（可空）
 */
public class DyHisVO {
    private final DynamicObject signBill;
    private final DynamicObject oldContract;
    private final List<DynamicObject> futureContracts;

    public DyHisVO(DynamicObject signBill, DynamicObject oldContract, List<DynamicObject> futureContracts) {
        this.signBill = signBill;
        this.oldContract = oldContract;
        this.futureContracts = futureContracts;
    }

    public DynamicObject getSignBill() {
        return signBill;
    }

    public DynamicObject getOldContract() {
        return oldContract;
    }

    public List<DynamicObject> getFutureContracts() {
        return futureContracts;
    }
}
