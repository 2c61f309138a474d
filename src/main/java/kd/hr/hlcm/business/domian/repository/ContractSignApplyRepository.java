/*
 * Validates labor-contract (CON) and employment-protocol (YG) sign applications and loads the data
 * those checks read. getInfoByEmp and getInfoListByEmp fetch a person's application bills,
 * current-version contract records and employee file card map as a four-slot list, whose slots the
 * five-argument validators take as parameters. Most validators return an empty string when their
 * rule holds and a localized message otherwise; a few return pairs, a NoticeEntity or null. Other
 * members compare dates with the linked old contract, derive periods and probation limits, assign
 * and de-duplicate contract numbers, and query a remote HR service behind a distributed cache.
 */
package kd.hr.hlcm.business.domian.repository;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.constants.HLCMBaseConstants;
import kd.hr.hlcm.common.constants.HLCMContractApplyConstants;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.CertificateTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.hr.hlcm.common.utils.IDCardUtils;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * @Description 劳动合同签订申请查询仓储
 */
public class ContractSignApplyRepository {
    private static final Log LOGGER = LogFactory.getLog(ContractSignApplyRepository.class);

    /**
     * 申请表 处理中状态
     */
    private static final Set<String> IN_AUDIT_STATUS = Sets.newHashSet(BillStatusEnum.STATUS_STAGING.getCode(),
            BillStatusEnum.STATUS_RESUBMIT.getCode(), BillStatusEnum.STATUS_SUBMITED.getCode(),
            BillStatusEnum.STATUS_APPROVED.getCode());

    /**
     * 申请表 处理状态
     */
    private static final Set<String> IN_HANDLE_STATUS = Sets.newHashSet(HandleStatusEnum.TOSUBMIT.getCombKey(),
            HandleStatusEnum.PROCESSIN.getCombKey());

    /**
     * Created eagerly when the class loads. The class declares no instance fields, so one shared
     * instance serves every caller through getInstance.
     */
    private static final ContractSignApplyRepository CONTRACT_SIGN_APPLY_REPOSITORY =
            new ContractSignApplyRepository();

    /**
     * Left value of the pair from isTerminateBill when the bill's handlestatus is in
     * HLCMBaseConstants.HANDLE_STATUSLIST; the right value then carries the localized handle
     * status name. Callers tell it apart from PROCESS_STATUS_NON_TERMINATE_FLAG and from the empty
     * string that handlerSigningStatus returns when no activity exists.
     */
    private static final String HANDLE_STATUS_NON_TERMINATE_FLAG = "1";

    /**
     * Left value from handlerSigningStatus when an hlcm_activity row exists for the activity
     * instance; the right value is that row's raw processstatus code.
     */
    private static final String PROCESS_STATUS_NON_TERMINATE_FLAG = "2";

    /**
     * Used with != on signstatus in getOldContract, so archive records carrying this sign status
     * are never picked as the old contract.
     */
    private static final String SIGN_STATUS_CANCEL = "7";

    /**
     * Private so that CONTRACT_SIGN_APPLY_REPOSITORY stays the only instance.
     */
    private ContractSignApplyRepository() {}

    /**
     * Returns the same object on every call; isCheckContractPeriod also reaches calcContractPeriod
     * through it.
     */
    public static ContractSignApplyRepository getInstance() {
        return CONTRACT_SIGN_APPLY_REPOSITORY;
    }

    /**
     * 申请单
     */
    public static final HRBaseServiceHelper CONTRACT_APPLY_HELPER =
            new HRBaseServiceHelper("hlcm_contractapplybase");

    /**
     * 合同档案实体
     */
    public static final HRBaseServiceHelper CONTRACT_HELPER =
            new HRBaseServiceHelper("hlcm_contractsource");

    /**
     * Filled once by the static block that follows and exposed as a public, modifiable ArrayList.
     * Dotted entries such as activityins.id and person.id select a field of a referenced object,
     * and the entryentity entries select fields of the entry rows.
     */
    public static final List<String> FIELD_KEYS = new ArrayList<>();

    static {
        FIELD_KEYS.add("billno");
        FIELD_KEYS.add("businesstype");
        FIELD_KEYS.add("signstatus");
        FIELD_KEYS.add("businessstatus");
        FIELD_KEYS.add("handlestatus");
        FIELD_KEYS.add("activityins.id");
        FIELD_KEYS.add("ermanfile");
        FIELD_KEYS.add("startdate");
        FIELD_KEYS.add("enddate");
        FIELD_KEYS.add("signeddate");
        FIELD_KEYS.add("oldcontract");
        FIELD_KEYS.add("protocoltype");
        FIELD_KEYS.add("person.id");
        FIELD_KEYS.add("empname");
        FIELD_KEYS.add("empnumber");
        FIELD_KEYS.add("periodtype");
        FIELD_KEYS.add("number");
        FIELD_KEYS.add("period");
        FIELD_KEYS.add("probationperiod");
        FIELD_KEYS.add("probationunit");
        FIELD_KEYS.add("probationperiodunit");
        FIELD_KEYS.add("contractnumber");
        FIELD_KEYS.add("usestartdate");
        FIELD_KEYS.add("postype");
        FIELD_KEYS.add("periodunit");
        FIELD_KEYS.add("signway");
        FIELD_KEYS.add("actualsigncompany");
        FIELD_KEYS.add("entryentity.contracttemplate");
        FIELD_KEYS.add("entryentity.texthis");
    }

    /**
     * 根据人员,查询其申请单、当前版本的合同档案以及员工档案信息
     *
     * @param dynamicObject 当前申请单信息
     */
    public List<Object> getInfoByEmp(DynamicObject dynamicObject) {

        // Returns exactly four slots in fixed order: the person's application bills, the person's
        // current-version contract records, the ermanfile object itself, and its card field map.
        // Callers read the slots by position, so the order must not change. The ermanfile
        // reference must be set, otherwise the person id read fails.
        List<Object> resultData = new ArrayList<>();
        DynamicObject erManFile = dynamicObject.getDynamicObject("ermanfile");
        // The person is taken from the ermanfile reference, not from the bill's own person field,
        // so both queries follow the employee file.
        long personId = erManFile.getLong("person.id");
        QFilter personFilter = new QFilter("person", "=", personId);
        // 不考虑历史
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        // Fresh helpers on the same entity names as CONTRACT_APPLY_HELPER and CONTRACT_HELPER;
        // each query call goes to the data layer, nothing is cached here.
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

        // Bills are filtered by person only, so every bill status and business type comes back;
        // the validators narrow them by protocol type, bill status, handle status and post type in
        // memory.
        List<DynamicObject> applyObjects = Arrays.asList(applyHelper
                .query("ermanorg,billno,protocoltype,billstatus,handlestatus,postype,businesstype,person.id",
                        new QFilter[] {personFilter}));

        List<DynamicObject> contractObjects = Arrays.asList(contractHelper
                .query("protocoltype,contractstatus,iscurrentversion,postype,signstatus,initstatus,startdate,enddate,number,businesstype,person.id",
                        new QFilter[] {personFilter, versionFilter}));

        // The card map supplies postype_id and startdate, which the validators compare against
        // records and dates; the key is the ermanfile primary key cast to Long.
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId((Long)erManFile.getPkValue());

        // 结果
        resultData.add(applyObjects);
        resultData.add(contractObjects);
        resultData.add(erManFile);
        resultData.add(erManFileInfo);
        return resultData;
    }

