/*
 * Builds and maintains history-versioned contract records, mostly in the entity
 * "hlcm_contractsource", from sign bills. convertContract fills a fresh record from a sign bill:
 * copied fields first, then defaults, then date-derived status and end date, then an extension
 * hook, then text entries. handleLaborContract derives one supplementary record per extra entry
 * row, each cloned from a main record. The remaining methods copy records or wrap
 * HisModelController calls that save, revise or delete versions; only reviseVersion and
 * callHisModelForUpdate check the response code. One shared instance is reached through
 * getInstance.
 */
package kd.hr.hlcm.business.domian.service.hismodel.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.proxy.impl.GenerateContractService;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.business.domain.hismodel.IGenerateContractService;

/**
 * @description: 合同历史原型助手，提供针对合同历史原型的易于使用的API
 * @title: ContractHisHelper
 */
public class ContractHisHelper {

    /**
     * Shared logger; handleLaborContract and getDiscardFutureVersions use it to record early exits
     * and errors.
     */
    private static final Log LOGGER = LogFactory.getLog(ContractHisHelper.class);

    /**
     * 私有化构造器
     */
    private ContractHisHelper() {
        // While SingletonHolder is first initialising, INSTANCE is still null here, so that
        // construction passes; any later construction, such as by reflection, finds INSTANCE set
        // and throws.
        if (SingletonHolder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * 获取单例
     *
     * @return ContractHisHelper
     */
    public static ContractHisHelper getInstance() {
        // The first call loads SingletonHolder, which creates the instance lazily; JVM class
        // initialisation runs once, so every caller gets the same object.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 转换签约单数据为合同数据
     *
     * @param signBill 签约单单据
     * @return {@linkplain DynamicObject}
     */
    public DynamicObject convertContract(DynamicObject signBill) {
        // Each call creates a new empty record of this entity, so nothing is shared between
        // conversions.
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject hisDy = contractHelper.generateEmptyDynamicObject();
        // 合并签约单信息到合同，后续再保存
        Date startDate = HRDateTimeUtils.truncateDate(signBill.getDate("startdate"));
        Date endDate = HRDateTimeUtils.truncateDate(signBill.getDate("enddate"));
        hisDy.set("protocoltype", signBill.getString("protocoltype"));
        hisDy.set("name", signBill.getString("empname"));
        hisDy.set("periodunit", signBill.getString("periodunit"));
        hisDy.set("empnumber", signBill.getString("empnumber"));
        hisDy.set("suggestsigncompany", signBill.getDynamicObject("suggestsigncompany"));
        hisDy.set("actualsigncompany", signBill.getDynamicObject("actualsigncompany"));
        hisDy.set("suggestsigncompanyhis", signBill.getDynamicObject("suggestsigncomphis"));
        hisDy.set("actualsigncompanyhis", signBill.getDynamicObject("actualsigncompanyhis"));
        hisDy.set("cardtype", signBill.getDynamicObject("cardtype"));
        hisDy.set("cardnumber", signBill.getString("cardnumber"));
        hisDy.set("householdregister", signBill.getString("householdregister"));
        hisDy.set("residentialaddress", signBill.getString("residentialaddress"));
        hisDy.set("empphone", signBill.getString("empphone"));
        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("stdposition", signBill.getDynamicObject("stdpostionhis"));
        hisDy.set("number", signBill.getString("contractnumber"));
        hisDy.set("contracttype", signBill.getDynamicObject("contracttype"));
        hisDy.set("period", signBill.getBigDecimal("period"));
        hisDy.set("periodtype", signBill.getDynamicObject("periodtype"));
        hisDy.set("startdate", startDate);
        hisDy.set("enddate", endDate);
        // 默认值
        setTemplateValue(hisDy);
        // The actual sign date wins; signeddate is used only when actualsigndate is null.
        hisDy.set("signeddate", Optional.ofNullable(signBill.getDate("actualsigndate"))
                .orElseGet(() -> signBill.getDate("signeddate")));
        // The renew count is computed by the repository from the whole sign bill, not copied from
        // a field.
        hisDy.set("renewcount", ContractSignApplyRepository.getInstance().getRenewCount(signBill));
        hisDy.set("probationstartdate", signBill.getDate("probationstartdate"));
        hisDy.set("probationenddate", signBill.getDate("probationenddate"));
        hisDy.set("probationperiod", signBill.getBigDecimal("probationperiod"));
        hisDy.set("probationunit", signBill.getString("probationunit"));
        hisDy.set("signedcompany", signBill.getDynamicObject("signedcompanyhis"));
        hisDy.set("department", signBill.getDynamicObject("departmenthis"));
        hisDy.set("position", signBill.getDynamicObject("postionhis"));
        hisDy.set("postype", signBill.getDynamicObject("postype"));
        hisDy.set("curcompany", signBill.getDynamicObject("curcompany"));
        hisDy.set("curdept", signBill.getDynamicObject("curdept"));
        hisDy.set("curpostion", signBill.getDynamicObject("curpostion"));
        hisDy.set("curstdpostion", signBill.getDynamicObject("curstdpostion"));
        hisDy.set("curjob", signBill.getDynamicObject("curjob"));
        hisDy.set("contractcategory", signBill.getString("contractcategory"));
        hisDy.set("businesstype", signBill.getString("businesstype"));
        hisDy.set("oldcontract", signBill.getDynamicObject("oldcontract"));
        hisDy.set("maincontract", signBill.getDynamicObject("maincontract"));
        hisDy.set("signreason", signBill.getString("signreason"));
        hisDy.set("cancelreason", signBill.getString("cancelreason"));
        hisDy.set("cancelreasontype", signBill.getDynamicObject("cancelreasontype"));
        // This value can be replaced two lines after the status step when the end date is already
        // past.
        hisDy.set("actualenddate", signBill.getDate("canceldate"));
        hisDy.set("person", signBill.getDynamicObject("person"));// 人员
        hisDy.set("org", signBill.getDynamicObject("org"));// 组织
        hisDy.set("ermanfile", signBill.getDynamicObject("ermanfile"));
        hisDy.set("signway", signBill.getString("signway"));// 签署方式
        hisDy.set("baselocation", signBill.getDynamicObject("baselocation"));// 工作地
        hisDy.set("nation", signBill.getDynamicObject("nation"));
        hisDy.set("ermanorg", signBill.getDynamicObject("ermanorg"));

        hisDy.set("adminororg", signBill.getDynamicObject("adminororg"));
        hisDy.set("ermanperorg", signBill.getDynamicObject("ermanperorg"));
        hisDy.set("job", signBill.getDynamicObject("job"));
        hisDy.set("employee", signBill.getDynamicObject("employee"));

        // 根据起止日期设置合同状态
        setContractStatus(startDate, endDate, hisDy);
        // 结束日期已过去时，设置实际终止日期
        setContractEndDate(endDate, hisDy);

        // The default GenerateContractService is wrapped so an extension implementation of
        // IGenerateContractService can take part in the conversion.
        HRPluginProxy<IGenerateContractService> pluginProxy = HRPlugInProxyFactory
                .create(new GenerateContractService(),
                        IGenerateContractService.class,
                        "kd.sdk.hr.hlcm.business.domain.hismodel.IGenerateContractService",
                        null);
        // Runs after all standard assignments, so the extension sees the filled record and can
        // overwrite any field; the lambda returns null because no result is used.
        pluginProxy.callReplace(contractService -> {
            contractService.setContractFieldsForExt(signBill, hisDy);
            return null;
        });
        // Entries are appended last, one contract entry per sign bill entry row, in the same
        // order.
        copySignTextToContract(hisDy, signBill);
        return hisDy;
    }

    /**
     * 处理劳动合同
     *
     * @param signBill     签约单
     * @param mainContract 主合同
     * @return 附属合同
     */
    public List<DynamicObject> handleLaborContract(DynamicObject signBill, DynamicObject mainContract) {
        // Every failure, including from the main contract or the copy utility, is logged and
        // rethrown as a KDBizException with a generic message, so callers lose the original
        // exception type.
        try {
            String protocolType = signBill.getString("protocoltype");
            // Returns null rather than an empty list in four cases: protocol type other than CON,
            // business type STOP, neither sign flag set, or no entry rows; callers must check for
            // null.
            if (!ProtocolTypeEnum.CON.getCombKey().equals(protocolType)) {
                LOGGER.info("protocoltype is not laborcontract");
                return null;
            }
            String businessType = signBill.getString("businesstype");
            if (BusinessTypeEnum.STOP.getCombKey().equals(businessType)) {
                LOGGER.info("business type is stop");
                return null;
            }

            if (!signBill.getBoolean("issignother") && !signBill.getBoolean("issignprotocol")) {
                return null;
            }
            DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dys)) {
                return null;
            }
            // Sized for the worst case; rows that match the main contract type add nothing to the
            // result.
            List<DynamicObject> result = Lists.newArrayListWithExpectedSize(dys.size());
            for (DynamicObject entryRow : dys) {
                DynamicObject hisDy;
                // 匹配主合同，不生成新的合同
                if (Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
                    hisDy = mainContract;
                } else {
                    // Built with the main contract's own type and filled by a full copy, so it
                    // inherits every main field before the row-specific ones below overwrite them.
                    hisDy = new DynamicObject(mainContract.getDynamicObjectType());
                    // DynamicObject拷贝
                    HRDynamicObjectUtils.copy(mainContract, hisDy);
                    Date startDate = HRDateTimeUtils.truncateDate(entryRow.getDate("entrystartdate"));
                    Date endDate = HRDateTimeUtils.truncateDate(entryRow.getDate("entryenddate"));
                    // 默认协议类型为补充协议
                    hisDy.set("protocoltype", ProtocolTypeEnum.FS.getCombKey());
                    hisDy.set("number", entryRow.get("entrycontractnumber"));
                    hisDy.set("contracttype", entryRow.get("entrycontracttype"));
                    hisDy.set("period", entryRow.get("entryperiod"));
                    hisDy.set("periodtype", entryRow.get("entryperiodtype"));
                    hisDy.set("periodunit", entryRow.get("entryperiodunit"));
                    hisDy.set("startdate", startDate);
                    hisDy.set("enddate", endDate);
                    // 根据起止日期设置合同状态
                    setContractStatus(startDate, endDate, hisDy);
                    setContractEndDate(endDate, hisDy);
                    // The link to an older contract is dropped and the new record points at
                    // mainContract as its parent.
                    hisDy.set("oldcontract", null);
                    hisDy.set("maincontract", mainContract);
                    result.add(hisDy);
                }
                // Clearing removes the entries inherited from the copy, or earlier ones on
                // mainContract, so each record keeps exactly one entry from its own row; with
                // several CON rows, the last one wins on mainContract.
                DynamicObjectCollection dynamics = hisDy.getDynamicObjectCollection("entryentity");
                dynamics.clear();
                copyEntryEntity(entryRow, dynamics.addNew());
            }
            return result;
        } catch (Exception ex) {
            LOGGER.error("handleLaborContract ex", ex);
            throw new KDBizException("system error");
        }
    }

    /**
     * 获取废弃的未来版本
     *
     * @param futureContracts 未来合同版本
     * @return {@linkplain List<DynamicObject>}
     */
    public List<DynamicObject> getDiscardFutureVersions(List<DynamicObject> futureContracts) {
        // Null or empty input gives a new empty list, not null.
        if (CollectionUtils.isEmpty(futureContracts)) {
            LOGGER.info("futureContracts is empty");
            return new ArrayList<>();
        }
        List<DynamicObject> discardFutureVersions = Lists.newArrayListWithCapacity(futureContracts.size());
        futureContracts.forEach(contract -> {
            // Works on copies, so the given future versions are left unchanged.
            DynamicObject discardFutureVersion = copyContractVersion(contract);
            Date today = HRDateTimeUtils.truncateDate(new Date());
            // Today is used both as the new effective date and as the actual end date, so each
            // discarded version starts and ends on the same day, with status no-effect and sign
            // status discarded.
            discardFutureVersion.set("bsed", today);
            discardFutureVersion.set("actualenddate", today);
            discardFutureVersion.set("cancelreasontype", 0);
            discardFutureVersion.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
            discardFutureVersion.set("signstatus", ContractFileSignStatusEnum.DISCARD_SIGNED.getCombKey());
            discardFutureVersions.add(discardFutureVersion);
        });
        return discardFutureVersions;
    }

    /**
     * 设置合同的终止日期（实体）
     * 结束日期早于当天时，使用结束日期
     *
     * @param endDate 结束日期
     * @param dy      dy
     */
    private void setContractEndDate(Date endDate, DynamicObject dy) {
        // The comparison is strict: an end date equal to today leaves actualenddate unchanged; a
        // null end date also changes nothing.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (endDate != null && endDate.before(today)) {
            dy.set("actualenddate", endDate);
        }
    }


