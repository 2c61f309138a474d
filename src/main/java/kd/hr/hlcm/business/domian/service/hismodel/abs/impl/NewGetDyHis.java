/*
 * Builds the records for a new contract: one version converted from the sign bill, followed by any
 * labor-contract versions that handleLaborContract derives from it, with no original contract
 * used.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;

public class NewGetDyHis implements GetDyHis {

    @Override
    public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
        //生成合同版本历史
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(1);
        DynamicObject newHis = ContractHisHelper.getInstance().convertContract(dyHisVO.getSignBill());
        result.add(newHis);
        // newHis is passed so the labor versions can be built against the new main contract; an
        // empty list adds nothing.
        List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(dyHisVO.getSignBill(), newHis);
        if (!CollectionUtils.isEmpty(list)) {
            result.addAll(list);
        }
        return result;
    }
}
