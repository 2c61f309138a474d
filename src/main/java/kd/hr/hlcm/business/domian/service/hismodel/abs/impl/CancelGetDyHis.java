/*
 * Builds the version records for a bill that cancels or stops a contract. The original contract is
 * copied into an invalid version starting the day after the cancel date. When that date is today
 * or later, it is joined by an effective version that runs from today to the cancel date and is
 * linked through sourcevid. The person's pending contracts under the same key are added as
 * discarded versions. For a cancel bill on protocol type CON, labor contracts signed with the bill
 * are created under the old main contract, and each contract listed in otherprotocol is cancelled
 * with the same dates.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs.impl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class CancelGetDyHis implements GetDyHis {
    private static final Log LOGGER = LogFactory.getLog(CancelGetDyHis.class);

    @Override
    public List<DynamicObject> getDyHis(DyHisVO dyHisVO) {
        DynamicObject oldContract = dyHisVO.getOldContract();
        DynamicObject signBill = dyHisVO.getSignBill();
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(3);

        // 解除： 原合同 sed ~ 签订单中的解聘日期  置无效
        DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
        // Result order: the original contract's effective version, if any, then its invalid
        // version, then discarded pending versions, then labor records.
        result.addAll(this.cancel(signBill, oldContract, oldHisInvalid));

        // 该人员该合同类型下自动取消未生效合同
        List<DynamicObject> discardFutureVersions = ContractHisHelper.getInstance().getDiscardFutureVersions(dyHisVO.getFutureContracts());
        result.addAll(discardFutureVersions);

        // Stop bills, and cancel bills of any other protocol type, skip the labor handling.
        if (ProtocolTypeEnum.CON.getCombKey().equals(signBill.getString("protocoltype"))
                && BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"))) {
            List<DynamicObject> list = this.handleCancelLaborContract(signBill, oldContract);
            if (!CollectionUtils.isEmpty(list)) {
                result.addAll(list);
            }
        }
        LOGGER.info("result size|{}", result.size());
        return result;
    }

    /**
     * Returns one or two versions of oldContract, dated from the bill's canceldate and stamped
     * with the bill's businesstype, reason and reason type.
     */
    private List<DynamicObject> cancel(DynamicObject signBill, DynamicObject oldContract, DynamicObject oldHisInvalid) {
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(2);
        Date cancelDate = HRDateTimeUtils.truncateDate(signBill.getDate("canceldate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // A cancel date equal to today also counts as future, since only a strictly earlier date
        // skips the extra version.
        boolean isFuture = !cancelDate.before(today);// 解聘日期是未来日期则不置无效
        oldHisInvalid.set("signstatus", signBill.getString("businesstype"));
        String cancelReason = signBill.getString("cancelreason");
        DynamicObject conReasonDy = signBill.getDynamicObject("cancelreasontype");
        oldHisInvalid.set("bsed", HRDateTimeUtils.getNextDay(cancelDate));
        // bsled is cleared on the invalid version; only the effective version gets an end date.
        oldHisInvalid.set("bsled", null);
        oldHisInvalid.set("actualenddate", cancelDate);
        oldHisInvalid.set("cancelreason", cancelReason);
        oldHisInvalid.set("cancelreasontype", conReasonDy);
        oldHisInvalid.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        // With today T and cancel date T+5: the invalid version gets bsed T+6, actualenddate and
        // planenddate T+5, and sourcevid N; the effective version gets id N, bsed T and bsled T+5.
        // With cancel date T-3, only the invalid version is returned, with bsed T-2.
        if (isFuture) {
            // A fresh id for the effective version, shared with the invalid version through
            // sourcevid.
            long id = ORM.create().genLongId(oldContract.getDataEntityType());
            oldHisInvalid.set("planenddate", cancelDate);
            oldHisInvalid.set("sourcevid", id);
            // 新生成合同代表解除对应的合同是生效状态
            DynamicObject oldHisSignStatus = ContractHisHelper.getInstance().copyContractVersion(oldContract);
            oldHisSignStatus.set("id", id);
            oldHisSignStatus.set("signstatus", signBill.getString("businesstype"));
            oldHisSignStatus.set("bsed", today);
            oldHisSignStatus.set("bsled", cancelDate);
            oldHisSignStatus.set("planenddate", cancelDate);
            oldHisSignStatus.set("cancelreason", cancelReason);
            oldHisSignStatus.set("cancelreasontype", conReasonDy);
            result.add(oldHisSignStatus);
        }
        // The invalid version is added last in both cases.
        result.add(oldHisInvalid);

        return result;
    }

    /**
     * 主合同解除时处理对应的劳务合同
     */
    private List<DynamicObject> handleCancelLaborContract(DynamicObject signBill, DynamicObject oldMainContract) {
        // 线签署了多份劳务合同的情况
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(4);
        // Labor contracts are built only when the bill says a protocol was signed and has entry
        // rows.
        boolean issignprotocol = signBill.getBoolean("issignprotocol");
        if (issignprotocol) {
            DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(dys)) {
                // 原合同的换签
                DynamicObject newHis = ContractHisHelper.getInstance().convertContract(signBill);
                newHis.set("actualenddate", null);
                List<DynamicObject> list = ContractHisHelper.getInstance().handleLaborContract(signBill, newHis);
                if (!CollectionUtils.isEmpty(list)) {
                    // Each labor version is attached to the original main contract.
                    list.forEach(val -> val.set("maincontract", oldMainContract));
                    result.addAll(list);
                }
            }
        }

        DynamicObjectCollection dys = signBill.getDynamicObjectCollection("otherprotocol");
        if (!CollectionUtils.isEmpty(dys)) {
            // Zero ids are dropped, so entries without a base-data reference are ignored.
            Long[] ids = dys.stream().map(val -> val.getLong("fbasedataid.id")).filter(val -> val != 0).toArray(Long[]::new);
            LOGGER.info("otherprotocol dys size:{}, ids size:{}", dys.size(), ids.length);
            if (ids.length > 0) {
                DynamicObject[] oldContracts = HLCMCommonRepository.queryDynamicObjectByPks("hlcm_contractsource", null, ids);
                LOGGER.info("query oldContracts length:{}", oldContracts != null ? oldContracts.length : 0);
                if (oldContracts != null && oldContracts.length > 0) {
                    for (DynamicObject oldContract : oldContracts) {
                        // 原合同
                        DynamicObject oldHisInvalid = ContractHisHelper.getInstance().copyContractVersion(oldContract);
                        // Each referenced protocol contract is ended with the same cancel date and
                        // reason as the main contract.
                        result.addAll(this.cancel(signBill, oldContract, oldHisInvalid));
                    }
                }
            }
        }
        return result;
    }

}