    /**
     * 复制签约单中的文本到合同
     *
     * @param contractDy 赋值的合同dy
     * @param signBill   待赋值的签约单
     */
    public void copySignTextToContract(DynamicObject contractDy, DynamicObject signBill) {
        // Appends without clearing, so calling this twice on the same record duplicates the text
        // entries.
        DynamicObjectCollection contractText = contractDy.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection signText = signBill.getDynamicObjectCollection("entryentity");
        signText.forEach(text -> {
            DynamicObject dy = contractText.addNew();
            copyEntryEntity(text, dy);
        });
    }

    /**
     * 拷贝分录实体
     *
     * @param oriDy    原始Dy
     * @param targetDy 目标Dy
     */
    public void copyEntryEntity(DynamicObject oriDy, DynamicObject targetDy) {
        // Only these seven fields are carried over; any other entry field in the target keeps its
        // default value.
        targetDy.set("contracttemplate", oriDy.getDynamicObject("contracttemplate"));
        targetDy.set("opperson", oriDy.getDynamicObject("opperson"));
        targetDy.set("opdate", oriDy.getDate("opdate"));
        targetDy.set("remark", oriDy.getString("remark"));
        targetDy.set("presigndocurl", oriDy.getString("presigndocurl"));
        targetDy.set("contractno", oriDy.getString("contractno"));
        targetDy.set("texthis", oriDy.getDynamicObject("texthis"));
    }