    /**
     * 根据人员ID,将申请单、合同、员工信息分类查询,
     * 然后返回分组结果集
     */
    public Map<DynamicObject, List<Object>> getInfoListByEmp(List<DynamicObject> dynamicObjects) {
        // Batch form of getInfoByEmp: three queries in total however many bills are passed, then
        // one four-slot list per bill in the same order. A bill whose person has no bills or
        // records gets empty lists, and a missing card gets an empty map, so validators then find
        // nothing to match.
        Map<DynamicObject, List<Object>> resultMap = new HashMap<>();
        // A set, so several bills for the same person produce a single id in the IN filter.
        Set<Long> personIds =
                dynamicObjects.stream().map(dy -> dy.getLong("ermanfile.person.id")).collect(Collectors.toSet());
        List<Long> erManFileIds =
                dynamicObjects.stream().map(dy -> dy.getLong("ermanfile.id")).collect(Collectors.toList());

        QFilter personFilter = new QFilter("person", "in", personIds);
        // 不考虑历史
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");

        List<DynamicObject> applyObjects = Arrays.asList(applyHelper.query(
                "billno,protocoltype,billstatus,handlestatus,postype,businesstype,empnumber,person.id",
                new QFilter[] {personFilter}));
        // Bills of one person share the same grouped list instance when several input bills point
        // at that person.
        Map<Long, List<DynamicObject>> applyObjectMap = applyObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));

        // Unlike getInfoByEmp, this query also selects actualenddate and planenddate, which
        // checkDateCross reads when it derives a record's end date.
        List<DynamicObject> contractObjects = Arrays.asList(contractHelper.query(
                "protocoltype,contractstatus,iscurrentversion,postype,signstatus,initstatus,startdate,enddate,actualenddate,planenddate,number,businesstype,empnumber,person.id",
                new QFilter[] {personFilter, versionFilter}));
        Map<Long, List<DynamicObject>> contractObjectMap = contractObjects.stream().collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));

        List<Map<String, Object>> erManFileInfos =
                IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(erManFileIds);
        // Collectors.toMap without a merge function throws IllegalStateException if two card maps
        // carry the same id, so the card service must return one map per ermanfile id.
        Map<Long, Map<String, Object>> erManFileInfoMap =
                erManFileInfos.stream().collect(Collectors.toMap(erManFileInfo -> Long.valueOf(erManFileInfo.get("id").toString()), erManFileInfo -> erManFileInfo));

        dynamicObjects.forEach(dy -> {
            List<Object> resultData = new ArrayList<>();
            long personId = dy.getLong("ermanfile.person.id");
            // 结果
            resultData.add(Optional.ofNullable(applyObjectMap.get(personId)).orElseGet(ArrayList::new));
            resultData.add(Optional.ofNullable(contractObjectMap.get(personId)).orElseGet(ArrayList::new));
            DynamicObject erManFile = dy.getDynamicObject("ermanfile");
            resultData.add(erManFile);
            // The card is looked up by ermanfile id, not person id, since one person may have
            // several employee files.
            resultData.add(Optional.ofNullable(erManFileInfoMap.get(Long.valueOf(erManFile.getLong("id")))).orElseGet(HashMap::new));
            resultMap.put(dy, resultData);
        });

        return resultMap;

    }

    /**
     * 校验人员是否存在在途中的劳动合同申请单
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isContractInValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Finds another in-flight CON bill for the same post type. The idequals flag is true when
        // ids differ, which keeps the bill being saved from blocking itself. If the card lacks
        // postype_id, String.valueOf yields the text null, which no numeric post type id equals,
        // so nothing matches. Example: card postype_id 1010 becomes "1010" and is compared with
        // each bill's postype.id read as a string.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
                    contract.getString("protocoltype"));

            boolean billStatus = IN_AUDIT_STATUS.contains(contract.getString("billstatus"));
            boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            boolean idequals =
                    !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            return protocoltype && billStatus && handlestatus && idequals && postypeequals;
        }).findFirst();
        if (first.isPresent()) {
            // The message names the blocking bill's business type and number, then the current
            // bill's protocol description joined directly to its business type description.
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");

            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            String businessTypeDesc = BusinessTypeEnum.getValueByKey(businessType);
            String billDesc = protocolTypeDesc.concat(businessTypeDesc);
            return String.format(
                    Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的劳动合同%2$s申请，单据编号为“%3$s”，不可再发起%4$s申请。",
                            "ContractSignApplyRepository_0", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), businessTypeName, billNo, billDesc);
        }
        // Empty string is the pass result every caller tests for.
        return "";
    }

    /**
     * 校验人员是否存在劳动合同档案,是否可以发起 劳动合同续签、变更、中止 申请
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isContractExistValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
                                          List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Passes when at least one CON record is current, matches the card's post type and has
        // initstatus equal to "2"; only contractObjects and erManFileInfo decide the result.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
                    contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"),"2");
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        if (!any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s无劳动合同档案，不可发起劳动合同%2$s申请。",
                            "ContractSignApplyRepository_1", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
        }
        return "";
    }

    /**
     * 校验人员是否存在用工协议记录,是否可以发起 用工协议续签、变更、中止 申请
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isEmpProtocolExistValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Same rule as isContractExistValidate but for YG records; the post type text is built
        // once outside the filter instead of per record.
        String posTypeId = String.valueOf(erManFileInfo.get("postype_id"));
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype =
                    HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                            contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(posTypeId,contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals("2",contract.getString("initstatus"));
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        if (!any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s无用工协议记录，不可发起用工协议%2$s申请。",
                            "ContractSignApplyRepository_2", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
        }
        return "";
    }

    /**
     * 校验当前最新的劳动合同是否有效,是否可以发起 劳动合同续签、变更、中止 申请
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isContractNewestValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Among matching CON records only the one ranked highest by buildNewestComparator is
        // inspected. No match passes here, since absence of records is reported by
        // isContractExistValidate. Only STATUS_NO_EFFECT on that record fails; pending or
        // in-effect newest records pass.
        Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
                    contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"),"2");
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).max(buildNewestComparator());

        if (newestContract.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String contractStatus = newestContract.get().getString("contractstatus");
            // 已失效
            if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前最新的劳动合同档案已失效，不可发起劳动合同%2$s申请。",
                                "ContractSignApplyRepository_3", "hr-hlcm-business", new Object[0]),
                        erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
            }
        }
        return "";
    }

    /**
     * 校验当前最新的用工协议记录是否有效,是否可以发起 用工协议续签、变更、中止 申请
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isProtocolNewestValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // YG counterpart of isContractNewestValueValidate with the same newest-record selection
        // and the same single failing status.
        String postypeId = String.valueOf(erManFileInfo.get("postype_id"));
        Optional<DynamicObject> newestContract = contractObjects.stream().filter(contract -> {
            boolean protocoltype =HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), contract.getString("protocoltype"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(postypeId, contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals("2",contract.getString("initstatus"));
            return protocoltype && iscurrentversion && postypeequals && initstatus;
        }).max(buildNewestComparator());

        if (newestContract.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String contractStatus = newestContract.get().getString("contractstatus");
            // 已失效
            if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前最新的用工协议记录已失效，不可发起用工协议%2$s申请。",
                                "ContractSignApplyRepository_4", "hr-hlcm-business", new Object[0]),
                        erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
            }
        }
        return "";
    }

    /**
     * 校验人员是否已有待生效的劳动合同
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isContractToBeValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Any current CON record for the same post type in STATUS_PENDING with initstatus "2"
        // blocks the application; which one is found does not matter since only its existence is
        // reported.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
                    contract.getString("protocoltype"));
            boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(),
                    contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"),"2");
            return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        // The description is built from the current bill, not from the blocking record, so the
        // message names the kind of application being refused.
        if (any.isPresent()) {
            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有待生效的劳动合同档案，不可发起%2$s申请。",
                            "ContractSignApplyRepository_5", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), applyDesc);
        }
        return "";
    }

    /**
     * 校验人员是否已有生效中的劳动合同
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isContractValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Same shape as isContractToBeValueValidate but blocks on STATUS_IN_EFFECT records.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(),
                    contract.getString("protocoltype"));
            boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),
                    contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"),"2");
            return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        if (any.isPresent()) {
            String protocolType = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocolType);
            String businessType = dynamicObject.getString("businesstype");
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中的劳动合同档案，不可发起%2$s申请。",
                            "ContractSignApplyRepository_6", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), applyDesc);
        }
        return "";
    }

    /**
     * 校验人员是否存在在途中的用工协议新签、解除、终止申请单
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isProtocolInValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Only YG bills of business type NEW, CANCEL or STOP block here; in-flight YG bills of
        // other business types are ignored. The allowed-type list is rebuilt for each bill, which
        // is harmless for short lists.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            boolean protocoltype =
                    HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                            contract.getString("protocoltype"));

            boolean billStatus = IN_AUDIT_STATUS.contains(contract.getString("billstatus"));
            boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            boolean idequals =
                    !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            List<String> businessTypeList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());
            boolean businesstype = businessTypeList.contains(contract.getString("businesstype"));
            return protocoltype && billStatus && handlestatus && idequals && postypeequals && businesstype;
        }).findFirst();
        // The message reports the blocking YG bill but describes the refused application with the
        // labor-contract wording.
        if (first.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编号为“%3$s”，不可再发起劳动合同%4$s申请。",
                            "ContractSignApplyRepository_7", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), businessTypeName, billNo,
                    BusinessTypeEnum.getValueByKey(businessType));
        }
        return "";
    }

    /**
     * 校验人员是否存在在途中的用工协议申请单
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isEmpProtocolOnValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Blocks on any in-flight YG bill for the same post type, whatever its business type,
        // other than the bill being saved.
        Optional<DynamicObject> first = applyObjects.stream().filter(contract -> {
            boolean protocoltype =
                    HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                            contract.getString("protocoltype"));

            boolean billStatus = IN_AUDIT_STATUS.contains(contract.getString("billstatus"));
            boolean handlestatus = IN_HANDLE_STATUS.contains(contract.getString("handlestatus"));
            boolean idequals =
                    !HRStringUtils.equals(dynamicObject.getString("id"), contract.getString("id"));
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),contract.getString("postype.id"));
            return protocoltype && billStatus && handlestatus && idequals && postypeequals;
        }).findFirst();
        if (first.isPresent()) {
            String businessTypeName = BusinessTypeEnum.getValueByKey(first.get().getString("businesstype"));
            String billNo = first.get().getString("billno");
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有进行中的用工协议%2$s申请，单据编号为“%3$s”，不可再发起用工协议%4$s申请。",
                            "ContractSignApplyRepository_8", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), businessTypeName, billNo,
                    BusinessTypeEnum.getValueByKey(businessType));
        }
        return "";
    }

    /**
     * 校验固定期限
     *
     * @param dynamicObject
     * @return
     */
    public String isFixedRequiredField(DynamicObject dynamicObject) {
        // Only the FIXED period type is checked; a missing period type or any other type passes.
        // Example: enddate present and period 0 yields the prefix followed by the period label;
        // both missing yields both labels joined with the enumeration comma.
        DynamicObject periodtype = dynamicObject.getDynamicObject("periodtype");
        if (HRObjectUtils.isEmpty(periodtype)) {
            return "";
        }

        Object periodTypeId = periodtype.getPkValue();
        // Objects.equals also compares boxed types, so the enum pk is turned into a Long before
        // matching the Object returned by getPkValue; an Integer would never equal it.
        if (Objects.equals(Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()), periodTypeId)) {
            StringBuilder errMsg = new StringBuilder(ResManager.loadKDString("请按要求填写",
                    "ContractSignApplyRepository_47", "hr-hlcm-business", new Object[0]));
            List<String> errFields = Lists.newArrayListWithExpectedSize(2);

            // The emptiness test on period comes first, so compareTo is only reached when a period
            // value is present.
            if ((HRObjectUtils.isEmpty(dynamicObject.get("enddate")))
                || (HRObjectUtils.isEmpty(dynamicObject.get("period")))
                || (dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0)) {
                if (HRObjectUtils.isEmpty(dynamicObject.get("enddate"))) {
                    errFields.add(ResManager.loadKDString("“合同结束日期”", "ContractSignApplyRepository_48",
                            "hr-hlcm-business", new Object[0]));
                }

                if ((HRObjectUtils.isEmpty(dynamicObject.get("period")))
                    || (dynamicObject.getBigDecimal("period").compareTo(BigDecimal.ZERO) == 0)) {
                    errFields.add(ResManager.loadKDString("“合同期限”", "ContractSignApplyRepository_49",
                            "hr-hlcm-business", new Object[0]));
                }

                return errMsg.append(String.join("、", errFields)).toString();
            }
        }

        return "";
    }

    /**
     * 校验是否已存在待生效的用工协议记录
     *
     * @param dynamicObject 申请单信息
     * @param applyObjects 同一人的申请单
     * @param contractObjects 同一人的合同档案
     * @param erManFile 人员档案信息
     * @param erManFileInfo
     * @return String
     */
    public String isProtocolToBeValueValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // YG counterpart of isContractToBeValueValidate: a pending current YG record for the same
        // post type with initstatus "2" blocks.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                    contract.getString("protocoltype"));
            boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_PENDING.getCode(),
                    contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),
                    contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals("2",
                    contract.getString("initstatus"));
            return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        if (any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            String protocoltype = dynamicObject.getString("protocoltype");
            String protocolTypeDesc = ProtocolTypeEnum.loadKDStringByKey(protocoltype);
            String applyDesc = protocolTypeDesc.concat(BusinessTypeEnum.getValueByKey(businessType));
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有待生效的用工协议记录，不可发起%2$s申请。",
                            "ContractSignApplyRepository_9", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), applyDesc);
        }
        return "";
    }

    /**
     * 校验是否已存在生效中的用工协议记录
     *
     * @param dynamicObject 申请单信息
     * @param applyObjects 同一人的申请单
     * @param contractObjects 同一人的合同档案
     * @param erManFile 人员档案信息
     * @param erManFileInfo
     * @return String
     */
    public String isProtocolValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Blocks on an in-effect current YG record for the same post type with initstatus "2".
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                    contract.getString("protocoltype"));
            boolean contractstatus = HRStringUtils.equals(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),
                    contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),
                    contract.getString("postype.id"));
            boolean initstatus = HRStringUtils.equals("2",
                    contract.getString("initstatus"));
            return protocoltype && contractstatus && iscurrentversion && postypeequals && initstatus;
        }).findAny();
        if (any.isPresent()) {
            String businessType = dynamicObject.getString("businesstype");
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中的用工协议记录，不可发起用工协议%2$s申请。",
                            "ContractSignApplyRepository_10", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), BusinessTypeEnum.getValueByKey(businessType));
        }
        return "";
    }

    /**
     * 校验是否已存在生效中/待生效的用工协议记录
     *
     * @param dynamicObject 申请单信息
     * @param applyObjects 同一人的申请单
     * @param contractObjects 同一人的合同档案
     * @param erManFile 人员档案信息
     * @param erManFileInfo
     * @return String
     */
    public String isProtocolToBeValueOrValuingValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // Blocks when a current YG record for the same post type is pending or in effect; unlike
        // the sibling checks, initstatus is not tested. The message quotes the found record's
        // number and refers to a labor-contract renewal.
        Optional<DynamicObject> any = contractObjects.stream().filter(contract -> {
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                    contract.getString("protocoltype"));
            List<String> contractstatusList = Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(),
                    ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean postypeequals = HRStringUtils.equals(String.valueOf(erManFileInfo.get("postype_id")),
                    contract.getString("postype.id"));
            return protocoltype && contractstatus && iscurrentversion && postypeequals;
        }).findAny();
        if (any.isPresent()) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s已有生效中/待生效的用工协议记录，合同编号为“%2$s”，不可发起劳动合同续签申请。",
                            "ContractSignApplyRepository_11", "hr-hlcm-business", new Object[0]),
                    erManFile.getString("name"), any.get().getString("number"));
        }
        return "";
    }

    /**
     * 校验申请单日期是否与生效中/待生效的用工协议记录交叉
     *
     * @param dynamicObject 申请单信息
     * @param applyObjects 同一人的申请单
     * @param contractObjects 同一人的合同档案
     * @param erManFile 人员档案信息
     * @param erManFileInfo
     * @return String
     */
    public String isProtocolCrossValidate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
            List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        // 过滤已有生效中/待生效的用工协议
        DynamicObject[] contractDys = contractObjects.stream().filter(contract -> {
            // Keeps current YG records that are pending or in effect with initstatus "2"; post
            // type is not compared, so protocols under every post type take part in the overlap
            // check.
            boolean protocoltype = HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(),
                    contract.getString("protocoltype"));
            List<String> contractstatusList = Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(),
                    ContractStatusEnum.STATUS_IN_EFFECT.getCode());
            boolean contractstatus = contractstatusList.contains(contract.getString("contractstatus"));
            boolean iscurrentversion = contract.getBoolean("iscurrentversion");
            boolean initstatus = HRStringUtils.equals(contract.getString("initstatus"),"2");
            return protocoltype && contractstatus && iscurrentversion && initstatus;
        }).toArray(DynamicObject[]::new);
        // checkDateCross returns the message for the first overlapping record, or an empty string.
        String errorMsg = checkDateCross(erManFile.getString("name"), contractDys, dynamicObject,
                ProtocolTypeEnum.YG.getCombKey());
        if (!HRStringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return "";
    }

    /**
     * 校验申请单日期是否与生效中/待生效的劳动合同档案交叉
     *
     * @param dynamicObject 申请单信息
     * @return String
     */
    public String isContractCrossValidate(DynamicObject dynamicObject) {
        // Queries fresh data instead of using preloaded lists: current CON records of the bill's
        // person that are pending or in effect, across all post types and init statuses.
        DynamicObject erManFile = dynamicObject.getDynamicObject("ermanfile");
        long personId = dynamicObject.getLong("person.id");
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("contractstatus", "in", Arrays.asList(ContractStatusEnum.STATUS_PENDING.getCode(),
                ContractStatusEnum.STATUS_IN_EFFECT.getCode()));
        QFilter protocolTypeFilter =
                new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");
        // actualenddate and planenddate are selected because checkDateCross prefers them over
        // enddate when deriving a record's end.
        DynamicObject[] contractDys = CONTRACT_HELPER.queryOriginalArray("startdate,enddate,number,actualenddate,planenddate",
                new QFilter[] {personFilter, protocolTypeFilter, statusFilter, isCurFilter});
        String errorMsg =
                checkDateCross(erManFile.getString("name"), contractDys, dynamicObject,
                        ProtocolTypeEnum.CON.getCombKey());
        if (!HRStringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return "";
    }

    /**
     * 校验申请单与已有的劳动合同/用工协议记录开始/结束日期是否交叉
     *
     * @param contractDys 所有的劳动合同/用工协议
     * @param applyDy 申请单
     * @param protocolType 协议类型
     * @return String
     */
    private String checkDateCross(String name, DynamicObject[] contractDys, DynamicObject applyDy,
            String protocolType) {
        // Compares the bill's period with each record in array order and stops at the first
        // overlap. An empty start date skips the whole check, while an empty end date is passed on
        // to DateUtil.isInterSection as is. An empty array passes.
        Date applyStartDate = applyDy.getDate("startdate");
        Date applyEndDate = applyDy.getDate("enddate");
        LOGGER.info("ContractSignApplyRepository.checkDateCross applyStartDate:{},applyEndDate:{}", applyStartDate,
                applyEndDate);
        // 申请单开始日期为空时不校验
        if (HRObjectUtils.isEmpty(applyStartDate)) {
            return "";
        }
        for (DynamicObject contract : contractDys) {
            Date ygStartDate = contract.getDate("startdate");
            // 结束日期依次取实际结束日期、计划结束日期、结束日期
            Date ygEndDate = contract.getDate("actualenddate");
            // Example: actualenddate empty and planenddate set gives planenddate; both empty falls
            // back to enddate.
            ygEndDate = HRObjectUtils.isEmpty(ygEndDate) ? contract.getDate("planenddate") : ygEndDate;
            ygEndDate = HRObjectUtils.isEmpty(ygEndDate) ? contract.getDate("enddate") : ygEndDate;
            boolean isCross = DateUtil.isInterSection(applyStartDate, applyEndDate, ygStartDate, ygEndDate);
            if (isCross) {
                // A protocol type other than CON or YG finds overlaps but produces no message, so
                // the loop continues and the result is empty.
                if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
                    return String.format(
                            Locale.ROOT,
                            ResManager.loadKDString(
                                    "检测到%1$s的合同开始日期、合同结束日期与劳动合同档案中合同编号为“%2$s”的合同开始日期、结束日期存在交叉，请调整。",
                                    "ContractSignApplyRepository_12", "hr-hlcm-business", new Object[0]),
                            name, contract.getString("number"));
                } else if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType)) {
                    return String.format(Locale.ROOT,
                            ResManager.loadKDString(
                                    "检测到%1$s的合同开始日期、合同结束日期与用工协议记录中合同编号为“%2$s”的合同开始日期、结束日期存在交叉，请调整。",
                                    "ContractSignApplyRepository_13", "hr-hlcm-business", new Object[0]),
                            name, contract.getString("number"));
                }
            }
        }
        return "";
    }

    /**
     * 开始日期早于或等于结束日期
     *
     * @param dynamicObject
     * @return
     */
    public String isDateStartEndValidate(DynamicObject dynamicObject) {
        // Equal dates pass, since only an end strictly before the start fails; the comparison
        // includes the time part of each Date. A missing date on either side passes.
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");

        if ((!HRObjectUtils.isEmpty(endDate)) && (!HRObjectUtils.isEmpty(startDate)) && endDate.compareTo(startDate) < 0) {
            return ResManager.loadKDString("合同开始日期应早于或等于合同结束日期。", "ContractSignApplyRepository_15",
                    "hr-hlcm-business", new Object[0]);
        }

        return "";
    }

    /**
     * 分录开始日期早于或等于分录结束日期
     *
     * @param dynamicObject
     * @return
     */
    public String isEntryDateStartEndValidate(DynamicObject dynamicObject) {
        // Entry-row version of isDateStartEndValidate, reading entrystartdate and entryenddate
        // from the row passed in and reusing the same message key.
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");

        if ((!HRObjectUtils.isEmpty(endDate)) && (!HRObjectUtils.isEmpty(startDate)) && endDate.compareTo(startDate) < 0) {
            return ResManager.loadKDString("合同开始日期应早于或等于合同结束日期。", "ContractSignApplyRepository_15",
                    "hr-hlcm-business", new Object[0]);
        }

        return "";
    }

    /**
     * 校验合同开始日期应晚于或等于人员用工开始日期
     * @param startDate 合同开始日期
     * @param useStartDate 人员用工开始日期
     * @return
     */
    public String checkEmpContractUseStartDate(Date startDate, Date useStartDate) {

        // Runs only when ProxyUtils.isNewNeedCheckUseDate() is true and both dates are set.
        // dateDiff in days from useStartDate to startDate is negative when the contract starts
        // first; example: contract start two days before use start gives -2 and the message.
        if (ProxyUtils.isNewNeedCheckUseDate() && (!HRObjectUtils.isEmpty(startDate))
                && (!HRObjectUtils.isEmpty(useStartDate))) {
            long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
            if (dateDiff < 0) {
                return ResManager.loadKDString("合同开始日期应晚于或等于用工开始日期。", "ContractSignApplyRepository_27",
                        "hr-hlcm-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * 合同签订日期不晚于合同结束日期
     *
     * @param dynamicObject
     * @return
     */
    public String isDateEndSignValidate(DynamicObject dynamicObject) {
        // Skips when end date, signed date or period type is missing, or period is null or zero.
        // It then fails when the signed date is strictly after the end date, unless the period
        // type is NONFIXED. A signed date on the end date itself passes.
        Date endDate = dynamicObject.getDate("enddate");
        Date signDate = dynamicObject.getDate("signeddate");
        BigDecimal period = dynamicObject.getBigDecimal("period");
        DynamicObject periodTypeDy = dynamicObject.getDynamicObject("periodtype");

        if ((HRObjectUtils.isEmpty(endDate)) || (HRObjectUtils.isEmpty(signDate)) || HRObjectUtils.isEmpty(periodTypeDy)
            || null == period || BigDecimal.ZERO.compareTo(period) == 0) {
            return "";
        }
        if (signDate.after(endDate) && (!Objects.equals(periodTypeDy.getPkValue(),
                Long.valueOf(ContractPeriodTypeEnum.NONFIXED.getPkId())))) {
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("合同预计签订日期应早于合同结束日期“%1$s”，请修改。",
                            "ContractSignApplyRepository_16", "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(endDate));
        }
        return "";
    }

    /**
     * 校验续签合同开始日期与原合同日期的衔接
     *
     * @param dynamicObject
     * @return
     */
    public ImmutablePair<Boolean, String> isDateStartOldEndValidate(DynamicObject dynamicObject) {
        // Returns a pair: left FALSE means a blocking error, left TRUE with text means a warning,
        // left TRUE with an empty string means pass. A bill without old contract, start date or
        // old end date passes. The rule depends on whether the old contract has STATUS_NO_EFFECT.
        DynamicObject oldContract = dynamicObject.getDynamicObject("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOGGER.info("oldContract isEmpty");
            return ImmutablePair.of(Boolean.TRUE, "");
        }
        Date startDate = dynamicObject.getDate("startdate");
        Date oldEndDate = oldContract.getDate("enddate");
        if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldEndDate)) {
            return ImmutablePair.of(Boolean.TRUE, "");
        }
        String contractStatus = oldContract.getString("contractstatus");
        Date nextDay;
        if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
            // 基于实际结束日期推算下一日
            Date oldActualEndDate = oldContract.getDate("actualenddate");
            // The expired branch uses actualenddate, not enddate. DateUtils.isSameDay compares
            // calendar days and ignores time; example: an actual end on the 15th requires a start
            // on the 16th.
            nextDay = HRDateTimeUtils.getNextDay(oldActualEndDate);
            if (!DateUtils.isSameDay(nextDay, startDate)) {
                String errorTip = ResManager.loadKDString("续签合同的开始日期日期必须为原合同实际结束日期的第二天“%s”，请修改。",
                    "ContractSignApplyRepository_52", "hr-hlcm-business",
                    new Object[] {HRDateTimeUtils.formatDate(nextDay)});
                return ImmutablePair.of(Boolean.FALSE, errorTip);
            }
        } else {
            Date oldStartDate = oldContract.getDate("startdate");
            // 合同开始日期必须晚于原合同的开始日期
            if (!HRDateTimeUtils.dayAfter(startDate, oldStartDate)) {
                // A start on the same day as, or before, the old start is blocking; dayAfter
                // requires a strictly later day.
                String errorTip = String.format(Locale.ROOT,
                    ResManager.loadKDString("合同开始日期“%1$s”必须晚于原合同的开始日期“%2$s”，请修改。",
                        "ContractSignApplyRepository_53", "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(startDate), HRDateTimeUtils.formatDate(oldStartDate));
                return ImmutablePair.of(Boolean.FALSE, errorTip);
            }
            // 基于合同结束日期推算下一日，不衔接时仅提示
            nextDay = HRDateTimeUtils.getNextDay(oldEndDate);
            // In the non-expired branch a gap or overlap with the day after the old end date only
            // warns, so the pair stays TRUE and callers may go on.
            if (!DateUtils.isSameDay(nextDay, startDate)) {
                String warnTip = ResManager.loadKDString("检测到续签合同的开始日期不等于原合同结束日期的第二天“%s”。",
                    "ContractSignApplyRepository_17", "hr-hlcm-business",
                    new Object[] {HRDateTimeUtils.formatDate(nextDay)});
                return ImmutablePair.of(Boolean.TRUE, warnTip);
            }
        }
        return ImmutablePair.of(Boolean.TRUE, "");
    }

    /**
     * 校验续签合同的开始日期、结束日期与原合同的关系
     *
     * @param signBill
     * @return
     */
    public String renewStartEndDate4OldContractValidate(DynamicObject signBill) {
        // 校验开始日期
        ImmutablePair<Boolean, String> validateResult = isDateStartOldEndValidate(signBill);
        // Only blocking results of isDateStartOldEndValidate surface here; its warnings are
        // dropped, so this method returns an empty string in the warning case.
        if (!validateResult.getLeft()) {
            return validateResult.getRight();
        }

        DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            return "";
        }
        Date oldEndDate = oldContract.getDate("enddate");
        Date endDate = signBill.getDate("enddate");
        if (Objects.isNull(oldEndDate) || Objects.isNull(endDate)) {
            return "";
        }
        String contractStatus = oldContract.getString("contractstatus");
        // Only an in-effect old contract has its end date checked. Example: old end on the 30th
        // requires a new end on the 31st or later, since dayBefore(oldEndDate, endDate) must hold;
        // other statuses pass.
        if (HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
            if (!HRDateTimeUtils.dayBefore(oldEndDate, endDate)) {
                return String.format(Locale.ROOT,
                    ResManager.loadKDString("合同计划结束日期“%1$s”必须晚于原合同的计划结束日期“%2$s”，请修改。",
                        "ContractSignApplyRepository_54", "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(endDate), HRDateTimeUtils.formatDate(oldEndDate));
            }
        }
        return "";
    }

    /**
     * 开始日期早于或等于原合同结束日期
     *
     * @param dynamicObject
     * @return
     */
    public String isDateStartOldEnd2Validate(DynamicObject dynamicObject) {
        // Fails only when the start is strictly after the old contract's end date, so a start on
        // the old end date passes. The comparison uses full Date values, time included.
        Date startDate = dynamicObject.getDate("startdate");
        DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOGGER.info("ContractSignApplyRepository.isDateStartOldEnd2Validate======oldContract======isEmpty...");
            return "";
        }
        Date oldEndDate = oldContract.getDate("enddate");

        if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldEndDate)) {
            LOGGER.info(
                    "ContractSignApplyRepository.isDateStartOldEnd2Validate======startDate||oldEndDate======isEmpty...");
            return "";
        }
        if (startDate.after(oldEndDate)) {
            return String.format(
                    Locale.ROOT, ResManager.loadKDString(
                            "合同开始日期应早于或等于原合同的合同结束日期%1$s，请修改。", "ContractSignApplyRepository_31",
                            "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(oldEndDate));
        }
        return "";
    }

    /**
     * 开始日期晚于或等于原合同开始日期
     *
     * @param dynamicObject
     * @return
     */
    public String isDateStartOldStartValidate(DynamicObject dynamicObject) {
        // Fails only when the start is strictly before the old contract's start; equal values
        // pass.
        Date startDate = dynamicObject.getDate("startdate");
        DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");

        if (HRObjectUtils.isEmpty(oldContract)) {
            LOGGER.info("ContractSignApplyRepository.isDateStartOldStartValidate======oldContract======isEmpty...");
            return "";
        }

        Date oldStartDate = oldContract.getDate("startdate");

        if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(oldStartDate)) {
            LOGGER.info(
                    "ContractSignApplyRepository.isDateStartOldStartValidate======startDate||oldStartDate======isEmpty...");
            return "";
        }

        if (startDate.before(oldStartDate)) {
            return String.format(Locale.ROOT, ResManager.loadKDString(
                    "合同开始日期应晚于或等于原合同的合同开始日期%1$s，请修改。", "ContractSignApplyRepository_34",
                    "hr-hlcm-business", new Object[0]), HRDateTimeUtils.formatDate(oldStartDate));
        }

        return "";
    }

    /**
     * 解除日期晚于或等于原合同开始日期，早于或等于原合同结束日期
     *
     * @param dynamicObject
     * @return
     */
    public String isDateStartOldEnd3Validate(DynamicObject dynamicObject) {
        // The cancel date must lie between the old contract's start and end dates, both inclusive;
        // each bound is checked only when that date is present. The localized business type fills
        // the message twice through the reused %1$s index.
        Date cancelDate = dynamicObject.getDate("canceldate");

        if (HRObjectUtils.isEmpty(cancelDate)) {
            LOGGER.info("cancelDate isEmpty...");
            return "";
        }
        DynamicObject oldContract = (DynamicObject) dynamicObject.get("oldcontract");
        if (HRObjectUtils.isEmpty(oldContract)) {
            LOGGER.info("oldContract isEmpty...");
            return "";
        }
        Date oldEndDate = oldContract.getDate("enddate");

        String businessType = ComboUtils.getComboOptionLocaleName(dynamicObject, "businesstype");
        if (!HRObjectUtils.isEmpty(oldEndDate) && oldEndDate.before(cancelDate)) {
            return String.format(Locale.ROOT, ResManager.loadKDString(
                    "合同%1$s日期“%2$s”应早于或等于原合同的结束日期“%3$s”，请修改合同%1$s日期。",
                    "ContractSignApplyRepository_32", "hr-hlcm-business", new Object[0]), businessType,
                HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(oldEndDate));
        }

        Date startDate = oldContract.getDate("startdate");
        if (!HRObjectUtils.isEmpty(startDate) && (cancelDate.before(startDate))) {
            return String.format(Locale.ROOT, ResManager.loadKDString(
                    "合同%1$s日期“%2$s”应晚于或等于原合同的开始日期“%3$s”，请修改合同%1$s日期。",
                    "ContractSignApplyRepository_37", "hr-hlcm-business", new Object[0]), businessType,
                    HRDateTimeUtils.formatDate(cancelDate), HRDateTimeUtils.formatDate(startDate));
        }

        return "";
    }

    /**
     * 关联原合同发生签订申请，校验原合同与申请单
     *
     * @param applyBill
     * @return
     */
    public String checkOldContractSignStatus(DynamicObject applyBill) {
        // Acts only when the old contract's signstatus is CANCEL_SIGN or STOP_SIGNED; every other
        // sign status passes. CANCEL and STOP bills are then refused with a message chosen by the
        // old contract's protocol type. A RENEW bill is refused only when the old contract is in
        // effect.
        DynamicObject oldContract = applyBill.getDynamicObject("oldcontract");
        DynamicObject erManFile = applyBill.getDynamicObject("ermanfile");
        if (HRObjectUtils.isEmpty(oldContract) || HRObjectUtils.isEmpty(erManFile)) {
            LOGGER.info("oldContract or erManFile isEmpty...");
            return "";
        }

        String signStatus = oldContract.getString("signstatus");
        if (!Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
                ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(signStatus)) {
            return "";
        }

        String businessType = applyBill.getString("businesstype");
        String businessTypeLocaleName =
                ComboUtils.getComboOptionLocaleName(applyBill, "businesstype");
        String personName = applyBill.getString("empname");
        // 合同关联申请状态
        String signStatusLocaleName =
                ComboUtils.getComboOptionLocaleName(oldContract, "signstatus");

        // A protocol type other than CON or YG falls through to the renewal test, which a CANCEL
        // or STOP bill does not meet, so it passes.
        if (Lists
            .newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
            .contains(businessType)) {
            String protocolType = oldContract.getString("protocoltype");
            if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。",
                                "ContractSignApplyRepository_33", "hr-hlcm-business", new Object[0]),
                        personName, signStatusLocaleName, businessTypeLocaleName);
            } else if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.YG.getCombKey())) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s当前用工协议已发生%2$s，不可发起用工协议%3$s申请。",
                                "ContractSignApplyRepository_35", "hr-hlcm-business", new Object[0]),
                        personName, signStatusLocaleName, businessTypeLocaleName);
            }
        }

        String contractStatus = oldContract.getString("contractstatus");
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)
            && HRStringUtils.equals(contractStatus, ContractStatusEnum.STATUS_IN_EFFECT.getCode())) {
            // 原合同生效中时，不允许做续签
            return String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到%1$s当前劳动合同档案已发生%2$s，不可发起劳动合同%3$s申请。",
                            "ContractSignApplyRepository_33", "hr-hlcm-business", new Object[0]),
                    personName, signStatusLocaleName, businessTypeLocaleName);
        }
        return "";
    }

    /**
     * 按开始、结束日期计算合同期限（年）
     *
     * @param dynamicObject
     * @return
     */
    public ImmutablePair<Boolean, BigDecimal> calcContractPeriod(DynamicObject dynamicObject, int scale) {
        // Counts calendar days between the two dates inclusively and divides by a fixed 365. Left
        // FALSE with zero means a date was missing. Dates become local dates in the JVM default
        // zone, so the time of day is dropped.
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");

        ImmutablePair<Boolean, BigDecimal> immutablePair = ImmutablePair.of(Boolean.FALSE, BigDecimal.ZERO);
        if (HRObjectUtils.isEmpty(startDate) || HRObjectUtils.isEmpty(endDate)) {
            return immutablePair;
        }
        Instant startInstant = startDate.toInstant();
        Instant endInstant = endDate.toInstant();

        ZoneId zone = ZoneId.systemDefault();
        LocalDate startLocalDate = LocalDateTime.ofInstant(startInstant, zone).toLocalDate();
        LocalDate endLocalDate = LocalDateTime.ofInstant(endInstant, zone).toLocalDate();
        // 天数包含首尾两天，需加1
        long daysBetween = ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
        BigDecimal bigDecimal = BigDecimal.valueOf(daysBetween + 1);
        // Leap years still divide by 365; example: end 364 days after start gives 365/365 =
        // 1.00000 at scale 5, a full leap year gives 366/365 = 1.00274, and equal dates give 1/365
        // = 0.00274.
        BigDecimal year = new BigDecimal(365);
        // 按指定小数位数保留
        BigDecimal divide = bigDecimal.divide(year, scale, RoundingMode.HALF_UP);
        return ImmutablePair.of(Boolean.TRUE, divide);
    }

    /**
     * 校验合同开始日期及分录合同开始日期应晚于或等于用工开始日期
     *
     * @param dynamicObject
     * @param applyObjects
     * @param contractObjects
     * @param erManFile
     * @param erManFileInfo
     * @return
     */
    public String isCheckContractUseStartDate(DynamicObject dynamicObject, List<DynamicObject> applyObjects,
                                              List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {

        // Collects every failing rule rather than stopping at the first and joins them with
        // commas, so an empty list yields an empty string. Nothing is checked unless the
        // ProxyUtils switch is on and both the bill's start date and the card's startdate exist.
        // The card value is cast to Date, so another type fails with ClassCastException.
        Date startDate = dynamicObject.getDate("startdate");
        Date useStartDate = Optional.ofNullable(erManFileInfo.get("startdate"))
                .map(val -> (Date) val).orElse(null);

        List<String> errorMsg = Lists.newArrayListWithExpectedSize(8);
        if (ProxyUtils.isNewNeedCheckUseDate() && (!HRObjectUtils.isEmpty(startDate))
                && (!HRObjectUtils.isEmpty(useStartDate))) {
            long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
            if (dateDiff < 0) {
                errorMsg.add(ResManager.loadKDString("合同开始日期应晚于或等于用工开始日期",
                        "ContractSignApplyRepository_51", "hr-hlcm-business", new Object[0]));
            }

            // Entry rows are checked only inside the gated block, and independently of the header
            // result, so a bill can report both a header error and several row errors.
            DynamicObjectCollection entryEntityCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryEntityCollection) {
                Date entryStartDate = row.getDate("entrystartdate");
                if (Objects.isNull(entryStartDate)) {
                    continue;
                }

                long entryContractStartDateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, entryStartDate);
                // Rows whose contract type group is the CON category are skipped; other rows
                // starting before the use date add one message naming their contract type.
                if (entryContractStartDateDiff < 0
                    // 劳动合同类型的分录不在此校验
                        && !Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()),
                        Long.valueOf(row.getLong("entrycontracttype.group.id")))) {

                    String contractTypeName = row.getString("entrycontracttype.name");
                    String oneLine = String.format(Locale.ROOT, ResManager.loadKDString(
                            "合同类型为%1$s的合同或协议，合同开始日期应晚于或等于用工开始日期",
                            "ContractSignApplyRepository_50", "hr-hlcm-business", new Object[0]), contractTypeName);
                    errorMsg.add(oneLine);
                }
            }
        }
        return String.join(",", errorMsg);
    }

    /**
     * 校验合同开始日期与用工开始日期
     *
     * @param dynamicObject
     * @return
     */
    public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject dynamicObject) {
        // Loads the card itself rather than taking it as a parameter. The thirty-day test comes
        // first: a start more than 30 days after the use start returns TRUE with the one-month
        // signing message, unless the post type is EXPATRIATE. Example: 31 days after gives that
        // message, while exactly 30 passes it.
        Date startDate = dynamicObject.getDate("startdate");

        long erManFileId = dynamicObject.getDynamicObject("ermanfile").getLong("id");
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
        Date useStartDate = (Date) erManFileInfo.get("startdate");
        Long posTypeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("postype_id"));

        if (!HRObjectUtils.isEmpty(startDate) && (!HRObjectUtils.isEmpty(useStartDate))) {
            long dateDiff = HRDateTimeUtils.dateDiff("d", useStartDate, startDate);
            if (dateDiff > 30 && !Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
                String errMsg =
                        ResManager.loadKDString("根据《中华人民共和国劳动合同法》，企业应当自用工之日起一个月内订立劳动合同，请修改合同开始日期。",
                                "ContractSignApplyRepository_18", "hr-hlcm-business", new Object[0]);
                return ImmutablePair.of(Boolean.TRUE, errMsg);
            }
            // Earlier start only fails with the ProxyUtils switch on, and it returns FALSE, unlike
            // the TRUE used for the thirty-day message.
            if (ProxyUtils.isNewNeedCheckUseDate() && dateDiff < 0) {
                String errMsg = ResManager.loadKDString("合同开始日期应晚于或等于用工开始日期。",
                        "ContractSignApplyRepository_36", "hr-hlcm-business", new Object[0]);
                return ImmutablePair.of(Boolean.FALSE, errMsg);
            }
            LOGGER.info("startDate|{},useStartDate|{}", HRDateTimeUtils.formatDate(startDate),
                HRDateTimeUtils.formatDate(useStartDate));
        }

        return ImmutablePair.of(Boolean.TRUE, "");
    }

    /**
     * 按合同期限校验试用期
     *
     * @param contractDy
     * @return
     */
    public String isCheckContractPeriod(DynamicObject contractDy) {
        // Expatriate post type or missing period type passes. A FIXED period with periodunit 0
        // fails first. The period is then converted to months by unit and the probation months are
        // compared against bands.
        String empName = contractDy.getString("empname");
        DynamicObject periodTypeDy = contractDy.getDynamicObject("periodtype");
        long posTypeId = contractDy.getLong("postype.id");
        int periodUnit = contractDy.getInt("periodunit");

        if (HRObjectUtils.isEmpty(periodTypeDy)
                || Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
            return "";
        }
        Object periodTypeId = periodTypeDy.getPkValue();
        String periodTypeName = periodTypeDy.getString("name");
        String probationPeriodUnit = contractDy.getString("probationperiodunit");
        // Probation length in months comes from ContractSignUtils and is compared with the band
        // limits below.
        BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(contractDy);
        // 期限类型为固定期限,期限单位不能为空
        if (Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && periodUnit == 0) {
            return ResManager.loadKDString("当前合同期限类型为“固定期限类型”，合同期限单位不能为空，请修改。",
                "ContractSignApplyRepository_46", "hr-hlcm-business", new Object[0]);
        }

        // A null or zero period skips all band checks, even for FIXED types.
        BigDecimal period = contractDy.getBigDecimal("period");
        if (null == period || BigDecimal.ZERO.compareTo(period) == 0) {
            return "";
        }
        BigDecimal periodMonth;
        // periodunit is an ordinal of DateTimeUnitEnum; any unit outside the four handled cases
        // passes.
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        switch (unitEnumByOrdinal) {
            case YEAR:
                // Example: period 2 in years gives 24 months.
                periodMonth = period.multiply(new BigDecimal(12));
                break;
            case MONTH:
                periodMonth = period;
                break;
            case WEEK:
                // Weeks become days and then 30-day months at one decimal; example: 2 weeks gives
                // 14/30 = 0.4667, rounded to 0.5; 1 week gives 0.2.
                periodMonth = period.multiply(new BigDecimal(7)).divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
                break;
            case DAY:
                // Example: 45 days gives 1.5 months, while 1 day gives 0.0 and triggers the
                // recomputation that follows.
                periodMonth = period.divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
                break;
            default:
                return "";

        }
        // Has no effect unless assertions are enabled; each non-default case assigns periodMonth
        // before this point.
        assert periodMonth != null;

        // 期限月为0时，按开始、结束日期重新计算
        if (periodMonth.compareTo(BigDecimal.ZERO) == 0) {
            // Only reached when the unit conversion rounded to zero. The value is recomputed in
            // years from startdate and enddate at scale 5, then turned into months. If either date
            // is missing, periodMonth stays 0 and no probation rule below applies.
            int scale = 5;
            // Example: start and end 89 days apart give 90/365 = 0.24658 years, times 12 = 2.95896
            // months, which falls under the three-month band.
            ImmutablePair<Boolean, BigDecimal> immutablePair = getInstance().calcContractPeriod(contractDy, scale);
            if (immutablePair.getLeft()) {
                periodMonth = immutablePair.getRight().multiply(new BigDecimal(12));
            }
        }

        // 期限类型为固定期限，期限大于0并且小于3个月，不得约定试用期
        if (Objects.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()))
                && periodMonth.compareTo(BigDecimal.ZERO) > 0) {
            // The message shows the period in its own unit at one decimal, not the month value;
            // example: 1.25 years shows as 1.3.
            BigDecimal periodFormat = period.setScale(1, RoundingMode.HALF_UP);
            String periodUnitText = ComboUtils.getComboOptionLocaleName(contractDy, "periodunit");
            // Bands are checked in order and the first breach returns: under 3 months allows no
            // probation, 3 to under 12 allows at most 1, 12 to under 36 at most 2, 36 and more at
            // most 6. Example: 24 months with 3 probation months breaches the 12 to 36 band.
            if (periodMonth.compareTo(new BigDecimal(3)) < 0 && probationPeriodMonth.compareTo(BigDecimal.ZERO) > 0) {
                // probationPeriodUnit is passed as %4$s and the localized period unit as %5$s,
                // which the template places right after the period value.
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，不得约定试用期，检测到%3$s试用期限为%4$s，请调整。",
                                "ContractSignApplyRepository_19", "hr-hlcm-business", new Object[0]),
                    periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
            }
            // 合同期限为三个月以上不满一年的，试用期不得超过一个月
            if (periodMonth.compareTo(new BigDecimal(12)) < 0 && periodMonth.compareTo(new BigDecimal(3)) >= 0
                    && probationPeriodMonth.compareTo(BigDecimal.ONE) > 0) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过1个月，检测到%3$s试用期限为%4$s，请调整。",
                                "ContractSignApplyRepository_20", "hr-hlcm-business", new Object[0]),
                    periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
            }

            // 合同期限为一年以上不满三年的，试用期不得超过2个月
            if (periodMonth.compareTo(new BigDecimal(36)) < 0 && periodMonth.compareTo(new BigDecimal(12)) >= 0
                    && probationPeriodMonth.compareTo(new BigDecimal(2)) > 0) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过2个月，检测到%3$s试用期限为%4$s，请调整。",
                                "ContractSignApplyRepository_21", "hr-hlcm-business", new Object[0]),
                    periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
            }

            // 合同期限为三年以上的，试用期不得超过六个月
            if (periodMonth.compareTo(new BigDecimal(36)) >= 0 && probationPeriodMonth.compareTo(new BigDecimal(6)) > 0) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("当前合同期限类型为%1$s，合同期限为%2$s%5$s，试用期不得超过6个月，检测到%3$s试用期限为%4$s，请调整。",
                                "ContractSignApplyRepository_22", "hr-hlcm-business", new Object[0]),
                    periodTypeName, periodFormat, empName, probationPeriodUnit, periodUnitText);
            }
        }

        return "";
    }

    /**
     * 校验合同是否可以终止
     *
     * @param pkId 当前单据pkId
     * @return pair
     */
    public ImmutablePair<String, String> isTerminateBill(Long pkId) {
        // A missing bill throws KDBizException instead of returning a pair. Otherwise a handle
        // status in HANDLE_STATUSLIST short-circuits with the handle flag; any other status
        // delegates to the activity lookup.
        DynamicObject signBill = CONTRACT_APPLY_HELPER.queryOne("handlestatus,activityins.id", pkId);
        if (Objects.isNull(signBill)) {
            throw new KDBizException(
                    ResManager.loadKDString("数据已不存在，请刷新页面。", "UnSubmitContractApplyTemplate_13",
                            "hr-hlcm-business", new Object[0]));
        }

        String handleStatus = signBill.getString("handlestatus");
        String handleStatusDesc = ComboUtils.getComboOptionLocaleName(signBill, "handlestatus");
        if (HLCMBaseConstants.HANDLE_STATUSLIST.contains(handleStatus)) {
            return ImmutablePair.of(HANDLE_STATUS_NON_TERMINATE_FLAG, handleStatusDesc);
        }

        Long activityInsId = signBill.getLong("activityins.id");
        // 处理流程状态
        return handlerSigningStatus(activityInsId);
    }

    /**
     * 处理签订流程状态
     *
     * @param activityInsId
     * @return
     */
    public ImmutablePair<String, String> handlerSigningStatus(Long activityInsId) {
        // Returns two empty strings when no activity matches, which callers read as neither flag
        // applying. The process status is returned as its raw code.
        LOGGER.info("handlerSigningStatus#activityInsId={}", activityInsId);
        DynamicObject activityDy =
                HLCMCommonRepository.queryDynamicObject("hlcm_activity",
                        "processstatus",
                        new QFilter("activityIns", "=", activityInsId));
        LOGGER.info("handlerSigningStatus#activityDy={}", activityDy);
        // 查询不到活动时返回空标识
        if (activityDy != null) {
            String processStatus = activityDy.getString("processstatus");
            return ImmutablePair.of(PROCESS_STATUS_NON_TERMINATE_FLAG, processStatus);
        }
        return ImmutablePair.of("", "");
    }

    /**
     * 校验是否可以撤销
     *
     * @param pkId 当前合同申请单pkId
     * @return 提示信息
     */
    public NoticeEntity isUnSubmitBill(Long pkId) {
        // 判断单据状态，仅已提交与审批中才能允许撤销
        DynamicObject contractInfo =
                CONTRACT_APPLY_HELPER.queryOriginalOne("billstatus", pkId);
        // Only SUBMITED and APPROVED bills may be revoked; any other status returns an ERROR
        // notice naming the current status. The bill must exist, since its billstatus is read
        // directly.
        String billStatus = contractInfo.getString("billstatus");
        Set<String> canUnSubmit = Sets.newHashSet(BillStatusEnum.STATUS_SUBMITED.getCode(),
                BillStatusEnum.STATUS_APPROVED.getCode());
        if (!canUnSubmit.contains(billStatus)) {
            return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(),
                    ResManager.loadKDString("只可撤销单据状态为已提交、审批中的单据，当前单据状态为“%s”，不可撤销。",
                            "ContractSignApplyRepository_25", "hr-hlcm-business",
                            new Object[] {BillStatusEnum.getValueByKey(billStatus)}));
        }
        // 查找该申请单对应的活动，若已完成或已终止则不能撤销
        AtomicBoolean isError = new AtomicBoolean(false);
        QFilter signApplyFilter = new QFilter("signapply", "=", pkId);
        DynamicObject[] activityDys = ContractSignUtils.ACTIVITY_HELPER.queryOriginalArray(
                "id,activityins.taskstatus", new QFilter[] {signApplyFilter});
        // One activity of this bill with task status COMPLETED or TERMINATED is enough to refuse;
        // AtomicBoolean carries that result out of the lambda.
        Arrays.asList(activityDys).forEach(activity -> {
            String taskStatus = activity.getString("activityins.taskstatus");
            if (HRStringUtils.equals("COMPLETED", taskStatus)
                    || HRStringUtils.equals("TERMINATED", taskStatus)) {
                isError.set(true);
            }
        });

        if (isError.get()) {
            return new NoticeEntity(NoticeEntity.NoticeLevel.ERROR.getVal(), ResManager.loadKDString(
                    "不可撤销业务活动状态为已完成/已终止的活动。", "ContractSignApplyRepository_26",
                    "hr-hlcm-business", new Object[0]));
        }

        // A no-argument NoticeEntity is what callers receive when both checks pass.
        return new NoticeEntity();
    }

    /**
     * 获取人员当前岗位类型下最新的劳动合同档案
     *
     * @param applyObject 当前申请单信息
     * @return 查询结果
     */
    public DynamicObject getOldContract(DynamicObject applyObject) {
        // Looks up current CON records for the bill's person and post type whose status is
        // expired, pending or in effect, with datastatus "1", excluding sign status "7". The
        // database order is id descending, but the final pick is made by buildNewestComparator. No
        // match returns null.
        long personId = applyObject.getLong("person.id");
        Long posTypeId = applyObject.getLong("postype.id");
        QFilter protocolTypeFilter =
                new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter posTypeFilter =
                new QFilter("postype", "=", posTypeId);
        List<String> statusList = Arrays.asList(ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
                ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);
        QFilter contractStatusFilter =
                new QFilter("contractstatus", "in", statusList);
        QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");
        isCurFilter = isCurFilter.and("datastatus", "=", "1");

        // 获取所有待生效、生效中、已失效
        DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query(
                "id,startdate,enddate,contractstatus,actualsigncompany,actualenddate",
                new QFilter[] {protocolTypeFilter, personFilter, posTypeFilter, contractStatusFilter, isCurFilter, signFilter},
                "id desc");

        // Every candidate needs a contractstatus and startdate, since Comparator.comparing throws
        // on null keys.
        return getNewestContract(contractDy).orElse(null);
    }

    /**
     * 获取员工当前岗位类型下生效中的最新劳动合同档案
     *
     * @param dataEntity
     * @return
     */
    public DynamicObject getCancelContractByErManFile(DynamicObject dataEntity) {
        // Reads flat keys person_id and postype_id from the passed object and returns the
        // highest-ranked in-effect current CON record, or null. Identity, address and company
        // fields are selected along with the dates.
        QFilter protocolTypeFilter = new QFilter("protocoltype", "=",
                ProtocolTypeEnum.CON.getCombKey());
        QFilter personFilter = new QFilter("person", "=",
                dataEntity.getLong("person_id"));
        QFilter posTypeFilter =
                new QFilter("postype", "=",
                        dataEntity.getLong("postype_id"));

        QFilter contractStatusFilter = new QFilter("contractstatus", "=",
                ContractStatusEnum.STATUS_IN_EFFECT.getCode());
        QFilter isCurFilter =
                new QFilter("iscurrentversion", "=", "1");
        String querys = "startdate,enddate,number,suggestsigncompany,actualsigncompany,contractstatus,"
            + "empname,cardtype,cardnumber,householdregister,residentialaddress,empphone,actualsigncompanyhis,"
            + "periodtype,periodunit,period";
        DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.query(querys,
            new QFilter[] {protocolTypeFilter, personFilter, contractStatusFilter, posTypeFilter, isCurFilter}, "id desc");
        return getNewestContract(contractDy).orElse(null);
    }

    /**
     * 获取当前合同所属员工续签合同份数
     *
     * @param signBill 当前申请单据
     * @return 续签时为原合同续签次数加1，否则为原合同续签次数
     */
    public int getRenewCount(DynamicObject signBill) {
        // No old contract returns 0 whatever the business type. Otherwise renewcount is read from
        // hlcm_contract by the old contract's pk; example: a count of 2 gives 3 for RENEW and
        // stays 2 for any other business type.
        DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
        String businessType = signBill.getString("businesstype");
        if (Objects.isNull(oldContract)) {
            LOGGER.warn("renew select oldContract is null,curBusinessType|{}", businessType);
            return 0;
        }

        DynamicObject preContract =
                HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract",
                        "renewcount", oldContract.getPkValue());
        int preRenewCount = preContract.getInt("renewcount");
        LOGGER.info("preRenewCount|{},curBusinessType|{}", preRenewCount, businessType);
        // 当前为续签
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
            return preRenewCount + 1;
        }

        // 其他不改变原合同次数
        return preRenewCount;
    }

    /**
     * 获取申请单signStatusDynamicObject
     *
     * @param contractInfo 当前申请单
     * @return signStatusDynamicObject
     */
    public DynamicObject getSignStatusDynamicObject(DynamicObject contractInfo) {
        // The bill's pk must be a Long, since it is cast before a reload of a few status fields
        // from the application entity.
        Long pkValue = (Long)contractInfo.getPkValue();
        return CONTRACT_APPLY_HELPER.queryOne(
                "id,billstatus,handleStatus,businesstype,isexistsworkflow", pkValue);
    }

    /**
     * 生成合同编码
     *
     * @param signBill 当前签订单
     */
    public void setContractCode(DynamicObject signBill) {
        // Numbers are assigned only to bills not yet stored, meaning pk 0 or an id that does not
        // exist. The business type comes from the form id, not from the bill's businesstype field.
        // NEW, RENEW and CHANGE forms get a header number and, with issignother, entry numbers.
        // CANCEL forms get only entry numbers with issignprotocol.
        long pkId = signBill.getLong("id");
        // 只有新签、续签、变更的时候才生成合同编码
        List<String> businessType = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
                BusinessTypeEnum.CHANGE.getCombKey());
        String billFormId = signBill.getDataEntityType().getName();
        String formBusinessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        if (businessType.contains(formBusinessType)
            && (pkId == 0L || !CONTRACT_APPLY_HELPER.isExists(pkId))) {
            // 根据人力组织生成合同编号
            long orgPk = signBill.getLong("ermanorg.id");
            // The number comes from the coding rule of the form, scoped by the bill's HR
            // organization id.
            String htNumber = ContractSignUtils.getNumber(billFormId, true, String.valueOf(orgPk));
            LOGGER.info("ContractSignApplyRepository.setContractCode.htNumber={}|| contractNum = {}", htNumber,
                signBill.getString("contractnumber"));
            // 获取当前编码规则
            String fileTypeName = ContractSignUtils.getContractNameBySignBill(billFormId);
            // The generated number replaces the current one when the organization's coding rule is
            // reported unmodified, or when the bill still holds the literal LDHT-20020231-00001.
            // An empty generated number never overwrites.
            boolean useGeneratedNumber = !ContractSignUtils.codeRuleIsModify(fileTypeName, String.valueOf(orgPk))
                    || HRStringUtils.equals("LDHT-20020231-00001",
                    signBill.getString("contractnumber"));
            if (!HRStringUtils.isEmpty(htNumber) && useGeneratedNumber) {
                signBill.set("contractnumber", htNumber);
            }
            LOGGER.info("ContractSignApplyRepository========setContractCode======number|{}======htNumber|{}",
                    signBill.getString("empnumber"),
                    signBill.getString("contractnumber"));

            // 判断是否签署了其他协议
            boolean signother = signBill.getBoolean("issignother");
            if (signother) {
                DynamicObjectCollection entryCol = signBill.getDynamicObjectCollection("entryentity");
                setEntryContractCode(entryCol);
            }
        }

        // Checked independently of the previous block; a form maps to one business type, so at
        // most one of the two blocks applies.
        if (HRStringUtils.equals(formBusinessType, BusinessTypeEnum.CANCEL.getCombKey())
            && (pkId == 0L || !CONTRACT_APPLY_HELPER.isExists(pkId))) {
            // 判断是否签署其他协议，如果有则需要生成合同编码
            boolean signprotocol = signBill.getBoolean("issignprotocol");
            if (signprotocol) {
                DynamicObjectCollection entryCol = signBill.getDynamicObjectCollection("entryentity");
                setEntryContractCode(entryCol);
            }
        }
    }

    /**
     * A null or empty collection is a no-op. Only rows still holding the literal
     * LDHT-20020231-00001 get a number from the hlcm_otheragreements rule, without an organization
     * scope; rows with any other value keep it.
     */
    private void setEntryContractCode(DynamicObjectCollection entryCol) {
        if (entryCol == null || entryCol.size() <= 0) {
            return;
        }
        for (DynamicObject entry : entryCol) {
            String htNumber = "";
            // 分录合同编号仍为默认编号时才生成
            boolean isDefaultNumber = HRStringUtils.equals("LDHT-20020231-00001",
                    entry.getString("entrycontractnumber"));
            if (isDefaultNumber) {
                htNumber = ContractSignUtils.getNumber("hlcm_otheragreements", true);
                entry.set("entrycontractnumber", htNumber);
            }
        }
    }

    /**
     * 校验人员是否存在进行中的离职、调动、退休事务，结果缓存60秒
     *
     * @param contractInfo 当前申请单
     * @param numbers 需要校验的变动类型
     * @return 提示信息
     */
    public String isCrossBillsValidate(DynamicObject contractInfo, List<String> numbers) {
        // Resolves the employee from the card, then reads cached cross-business results keyed by
        // employee id. On a miss it calls getCrossValidateBills of IHPFSPersonChgService in the
        // hpfs service and caches the JSON for 60. An empty card map, or any exception during the
        // call or parse, returns an empty string, so failures never block the caller.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm");
        DynamicObject erManFile = (DynamicObject) contractInfo.get("ermanfile");
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance()
                .getCardFieldByErManFileId((Long) erManFile.getPkValue());
        if (CollectionUtils.isEmpty(erManFileInfo)) {
            LOGGER.info("ContractSignApplyRepository========crossValidate======isEmpty======employeeId|{}",
                    erManFile.getPkValue());
            return "";
        }
        // The card must hold employee_id; this parse runs before the try block, so a
        // NumberFormatException reaches the caller.
        Long employeeId = Long.valueOf(String.valueOf(erManFileInfo.get("employee_id")));
        String empName = (String) erManFileInfo.get("name");
        Map<String, Object> params = new HashMap<>();
        String employeeIdStr = String.valueOf(employeeId);
        params.put("employeeId", employeeIdStr);
        // The cache entry holds the whole service response, independent of numbers; filtering by
        // numbers happens after reading, so calls with different number lists reuse one entry.
        String crossResultInfo = (String) cache.get(employeeIdStr);
        try {
            Map<String, Object> crossResult;
            if (HRStringUtils.isEmpty(crossResultInfo)) {
                crossResult = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                        "getCrossValidateBills", new Object[] {params});
                LOGGER.info("ContractSignApplyRepository========crossValidate======employeeId|{}==========numbers|{}==========crossResult|{}",
                        employeeId, numbers, JSONObject.toJSONString(crossResult));
                cache.put(employeeIdStr, JSONObject.toJSONString(crossResult), 60);
            } else {
                // On a hit the JSON is parsed back with fastjson, whose JSONObject and JSONArray
                // implement Map and List, so compareCategoryId reads both paths the same way.
                crossResult = (Map<String, Object>) JSON.parseObject(crossResultInfo, Map.class);
            }
            return compareCategoryId(crossResult, numbers, empName);
        } catch (Exception ex) {
            LOGGER.error("ContractSignApplyRepository========crossValidate==========employeeId|{}==========numbers|{}==========error..",
                    employeeId, numbers, ex);
            return "";
        }
    }

    /**
     * A success value of exactly FALSE returns empty; a missing success key goes on to read data.
     * Rows are scanned in order and the first row whose category is in numbers and in one of the
     * three constant sets decides the message; rows in numbers but in none of the sets are
     * skipped.
     */
    private String compareCategoryId(Map<String, Object> crossResult, List<String> numbers, String empName) {
        if (Boolean.FALSE.equals(crossResult.get("success"))) {
            LOGGER.info("crossValidate#errorMsg|{}", crossResult.get("errorMsg"));
            return "";
        }
        List<Map<String, Object>> results = (List<Map<String, Object>>) crossResult.get("data");
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.info("crossValidate#results isEmpty");
            return "";
        }
        for (Map<String, Object> data : results) {
            // String.valueOf turns numeric ids into text so they can be matched against the string
            // list numbers.
            String chgCategoryId = String.valueOf(data.get("chgCategoryId"));
            String billNo = String.valueOf(data.get("billNo"));
            if (!numbers.contains(chgCategoryId)) {
                continue;
            }
            // Within one row the quit set is tested before transfer and retire, so a category in
            // several sets gets the quit message.
            if (HLCMContractApplyConstants.QUITE_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有进行中的离职事务，单据编号为“%2$s”，是否继续？",
                                "ContractSignApplyRepository_28", "hr-hlcm-business", new Object[0]), empName, billNo);
            }
            if (HLCMContractApplyConstants.TRANSFER_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有进行中的调动事务，单据编号为“%2$s”，是否继续？",
                                "ContractSignApplyRepository_29", "hr-hlcm-business", new Object[0]), empName, billNo);
            }
            if (HLCMContractApplyConstants.RETIRE_NUMBERS.contains(chgCategoryId)) {
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s已有进行中的退休事务，单据编号为“%2$s”，是否继续？",
                                "ContractSignApplyRepository_30", "hr-hlcm-business", new Object[0]), empName, billNo);
            }
        }
        return "";
    }

    /**
     * 校验合同类型是否属于其他附属协议
     *
     * @param otherProtocolBill
     * @return
     */
    public String checkIsOtherProtocol(DynamicObject otherProtocolBill) {
        // Reads the group number of the chosen contract type from hbss_contracttypes and passes
        // only when it equals the OTHER category number.
        Long id = otherProtocolBill.getLong("contracttype.id");
        DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        String contractTypeNum = groupObject.getString("group.number");
        if (!HRStringUtils.equals(ContractTypeCatEnum.OTHER.getNumber(), contractTypeNum)) {
            return ResManager.loadKDString("合同类型不属于其他附属协议；",
                    "ContractSignApplyRepository_38", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 纸质签署时，校验签署模板是否支持纸质签署
     *
     * @param dys
     * @param tmpMsg
     * @return
     */
    public String checkPaperSign(DynamicObjectCollection dys, String tmpMsg) {
        // Returns the passed-in tmpMsg unless a row's template lacks the PAPER option; rows
        // without a template are skipped. The first failing row replaces the message and ends the
        // loop.
        for (DynamicObject dy : dys) {
            DynamicObject templateDy = dy.getDynamicObject("contracttemplate");
            if (templateDy == null) {
                continue;
            }
            String tempSignWay = templateDy.getString("signway");
            // signway holds the template's options as one string, so a substring test decides
            // whether PAPER is among them.
            if (!tempSignWay.contains(SignWayEnum.PAPER.getCombKey())) {
                tmpMsg = ResManager.loadKDString("检测到当前合同的签署方式为纸质签署，合同签署模板必须选择签署方式包含纸质签署的模板，请修改。",
                        "ContractSignApplyRepository_59", "hr-hlcm-business", new Object[0]);
                break;
            }
        }
        return tmpMsg;
    }

    /**
     * 电子签署时，校验签署模板是否支持电子签署，校验通过返回null
     *
     * @param dys
     * @param tmpMsg
     * @return
     */
    public String checkEleSign(DynamicObjectCollection dys, String tmpMsg) {
        // The first row whose template lacks the ELECTRONIC option returns the message at once;
        // rows without a template are skipped.
        for (DynamicObject templateDyEntry : dys) {
            DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
            if (templateDy != null) {
                String tempSignWay = templateDy.getString("signway");
                if (!tempSignWay.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
                    return ResManager.loadKDString("检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。",
                            "ContractSignApplyRepository_57", "hr-hlcm-business", new Object[0]);
                }
            }
        }
        return null;
    }

    /**
     * 电子签署时，校验签署模板是否支持电子签署
     *
     * @param dys
     * @return
     */
    public String checkEleSignOnly(DynamicObjectCollection dys) {
        // Same rule as checkEleSign but returns an empty string on pass, matching the convention
        // of the other validators.
        for (DynamicObject templateDyEntry : dys) {
            DynamicObject templateDy = templateDyEntry.getDynamicObject("contracttemplate");
            if (templateDy != null) {
                String tempSignWay = templateDy.getString("signway");
                if (!tempSignWay.contains(SignWayEnum.ELECTRONIC.getCombKey())) {
                    return ResManager.loadKDString("检测到当前合同的签署方式为电子签署，合同签署模板必须选择签署方式包含电子签署的模板，请修改。",
                            "ContractSignApplyRepository_57", "hr-hlcm-business", new Object[0]);
                }
            }
        }
        return "";
    }

    /**
     * 校验合同类型与协议类型是否匹配
     *
     * @param dynamicObject
     * @return
     */
    public String contractTypeCatValidate(DynamicObject dynamicObject) {
        // Maps the bill's protocol type to the required contract type group: CON to the CON group,
        // YG to EMP, FS to OTHER; any other protocol type passes. The group id is read from the
        // group_id key of the looked-up row.
        Long id = dynamicObject.getLong("contracttype.id");
        DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        long contractTypeId = groupObject.getLong("group_id");
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
        if (ProtocolTypeEnum.CON == protocolTypeEnum
                && !Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()), Long.valueOf(contractTypeId))) {
            return ResManager.loadKDString("合同类型不属于劳动合同；",
                    "ContractSignApplyRepository_39", "hr-hlcm-business", new Object[0]);
        }
        if (ProtocolTypeEnum.YG == protocolTypeEnum
                && !Objects.equals(Long.valueOf(ContractTypeCatEnum.EMP.getPkId()), Long.valueOf(contractTypeId))) {
            return ResManager.loadKDString("合同类型不属于用工协议；",
                    "ContractSignApplyRepository_40", "hr-hlcm-business", new Object[0]);
        }
        if (ProtocolTypeEnum.FS == protocolTypeEnum
                && !Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()), Long.valueOf(contractTypeId))) {
            return ResManager.loadKDString("合同类型不属于其他附属协议；",
                    "ContractSignApplyRepository_38", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 校验合同类型是否属于劳动合同
     *
     * @param dynamicObject
     * @return
     */
    public String isContractTypeValidate(DynamicObject dynamicObject) {
        // Passes only when the contract type's group.id equals the CON category pk.
        Long id = dynamicObject.getLong("contracttype.id");
        DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        long groupId = groupObject.getLong("group.id");
        if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()), Long.valueOf(groupId))) {
            return ResManager.loadKDString("合同类型不属于劳动合同；",
                    "ContractSignApplyRepository_39", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 校验合同类型是否属于用工协议
     *
     * @param dynamicObject
     * @return
     */
    public String checkIsEmpProtocol(DynamicObject dynamicObject) {
        // Passes only when the contract type's group.id equals the EMP category pk.
        Long id = dynamicObject.getLong("contracttype.id");
        DynamicObject groupObject = CommonRepository.queryById("hbss_contracttypes", "group.number", id);
        long groupId = groupObject.getLong("group.id");
        if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.EMP.getPkId()), Long.valueOf(groupId))) {
            return ResManager.loadKDString("合同类型不属于用工协议；",
                    "ContractSignApplyRepository_40", "hr-hlcm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 校验分录合同类型是否都属于其他附属协议
     *
     * @param dynamicObject
     * @return
     */
    public String checkEntryIsOtherProtocol(DynamicObject dynamicObject) {
        // The first row whose contract type group differs from the OTHER category returns the
        // message; a null or empty collection passes.
        DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");
        if (entryCol != null && entryCol.size() > 0) {
            for (DynamicObject entry : entryCol) {
                Long groupId = entry.getLong("entrycontracttype.group.id");
                if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()), groupId)) {
                    return ResManager.loadKDString("分录行中存在合同类型不属于其他附属协议的数据；",
                            "ContractSignApplyRepository_61", "hr-hlcm-business", new Object[0]);
                }
            }
        }
        return "";
    }

    /**
     * 校验解除/终止日期在原合同开始日期与结束日期之间
     *
     * @param dataEntity
     * @return
     */
    public String checkCancelDate(DynamicObject dataEntity) {
        // Needs both a cancel date and an old contract. All three dates are truncated to the day,
        // so time of day is ignored. The label is chosen by business type and stays empty for
        // types other than CANCEL and STOP. Example: old contract from the 1st to the 30th and
        // cancel on the 31st gives the end-date message.
        Date cancelDate = dataEntity.getDate("canceldate");
        DynamicObject oldContract = dataEntity.getDynamicObject("oldcontract");
        if (!HRObjectUtils.isEmpty(cancelDate) && !HRObjectUtils.isEmpty(oldContract)) {
            String businessType = dataEntity.getString("businesstype");
            Date startDate = HRDateTimeUtils.truncateDate(oldContract.getDate("startdate"));
            Date endDate = HRDateTimeUtils.truncateDate(oldContract.getDate("enddate"));
            Date truncatedCancelDate = HRDateTimeUtils.truncateDate(cancelDate);
            String errHead = "";
            if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
                errHead = ResManager.loadKDString("合同解除日期",
                        "ContractSignApplyRepository_44", "hr-hlcm-business", new Object[0]);
            } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
                errHead = ResManager.loadKDString("合同终止日期",
                        "ContractSignApplyRepository_45", "hr-hlcm-business", new Object[0]);
            } else {
                errHead = "";
            }
            String errHeadResult = errHead.concat(HRDateTimeUtils.formatDate(truncatedCancelDate));
            if (HRDateTimeUtils.dayBefore(truncatedCancelDate, startDate)) {
                return String.format(ResManager.loadKDString("%1$s应晚于或等于原合同的开始日期%2$s，请修改%3$s。",
                        "ContractSignApplyRepository_42", "hr-hlcm-business", new Object[0]), errHeadResult,
                        HRDateTimeUtils.formatDate(startDate), errHead);
            }
            // The end bound is checked only when the old contract has an end date; the start bound
            // comes first and always runs.
            if (Objects.nonNull(endDate) && HRDateTimeUtils.dayAfter(truncatedCancelDate, endDate)) {
                return String.format(ResManager.loadKDString("%1$s应早于或等于原合同的结束日期%2$s，请修改%3$s。",
                        "ContractSignApplyRepository_43", "hr-hlcm-business", new Object[0]), errHeadResult,
                        HRDateTimeUtils.formatDate(endDate), errHead);
            }
            return "";
        }
        return "";
    }

    /**
     * True when any application bill, of any business type or status, already uses the number.
     */
    public boolean isExistsContractNumber(String contractNumber) {
        QFilter applyFilter = new QFilter("contractnumber", "=", contractNumber);
        return CONTRACT_APPLY_HELPER.isExists(applyFilter);
    }

    /**
     * 校验合同编号在申请单及合同档案中是否已存在
     *
     * @param dataEntity
     * @return
     */
    public String isExistsContractNumber(DynamicObject dataEntity) {
        // Four stages: a coding rule exists and the number is the literal LDHT-20020231-00001, so
        // it passes immediately; some bills are searched for the number; current init records with
        // initstatus "2" are searched; and for forms where isContractNotStop holds, entry numbers
        // are checked.
        String contractNumber = dataEntity.getString("contractnumber");
        String tip = ResManager.loadKDString("合同编号“%s”系统中已存在，请修改。",
                "ContractSignApplyRepository_41", "hr-hlcm-business", new Object[] {contractNumber});
        String billFormId = dataEntity.getDataEntityType().getName();
        String contractName = ContractSignUtils.getContractNameBySignBill(billFormId);
        boolean existCodeRule = ContractSignUtils.isExistByCurrentDy(contractName);
        if (existCodeRule && HRStringUtils.equals(contractNumber, "LDHT-20020231-00001")) {
            return "";
        }
        // && binds tighter than ||, so the bill search runs either when no rule exists and the
        // number is set, or whenever the organization's rule is reported modified.
        if (!existCodeRule && !HRStringUtils.isEmpty(contractNumber)
                || ContractSignUtils.codeRuleIsModify(contractName, String.valueOf(dataEntity.getLong("ermanorg.id")))) {
            QFilter applyFilter = new QFilter("contractnumber", "=", contractNumber);
            // Bills of business type CANCEL or STOP are excluded from the search.
            QFilter businessTypeFilter = new QFilter("businesstype", "not in",
                    new String[] {BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey()});
            applyFilter.and(businessTypeFilter);
            DynamicObject dynamicObject = CONTRACT_APPLY_HELPER.queryOne("id", applyFilter);
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                long id = dynamicObject.getLong("id");
                // Finding the bill itself is not a duplicate; only a different id returns the
                // message.
                if (HRObjectUtils.isEmpty(dataEntity) || dataEntity.getLong("id") != id) {
                    return tip;
                }
            }
        }
        // Runs whether or not the bill search ran, so a number held by an init record is always
        // reported.
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter contractNumberFilter = new QFilter("number", "=", contractNumber);
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
        boolean exists = contractHelper.isExists(new QFilter[] {versionFilter, contractNumberFilter, initStatusFilter});
        if (exists) {
            LOGGER.info("contractNumber|{} is exists in init", contractNumber);
            return tip;
        }
        if (ContractSignUtils.isContractNotStop(billFormId)) {
            return isExistsConEntryContractNumber(dataEntity);
        }
        return "";
    }

    /**
     * 校验分录合同编号是否重复或在系统中已存在
     *
     * @param dataEntity
     * @return
     */
    private String isExistsConEntryContractNumber(DynamicObject dataEntity) {
        // Runs only with issignother set and at least one entry row. Messages for three kinds of
        // clash are appended in turn: repeats inside the bill, numbers used by other bills'
        // headers or entries, and numbers held by init records. hasTip keeps a number reported in
        // the second kind from being reported again in the third.
        DynamicObjectCollection dys = dataEntity.getDynamicObjectCollection("entryentity");
        if (dataEntity.getBoolean("issignother") && dys != null && !dys.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Set<String> numbers = new HashSet<>(dys.size());
            for (DynamicObject row : dys) {
                String number = row.getString("entrycontractnumber");
                // 分录内编号重复时提示
                if (HRStringUtils.equals(number, "LDHT-20020231-00001")
                        || (!HRStringUtils.isNotEmpty(number) || numbers.add(number))) {
                    // Skips the literal LDHT-20020231-00001, empty values and the first sighting,
                    // since add returns true then; example: entries A, A, B report A once at the
                    // second row and leave numbers as A and B.
                    continue;
                }
                addErrorInfo(sb, number);
            }
            if (numbers.isEmpty()) {
                LOGGER.info("all entrycontractnumber is empty");
                return "";
            }
            QFilter applyFilter = new QFilter("contractnumber", "in", numbers);
            applyFilter.or("entryentity.entrycontractnumber", "in", numbers);
            DynamicObject[] dyArray = CONTRACT_APPLY_HELPER.query("contractnumber,entryentity.entrycontractnumber",
                    new QFilter[] {applyFilter});
            Set<String> hasTip = new HashSet<>(dys.size());
            long pkId = dataEntity.getLong("id");
            String contractNumber = dataEntity.getString("contractnumber");
            // The bill's own header number is put in hasTip, and the next stage also excludes it,
            // so an entry equal to the header is not reported by either clash search.
            hasTip.add(contractNumber);
            if (dyArray != null && dyArray.length > 0) {
                Set<String> numberList = new HashSet<>(8);
                for (DynamicObject applyDy : dyArray) {
                    // Rows returned for the bill itself are skipped by id, so its own stored
                    // entries never count as clashes.
                    if (applyDy.getLong("id") != pkId) {
                        numberList.add(applyDy.getString("contractnumber"));
                        DynamicObjectCollection datas = applyDy.getDynamicObjectCollection("entryentity");
                        if (datas != null && !datas.isEmpty()) {
                            for (DynamicObject data : datas) {
                                numberList.add(data.getString("entrycontractnumber"));
                            }
                        }
                    }
                }
                for (DynamicObject dy : dys) {
                    String num = dy.getString("entrycontractnumber");
                    // numbers.contains is tested first, and numbers holds no empty values, so num
                    // is never null when equals runs.
                    if (numbers.contains(num) && !num.equals(contractNumber) && numberList.contains(num)) {
                        addErrorInfo(sb, num);
                        hasTip.add(num);
                    }
                }
            }
            QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter contractNumberFilter = new QFilter("number", "in", numbers);
            QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
            HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contractsource");
            DynamicObject[] sourceArray = contractHelper.query("number",
                    new QFilter[] {versionFilter, contractNumberFilter, initStatusFilter});
            if (sourceArray != null && sourceArray.length > 0) {
                Set<String> existNumbers = Arrays.stream(sourceArray).map(val -> val.getString("number"))
                        .collect(Collectors.toSet());
                for (DynamicObject dy : dys) {
                    String num = dy.getString("entrycontractnumber");
                    if (existNumbers.contains(num) && !hasTip.contains(num)) {
                        addErrorInfo(sb, num);
                    }
                }
            }
            return sb.toString();
        }
        LOGGER.info("issignother disable or entry data is empty");
        return "";
    }

    /**
     * Appends without a separator, so several messages run together in one string.
     */
    private void addErrorInfo(StringBuilder sb, String contractNumber) {
        sb.append(ResManager.loadKDString("分录合同编号“%s”系统中已存在，请修改。",
                "ContractSignApplyRepository_60", "hr-hlcm-business", new Object[] {contractNumber}));
    }

    /**
     * 校验证件号码格式
     *
     * @param dy
     * @return
     */
    public String checkIDCard(DynamicObject dy) {
        // Only the ID_CARD certificate type with a non-empty number is validated, using
        // IDCardUtils with the code CN01; other types, or a missing number or type, pass.
        String cardNum = dy.getString("cardnumber");
        DynamicObject cardType = dy.getDynamicObject("cardtype");
        if (HRStringUtils.isNotEmpty(cardNum) && cardType != null) {
            long cardTypeId = cardType.getLong("id");
            if (cardTypeId == CertificateTypeEnum.ID_CARD.getCombKey() && !IDCardUtils.validIdentityCardNo(null, "CN01", cardNum)) {
                return ResManager.loadKDString("证件号码格式错误，请修改。",
                        "Validator_5", "hr-hlcm-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * An empty array gives Optional.empty, which the callers turn into null.
     */
    private Optional<DynamicObject> getNewestContract(DynamicObject[] contracts) {
        return Stream.of(contracts).max(buildNewestComparator());
    }

    /**
     * 依次按合同状态、开始日期、id比较
     */
    private Comparator<DynamicObject> buildNewestComparator() {
        // Natural order of the contractstatus string, then start date, then id; max keeps the
        // greatest. Example: two records with equal status and start date resolve to the larger
        // id. Null status or start date throws NullPointerException.
        Comparator<DynamicObject> contractStatusComparator = Comparator.comparing(dy -> dy.getString("contractstatus"));
        Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
        return contractStatusComparator.thenComparing(comparingStartDate)
                .thenComparing(comparingId);
    }

    /**
     * An empty selectProperties loads the full bill; otherwise only the listed fields of the
     * matching bill are queried.
     */
    public DynamicObject getByContractNumber(String selectProperties, String contractNumber) {
        QFilter[] filters = {new QFilter("contractnumber", "=", contractNumber)};
        return HRStringUtils.isEmpty(selectProperties) ? CONTRACT_APPLY_HELPER.loadDynamicObject(filters)
                : CONTRACT_APPLY_HELPER.queryOne(selectProperties, filters);
    }

    /**
     * 解除/终止时，提示待生效合同将一并失效
     *
     * @param dynamicObject
     * @return
     */
    public String existFutureContract(DynamicObject dynamicObject) {
        // Only CANCEL and STOP bills with a non-empty ermanfile id are checked. Person and post
        // type come from the card. Current records of the bill's protocol type in STATUS_PENDING
        // are listed. Example: two pending records numbered A and B give a confirmation message
        // quoting A,B.
        String businessType = dynamicObject.getString("businesstype");
        long erManFileId = dynamicObject.getLong("ermanfile.id");
        if (Lists.newArrayList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
                .contains(businessType) && !HRObjectUtils.isEmpty(erManFileId)) {
            Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
            long personId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("person_id"));
            long posTypeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("postype_id"));
            String protocolType = dynamicObject.getString("protocoltype");
            QFilter personFilter = new QFilter("person", "=", personId);
            QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter futureFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
            QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
            DynamicObject[] futureContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contractsource", "number",
                    personFilter, posTypeFilter, currentVersionFilter, futureFilter, protocolTypeFilter);
            if (futureContracts.length > 0) {
                String numbers = Stream.of(futureContracts).map(contract -> contract.getString("number"))
                        .collect(Collectors.joining(","));
                return String.format(Locale.ROOT,
                        ResManager.loadKDString("当前员工的待生效合同将会一并失效，合同编号为“%s”，是否继续？",
                                "ContractSignApplyRepository_55", "hr-hlcm-business", new Object[0]), numbers);
            }
            return "";
        }
        return "";
    }
}
