/*
 * Turns a batch of signing bills into contract version records and submits them to the history
 * model in one call. init must run first: it stores the bills, caches pending current-version
 * contracts for cancel or stop bills, and loads each bill's original contract by id. genContract
 * then checks each bill's business type and picks a handler from GetDyHisEnum by that type. It
 * collects the versions each handler builds from a DyHisVO, which holds the bill, its cached
 * original contract and its pending contracts. If the history call returns code "200", pre-warning
 * records for the bills are deleted in a thread pool task; any other code raises KDBizException.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.PreWarnRepository;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.CancelGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.ChangeGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.NewGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.impl.RenewGetDyHis;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.business.domian.service.hismodel.impl.ContractHisModel;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 签订单生成合同
 */
public class GenContractService {
    private static final Log LOGGER = LogFactory.getLog(ContractHisModel.class);
    /**
     * Joined with the business type code to form an enum constant name, so type "3" gives
     * GET_DY_HIS_ENUM_3.
     */
    private static final String ENUM_PREFIX = "GET_DY_HIS_ENUM_";
    /**
     * Task name passed to ThreadPools.executeOnce for the pre-warning cleanup that follows a
     * successful history call.
     */
    private static final String DEL_PRE_WARN_TASK = "del_pre_warn_task";
    /**
     * Original contracts loaded in init and keyed by id; genContract hands handlers these queried
     * objects instead of the bill's own reference object.
     */
    private Map<Long, DynamicObject> oldContractMap = new HashMap<>();
    /**
     * Pending contracts keyed by makeKey; a key is present only for cancel or stop bills that
     * matched at least one pending contract.
     */
    private Map<String, List<DynamicObject>> futureContractMap = new HashMap<>();

    public DynamicObject[] getSignBills() {
        return signBills;
    }

    private DynamicObject[] signBills;

    /**
     * Must be called before genContract, which reads signBills and both caches. Bills with an
     * empty oldcontract are filtered out, so the query covers only real references; returns this
     * for chaining.
     */
    public GenContractService init(DynamicObject[] signBills) {
        this.signBills = signBills;
        //缓存即将生效的合同
        this.initFutureContractMap(signBills);

        //缓存原合同
        Object[] oldContractPkValues = Stream.of(this.signBills)
                .map(signBill -> signBill.getDynamicObject("oldcontract"))
                .filter(oldContract -> !HRObjectUtils.isEmpty(oldContract))
                .map(DataEntityBase::getPkValue).toArray();
        DynamicObject[] oldContracts = HLCMCommonRepository.queryDynamicObjectByPks("hlcm_contractsource", null, oldContractPkValues);
        for (DynamicObject oldContract : oldContracts) {
            this.oldContractMap.put(oldContract.getLong("id"), oldContract);
        }
        return this;
    }