    /**
     * 复制合同单据
     *
     * @param contract 合同
     */
    public DynamicObject copyContractVersion(DynamicObject contract) {
        // The copy always goes into a new "hlcm_contractsource" record, whatever entity the source
        // record came from.
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        DynamicObject newDy = contractHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(contract, newDy);
        return newDy;
    }

    /**
     * 调用历史原型，调整合同版本
     *
     * @param hisDyns 需要调整的合同
     * @return {@linkplain HisResponse}
     */
    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] hisDyns) {
        // Saves a version that takes effect immediately; the response is returned unchecked, so
        // callers must test its code themselves.
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setEntityNumber("hlcm_contractsource");
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }

    /**
     * 调用历史原型，按类型选择实体调整版本
     *
     * @param hisDyns 需要调整的数据
     * @param type    "1"合同，"3"其他合同文件，其余为员工合同文件
     * @return {@linkplain HisResponse}
     */
    public HisResponse<VersionChangeRespData> callHisModel(DynamicObject[] hisDyns,String type) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(true);
        // The entity is chosen by comparing type with the CON and FS keys; any other value, null
        // included, goes to "hlcm_contractfileemp".
        if(ProtocolTypeEnum.CON.getCombKey().equals(type)){
            hisVersionParamBo.setEntityNumber("hlcm_contract");
        }else if(ProtocolTypeEnum.FS.getCombKey().equals(type)){
            hisVersionParamBo.setEntityNumber("hlcm_contractfileother");
        }else{
            hisVersionParamBo.setEntityNumber("hlcm_contractfileemp");
        }

        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }
    /**
     * 修订版本
     *
     * @param entityNumber 实体
     * @param reviseDys    dys
     * @throws KDBizException kdbizex
     */
    public void reviseVersion(String entityNumber, DynamicObject[] reviseDys) {
        // The revise call runs first; the returned records are written back only after it
        // succeeds.
        HisVersionReviseParamBo paramBo = new HisVersionReviseParamBo();
        paramBo.setEntityNumber(entityNumber);
        paramBo.setReviseDys(reviseDys);
        HrApiResponse<HisVersionReviseResultBo> response = HisModelController.getInstance().reviseVersion(paramBo);
        // Any code other than "200" stops here with the controller's error message, and nothing is
        // written back.
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(response.getErrorMessage());
        }
        // 将修订后的数据更新到数据库上
        DynamicObject[] returnData = response.getData().getReturnDataBo().getReturnData();
        HLCMCommonRepository.updateDynamicObjects(entityNumber, returnData);
    }

    /**
     * 调用历史原型删除合同数据
     * @param hisDyns 合同数据
     */
    public void callHisModelForDelete(DynamicObject[] hisDyns) {
        HisBaseBo hisBaseBo = new HisBaseBo();
        // Sends the boid of each record, not its id; duplicates are passed on as they are, and a
        // null element would throw a NullPointerException.
        List<Long> boList = Arrays.stream(hisDyns).map(dy -> dy.getLong("boid"))
                .collect(Collectors.toList());
        hisBaseBo.setEntityNumber("hlcm_contractsource");
        hisBaseBo.setBoIdList(boList);
        HisModelController.getInstance().deleteBo(hisBaseBo);
    }

    /**
     * 调用历史原型更新合同数据
     * 复制合同并将生效日期BSED改为当天
     *
     * @param dyns 合同数据
     */
    public void callHisModelForUpdate(DynamicObject[] dyns) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        List<DynamicObject> hisDyns = Lists.newArrayListWithExpectedSize(dyns.length);
        // Each record is copied into a new record, so the input array is not changed.
        for (DynamicObject contract : dyns) {
            // 复制合同
            DynamicObject contractHis = contractHelper.generateEmptyDynamicObject();
            // DynamicObject拷贝
            HRDynamicObjectUtils.copy(contract, contractHis);
            // The parent link is reset to 0, and the effective date becomes today, so the saved
            // version starts from the day of the update.
            contractHis.set("maincontract", 0L);
            // 修改生效日期为当前操作日期
            contractHis.set("bsed", HRDateTimeUtils.truncateDate(new Date()));
            hisDyns.add(contractHis);
        }
        // An empty input makes no controller call at all.
        if (!hisDyns.isEmpty()) {
            HisResponse<VersionChangeRespData> response = ContractHisHelper.getInstance().callHisModel(hisDyns.toArray(new DynamicObject[0]));
            // Unlike callHisModel itself, this path turns any non-"200" response into a
            // KDBizException.
            if (!HRStringUtils.equals("200", response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
        }
    }

    /**
     * 统一设置合同历史原型对象的模板默认值
     *
     * @param hisDy 合同历史原型对象
     * @param id    id
     */
    public void setTemplateValue(DynamicObject hisDy, Long id) {
        // Differs from the private overload: a new id is generated only when id is null or 0, and
        // initstatus is not set. A non-zero id leaves the record's existing id untouched; the
        // parameter itself is never written.
        setBsed(hisDy);
        if (id == null || id == 0L) {
            hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        }
        hisDy.set("signstatus", Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse(ContractFileSignStatusEnum.SIGNED.getCombKey()));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
    }

    /**
     * 统一设置合同历史原型对象的模板默认值
     *
     * @param hisDy 合同历史原型对象
     */
    private void setTemplateValue(DynamicObject hisDy) {
        // Used only by convertContract: it always assigns a freshly generated id and sets
        // initstatus to "2", which the public overload does not.
        setBsed(hisDy);
        hisDy.set("id", ORM.create().genLongId(hisDy.getDataEntityType()));
        hisDy.set("signstatus", Optional.ofNullable(hisDy.getString("signstatus")).filter(HRStringUtils::isNotEmpty).orElse(ContractFileSignStatusEnum.SIGNED.getCombKey()));
        hisDy.set("status", "C");
        hisDy.set("enable", "1");
        hisDy.set("initstatus", "2");
    }

    /**
     * 设置合同状态，默认根据日期生成
     *
     * @param startDate 起始日期
     * @param endDate   结束日期
     * @param dy        dy
     */
    public void setContractStatus(Date startDate, Date endDate, DynamicObject dy) {
        // startDate must be non-null because Date.before throws on a null argument. Examples: a
        // start of tomorrow gives pending; start and end both today give in effect, since before
        // is strict; an end of yesterday after an earlier start gives no-effect; a null end gives
        // in effect once the start is reached.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if (HRObjectUtils.isEmpty(endDate)) {
            if (today.before(startDate)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else {
                dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            }
        } else {
            if (today.before(startDate)) {
                dy.set("contractstatus", ContractStatusEnum.STATUS_PENDING.getCode());
            } else {
                if (endDate.before(today)) {
                    dy.set("contractstatus", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
                } else {
                    dy.set("contractstatus", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
                }
            }
        }
    }


    private void setBsed(DynamicObject hisDy) {
        // bsed is the earlier of today and the start date. For example, a start of next week gives
        // today, and a start of last month keeps that start.
        Date startDate = HRDateTimeUtils.truncateDate(hisDy.getDate("startdate"));
        Date today = HRDateTimeUtils.truncateDate(new Date());
        // 起始日期晚于当天时取当天，否则取起始日期
        hisDy.set("bsed", today.before(startDate) ? today : startDate);
    }

    /**
     * 静态内部类实现单例,
     * 优点:既保证了线程安全又保证了懒加载的特性
     * 此处不进行double check
     */
    private static class SingletonHolder {
        /**
         * Created once, when the holder class is first loaded by getInstance; the constructor
         * guard sees null during this single initialisation.
         */
        private static final ContractHisHelper INSTANCE = new ContractHisHelper();
    }

}
