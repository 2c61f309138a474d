/*
 * Builds the version records for a change bill: a new contract version converted from the bill,
 * any labor-contract versions derived from it, and an invalid version of the original contract
 * from the new start date. When the start date lies after today, an extra effective version of the
 * original contract covers today up to the day before the start, linked to the invalid version
 * through sourcevid.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

public class ChangeGetDyHis implements GetDyHis {

    @Override
    public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
        DynamicObject oldContract = dyHisVO.getOldContract();
        DynamicObject signBill = dyHisVO.getSignBill();
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(3);
        DynamicObject newHis = ContractHisHelper.getInstance().convertContract(signBill);
        result.add(newHis);

        // 变更 && 续签： 劳服合同生成
        List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(dyHisVO.getSignBill(), newHis);
        if (!CollectionUtils.isEmpty(list)) {
            result.addAll(list);
        }

        // 变更 && 续签： 原合同 sed ~ 签订单中的开始日期 - 1天  置无效
        DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
        // With start date S, the invalid version gets bsed S and actualenddate S-1.
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        Date endDate = HRDateTimeUtils.getBeforeDay(startDate);
        oldHisInvalid.set("bsed", startDate);
        oldHisInvalid.set("actualenddate", endDate);
        oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        oldHisInvalid.set("signstatus", signBill.getString("businesstype"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // True when S-1 is today or later, meaning S is at least tomorrow. With today T and S =
        // T+10, the effective version spans T to T+9. With S = T, endDate is yesterday and only
        // the invalid version is added.
        if (!endDate.before(today)) {
            // 如果结束日期不早于当前日期 ：代表起始日期是未来日期，
            // 所以另生成一个新的版本代表旧合同在此之前的生效版本
            long id = ORM.create().genLongId(oldContract.getDataEntityType());
            oldHisInvalid.set("sourcevid", id);
            DynamicObject oldHisSignStatus = ContractHisHelper.getInstance().copyContractVersion(oldContract);
            oldHisSignStatus.set("id", id);
            oldHisSignStatus.set("signstatus", signBill.getString("businesstype"));
            oldHisSignStatus.set("bsed", today);
            oldHisSignStatus.set("bsled", HRDateTimeUtils.getBeforeDay(startDate));
            result.add(oldHisSignStatus);
        }
        // Order in result: new version, labor versions, effective old version if any, then the
        // invalid old version.
        result.add(oldHisInvalid);
        return result;
    }
}
