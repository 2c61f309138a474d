/*
 * Initializes contract records from loaded data keyed by mid, checks them, fills them from each
 * employee's HR business file, and saves them through the contract version model. validate and
 * save drive the init path and report results per mid to the init out-param.
 * setTargetMapForInherit, validateForInherit and saveForInherit run the same checks and assembly
 * on a map the caller supplies, and return a result map instead. The steps share state through
 * protected fields: targetMap holds every mid under check, failMap collects messages per mid, and
 * filterdMap holds the rows that passed and is then trimmed in place during assembly. Subclasses
 * plug in at fixed points: difDistinct and preSetFields before validation, difBusinessValid and
 * businessValidByErman after the HR file lookup, and assembleDifFields last for each assembled
 * row.
 */
package kd.hr.hlcm.business.domian.service.initdata;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractCategoryEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 合同域初始化
 */
public abstract class CommonInitDomainDataService extends AbstractInitDomainDataService {

    private static final Log LOGGER = LogFactory.getLog(CommonInitDomainDataService.class);
    /**
     * Mids whose rows passed validation. assembleValidateResult replaces this with a fresh map,
     * and assembleDataByErmanInfo then removes rows from this same map object when they fail
     * assembly, so after save it holds only the assembled rows.
     */
    protected Map<Long, DynamicObject> filterdMap = new HashMap<>();
    /**
     * Filled only by removeCheckedBadData, with the rows it drops from the target map, keyed by
     * mid.
     */
    protected Map<Long, DynamicObject> failObjectMap = new HashMap<>();
    /**
     * Holds the same dropped rows keyed by contract number; a later row with the same number
     * replaces an earlier one.
     */
    protected Map<String, DynamicObject> failNumberMap = new HashMap<>();
    /**
     * Every row under check, keyed by mid. Several mids may point at one DynamicObject when
     * transferMap maps one row id to many mids.
     */
    protected Map<Long, DynamicObject> targetMap = new HashMap<>();
    /**
     * Failure messages from the last validateForInherit run, returned by saveForInherit under
     * errInfos.
     */
    protected Map<Long, String> validateMsgForInheritMap = new HashMap<>();

    /**
     * Keys of the result map that saveForInherit returns.
     */
    private static final String SUCCESS_KEY = "success";
    private static final String MESSAGE_KEY = "message";
    private static final String DATA_KEY = "data";
    private static final String ERR_KEY = "errInfos";