    /**
     * Queries in one call the current-version, pending-status contracts of every person on a
     * cancel or stop bill, then groups them by makeKey. Because the key also holds position type
     * and protocol type, a person's pending contract of another protocol type is not matched.
     */
    private void initFutureContractMap(DynamicObject[] signBills) {
        Set<Long> personIdSet = Arrays.stream(signBills).filter(signBill -> Lists
                        .newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                        .contains(signBill.getString("businesstype")))
                .map(dy -> dy.getLong("person_id")).collect(Collectors.toSet());
        QFilter fixedFilter = new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode()));
        QFilter personFilter = new QFilter("person", "in", personIdSet);
        DynamicObject[] futureContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", null,
                fixedFilter.and(personFilter));
        Map<String, List<DynamicObject>> futureContractGroup = Arrays.stream(futureContracts)
                .collect(Collectors.groupingBy(this::makeKey));
        for (DynamicObject signBill : signBills) {
            String businessType = signBill.getString("businesstype");
            if (Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                    .contains(businessType)) {
                String key = this.makeKey(signBill);
                List<DynamicObject> futureContractList = futureContractGroup.get(key);
                // Keys with no pending contract are left out, so genContract gets null for them
                // from the map.
                if (futureContractGroup.containsKey(key)) {
                    this.futureContractMap.put(key, futureContractList);
                }
            }
        }
    }

    /**
     * Reads the same three fields from contracts and bills, so both sides produce matching keys;
     * person 1001, position type 7 and protocol type "A" give "1001_7_A". Locale.ROOT keeps the
     * number format independent of the default locale.
     */
    private String makeKey(DynamicObject futureContract) {
        long personId = futureContract.getLong("person_id");
        long posTypeId = futureContract.getLong("postype_id");
        String protocolType = futureContract.getString("protocoltype");
        return String.format(Locale.ROOT, "%d_%d_%s", personId, posTypeId, protocolType);
    }

    /**
     * Deletes pre-warning records per bill by person, position type and protocol type; an
     * exception for one bill is logged and the loop goes on to the next bill.
     */
    private void afterGenContract() {
        for (DynamicObject signBill : this.getSignBills()) {
            long personId = signBill.getLong("person_id");
            long posTypeId = signBill.getLong("postype_id");
            String protocolType = signBill.getString("protocoltype");
            try {
                PreWarnRepository.getInstance().deletePreWarn2(personId, posTypeId, protocolType);
            } catch (Exception exp) {
                LOGGER.error("deletePreWarn2 error", exp);
            }
        }
    }

    /**
     * 1新合同 2续签 3 变更 4解除 5终止
     * 生成合同
     */
    public void genContract() {
        DynamicObject[] signBills = this.getSignBills();
        List<DynamicObject> hisDynList = new ArrayList<>(signBills.length);
        for (DynamicObject signBill : signBills) {
            // 合同类型
            String businessType = signBill.getString("businesstype");
            LOGGER.info("the contract businesstype|{}", businessType);
            // A blank or out-of-range type fails here before any record is sent, so one bad bill
            // stops the whole batch.
            Assert.hasText(businessType, "param businesstype is null or empty");
            Assert.isTrue(Arrays.asList("1", "2", "3", "4", "5").contains(businessType), "param businesstype must 1~5");
            // 原合同
            Optional<DynamicObject> oldContractOptional = Optional.ofNullable(signBill.getDynamicObject("oldcontract"));
            // Every type except 1 must reference an original contract, because those handlers copy
            // it to build its invalid version.
            if (Arrays.asList("2", "3", "4", "5").contains(businessType)) {
                Assert.isTrue(oldContractOptional.isPresent(),
                        String.format(Locale.ROOT, "when businessType=%s oldcontract must be not null", businessType));
            }
            // With no original contract the lookup falls back to key 0; only type 1 can get this
            // far without one.
            Long oldContractPkValue = oldContractOptional.map(contract -> contract.getLong("id")).orElse(0L);
            DynamicObject oldContract = this.oldContractMap.get(oldContractPkValue);
            // Null for bills other than cancel or stop, and for those with no pending contract
            // under this key.
            List<DynamicObject> futureContracts = this.futureContractMap.get(this.makeKey(signBill));
            GetDyHisEnum getDyHisEnum = GetDyHisEnum.valueOf(GenContractService.ENUM_PREFIX.concat(businessType));
            DyHisVO dyHisVO = new DyHisVO(signBill, oldContract, futureContracts);
            hisDynList.addAll(getDyHisEnum.getDyHisHandler().getDyHis(dyHisVO));
        }
        // An empty list means no history call and no pre-warning cleanup.
        if (!hisDynList.isEmpty()) {
            DynamicObject[] hisDyns = hisDynList.toArray(new DynamicObject[0]);
            LOGGER.info("hisDyns length|{}", hisDyns.length);
            HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(hisDyns);
            // Any code other than "200" throws before the cleanup task is scheduled, so
            // pre-warnings stay in place.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
            ThreadPools.executeOnce(GenContractService.DEL_PRE_WARN_TASK, this::afterGenContract);
        }
    }


    /**
     * Maps business type codes 1 to 5 to their handlers. Codes 4 and 5 both use CancelGetDyHis,
     * which tells them apart by the bill's businesstype. Each constant holds one handler instance
     * that is reused by every call.
     */
    enum GetDyHisEnum {

        GET_DY_HIS_ENUM_1(new NewGetDyHis()),
        GET_DY_HIS_ENUM_2(new RenewGetDyHis()),
        GET_DY_HIS_ENUM_3(new ChangeGetDyHis()),
        GET_DY_HIS_ENUM_4(new CancelGetDyHis()),
        GET_DY_HIS_ENUM_5(new CancelGetDyHis());

        private GetDyHis getDyHis;

        GetDyHisEnum(GetDyHis getDyHis) {
            this.getDyHis = getDyHis;
        }

        public GetDyHis getDyHisHandler() {
            return this.getDyHis;
        }
    }
}