    protected abstract String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsIds, Long labrelStatusPrdId);

    /**
     * First step of preHandle. It runs before any common check and may put messages into failMap
     * for the mids it rejects.
     */
    protected abstract void difDistinct(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap);

    /**
     * Runs right after difDistinct on the same targetMap, so any value set here is visible to
     * every later check.
     */
    protected abstract void preSetFields(Map<Long, DynamicObject> targetMap);

    /**
     * Receives the mid-keyed HR file lookup results from checkErman. Rows whose lookup failed
     * already have a message in failMap but are still present in targetMap.
     */
    protected abstract void difBusinessValid(Map<Long, ErManQueryResult> resultMap, Map<Long, DynamicObject> targetMap, Map<Long, String> failMap);

    /**
     * Last validation step. By this point each row that matched an HR business file carries that
     * file's id in ermanfile.
     */
    protected abstract void businessValidByErman(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap);

    /**
     * Called once per assembled row, after assembleCommonFields, so it can override any common
     * value.
     */
    protected abstract void assembleDifFields(DynamicObject dy);

    /**
     * Empty by default. save calls it on the assembled mid map, and any contract whose row is no
     * longer in that map afterwards is left out of the write.
     */
    protected void saveValid(Map<Long, DynamicObject> targetMap) {
    }

    /**
     * Loads the init data and runs the whole check pipeline, reporting one error or success
     * message per mid to the init out-param. save relies on the filterdMap this leaves behind.
     */
    public void validate() {
        LOGGER.info("CommonInitDomainDataService.validate.begin..");
        // The loaded map carries the rows under "data" and, under "idmapping", the set of mids for
        // each row id.
        Map<String, Object> dataMap = getInfoWithDynamicObject();
        Map<Long, Set<Long>> idMap = (Map<Long, Set<Long>>) dataMap
            .get("idmapping");
        List<DynamicObject> dataList = (List<DynamicObject>) dataMap
            .get("data");
        LOGGER.info("CommonInitDomainDataService.validate.object.size={}", dataList.size());
        LOGGER.info("CommonInitDomainDataService.validate.mid.size={}", idMap.size());
        // Replaces any earlier targetMap, so each call starts from freshly loaded rows.
        targetMap = transferMap(dataList, idMap);
        LOGGER.info("hlcm.CommonInitDomainDataService.preValidate.begin..");
        // When nothing was loaded, no message is written and filterdMap keeps its earlier value.
        if (!CollectionUtils.isEmpty(targetMap)) {
            Map<Long, DynamicObject> successMap = new HashMap<>(targetMap.size());
            Map<Long, String> failMap = new HashMap<>(targetMap.size());
            // The order matters: preHandle may set fields that the business checks read, and
            // assembleValidateResult must see every failure before it builds the success set.
            preHandle(targetMap, failMap);
            businessValidate(targetMap, failMap);
            assembleValidateResult(failMap, successMap);
            failMap.forEach((mid, msg) -> {
                getInitOutParam().addErrorMsg(mid, msg);
            });
            // At this stage a success carries empty strings; save later adds a second success
            // message with the saved contract id.
            successMap.keySet().forEach(mid -> {
                getInitOutParam().addSuccessMsg(mid, "", "");
            });

        }
    }

    /**
     * Builds the success set as targetMap minus the failed mids. For example, targetMap mids 1, 2
     * and 3 with failMap holding 2 give successMap 1 and 3. filterdMap is then pointed at that
     * same map object.
     */
    protected void assembleValidateResult(Map<Long, String> failMap, Map<Long, DynamicObject> successMap) {
        for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
            Long midId = entry.getKey();
            DynamicObject dy = entry.getValue();
            // A mid counts as failed only when failMap holds a non-null message for it.
            if (failMap.get(midId) == null) {
                successMap.put(midId, dy);
            }
        }
        LOGGER.info("assembleValidateResult.successMap.size = {},failMap.size={}", successMap.size(), failMap.size());
        filterdMap = successMap;
    }

    /**
     * Runs subclass duplicate handling first, then subclass field presetting, both on the full
     * targetMap.
     */
    protected void preHandle(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
        difDistinct(targetMap, failMap);
        preSetFields(targetMap);
    }

    /**
     * Validates, then fills the passing rows from HR file data, then saves them as contract
     * versions under a distributed lock. A failed save is logged and rethrown as a business
     * exception with a generic message.
     */
    public void save() {
        validate();
        //待保存数据按id放入Map
        Map<Long, DynamicObject> dysMap = new HashMap<>();
        //根据人事业务档案信息组装数据
        Map<Long, DynamicObject> resultMap = assembleDataByErmanInfo(filterdMap, dysMap);

        // This hook may remove mids from resultMap; the next two steps then drop the matching
        // contracts from dysMap.
        saveValid(resultMap);
        //去除无需保存的数据
        Set<Long> idSet = resultMap.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        dysMap.keySet().removeIf(key -> !idSet.contains(key));

        LOGGER.info("dysMap size|{}", dysMap.size());
        // With nothing left to save, the method returns before taking the lock and writes no
        // further messages.
        if (dysMap.isEmpty()) {
            return;
        }
        // The lock key joins the entity number and the exec task id with an underscore, so two
        // runs for the same task and entity cannot save at the same time.
        DLock dLock = DLock.create(String
            .join("_", getInitInParam().getEntityNumber(), String.valueOf(getInitInParam().getExecTaskId())));
        // tryLock does not wait. If another run already holds the key, this run fails at once with
        // a lock error.
        if (!dLock.tryLock()) {
            LOGGER.info("======not trylock:{} ===", getInitInParam().getEntityNumber());
            throw new KDBizException(
                ResManager.loadKDString("数据保存获取锁失败；", "CommonInitDomainDataService_24", "hr-hlcm-business"));
        }
        try {
            DynamicObject[] dys = resultMap.values().toArray(new DynamicObject[0]);
            if (dys != null && dys.length > 0) {
                //调用合同版本模型公共服务保存
                IContractHisModel.getInstance().hisVersionSave(dysMap.values().toArray(new DynamicObject[0]));
                if (!CollectionUtils.isEmpty(resultMap)) {
                    for (Map.Entry<Long, DynamicObject> entry : resultMap.entrySet()) {
                        Long midId = entry.getKey();
                        DynamicObject tmpDy = entry.getValue();
                        getInitOutParam().addSuccessMsg(midId, String.valueOf(tmpDy.getLong("id")), "");
                    }
                }
            }
        } catch (Exception exp) {
            LOGGER.error("==contract init save error==", exp);
            throw new KDBizException(
                ResManager.loadKDString("业务数据写入异常。", "CommonInitDomainDataService_16", "hr-hlcm-business"));
        } finally {
            // Released on both the success and the failure path.
            dLock.unlock();
        }
    }

    /**
     * Indexes a list of row maps by the Long under keyString, or by person_id when keyString is
     * empty. When two rows share a key, the later row in the list wins.
     */
    private Map<Long, Map> transferListToMap(String keyString, List<Map> list) {
        Map<Long, Map> resultMap = new HashMap<>(list.size());
        list.forEach(map -> {
            //未指定键时按人员id转换为Map<Long,Map>
            if (HRStringUtils.isEmpty(keyString)) {
                Long personId = (Long) map.get("person_id");
                resultMap.put(personId, map);
                return;
            }
            //按指定键转换
            Long keyValue = (Long) map.get(keyString);
            resultMap.put(keyValue, map);
        });
        return resultMap;
    }

    /**
     * Fills each passing row from its HR business file and from the person's credential and
     * address data. Rows whose file is missing or whose start date is too early are removed. Org,
     * position and job ids are collected for the version lookup. The surviving rows go into dysMap
     * by contract id, and the returned map is the same filterdMap object that was passed in, now
     * trimmed.
     */
    protected Map<Long, DynamicObject> assembleDataByErmanInfo(Map<Long, DynamicObject> filterdMap,
        Map<Long, DynamicObject> dysMap) {
        // One file id per row, duplicates included, fetched in a single batch call.
        List<Long> ermanfiles =
            filterdMap.values().stream().map((dynamicObject -> dynamicObject.getLong("ermanfile"))).collect(Collectors.toList());
        List<Map<String, Object>> erManFileInfos =
            IHSPMFileService.getInstance().getAllCardFieldByErManFileIds(ermanfiles);
        Map<Long, Map<String, Object>> ermanidToermanInfoMap = new HashMap<>(erManFileInfos.size());
        Set<Long> personSet = new HashSet<>(erManFileInfos.size());
        Set<Long> employeeSet = new HashSet<>(erManFileInfos.size());

        // Indexes the files by their id and gathers the non-empty person ids for the two batch
        // person queries below.
        erManFileInfos.stream().forEach(erManFileInfo -> {
            Long ermanId = (Long) erManFileInfo.get("id");
            ermanidToermanInfoMap.put(ermanId, erManFileInfo);
            Object personIDObj = erManFileInfo.get("person_id");
            if (!HRObjectUtils.isEmpty(personIDObj)) {
                Long personId = Long.valueOf(personIDObj.toString());
                personSet.add(personId);
            }
            Object employeeIdObj = erManFileInfo.get("employee_id");
            Long employeeId = Long.valueOf(String.valueOf(employeeIdObj));
            employeeSet.add(employeeId);
        });

        // Both person queries call the hrpi IHRPIPersonService listBatchPersonAttachs service with
        // the same person list: one for credential rows and one for address rows.
        ArrayList<Long> personParamList = Lists.newArrayList(personSet);
        //查询根据人员分组的证件信息
        List<Map> perCreList = (List<Map>) HRMServiceHelper
            .invokeHRMPService("hrpi", "IHRPIPersonService", "listBatchPersonAttachs",
                new Object[] {personParamList, null, "hrpi_percre"});
        //查询根据人员分组的联系信息数据
        List<Map> perAddressDyList = (List<Map>) HRMServiceHelper
            .invokeHRMPService("hrpi", "IHRPIPersonService", "listBatchPersonAttachs",
                new Object[] {personParamList, null, "hrpi_peraddress"});


        // Credentials are indexed by person_id. If a person has several credential rows, the one
        // later in the list is used.
        Map<Long, Map> perCreMap = transferListToMap(null, perCreList);

        // An explicit iterator lets both this loop and checkUseStartDate remove rows from
        // filterdMap while walking it.
        Iterator<Map.Entry<Long, DynamicObject>> iterator = filterdMap.entrySet().iterator();
        // These lists collect the non-zero department, position, standard position, job and
        // company ids that are passed to findAndSetHisId after the loop.
        List<Long> departIds = new ArrayList<>(filterdMap.size());
        List<Long> positionIds = new ArrayList<>(filterdMap.size());
        List<Long> stdPositionIds = new ArrayList<>(filterdMap.size());
        List<Long> jobIds = new ArrayList<>(filterdMap.size());
        List<Long> companyIds = new ArrayList<>(filterdMap.size());

        while (iterator.hasNext()) {
            Map.Entry<Long, DynamicObject> next = iterator.next();
            Long mid = next.getKey();
            DynamicObject dy = next.getValue();
            long ermanfile = dy.getLong("ermanfile");

            Map<String, Object> erManFileInfo = ermanidToermanInfoMap.get(ermanfile);
            Date startdate = dy.getDate("startdate");
            // A row whose HR business file was not returned gets an error message and is removed,
            // so it is neither assembled nor saved.
            if (CollectionUtils.isEmpty(erManFileInfo)) {
                String errMsg = ResManager
                    .loadKDString("请检查该人员的人事业务档案是否初始化完成；", "CommonInitDomainDataService_25", "hr-hlcm-business");
                getInitOutParam().addErrorMsg(mid, errMsg);
                iterator.remove();
                continue;
            }
            Date useStartDate = (Date) erManFileInfo.get("startdate");
            LOGGER.info("assembleDataByErmanInfo.useStartDate={}", useStartDate);
            // The start-date rule applies only when the file has a start date of its own.
            if (useStartDate != null) {
                if (!checkUseStartDate(startdate, useStartDate, mid, iterator)) {
                    continue;
                }
            }

            // postype is copied as it is. For labour contracts with protocol type CON, it also
            // sets contractcategory just below: postype id 1010 gives MAIN, 1040 gives OUTER, and
            // any other id leaves the category as imported.
            dy.set("postype", erManFileInfo.get("postype_id"));

            //劳动合同根据postype回填合同分类
            if (ProtocolTypeEnum.CON.getCombKey().equals(dy.getString("protocoltype")) && "1010".equals(String.valueOf(erManFileInfo.get("postype_id")))) {
                dy.set("contractcategory", ContractCategoryEnum.MAIN.getCombKey());
            }
            //劳动合同根据postype回填合同分类
            if (ProtocolTypeEnum.CON.getCombKey().equals(dy.getString("protocoltype")) && "1040".equals(String.valueOf(erManFileInfo.get("postype_id")))) {
                dy.set("contractcategory", ContractCategoryEnum.OUTER.getCombKey());
            }

            //设置个人id
            Long personId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("person_id"));
            // The person and employee ids are converted with getLongValOfCustomParam before being
            // set. The person id found here also keys the credential and address lookups further
            // down.
            dy.set("person_id", personId);
            //工号id
            Long employeeId = HRJSONUtils.getLongValOfCustomParam(erManFileInfo.get("employee_id"));
            dy.set("employee_id", employeeId);
            //手机号
            String phone = (String) erManFileInfo.get("phone");
            dy.set("empphone", phone);
            //工作地点
            dy.set("baselocation", erManFileInfo.get("location_id"));
            //人员类别
            dy.set("ermanperorg", erManFileInfo.get("empgroup_id"));
            //组织
            dy.set("org", erManFileInfo.get("org_id"));
            //管控行政组织
            dy.set("adminororg", erManFileInfo.get("affiliateadminorg_id"));
            //签约法人
            dy.set("signedcompany", erManFileInfo.get("company_id"));
            //所属组织
            dy.set("ermanorg", erManFileInfo.get("org_id"));
            // The actual signing company's vid is stored as its history reference. Rows without an
            // actual signing company keep actualsigncompanyhis unchanged.
            DynamicObject actualDy = dy.getDynamicObject("actualsigncompany");
            if (actualDy != null) {
                //实际签约主体
                dy.set("actualsigncompanyhis", actualDy.get("vid"));
            }
            //合同模版
            setHisTemplate(dy);

            //证件信息 证件类型字段
            Map creMap = perCreMap.get(personId);
            // When the person has no credential row, cardtype and cardnumber keep their imported
            // values.
            if (!CollectionUtils.isEmpty(creMap)) {
                dy.set("cardtype", creMap.get("credentialstype_id"));
                dy.set("cardnumber", creMap.get("number"));
            }

            // 户籍地址、居住地址：取人员档案联系信息里面的数据
            List<Map> collect = perAddressDyList.stream()
                .filter(perAddr -> personId.equals(perAddr.get("person_id")))
                .collect(Collectors.toList());
            // Scans the whole address list once per row. Address type 1020 fills householdregister
            // and 1030 fills residentialaddress; other types are only logged. A later address of
            // the same type overwrites an earlier one.
            if (!CollectionUtils.isEmpty(collect)) {
                collect.forEach(perAddress -> {
                    Long addressTypeId = (Long) perAddress.get("addresstype_id");
                    if (1020L == addressTypeId) {
                        dy.set("householdregister", perAddress.get("addressinfo"));
                    } else if (1030L == addressTypeId) {
                        dy.set("residentialaddress", perAddress.get("addressinfo"));
                    } else {
                        LOGGER.info("addressTypeId|{}", addressTypeId);
                    }
                });
            }

            //建立ID集合
            buildIds((Long) erManFileInfo.get("adminorg_id"), departIds, dy, "department_id");
            //合同当前版本
            dy.set("curdept", erManFileInfo.get("adminorg_id"));

            // buildIds both records each id for the version lookup and sets it on the row, while
            // the cur fields take the raw file value even when it is null or zero.
            buildIds((Long) erManFileInfo.get("company_id"), companyIds, dy, "signedcompany_id");
            dy.set("curcompany", erManFileInfo.get("company_id"));

            buildIds((Long) erManFileInfo.get("position_id"), positionIds, dy, "position_id");
            dy.set("curpostion", erManFileInfo.get("position_id"));

            buildIds((Long) erManFileInfo.get("stdposition_id"), stdPositionIds, dy, "stdposition_id");
            dy.set("curstdpostion", erManFileInfo.get("stdposition_id"));

            buildIds((Long) erManFileInfo.get("job_id"), jobIds, dy, "job_id");
            dy.set("curjob", erManFileInfo.get("job_id"));

            //公共字段处理
            assembleCommonFields(dy, erManFileInfo);
            //差异化字段处理
            assembleDifFields(dy);
        }
        // Only rows that survived the loop go into dysMap, keyed by their own contract id, before
        // the history ids are looked up.
        if (!CollectionUtils.isEmpty(filterdMap)) {
            DynamicObject[] dys = filterdMap.values().toArray(new DynamicObject[0]);
            if (dys != null && dys.length > 0) {
                for (DynamicObject dy : dys) {
                    Long id = dy.getLong("id");
                    dysMap.put(id, dy);
                }
            }

            // Passes dysMap and the five collected id lists in a single call.
            ContractRepository.getInstance()
                .findAndSetHisId(dysMap, departIds, positionIds, stdPositionIds, jobIds, companyIds);
        }

        // The returned map is filterdMap itself, so callers and the field see the same removals.
        return filterdMap;
    }

    /**
     * When ProxyUtils.isInitNeedCheckUseDate() is true and the contract start date is a day before
     * the employment start date from the HR file, the method reports both dates as yyyy-MM-dd,
     * removes the row through the caller's iterator and returns false. In every other case it
     * returns true. For example, a contract that starts one day before employment starts is
     * rejected.
     */
    protected boolean checkUseStartDate(Date startdate, Date useStartDate, Long mid,
        Iterator<Map.Entry<Long, DynamicObject>> iterator) {
        if(ProxyUtils.isInitNeedCheckUseDate()) {
            if (HRDateTimeUtils.dayBefore(startdate, useStartDate)) {
                String startDateStr = HRDateTimeUtils.format(startdate, "yyyy-MM-dd");
                String useStartDateStr = HRDateTimeUtils.format(useStartDate, "yyyy-MM-dd");
                String errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("合同开始日期“%1$s”应晚于或等于该员工的用工开始日期“%2$s“；", "CommonInitDomainDataService_14",
                                "hr-hlcm-business"), startDateStr, useStartDateStr);
                getInitOutParam().addErrorMsg(mid, errMsg);
                iterator.remove();
                return false;
            }
        }
        return true;
    }

    /**
     * Skips null and zero ids, so neither the list nor the row field is touched when the file
     * lacks that value.
     */
    private void buildIds(Long id, List<Long> ids, DynamicObject dy, String key) {
        if (id != null && id != 0) {
            ids.add(id);
            dy.set(key, id);
        }
    }

    /**
     * Applies the init defaults first, so the business type and sign-status rules below act on the
     * defaulted row. A blank businesstype becomes NEW, and name is always taken from the HR file.
     */
    protected void assembleCommonFields(DynamicObject dy, Map<String, Object> erManFileInfo) {
        //设置初始化默认值
        setHlcmDefaultValue(dy);
        //业务类型为空时默认为“1”
        dy.set("businesstype", HRStringUtils.isEmpty(dy.getString("businesstype")) ? BusinessTypeEnum.NEW.getCombKey() : dy.getString("businesstype"));
        dy.set("name", erManFileInfo.get("name"));
        //签约状态为4、5时，签约原因转为取消原因
        if (Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus"))) {
            dy.set("cancelreason", dy.getString("signreason"));
            dy.set("signreason", null);
        }
    }

    /**
     * Wraps the row in a one-element list for the inherited setInitDefalutValue; subclasses can
     * override this to change the defaults.
     */
    protected void setHlcmDefaultValue(DynamicObject dy) {
        setInitDefalutValue(Lists.newArrayList(dy));
    }

    /**
     * For each template entry that references a contract template, records that template's vid as
     * texthis and stamps the current user and the current time. Entries without a template are
     * left unchanged.
     */
    private void setHisTemplate(DynamicObject dy) {
        DynamicObjectCollection templates = dy.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(templates)) {
            for (DynamicObject template : templates) {
                DynamicObject contractTemplate = template.getDynamicObject("contracttemplate");
                if (contractTemplate != null) {
                    template.set("texthis", contractTemplate.getLong("vid"));
                    template.set("opperson", RequestContext.get().getCurrUserId());
                    template.set("opdate", new Date());
                }
            }
        }
    }

    /**
     * Builds one query per mid from the employee number, the department number, and the position,
     * standard position and job numbers, resolves them all in one batch, and writes each found
     * file id into the row's ermanfile. Rows with no match get a message in failMap but stay in
     * targetMap. The returned map is keyed by mid.
     */
    protected Map<Long, ErManQueryResult> checkErman(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
        List<ErManQueryParam> erManQueryParamList = new ArrayList<>();
        targetMap.forEach((mid, dyOb) -> {
            String empNumber = dyOb.getString("empnumber");
            String deptNumber = dyOb.getString("department.number");
            DynamicObject positionObject = dyOb.getDynamicObject("position");
            DynamicObject stdpositionObject = dyOb.getDynamicObject("stdposition");
            DynamicObject jobObject = dyOb.getDynamicObject("job");
            // Missing references are passed as null rather than as empty strings.
            String position = null;
            String stdPosition = null;
            String job = null;
            if (!HRObjectUtils.isEmpty(positionObject)) {
                position = positionObject.getString("number");
            }
            if (!HRObjectUtils.isEmpty(stdpositionObject)) {
                stdPosition = stdpositionObject.getString("number");
            }
            if (!HRObjectUtils.isEmpty(jobObject)) {
                job = jobObject.getString("number");
            }
            ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, deptNumber, position, stdPosition, job,
                    0);
            // The mid travels inside the query object so that changeKeyToLong can re-key the
            // results.
            erManQueryParam.setMid(mid);
            erManQueryParamList.add(erManQueryParam);
        });

        Map<ErManQueryParam, ErManQueryResult> erManQueryResultMap =
            HLCMImportUtils.queryInitErManFile(erManQueryParamList);
        LOGGER.info("CommonInitDomainDataService.checkErman.ErManQueryParam={}",
            erManQueryResultMap.keySet().toString());
        Map<Long, ErManQueryResult> midResultMap = changeKeyToLong(erManQueryResultMap);
        LOGGER.info("CommonInitDomainDataService.checkErman.afterTransfer={}",midResultMap.keySet());
        Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, DynamicObject> next = iterator.next();
            ErManQueryResult erManQueryResult = midResultMap.get(next.getKey());
            StringBuilder msg = new StringBuilder();
            if (HRObjectUtils.isEmpty(erManQueryResult)) {
                LOGGER.info("CommonInitDomainDataService.checkErman.mid={}.erManQueryResult={}", next.getKey(),
                        erManQueryResult);
                msg.append(ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确；",
                        "CommonInitDomainDataService_11", "hr-hlcm-business"));
                buildErrMsgMap(failMap, msg, next.getKey());
                continue;
            }
            next.getValue().set("ermanfile", erManQueryResult.getErManFileId());
        }
        return midResultMap;
    }

    /**
     * Runs the checks in a fixed order: common field checks, the HR file lookup, subclass checks
     * on the lookup results, then subclass checks that rely on ermanfile. No step stops the next
     * one, so a single mid can gather messages from all four.
     */
    protected void businessValidate(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
        //公共数据校验
        commonBusinessValidate(targetMap, failMap);
        //校验人员是否存在，并设置人事业务档案id
        Map<Long, ErManQueryResult> resultMap = checkErman(targetMap, failMap);
        //差异化数据校验
        difBusinessValid(resultMap, targetMap, failMap);
        //根据人事业务档案信息校验
        businessValidByErman(targetMap, failMap);
    }

    /**
     * Checks each row's number, position fields, period unit, sign way, contract type and
     * templates, and merges the messages per mid into failMap. It then checks the collected
     * numbers against stored contracts.
     */
    private void commonBusinessValidate(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
        Set<String> nums = new HashSet<>(targetMap.size());
        for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
            StringBuilder msg = new StringBuilder();
            DynamicObject value = entry.getValue();
            Long key = entry.getKey();
            String contractNumber = value.getString("number");
            // Blank numbers are reported and kept out of the number set, so they are not queried.
            if (HRStringUtils.isEmpty(contractNumber)) {
                msg.append(
                    ResManager.loadKDString("合同编号不能为空;", "CommonInitDomainDataService_1", "hr-hlcm-business"));
            } else {
                nums.add(contractNumber);
            }
            // Only one of position, standard position and job is allowed. Position with either
            // other field fails in the first branch, and standard position with job fails in the
            // second. Every combination that passes both branches is only logged.
            DynamicObject position = value.getDynamicObject("position");
            DynamicObject stdposition = value.getDynamicObject("stdposition");
            DynamicObject job = value.getDynamicObject("job");
            //岗位、标准岗位、职位必填其中一个
            if (HRObjectUtils.isEmpty(position) && HRObjectUtils.isEmpty(stdposition)
                    && HRObjectUtils.isEmpty(job)) {
                msg.append(ResManager.loadKDString("岗位、标准岗位、职位必须填写一个；",
                        "CommonInitDomainDataService_2", "hr-hlcm-business"));
            }
            //岗位、标准岗位、职位只能填写其中一个
            if (!HRObjectUtils.isEmpty(position) && (!HRObjectUtils.isEmpty(stdposition) || !HRObjectUtils.isEmpty(job))) {
                msg.append(ResManager.loadKDString("岗位、标准岗位、职位只能填写一个；",
                        "CommonInitDomainDataService_3", "hr-hlcm-business"));
            } else if (!HRObjectUtils.isEmpty(stdposition) && (!HRObjectUtils.isEmpty(position) || !HRObjectUtils.isEmpty(job))) {
                msg.append(ResManager.loadKDString("岗位、标准岗位、职位只能填写一个；",
                        "CommonInitDomainDataService_3", "hr-hlcm-business"));
            } else {
                LOGGER.info("stdposition|{},position|{},job|{}", stdposition, position, job);
            }

            // Period unit and sign way are checked only when filled; blank values pass here.
            if (HRStringUtils.isNotEmpty(value.getString("periodunit")) && !Lists.newArrayList(PeriodUnitEnum.YEAR.getCombKey(), PeriodUnitEnum.MONTH.getCombKey(), PeriodUnitEnum.WEEK.getCombKey(), PeriodUnitEnum.DAY.getCombKey())
                    .contains(value.getString("periodunit"))) {
                msg.append(
                        ResManager.loadKDString("合同期限单位只能输入：年、个月、周、天，请修改；",
                                "CommonInitDomainDataService_19", "hr-hlcm-business"));
            }
            if (HRStringUtils.isNotEmpty(value.getString("signway"))
                    && !Lists.newArrayList(SignWayEnum.ELECTRONIC.getCombKey(), SignWayEnum.PAPER.getCombKey()).contains(value.getString("signway"))) {
                msg.append(ResManager.loadKDString("签署方式只能填写纸质签署或者电子签署，请修改；",
                        "CommonInitDomainDataService_20", "hr-hlcm-business"));
            }
            //对合同类型与合同模板是否为可用数据做判断
            msg.append(checkContractAndTemplateType(value).trim());
            //封装异常信息
            buildErrMsgMap(failMap, msg, key);
        }
        //校验合同编号重复
        checkNumberIsExist(nums, targetMap, failMap);
    }

    //校验合同开始日期，实际结束日期等大小
    protected void checkEndDate(StringBuilder msg, DynamicObject value) {
        // Dates are truncated to the day so that time parts do not affect the comparisons. When a
        // period type is set, FIXED requires a planned end date and NONFIXED must not have one.
        DynamicObject periodTypeDy = value.getDynamicObject("periodtype");
        Date endDate = HRDateTimeUtils.truncateDate(value.getDate("enddate"));
        Date actualEndDate = HRDateTimeUtils.truncateDate(value.getDate("actualenddate"));
        if (!HRObjectUtils.isEmpty(periodTypeDy)) {
            Object periodTypeId = periodTypeDy.getPkValue();
            if (endDate == null && Objects
                .equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
                msg.append(ResManager.loadKDString("合同期限类型为“固定期限”时，合同计划结束日期不能为空，请填写；",
                    "CommonInitDomainDataService_4",
                    "hr-hlcm-business"));
            }
            if (endDate != null && Objects
                .equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
                msg.append(ResManager.loadKDString("合同期限类型为“无固定期限”，无需填写合同计划结束日期；",
                    "CommonInitDomainDataService_5",
                    "hr-hlcm-business"));
            }
        }

        // The start date must not be after the planned or the actual end date, and the actual end
        // date must not be after the planned one. Equal dates pass each of these checks.
        Date startDate = HRDateTimeUtils.truncateDate(value.getDate("startdate"));
        if (endDate != null && startDate.after(endDate)) {
            msg.append(String.format(Locale.ROOT,
                ResManager.loadKDString("合同计划结束日期“%1$s”应晚于或等于合同开始日期“%2$s”，请修改；",
                    "CommonInitDomainDataService_21",
                    "hr-hlcm-business"),
                HRDateTimeUtils.formatDate(endDate), HRDateTimeUtils.formatDate(startDate)));
        }

        if (actualEndDate != null && startDate.after(actualEndDate)) {
            msg.append(String.format(Locale.ROOT,
                ResManager.loadKDString("合同实际结束日期“%1$s”应晚于或等于合同开始日期“%2$s”，请修改；",
                    "CommonInitDomainDataService_22",
                    "hr-hlcm-business"),
                HRDateTimeUtils.formatDate(actualEndDate), HRDateTimeUtils.formatDate(startDate)));
        }

        if (endDate != null && actualEndDate != null && actualEndDate.after(endDate)) {
            msg.append(String.format(Locale.ROOT,
                ResManager.loadKDString("合同实际结束日期“%1$s”不能晚于合同计划结束日期“%2$s”，请修改；",
                    "CommonInitDomainDataService_23",
                    "hr-hlcm-business"),
                HRDateTimeUtils.formatDate(actualEndDate), HRDateTimeUtils.formatDate(endDate)));
        }

        // Uses signeddate when it is set, otherwise signeddatetmp. The signing date may equal the
        // planned end date but must not be after it.
        Date signedDate = value.getDate("signeddate") != null ? value.getDate("signeddate") : value.getDate("signeddatetmp");
        if (signedDate != null && endDate != null && signedDate.after(endDate)) {
            msg.append(String.format(Locale.ROOT,
                ResManager.loadKDString("合同签订日期“%1$s”不能晚于合同计划结束日期“%2$s”，请修改；",
                    "CommonInitDomainDataService_18",
                    "hr-hlcm-business"),
                HRDateTimeUtils.formatDate(signedDate), HRDateTimeUtils.formatDate(endDate)));
        }
    }

    /**
     * Queries stored contracts that have any of the collected numbers; if none is found, nothing
     * is added to failMap.
     */
    protected void checkNumberIsExist(Set<String> nums, Map<Long, DynamicObject> targetMap,
        Map<Long, String> failMap) {
        //校验数据库中是否已存在此合同编号
        DynamicObject[] dys = ContractRepository.getInstance().findContractsByField(nums, "number");
        if (dys != null && dys.length > 0) {
            // Maps number to id for stored contracts with a non-blank number. If two stored
            // contracts share a number, the one later in the result keeps its id.
            Map<String, Long> numMap = Arrays.stream(dys)
                .filter((dy -> !HRStringUtils.isEmpty(dy.getString("number"))))
                .collect(Collectors.toMap((dy -> dy.getString("number")), (dy -> dy.getLong("id")),
                    (oldValue, newValue) -> newValue));
            if (!CollectionUtils.isEmpty(numMap)) {
                validNumIsExist(targetMap, failMap, numMap);
            }
        }
    }

    /**
     * Adds one message for each mid whose number appears among the stored contracts. Rows that
     * share a number each get the message.
     */
    private void validNumIsExist(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap,
        Map<String, Long> numMap) {
        for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
            StringBuilder msg = new StringBuilder();
            DynamicObject value = entry.getValue();
            Long key = entry.getKey();
            String contractNumber = value.getString("number");
            if (!HRStringUtils.isEmpty(contractNumber)) {
                if (numMap.get(contractNumber) != null) {
                    msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同编号“%1$s”已存在，请修改；",
                            "CommonInitDomainDataService_13",
                            "hr-hlcm-business"), contractNumber));
                    buildErrMsgMap(failMap, msg, key);
                }
            }
        }
    }

    /**
     * Ignores empty messages. When the mid already has a message, the new text goes in front: an
     * old "A;" and a new "B;" give "B;A;". The old text is appended to msg itself, so the caller's
     * builder changes too.
     */
    protected void buildErrMsgMap(Map<Long, String> failMap, StringBuilder msg, Long key) {
        if (!HRStringUtils.isEmpty(msg.toString())) {
            if (failMap.get(key) == null) {
                failMap.put(key, msg.toString());
            } else {
                String tmpMsg = failMap.get(key);
                failMap.put(key, msg.append(tmpMsg).toString());
            }
        }
    }

    /**
     * 合同类型和合同模版验证
     */
    protected String checkContractAndTemplateType(DynamicObject dynamicObject) {
        // Collects every problem found into one string; an empty result means the row passed.
        StringBuilder msg = new StringBuilder();
        DynamicObject contractTypeObject = dynamicObject.getDynamicObject("contracttype");
        if (HRObjectUtils.isEmpty(contractTypeObject)) {
            msg.append(ResManager.loadKDString("合同类型不存在；",
                    "CommonInitDomainDataService_10", "hr-hlcm-business"));
        } else {
            String contractTypeNumber = dynamicObject.getDynamicObject("contracttype").getString("number");
            // The contract type's group id must match the protocol type: CON needs the CON group,
            // YG the EMP group, and FS the OTHER group. Other protocol types are not checked
            // against the group.
            Object groupId = contractTypeObject.getLong("group.id");
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.CON.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同类型“%1$s”所属合同大类不是劳动合同，请修改；",
                                "CommonInitDomainDataService_26", "hr-hlcm-business"), contractTypeNumber));
            }
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.YG.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同类型“%1$s”所属合同大类不是用工协议，请修改；",
                                "CommonInitDomainDataService_27", "hr-hlcm-business"), contractTypeNumber));
            }
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同类型“%1$s”所属合同大类不是其他附属协议，请修改；",
                                "CommonInitDomainDataService_28", "hr-hlcm-business"), contractTypeNumber));
            }
        }
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        // More than one template entry is reported once, and every entry is still checked below.
        if (entryEntity.size() > 1) {
            msg.append(ResManager.loadKDString("同一人员，合同的属性完全相同时，在同一批次仅可添加一份合同模版;",
                    "CommonInitDomainDataService_29", "hr-hlcm-business"));
        }
        // return inside the lambda ends only the current entry. An entry whose template, contract
        // type or group does not resolve is reported, and the remaining entries are still checked.
        entryEntity.forEach(entity -> {
            String templateNumber = entity.getString("contracttemplate.number");
            if (entity.getDynamicObject("contracttemplate") == null
                    || entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype") == null
                    || entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype").getDynamicObject("group") == null) {
                msg.append(
                        ResManager.loadKDString("合同模板编码系统中不存在，请修改；",
                                "SignImportBasePlugin_24",
                                "hr-hlcm-business"));
                return;
            }
            Object groupId = entity.getDynamicObject("contracttemplate").getDynamicObject("contracttype")
                    .getDynamicObject("group").getPkValue();
            long templateId = entity.getLong("contracttemplate.id");
            // Templates that ContractTplService.checkTplIsPreData flags are rejected even when
            // their group matches.
            if (ContractTplService.checkTplIsPreData(templateId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同模板“%1$s”为预置数据，不允许使用，请修改；", "BeginSignTemplate_18",
                                "hr-hlcm-business"), templateNumber));
            }
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.CON.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是劳动合同，请修改；",
                                "SignImportBasePlugin_21",
                                "hr-hlcm-business"), templateNumber));
            }
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.YG.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.EMP.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是用工协议，请修改；",
                                "SignImportBasePlugin_22",
                                "hr-hlcm-business"), templateNumber));
            }
            if (HRStringUtils.equals(dynamicObject.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey())
                    && !Objects.equals(ContractTypeCatEnum.OTHER.getPkId(), groupId)) {
                msg.append(String.format(Locale.ROOT,
                        ResManager.loadKDString("合同模板“%1$s”中的合同类型所属合同大类不是其他附属协议，请修改；",
                                "SignImportBasePlugin_23",
                                "hr-hlcm-business"), templateNumber));
            }
        });
        return msg.toString();
    }

    /**
     * Turns the loaded rows into a mid-keyed map using idMap, which gives each row id a set of
     * mids. A row id with mids 101 and 102 puts the same object under both keys.
     */
    private Map<Long, DynamicObject> transferMap(List<DynamicObject> dataList, Map<Long, Set<Long>> idMap) {
        Map<Long, DynamicObject> resultMap = new HashMap<>();
        dataList.forEach((dynamicObject -> {
            Long id = dynamicObject.getLong("id");
            Set<Long> mids = idMap.get(id);
            mids.forEach((mid) -> {
                resultMap.put(mid, dynamicObject);
            });
        }));
        return resultMap;
    }

    /**
     * Re-keys the batch query results by the mid stored in each query parameter. Any mid without
     * an entry here is treated by checkErman as a failed lookup.
     */
    private Map<Long, ErManQueryResult> changeKeyToLong(Map<ErManQueryParam, ErManQueryResult> erManQueryResultMap) {
        Map<Long, ErManQueryResult> resultMap = new HashMap<>(erManQueryResultMap.size());
        erManQueryResultMap.forEach((erParam, erResult) -> {
            resultMap.put(erParam.getMid(), erResult);
        });
        return resultMap;
    }

    /**
     * Moves every mid with a non-empty failure message out of the given map into failObjectMap and
     * failNumberMap. It removes through the iterator, so the caller's map shrinks in place.
     */
    protected void removeCheckedBadData(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
        Iterator<Map.Entry<Long, DynamicObject>> targetIterator = targetMap.entrySet().iterator();
        while (targetIterator.hasNext()) {
            Map.Entry<Long, DynamicObject> next = targetIterator.next();
            DynamicObject value = next.getValue();
            Long midId = next.getKey();
            if (HRStringUtils.isNotEmpty(failMap.get(midId))) {
                failObjectMap.put(midId, value);
                failNumberMap.put(value.getString("number"), value);
                targetIterator.remove();
            }
        }
    }

    /**
     * validateForInherit, and saveForInherit through it, work on this map instead of loading init
     * data.
     */
    public void setTargetMapForInherit(Map<Long, DynamicObject> dynamicMap) {
        targetMap = dynamicMap;
    }

    /**
     * Prepares a row for inheritance: initstatus becomes "2", the init data source is cleared and
     * the init batch is set to 0.
     */
    protected void DefalutValueForInherit(DynamicObject dy) {
        dy.set("initstatus", "2");
        dy.set("initdatasource", null);
        dy.set("initbatch", 0L);
    }

    /**
     * Runs the validate pipeline on the map given to setTargetMapForInherit, without loading data
     * or writing to the init out-param. Failures are kept in validateMsgForInheritMap and passing
     * rows in filterdMap.
     */
    public void validateForInherit() {
        Map<Long, String> failMap = new HashMap<>(targetMap.size());
        Map<Long, DynamicObject> successMap = new HashMap<>(targetMap.size());
        preHandle(targetMap, failMap);
        businessValidate(targetMap, failMap);
        assembleValidateResult(failMap, successMap);
        validateMsgForInheritMap = failMap;
    }

    /**
     * Validates and assembles the same way save does, but without saveValid and without a lock. It
     * reports through the returned map instead of throwing, always with the keys success, message,
     * data and errInfos.
     */
    public Map<String, Object> saveForInherit() {
        validateForInherit();
        //待保存数据按id放入Map
        Map<Long, DynamicObject> dysMap = new HashMap<>();
        //根据人事业务档案信息组装数据
        Map<Long, DynamicObject> resultMap = assembleDataByErmanInfo(filterdMap, dysMap);
        Map<String, Object> returnMap = new HashMap<>();
        try {
            DynamicObject[] dys = resultMap.values().toArray(new DynamicObject[0]);
            if (dys != null && dys.length > 0) {
                //调用合同版本模型公共服务保存
                HisResponse<VersionChangeRespData> hisResponse = IContractHisModel.getInstance()
                    .hisVersionSave(dysMap.values().toArray(new DynamicObject[0]));
                // Success means no mid failed validation and none was dropped by assembly.
                boolean allSaved = validateMsgForInheritMap.isEmpty() && targetMap.size() == resultMap.size();
                returnMap.put(SUCCESS_KEY, allSaved);
                returnMap.put(MESSAGE_KEY, allSaved ?
                    " all data inherit success" :
                    "some data inherit fail,please focus on the errInfos of return map");
                returnMap.put(DATA_KEY, parseResponse(hisResponse));
                returnMap.put(ERR_KEY, validateMsgForInheritMap);
                return returnMap;
            }
            // Nothing survived assembly: success is false, data is empty, and errInfos still
            // carries the validation messages.
            returnMap.put(SUCCESS_KEY, Boolean.FALSE);
            returnMap.put(MESSAGE_KEY, "all data can not pass business check");
            returnMap.put(DATA_KEY, Maps.newHashMap());
            returnMap.put(ERR_KEY, validateMsgForInheritMap);
            return returnMap;
        } catch (Exception exp) {
            LOGGER.error("saveForInherit.error", exp);
            // Any exception, including one from hisVersionSave, becomes a false result with an
            // empty errInfos, so validation messages are not returned in this case.
            returnMap.put(SUCCESS_KEY, Boolean.FALSE);
            returnMap.put(MESSAGE_KEY, "data inherit error");
            returnMap.put(DATA_KEY, Maps.newHashMap());
            returnMap.put(ERR_KEY, Maps.newHashMap());
            return returnMap;
        }
    }

    /**
     * Flattens the version save response into plain maps holding code, errorMessage and the nested
     * data. An empty response yields an empty map.
     */
    private Map<String, Object> parseResponse(HisResponse<VersionChangeRespData> hisResponse) {
        Map<String, Object> resultMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(hisResponse)) {
            resultMap.put("code", hisResponse.getCode());
            resultMap.put("errorMessage", hisResponse.getErrorMessage());
            resultMap.put(DATA_KEY, parseData(hisResponse.getData()));
        }
        return resultMap;
    }

    /**
     * Keeps the event id, the entity number and the new objects; an empty input yields an empty
     * map.
     */
    private Map<String, Object> parseData(VersionChangeRespData versionChangeRespData) {
        Map<String, Object> resultMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(versionChangeRespData)) {
            resultMap.put("eventId", versionChangeRespData.getEventId());
            resultMap.put("entityNumber", versionChangeRespData.getEntityNumber());
            resultMap.put("newDynamicObjects", versionChangeRespData.getNewDynamicObjects());
        }
        return resultMap;
    }
}
