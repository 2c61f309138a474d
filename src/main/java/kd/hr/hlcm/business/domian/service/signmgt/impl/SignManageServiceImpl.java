package kd.hr.hlcm.business.domian.service.signmgt.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.FileNameUtils;
import kd.bos.util.HttpClientUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyEntryRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.service.PersonService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.utils.OperationLogUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.AuditStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;

/**
 * All working state lives in the bills and repositories passed through; the class itself keeps
 * only static constants and the shared pool.
 */
public class SignManageServiceImpl implements ISignManageService {

  private static final Log LOGGER = LogFactory.getLog(SignManageServiceImpl.class);

  /**
   * Shared by every instance; batchReplaceKeywordGenContract submits one keyword-replacement job
   * per contract entry to it when more than one entry needs a file.
   */
  private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
      SignManageServiceImpl.class.getName() + ".batchReplaceKeywordGenContract", 5, 20);

  /**
   * Only the two activity fields that updateCurrentActivityProcessStatus changes are loaded before
   * the save.
   */
  private static final String GET_ACTIVITY_SELECT_PROPERTIES = "processstatus,processtime";

  /**
   * A non-empty value under this key in the keyword map is taken as the name of a field that
   * matched more than one value, and getKeyWordMap then aborts with an error naming it.
   */
  private static final String MUCH_FLAG = "muchflag";

  /**
   * Activity states for which isAbleBeginSign reports that signing may start; any state not
   * listed, including null, gives false.
   */
  private static final Set<ActivityStatusEnum> ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET = Sets.newHashSet(
      ActivityStatusEnum.P_TO_LAUNCH, ActivityStatusEnum.E_TO_LAUNCH,
      ActivityStatusEnum.E_LUNCHED, ActivityStatusEnum.E_TO_CONFIRM,
      ActivityStatusEnum.E_CONFIRMED, ActivityStatusEnum.E_P_TO_SIGN, ActivityStatusEnum.E_P_SIGNED);

  /**
   * Form ids of the cancel and end apply forms; for these the export head and rows carry billno
   * instead of the expected sign date.
   */
  private final static Set<String> contractApplyTypes= Sets.newHashSet("hlcm_contractapplycancel", "hlcm_contractapplyend");

  /**
   * Sent as the User-Agent header when updateOneSignDocUrl downloads a signed document.
   */
  private static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

  /**
   * Builds export columns in a fixed order: name, number and signing company, then billno and
   * contractnumber for the forms in contractApplyTypes, or contractnumber and signeddate for any
   * other form id, null included. Each column key matches a key written by
   * setExcelDataForContractCancelAndStop or setSignBillBaseExcelData.
   */
  @Override
  public List<HRExportHeadObject> getSignBillBaseExcelHead(String formId) {
    List<HRExportHeadObject> headObjectList = new ArrayList<>();
    headObjectList.add(new HRExportHeadObject("empname",
        ResManager.loadKDString("姓名", "SignManageServiceImpl_2", "hr-hlcm-business")));
    headObjectList.add(new HRExportHeadObject("empnumber",
        ResManager.loadKDString("工号", "SignManageServiceImpl_3", "hr-hlcm-business")));
    headObjectList.add(new HRExportHeadObject("actualsigncompany",
        ResManager.loadKDString("实签单位", "SignManageServiceImpl_4", "hr-hlcm-business")));
    if (contractApplyTypes.contains(formId)) {
      headObjectList.add(new HRExportHeadObject("billno",
          ResManager.loadKDString("单据编号", "SignManageServiceImpl_10", "hr-hlcm-business")));
      headObjectList.add(new HRExportHeadObject("contractnumber",
          ResManager.loadKDString("合同编号", "SignManageServiceImpl_5", "hr-hlcm-business")));
    } else {
      headObjectList.add(new HRExportHeadObject("contractnumber",
          ResManager.loadKDString("合同编号", "SignManageServiceImpl_5", "hr-hlcm-business")));
      headObjectList.add(new HRExportHeadObject("signeddate",
          ResManager.loadKDString("预计签订日期", "SignManageServiceImpl_6", "hr-hlcm-business")));
    }
    return headObjectList;
  }

  /**
   * Starts from the base head and appends activity name and activity state columns, which the
   * export methods fill only when a bill has an activity instance.
   */
  @Override
  public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
    List<HRExportHeadObject> headObjectList = this.getSignBillBaseExcelHead(formId);
    headObjectList.add(new HRExportHeadObject("activity.name",
        ResManager.loadKDString("活动名称", "SignManageServiceImpl_7", "hr-hlcm-business")));
    headObjectList.add(new HRExportHeadObject("taskstatus",
        ResManager.loadKDString("活动状态", "SignManageServiceImpl_8", "hr-hlcm-business")));
    return headObjectList;
  }

  /**
   * Produces one export row per sign bill found for the given keys. The error map is looked up
   * with the bill id as a Long, so a message appears only when the map's keys are Long; a bill
   * with a message is marked not legal and gets a reason column, any other bill is marked legal.
   */
  @Override
  public List<Map<String, Object>> applyBillPreValidateExportData(Object[] pkValues,
                                                                  Map<Object, String> errorMap,
                                                                  String formId) {
    // Keys arrive as objects and are converted through their string form; a key whose text is not
    // a number throws NumberFormatException.
    DynamicObject[] dynamicObjects = CommonRepository.queryByIds("hlcm_contractapplybase",null,Arrays.stream(pkValues)
        .map(Object::toString)
        .map(Long::parseLong)
        .collect(Collectors.toList()));

    List<Map<String,Object>> exportDataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
    for (DynamicObject signBill : dynamicObjects) {
      Map<String,Object> exportData = Maps.newHashMapWithExpectedSize(8);
      if(contractApplyTypes.contains(formId)){
        setExcelDataForContractCancelAndStop(exportData,signBill,errorMap.get(signBill.getLong("id")));
      }else{
        setSignBillBaseExcelData(exportData,signBill,errorMap.get(signBill.getLong("id")));
      }
      DynamicObject activityIns = signBill.getDynamicObject("activityins");
      if (!HRObjectUtils.isEmpty(activityIns)) {
        exportData.put("activity.name", activityIns.getString("activity.name"));
        // The state comes from handlestatus combined with the activity id and task status; when no
        // enum matches, the column is written as null rather than left out.
        ActivityStatusEnum activityStatusEnum =
            ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"),
                activityIns.getLong("activity.id"), activityIns.getString("taskstatus"));
        exportData.put("taskstatus",
            activityStatusEnum != null ? activityStatusEnum.getBridge().loadKDString() : null);
      }
      exportDataList.add(exportData);
    }
    return exportDataList;
  }

  /**
   * Same row layout as for sign bills, but the keys are hlcm_activity ids: bill data comes from
   * each activity's signapply reference and the error map is looked up by the activity id. The
   * state column uses the activity's process status description instead of the bill's task status.
   */
  @Override
  public List<Map<String, Object>> activityPreValidateExportData(Object[] pkValues,
                                                                 Map<Object, String> errorMap) {
    // Only the fields the rows need are selected; signapply and activityins are then read as
    // referenced objects.
    DynamicObject[] activities = CommonRepository.queryByIds("hlcm_activity",
        String.join(",", "activity", "activityins", "signapply",
            "processstatus"),
        Arrays.stream(pkValues)
            .map(Object::toString)
            .map(Long::parseLong)
            .collect(Collectors.toList()));

    List<Map<String,Object>> exportDataList = Lists.newArrayListWithExpectedSize(pkValues.length);
    for (DynamicObject activity : activities) {
      Map<String,Object> exportData = Maps.newHashMapWithExpectedSize(8);
      DynamicObject signBill = activity.getDynamicObject("signapply");
      // Activity rows always use the base layout, whatever form they came from, so they carry the
      // expected sign date and no billno.
      this.setSignBillBaseExcelData(exportData,signBill,errorMap.get(activity.getLong("id")));
      DynamicObject activityIns = activity.getDynamicObject("activityins");
      if (!HRObjectUtils.isEmpty(activityIns)) {
        exportData.put("activity.name", activityIns.getString("activity.name"));
        // An unknown process status leaves the value null through the Optional chain instead of
        // throwing.
        exportData.put("taskstatus",
            Optional.ofNullable(getActivityProcessStatusEnum(activity))
                .map(ActivityProcessStatusEnum::getDesc)
                .map(MultiLangEnumBridge::loadKDString)
                .orElse(null));
      }
      exportDataList.add(exportData);
    }
    return exportDataList;
  }

  /**
   * Each bill goes through beginSignHandler, which catches its own errors, so one failure does not
   * stop the loop. The result holds entries only for failed bills, mapping id to error text; an
   * empty map means every handled bill succeeded.
   */
  @Override
  public Map<Long, String> batchBeginSign(List<Long> ids) {
    LOGGER.info("batch begin sign ids:{}", ids);
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
    DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null,
        ids);

    // The map decides which bills are handled at all, and gives each its next activity, whose form
    // decides whether PDF files are generated now.
    Map<DynamicObject, DynamicObject> nextActivityMap = ISignActivity.getInstance()
        .getNextActivityMap(signBills);

    nextActivityMap.forEach((signBill, nextActivity ) -> {
      String result=beginSignHandler(signBill,nextActivity);
      if(HRStringUtils.isNotEmpty(result)){
        resultMap.put(signBill.getLong("id"), result);
      }
    });
    LOGGER.info("batch begin sign end");
    return resultMap;
  }

  /**
   * Same pattern as batchBeginSign: bills come from the next-activity map, completeSignHandler
   * uses the next activity to choose between stopping at the check step and archiving, and only
   * failures are returned as id to message.
   */
  @Override
  public Map<Long, String> batchCompleteSign(List<Long> ids) {
    LOGGER.info("batch complete sign ids:{}", ids);
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
    DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null,
        ids);

    Map<DynamicObject, DynamicObject> nextActivityMap = ISignActivity.getInstance()
        .getNextActivityMap(signBills);

    nextActivityMap.forEach((signBill, nextActivity) -> {
      String result=completeSignHandler(signBill,nextActivity);
      if(HRStringUtils.isNotEmpty(result)){
        resultMap.put(signBill.getLong("id"), result);
      }
    });
    LOGGER.info("batch complete sign end");
    return resultMap;
  }

  /**
   * Archives every loaded bill regardless of its next activity; confirmArchiveHandler catches its
   * own errors, so one failure does not stop the loop, and only failures are returned.
   */
  @Override
  public Map<Long, String> batchConfirmArchive(List<Long> ids) {
    LOGGER.info("batch conform archive ids:{}", ids);
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
    DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null,
        ids);
    for (DynamicObject signBill : signBills) {
      String result=confirmArchiveHandler(signBill);
      if(HRStringUtils.isNotEmpty(result)){
        resultMap.put(signBill.getLong("id"), result);
      }

    }
    LOGGER.info("batch confirm archive end");
    return resultMap;
  }

  /**
   * getActivityStatusEnum runs twice per bill, once to drop bills with no matching state and once
   * for the value. Bills must have distinct ids, since Collectors.toMap throws on duplicate keys.
   */
  @Override
  public Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] signBills) {
    return Arrays.stream(signBills)
        .filter(signBill -> this.getActivityStatusEnum(signBill) != null)
        .collect(Collectors.toMap(signBill -> signBill.getLong("id"), this::getActivityStatusEnum));
  }

  /**
   * Resolves the state from handlestatus together with the current activity instance's activity id
   * and task status; when the bill has no activity instance both of those are passed as null.
   */
  @Override
  public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
    DynamicObject activityIns = signBill.getDynamicObject("activityins");
    Long activityId =
        !HRObjectUtils.isEmpty(activityIns) ? activityIns.getLong("activity.id") : null;
    String taskStatus =
        !HRObjectUtils.isEmpty(activityIns) ? activityIns.getString("taskstatus") : null;
    LOGGER.info("SignManageServiceImpl.getActivityStatusEnum : activityId = {}, taskStatus = {}",activityId,taskStatus);
    return ActivityStatusEnum.getActivityStatusEnum(signBill.getString("handlestatus"), activityId,
        taskStatus);
  }

  /**
   * Keyed by the linked sign bill id. Every activity must resolve to a non-null status and a
   * distinct bill, since Collectors.toMap rejects null values and duplicate keys.
   */
  @Override
  public Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities) {
    return Arrays.stream(activities)
        .collect(Collectors.toMap(activity -> activity.getLong("signapply.id"), this::getActivityProcessStatusEnum));
  }

  /**
   * Looked up from the activity id and the stored processstatus value; the result may be null,
   * which activityPreValidateExportData handles through an Optional.
   */
  @Override
  public ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity) {
    Long activityId = activity.getLong("activity.id");
    return ActivityProcessStatusEnum.getValueByKey(activityId,activity.getString("processstatus"));
  }

  /**
   * Sends every loaded bill to companySignHandler, which catches its own errors, so failures are
   * collected as id to message instead of stopping the batch.
   */
  @Override
  public Map<Long, String> batchCompanySign(List<Long> ids) {
    LOGGER.info("batch company sign ids:{}", ids);
    Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
    DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null,
        ids);
    Arrays.stream(signBills).forEach(signBill ->{
      String result=companySignHandler(signBill);
      if(HRStringUtils.isNotEmpty(result)){
        resultMap.put(signBill.getLong("id"), result);
      }
    });
    LOGGER.info("batch company sign end");
    return resultMap;
  }

  /**
   * 公司签署完成通知
   *
   * @param contractNo 合同编号
   */
  @Override
  public String companySignNotify(String contractNo) {
    // The bill is found by contract number and all its entries are treated as company-signed
    // together. Returns null on success or when skipped, or the error text after rolling back.
    LOGGER.info("company sign notify contractNo:{}", contractNo);
    DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
    // Cancel business needs no company-signing follow-up, so nothing is changed.
    if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())) {
      LOGGER.info("businessType is cancel need not companySignNotify");
      return null;
    }
    // Looked up before the transaction starts: the instance of the company-sign activity, or the
    // bill's own activity instance when that activity is not found.
    long activityInsId = this.getCurActivityInsId(signBill,SignTabEnum.E_CSIGN.getSourceListFormId());
    LOGGER.info("companySignNotify activityInsId|{}",activityInsId);
    // Entry changes, document storage and completion share this transaction, so a failed download
    // also rolls back the status changes.
    TXHandle txHandle = TX.required();
    try {
      DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
      // Every entry is marked company-signed in memory before the documents are stored.
      for (DynamicObject entryEntityDy : entryEntityCollection) {
        entryEntityDy.set("entrycompsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
      }
      // 获取签章后文档
      SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
      // The bill is saved here with its entries, since completeCompanySign does not save it in
      // every branch.
      this.updateSignDocUrl(signBill, signRespParam.getSealInfo().getDownloadUrlList(),
          "companysignnotify",true);
      this.completeCompanySign(signBill,activityInsId);
    } catch (Exception e) {
      LOGGER.error("company sign notify error", e);
      txHandle.markRollback();
      return HLCMExceptionUtils.handleException(e);
    } finally {
      txHandle.close();
    }
    LOGGER.info("company sign notify end");
    return null;
  }
  /**
   * 公司签署完成的后续业务
   *
   * @param signBill      签订单据
   * @param activityInsId 活动实例id
   */
  private void completeCompanySign(DynamicObject signBill, long activityInsId) {
    // 设置实签日期
    signBill.set("actualsigndate", new Date());
    // 当前活动进度为已处理
    this.updateCurrentActivityProcessStatus(activityInsId, ProcessStatusEnum.PROCESSED);
    // Whether a check activity follows company signing decides what happens next: with none the
    // bill is archived at once, with one it stays open and only its sign states move forward.
    boolean existECheckActivity = ISignActivity.getInstance()
        .isExistActivity(signBill.getLong("id"),SignTabEnum.E_CHECK.getSourceListFormId());
    boolean isArchive=HRStringUtils.equals(signBill.getString("handlestatus"), HandleStatusEnum.ARCHIVE.getCombKey());
    boolean isCSignActivity=HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(),signBill.getString("businessstatus"));
    LOGGER.info("existECheckActivity |{}, isArchive|{}, isCSignActivity|{}",existECheckActivity, isArchive, isCSignActivity);
    // An already archived bill keeps its states; only the task below is still closed.
    if(!isArchive){
      // archiveUpdateSignBill saves the archived states; archiveAfterTransaction then reloads the
      // bill by id to run the history, attachment, start-status and labor-record follow-ups.
      if(!existECheckActivity){
        archiveUpdateSignBill(signBill);
        ISignManageService.getInstance().archiveAfterTransaction(signBill);
      }else if(isCSignActivity){
        //重签-公司签署，不修改业务状态
        signBill.set("signstatus", SignStatusEnum.C_SIGNED.getCombKey());
        signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
        signBill.set("compsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      }

    }
    //关闭活动中的代办任务，并进入下一节点
    ISignActivity.getInstance().assignAndConsentTask(activityInsId,SignTabEnum.E_CSIGN);

  }
  /**
   * Handles the company-signed callback for one contract in multi-task mode in two steps. The
   * first transaction marks and saves only the entry with that contract number and its document.
   * The activity is finished in a second transaction only once no entry of the bill is still
   * unsigned. Returns null when skipped or finished, an empty string while other entries are
   * pending, or the error text when finishing fails; a failure in the first step is thrown
   * instead.
   */
  @Override
  public String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo) {
    long signBillId = signBill.getLong("id");
    LOGGER.info("MulTaskMode company sign notify contractNo:{}, signBillId:{}", contractNo,signBillId);
    if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())) {
      LOGGER.info("businessType is cancel need not companySignNotify");
      return null;
    }
    TXHandle txHandleOne = TX.required();
    try {
      // The entry is reloaded from hlcm_contractapplyentry by id, so its change is saved through
      // the entry repository rather than through the bill.
      DynamicObject entryEntityDy = this.getEntryEntityDyByContractNo(signBill, contractNo);
      entryEntityDy.set("entrycompsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
      // 获取签章后文档
      SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
      List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
      // Only the first download URL is used, because this callback concerns one contract;
      // updateBill is false so the bill itself is not saved here.
      this.updateOneSignDocUrl(signBill, downloadUrlList.get(0),
          "companysignnotify",entryEntityDy,false);
      CommonRepository.updateOne("hlcm_contractapplyentry",entryEntityDy);
      // Only the contract named by signtasknumber drives the bill-level compsignstatus; other
      // entries change their own status only.
      if(HRStringUtils.equals(signBill.getString("signtasknumber"), contractNo)){
        signBill.set("compsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      }
    } catch (Exception e) {
      LOGGER.error("emp sign complete error", e);
      txHandleOne.markRollback();
      throw new KDBizException(HLCMExceptionUtils.handleException(e));
    } finally {
      txHandleOne.close();
    }
    // Reads all entries back from the repository after the first transaction closes, so entries
    // saved by earlier callbacks count. For example with three entries of which two are signed it
    // returns true and the caller gets an empty string.
    if(this.checkExistUnsuccessful(signBillId,"entrycompsignstatus")){
      return "";
    }
    long activityInsId = this.getCurActivityInsId(signBill,SignTabEnum.E_CSIGN.getSourceListFormId());
    LOGGER.info("companySignNotify activityInsId|{}",activityInsId);
    // Reached only when every entry reports success; completeCompanySign closes the task and may
    // archive the bill.
    TXHandle txHandleSecond = TX.required();
    try{
      this.completeCompanySign(signBill,activityInsId);
    }catch (Exception e) {
      LOGGER.error("company sign notify error", e);
      txHandleSecond.markRollback();
      return HLCMExceptionUtils.handleException(e);
    } finally {
      txHandleSecond.close();
    }
    LOGGER.info("company sign notify end");
    return null;
  }

  /** 通过合同编号获取电子合同entry
   * @param signBill 签订单据
   * @param contractNo 合同编号
   * @return dynamicObject
   */
  private DynamicObject getEntryEntityDyByContractNo(DynamicObject signBill, String contractNo) {
    // Picks the entry whose contractno equals the given number; if several match the last one
    // wins, and if none matches the lookup is made with id 0. The returned object comes from the
    // entry repository, not from the bill's in-memory collection.
    DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
    long entryid=0L;
    for (DynamicObject entryEntityDy : entryEntityCollection) {
      if (HRStringUtils.equals(entryEntityDy.getString("contractno"), contractNo)) {
        entryid=entryEntityDy.getLong("id");
      }
    }
    return ContractApplyEntryRepository.getInstance().queryByContractEntryId(entryid);
  }

  /**
   * 检查电子合同签署是否存在未成功流程
   *
   * @param  key   empCompSignStatus
   * @return       Boolean
   */
  private boolean checkExistUnsuccessful(long signBillId,String key) {
    // Returns true as soon as one entry of the bill holds any value under the given key other than
    // the success value; a bill with no entries counts as all successful.
    DynamicObject[] billAllEntry = ContractApplyEntryRepository.getInstance()
        .queryAllEntryByApplyId(signBillId);
    for (DynamicObject entry : billAllEntry) {
      if (!HRStringUtils.equals(entry.getString(key), EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Restricts the lookup to bills whose person is the logged-in user's person, so only that
   * person's bills are returned. A user with no person and an id matching none of that person's
   * bills get the same not-found error; an empty id is rejected first, and non-numeric text throws
   * NumberFormatException.
   */
  @Override
  public DynamicObject loadCurUserSignBill(String id) {
    if (HRStringUtils.isEmpty(id)) {
      throw new KDBizException(ResManager.loadKDString("参数错误", "SignManageServiceImpl_13",
          "hr-hlcm-business"));
    }
    // 获取当前登录人
    Long userId = RequestContext.get().getCurrUserId();
    Long personId = PersonService.getInstance().getPersonIdByUserId(userId);
    if (personId == null || personId == 0L) {
      throw new KDBizException(
          ResManager.loadKDString("未找到合同单据。", "SignManageServiceImpl_12",
              "hr-hlcm-business"));
    }
    QFilter[] filters = new QFilter[]{new QFilter("id", "=", Long.parseLong(id)),
        new QFilter("person", "=", personId)};
    DynamicObject signBill = CommonRepository.queryOne("hlcm_contractapplybase", null,
        filters);
    if (HRObjectUtils.isEmpty(signBill)) {
      throw new KDBizException(
          ResManager.loadKDString("未找到合同单据。", "SignManageServiceImpl_12",
              "hr-hlcm-business"));
    }
    return signBill;
  }

  /**
   * Saves the identity data the employee confirmed, moves the bill to to-sign and approved,
   * generates the PDF files, then marks the confirm activity processed and passes its task on, all
   * in one transaction. A KDBizException is rethrown unchanged and keeps its message; any other
   * failure becomes the generic confirm-failed error.
   */
  @Override
  public void empInfoConfirm(String id, DynamicObject dataEntity) {
    LOGGER.info("empInfoConfirm#id:{},dataEntity:{}", id, dataEntity);
    DynamicObject signBill = this.loadCurUserSignBill(id);
    TXHandle txHandle = TX.required();
    try {
      // 身份证信息
      signBill.set("cardtype", dataEntity.get("cardtype"));
      signBill.set("cardnumber", dataEntity.get("cardnumber"));
      signBill.set("residentialaddress", dataEntity.getString("residentialaddress"));
      String empPhone = dataEntity.getString("empphone");
      // Adds a dash after a +86 prefix that lacks one, for example "+86123" becomes "+86-123",
      // while "+86-123" and numbers without the prefix are kept; a null phone fails here and ends
      // in the generic confirm-failed error.
      if (empPhone.startsWith("+86") && !empPhone.startsWith("+86-")) {
        empPhone = empPhone.replace("+86", "+86-");
      }
      signBill.set("empphone", empPhone);
      // 签订状态变更为待签订
      signBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
      // 单据状态为已审核
      signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
      // The bill is saved before file generation and again after it, because
      // batchReplaceKeywordGenContract only sets presigndocurl on the in-memory entries.
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);

      // 生成pdf文件
      this.batchReplaceKeywordGenContract(new DynamicObject[]{signBill},true);
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      // 更新活动进度为已处理
      this.updateCurrentActivityProcessStatus(signBill,ProcessStatusEnum.PROCESSED);
      // 关闭当前活动的代办任务 并流转
      ISignActivity.getInstance()
          .assignAndConsentTask(signBill.getLong("activityins.id"),SignTabEnum.E_CONFIRM);
    } catch (KDBizException e) {
      LOGGER.error("emp info confirm error", e);
      txHandle.markRollback();
      throw e;
    }catch (Exception e) {
      LOGGER.error("emp info confirm error", e);
      txHandle.markRollback();
      throw new KDBizException(
          ResManager.loadKDString("个人信息确认失败。", "SignManageServiceImpl_9",
              "hr-hlcm-business"));
    } finally {
      txHandle.close();
    }
  }

  /**
   * Generates contract files for the entries of the given bills that have no presigndocurl yet, so
   * entries that already have one are never regenerated. With one entry the work runs on the
   * calling thread; with more, each entry runs on THREAD_POOL and the caller waits up to 180
   * seconds. Results go only into each entry's presigndocurl in memory, so callers must save the
   * bills; isToPdf is passed through to the Word replacement.
   */
  @Override
  public void batchReplaceKeywordGenContract(DynamicObject[] signBills, boolean isToPdf) {
    // Keyed by entry object, so each entry is processed once and mapped back to its bill for the
    // keyword lookup.
    Map<DynamicObject,DynamicObject> contractTemplateEntryMap=new HashMap<>(signBills.length);
    Arrays.stream(signBills)
        .forEach(signBill ->{
          DynamicObjectCollection dynamicObjectCollection =signBill.getDynamicObjectCollection("entryentity");
          dynamicObjectCollection.stream()
              .filter(templateEntry -> HRStringUtils.isEmpty(templateEntry.getString("presigndocurl")))
              .forEach(templateEntry -> {
                contractTemplateEntryMap.put(templateEntry, signBill);
              });
        });
    // size counts entries, not bills: one bill with three entries lacking a document takes the
    // threaded path.
    int size = contractTemplateEntryMap.size();
    if(size == 0){
      return;
    }
    // A single entry is handled directly, so any exception from replaceKeywordGenContract reaches
    // the caller unchanged.
    if(size == 1){
      Map.Entry<DynamicObject, DynamicObject> entry = contractTemplateEntryMap.entrySet()
          .iterator()
          .next();
      DynamicObject contractTemplateEntry = entry.getKey();
      String replacedFilePath = this.replaceKeywordGenContract(entry.getValue(), contractTemplateEntry,
          Boolean.TRUE,isToPdf);
      if (!HRStringUtils.isEmpty(replacedFilePath)) {
        contractTemplateEntry.set("presigndocurl", replacedFilePath);
      }
    }else{
      // The latch counts finished jobs, successful or not, and the counter only successful ones; a
      // job whose result path is empty still counts as a success and leaves its entry unchanged.
      CountDownLatch countDownLatch = new CountDownLatch(size);
      AtomicInteger atomicSuccessCount = new AtomicInteger(0);
      contractTemplateEntryMap.forEach((templateEntry,signBill) -> {
        THREAD_POOL.execute(() -> {
          try {
            String replacedPath= this.replaceKeywordGenContract(signBill,
                templateEntry,
                Boolean.TRUE,
                isToPdf);
            if (!HRStringUtils.isEmpty(replacedPath)) {
              templateEntry.set("presigndocurl", replacedPath);
            }
            atomicSuccessCount.incrementAndGet();
          } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
          }finally {
            countDownLatch.countDown();
          }
        });
      });
      try {
        // A timeout raises an error inside this try, which is caught and logged; the success-count
        // check below then fails the call, since unfinished jobs were not counted. For example
        // four entries with three done in time give 3 against 4 and throw.
        if(!countDownLatch.await(180, TimeUnit.SECONDS)){
          throw new KDBizException(
              ResManager.loadKDString("替换关键字生成合同失败。", "SignManageServiceImpl_16", "hr-hlcm-business"));
        }
      } catch (Exception e) {
        LOGGER.error(e.getMessage(),e);
      }
      // Any failed or unfinished job fails the whole call with the generic replacement error;
      // entries whose jobs succeeded keep their new presigndocurl in memory.
      if(size != atomicSuccessCount.get()){
        throw new KDBizException(
            ResManager.loadKDString("替换关键字生成合同失败。", "SignManageServiceImpl_16", "hr-hlcm-business"));
      }
    }
  }
  /**
   * Generates the file for one entry and returns its file id and the real path resolved by the
   * attachment file service extension, under fileId and realPath in that order.
   */
  @Override
  public Map<String,String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject contractTemplateEntry, boolean isAlterFileName,boolean isToPdf){
    String fileId= this.replaceKeywordGenContract(signBill,contractTemplateEntry,isAlterFileName,isToPdf);
    FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
    String realPath = attachFileServiceExt.getRealPath(fileId);
    Map<String, String> result = Maps.newLinkedHashMapWithExpectedSize(2);
    result.put("fileId", fileId);
    result.put("realPath", realPath);
    return result;
  }
  /**
   * Fills keywords into the Word file attached to the entry's template version and returns the
   * path of the generated file. Returns an empty string when the entry has no template version and
   * null when that version has no attachment, so callers check for empty before use. Any failure
   * other than KDBizException is logged and replaced with the generic replacement error.
   */
  @Override
  public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject contractTemplateEntry,
      boolean isAlterFileName,boolean isToPdf) {
    try {
      if (contractTemplateEntry.getDynamicObject("texthis") == null) {
        return "";
      }
      // The entry only references the template version, so the full record is loaded to read its
      // id, name and econtemplate.
      DynamicObject contractTemplateHis = CommonRepository.queryById(
          "hlcm_contracttemplatehis", null,
          contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
      // 获取关键字替换map
      Map<String,String> keyWordMap = this.getKeyWordMap(signBill, contractTemplateHis, contractTemplateEntry);

      // 获取原始文件
      DynamicObject[] attachments = BosAttachmentRepository.getInstance()
          .queryByInterId(contractTemplateHis.getString("id"),
              "hlcm_contracttemplatehis",
              "ffileid");
      if (attachments == null || attachments.length == 0) {
        return null;
      }
      // Only the first attachment of the template version is used.
      String fileId = attachments[0].getString("ffileid");
      FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
      String wordFilePath = attachFileServiceExt.getRealPath(fileId);
      // 获取复制的文件名
      String wordFileName = wordFilePath.substring(wordFilePath.lastIndexOf('/') + 1);

      // 获取上传的文件
      FileService fileService = FileServiceFactory.getAttachmentFileService();
      RequestContext requestContext = RequestContext.get();

      // The target path is built from tenant, account, app, form and entry id, so each entry has
      // its own slot; any file already at that path is deleted first.
      String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
          requestContext.getAccountId(), "hlcm", "hlcm_contractapplybase",
          contractTemplateEntry.getString("id"), wordFileName);
      if (fileService.exists(pathParam)) {
          fileService.delete(pathParam);
          LOGGER.info("delete pathParam:{}", pathParam);
        }

      // 如果是更新文件名
      if (isAlterFileName) {
        // 替换文件名的合同编号
        String contractNumber = contractTemplateEntry.getString("entrycontractnumber");
        // The number in the file name falls back from the entry's contract number to the bill's,
        // then to the old contract's number.
        if (HRStringUtils.isEmpty(contractNumber)) {
          contractNumber = signBill.getString("contractnumber");
        }
        if (HRStringUtils.isEmpty(contractNumber)) {
          contractNumber = signBill.getDynamicObject("oldcontract").getString("number");

        }
        // Produces names like "name-number-template.docx" from the employee name, that number and
        // the template name; without isAlterFileName the template file's own name is kept.
        wordFileName = String.format("%s-%s-%s.docx", signBill.getString("empname"), contractNumber,
            contractTemplateEntry.getDynamicObject("contracttemplate").getString("name"));
      }
      LOGGER.info("replaceWordKeyword fileId:{},wordFilePath:{},wordFileName:{}", fileId, wordFilePath,
          wordFileName);
      //若模板是合同模板则获取关键字
      String keyWordDouble = contractTemplateHis.getDynamicObject("econtemplate")!=null ?
          contractTemplateHis.getDynamicObject("econtemplate").getString("keyworddouble") : "";
      // keyWordDouble is read from the econtemplate when there is one, otherwise an empty string
      // is passed.
      String replacedFilePath = HRWordUtils.replaceWordKeyword(wordFilePath, wordFileName,
          "hlcm_contractapplybase",keyWordMap,isToPdf,keyWordDouble, "hlcm",contractTemplateEntry.getLong("id"));
      LOGGER.info("replaceWordKeyword replacedFilePath:{}", replacedFilePath);
      // An empty returned path is treated as a failure rather than returned.
      Assert.hasText(replacedFilePath, "replaceWordKeyword file path is incorrect");
      return replacedFilePath;
    } catch (KDBizException e){
      throw e;
    }catch (Exception e){
      LOGGER.error(e);
      throw new KDBizException(ResManager.loadKDString("替换关键字生成合同失败。", "SignManageServiceImpl_16",
          "hr-hlcm-business"));
    }

  }

  /**
   * Builds the keyword-to-value map for one template version. Without a keyword mapping for that
   * version the map stays empty and no keyword is replaced. Otherwise values from the template
   * extension service and the entry's preset custom values go to IHRCSService together with the
   * mapping to produce the final map.
   */
  private Map<String,String> getKeyWordMap(DynamicObject signBill, DynamicObject contractTemplateHis, DynamicObject contractTemplateEntry){
    // 获取签订单据模板的关键字映射
    DynamicObject keywordMappingDy = IHRCSService.getInstance().selectKeywordMappingWithCondition(contractTemplateHis.getLong("id"));
    Map<String,String> keywordMap = new HashMap<>();
    if (!HRObjectUtils.isEmpty(keywordMappingDy)) {
      // 获取自定义字段
      Map<String,String> syspresetCustomizeKVsMap = getSyspresetCustomizeKVs(keywordMappingDy,signBill,contractTemplateEntry);
      // 获取模板扩展服务提供的自定义字段
      Map<String,String> customizeKVs = ProxyUtils.getKeyWordRepMapWithCust((IHLCMTemplateService templateService) ->
          templateService.getKeyWordRepMapWithCust(signBill,contractTemplateHis));
      // putAll lets the preset entry values replace extension values that have the same key.
      customizeKVs.putAll(syspresetCustomizeKVsMap);
      // 根据映射规则和自定义字段获取替换关键字map
      keywordMap = IHRCSService.getInstance().getKeyWordRepMapWithCust(
          Lists.newArrayList(signBill), keywordMappingDy, "hlcm_contractapplybase", customizeKVs);
      // A keyword that matched more than one value stops generation with an error naming the
      // template and the field; validateMuchValue relies on this exception.
      String muchFlag=keywordMap.get(MUCH_FLAG);
      if(HRStringUtils.isNotEmpty(muchFlag)){
        String errMsg=String.format(Locale.ROOT,ResManager.loadKDString("检测到合同签署模板“%1$s”中配置的变量字段“%2$s”无法匹配到唯一的字段值，"
            + "请联系合同模板管理员重新配置模板字段。", "SignManageServiceImpl_20",
            "hr-hlcm-business"),contractTemplateHis.getString("name"),muchFlag);
        throw new KDBizException(errMsg);
      }
    }
    return keywordMap;
  }

  /**
   * 获取映射规则和合同没表体自定义字段
   * @param keywordMappingDy 关键字映射规则
   * @param signBill 签订单据
   * @param contractTemplateEntry 签订单据模板
   * @return map
   */
  private Map<String, String> getSyspresetCustomizeKVs(DynamicObject keywordMappingDy, DynamicObject signBill,
                                                       DynamicObject contractTemplateEntry) {
    // Only keys flagged iscustomize "1" with a non-empty customizekey are filled, each with the
    // entry value of the same name, or null when getValueFromContractTemplateEntry has no such
    // key. With no entry, no mapping rows or no custom keys the map is empty, which is how
    // validateMuchValue skips entry values by passing null.
    Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
    if (contractTemplateEntry == null) {
      return resultMap;
    }

    DynamicObjectCollection customizeCol  =  keywordMappingDy.getDynamicObjectCollection("entryentity");
    if(customizeCol == null || customizeCol.size() == 0){
      return resultMap;
    }
    List<String> customizeKeyList  = new ArrayList<>(customizeCol.size());
    customizeCol.forEach(customizeDyn -> {
      if(HRStringUtils.equals("1",customizeDyn.getString("iscustomize"))){
        String customizeKey = customizeDyn.getString("customizekey");
        if(HRStringUtils.isNotEmpty(customizeKey)) {
          customizeKeyList.add(customizeDyn.getString("customizekey"));
        }
      }
    });
    if(customizeKeyList.size() == 0){
      return resultMap;
    }
    Map<String,String> valueMap = this.getValueFromContractTemplateEntry(signBill,contractTemplateEntry);
    customizeKeyList.forEach(customizeKey -> resultMap.put(customizeKey, valueMap.get(customizeKey)));
    return resultMap;

  }

  /**
   * 获取合同编号、合同类型、期限类型、开始日期、结束日期、合同期限
   * @param signBill 签订单据
   * @param contractTemplateEntry 签订单据模板
   * @return map
   */
  private Map<String, String> getValueFromContractTemplateEntry(DynamicObject signBill,
                                                                DynamicObject contractTemplateEntry) {
    // Builds the preset custom values of one entry: contract number, type and period type names in
    // zh_CN and en_US, formatted start and end dates, and the period joined with its unit in both
    // languages.
    String contractNumber = contractTemplateEntry.getString("entrycontractnumber");
    DynamicObject contractType = contractTemplateEntry.getDynamicObject("entrycontracttype");
    DynamicObject periodtype = contractTemplateEntry.getDynamicObject("entryperiodtype");
    String period = contractTemplateEntry.getString("entryperiod");
    Date startDate = contractTemplateEntry.getDate("entrystartdate");
    Date endDate = contractTemplateEntry.getDate("entryenddate");
    // An entryperiodunit of "0" means no unit, so no label is looked up and both unit strings
    // become empty.
    LocaleString periodunitLocaleString = HRStringUtils.equals(contractTemplateEntry.getString("entryperiodunit"),"0") ? null : ComboUtils.getComboOptionName(contractTemplateEntry, "entryperiodunit");
    // Trims the period to one decimal and drops ".0": "12.00" becomes "12.0" then "12", "1.50"
    // becomes "1.5", and a value without a dot is kept as it is.
    period = period.substring(0,period.indexOf(".")>0 ?period.indexOf(".")+2 :period.length()).replace(".0","");
    // Date masks are looked up for the two entry date fields on the bill's entity type, and each
    // date is formatted with its own mask.
    Map<String, String> maskMap = DateUtil.getTimeMask(signBill.getDataEntityType().getName(),
        Arrays.asList("entrystartdate","entryenddate"));
    String startDateStr = DateUtil.formatDateByMask(startDate, maskMap.get("entrystartdate"));
    String endDateStr = DateUtil.formatDateByMask(endDate, maskMap.get("entryenddate"));
    String contractType_CN = getNameLocalStringValue(contractType,"zh_CN");
    String contractType_US = getNameLocalStringValue(contractType,"en_US");
    String periodtype_CN = getNameLocalStringValue(periodtype,"zh_CN");
    String periodtype_US = getNameLocalStringValue(periodtype,"en_US");
    String periodunit_CN = this.getLocalStringValue(periodunitLocaleString,"zh_CN");
    String periodunit_US = this.getLocalStringValue(periodunitLocaleString,"en_US");
    //合同期限为无固定时期，期限、期限单位、合同结束日期都不传
    if(periodtype!=null && Objects.equals(periodtype.getLong("id"),
        ContractPeriodTypeEnum.NONFIXED.getPkId())){
      // For a non-fixed period type, period, unit and end date are all blanked, so both combined
      // period values come out empty.
      period = "";
      periodunit_CN = "";
      periodunit_US = "";
      endDateStr = "";
    }
    Map<String, String> valueMap = new HashMap<>(16);
    valueMap.put("entry_contractno",contractNumber);
    valueMap.put("entry_contracttype_cn",contractType_CN);
    valueMap.put("entry_contracttype_us",contractType_US);
    valueMap.put("entry_periodtype_cn",periodtype_CN);
    valueMap.put("entry_periodtype_us",periodtype_US);
    valueMap.put("entry_startdate",startDateStr);
    valueMap.put("entry_enddate",endDateStr);
    valueMap.put("entry_period_periodunit_cn",period + periodunit_CN);
    valueMap.put("entry_period_periodunit_us",period + periodunit_US);
    return valueMap;
  }

  private String getNameLocalStringValue(DynamicObject dyn,String ormLocaleValue) {
    if (dyn != null) {
      ILocaleString localeString = dyn.getLocaleString("name");
      return getLocalStringValue(localeString,ormLocaleValue);
    }
    return "";
  }

  /**
   * A null locale string and an empty item both give an empty string, so these name lookups never
   * return null.
   */
  private String getLocalStringValue(ILocaleString localeString,String ormLocaleValue) {
    if (localeString != null) {
      String value = localeString.getItem(ormLocaleValue);
      if (HRStringUtils.isNotEmpty(value)) {
        return value;
      }
    }
    return "";
  }

  /**
   * 检验合同模板中关键字替换是否匹配到多个值
   *
   * @param signBill 签订单据
   */
  @Override
  public void validateMuchValue(DynamicObject signBill){
    // Checks each template version used by the bill's entries for keywords matching several
    // values, by building the keyword map and letting getKeyWordMap throw. Versions without an
    // attachment in attachmentpanelap are skipped. Entry values are not checked, because null is
    // passed as the entry.
    DynamicObjectCollection collection = signBill.getDynamicObjectCollection("entryentity");
    Set<String> textHisIds = collection.stream()
        .map(contractTemplateEntry -> contractTemplateEntry.getDynamicObject("texthis"))
        .filter(contractTemplate -> !HRObjectUtils.isEmpty(contractTemplate))
        .map(contractTemplate -> contractTemplate.getLong("id"))
        .map(String::valueOf)
        .collect(Collectors.toSet());
    // Attachment owners are matched on finterid as text, so ids are compared as strings here and
    // below.
    QFilter filter=new QFilter("finterid","in",textHisIds)
        .and("fbilltype","=","hlcm_contracttemplatehis")
        .and("fattachmentpanel","=","attachmentpanelap");
    DynamicObject[] attachmentDys = HLCMCommonRepository.queryDynamicObjects(
        "bos_attachment", "finterid", filter);
    Set<String> existAttachmentIds =Stream.of(attachmentDys)
            .map(attachment -> attachment.getString("finterid"))
            .collect(Collectors.toSet());

    for (DynamicObject contractTemplateEntry : collection) {
      DynamicObject contractTemplate = contractTemplateEntry.getDynamicObject("texthis");
      if (HRObjectUtils.isEmpty(contractTemplate)) {
        continue;
      }
      long textHisId = contractTemplate.getLong("id");
      if(!existAttachmentIds.contains(String.valueOf(textHisId))){
        continue;
      }
      DynamicObject contractTemplateHis = CommonRepository.queryById(
          "hlcm_contracttemplatehis", null,textHisId);
      // The map is discarded; only a possible exception matters.
      this.getKeyWordMap(signBill, contractTemplateHis, null);
    }
  }

  /**
   * 员工签署完成
   *
   * @param signBill signBill
   */
  @Override
  public void empSignComplete(DynamicObject signBill) {
    // Handles the employee-signed callback for a bill as a whole: all entries are marked done and
    // employee-signed, signed documents are stored, and completeEmpSign finishes the activity, all
    // in one transaction. Meeting an entry that is already done counts as a repeat call and
    // returns without saving. Any failure is rolled back and thrown as KDBizException with the
    // handled message.
    long signBillId=signBill.getLong("id");
    // Taken before the transaction from the employee-sign activity, or from the bill when that
    // activity is not found.
    long activityInsId = this.getCurActivityInsId(signBill,SignTabEnum.E_ESIGN.getSourceListFormId());
    LOGGER.info("emp sign complete id:{},activityInsId:{}", signBill.getLong("id"), activityInsId);
    TXHandle txHandle = TX.required();
    // 获取签署后文档，更新签订单据话单据状态
    try {
      DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");

      for (DynamicObject entryEntityDy : entryEntityCollection) {
        boolean isDone = entryEntityDy.getBoolean("isdone");
          if(isDone){
            LOGGER.warn("emp sign repeat signBillId|{}",signBillId);
            return;
          }
          entryEntityDy.set("isdone", Boolean.TRUE);
          entryEntityDy.set("signdate",new Date());
          entryEntityDy.set("entryempsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
        }
      // 获取第一个合同号，下载文档使用
      DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
      // The first entry's contract number is used to fetch the documents; the returned URLs are
      // matched to entries by position.
      String contractNo = contract.getString("contractno");
      // 获取签章后文档
      SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
      List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
      // updateBill is false; both branches of completeEmpSign save the bill with its entries
      // afterwards.
      this.updateSignDocUrl(signBill, downloadUrlList,"empsignnotify",false);
      this.completeEmpSign(signBill,activityInsId,contractNo);
    } catch (Exception e) {
      LOGGER.error("emp sign complete error", e);
      txHandle.markRollback();
      throw new KDBizException(HLCMExceptionUtils.handleException(e));
    } finally {
      txHandle.close();
    }
  }

  /**
   * 员工签署完成的后续业务
   *
   * @param signBill      签订单据
   * @param activityInsId 活动实例id
   * @param contractNo    签订合同号
   */
  private void completeEmpSign(DynamicObject signBill, long activityInsId, String contractNo) {
    // Cancel business that is not archived yet is archived straight after employee signing; every
    // other case moves the bill to employee-signed and waits for the next step. The cancel branch
    // updates progress by the saved instance id, because archiveUpdateSignBill has already cleared
    // the bill's activity instance.
    if (HRStringUtils.equals(signBill.getString("businesstype"), BusinessTypeEnum.CANCEL.getCombKey())
        && !HRStringUtils.equals(signBill.getString("handlestatus"),HandleStatusEnum.ARCHIVE.getCombKey())) {
      //取消业务-员工签署，结束活动并归档
      signBill.set("actualsigndate",new Date());
      this.archiveUpdateSignBill(signBill);
      updateCurrentActivityProcessStatus(activityInsId,ProcessStatusEnum.PROCESSED);
      ISignManageService.getInstance().archiveAfterTransaction(signBill);
    } else {
      // 更改签订状态，单据状态
      signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
      signBill.set("signstatus", SignStatusEnum.P_SIGNED.getCombKey());
      signBill.set("empsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      this.updateCurrentActivityProcessStatus(activityInsId,ProcessStatusEnum.PROCESSED);
    }
    LOGGER.info("assignAndConsentTask activityInsId:{} contractNo:{}",activityInsId,contractNo);
    // 关闭当前活动的代办任务
    ISignActivity.getInstance().assignAndConsentTask(activityInsId,SignTabEnum.E_ESIGN);
  }

  /**
   * 员工签署完成
   *
   * @param signBill signBill
   */
  @Override
  public void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo) {
    // Handles the employee-signed callback for one contract in multi-task mode. An entry not yet
    // done is marked, its document stored and the entry saved, with the bill's empsignstatus
    // following only for the signtasknumber contract. The activity is finished in a second
    // transaction only while the bill is still to-sign and once every entry reports success;
    // failures in either step are thrown.
    long signBillId = signBill.getLong("id");
    long activityInsId = this.getCurActivityInsId(signBill,SignTabEnum.E_ESIGN.getSourceListFormId());
    LOGGER.info("MulTaskMode emp sign complete id:{},activityInsId:{},contractNo:{}", signBillId, activityInsId, contractNo);
    TXHandle txHandleOne = TX.required();
    // 获取签署后文档，更新签订单据话单据状态
    try {
      // The entry is fetched from the repository by id, so it reflects what earlier callbacks
      // saved.
      DynamicObject entryEntityDy = this.getEntryEntityDyByContractNo(signBill, contractNo);
      // A repeated callback for the same contract skips download and save but still goes on to the
      // checks below.
      boolean isDone = entryEntityDy.getBoolean("isdone");
      if(!isDone){
        entryEntityDy.set("isdone", Boolean.TRUE);
        entryEntityDy.set("signdate",new Date());
        entryEntityDy.set("entryempsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
        // 获取签章后文档
        SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
        List<String> downloadUrlList = signRespParam.getSealInfo().getDownloadUrlList();
        this.updateOneSignDocUrl(signBill, downloadUrlList.get(0), "empsignnotify",entryEntityDy,false);
        CommonRepository.updateOne("hlcm_contractapplyentry",entryEntityDy);
        if(HRStringUtils.equals(signBill.getString("signtasknumber"), contractNo)){
          signBill.set("empsignstatus",EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
          CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        }
      }
    } catch (Exception e) {
      LOGGER.error("emp sign complete error", e);
      txHandleOne.markRollback();
      throw new KDBizException(HLCMExceptionUtils.handleException(e));
    } finally {
      txHandleOne.close();
    }
    // A bill no longer in the to-sign state is not completed again.
    if(!HRStringUtils.equals(signBill.getString("signstatus"), SignStatusEnum.TO_SIGN.getCombKey())){
      //防重复回调
      return;
    }
    // Reads all entries back from the repository, so entries completed by other callbacks count;
    // with two entries the first callback returns here and the second goes on.
    if(this.checkExistUnsuccessful(signBillId,"entryempsignstatus")){
      LOGGER.info("check Exist Unsuccessful signBillId|{}",signBillId);
      return;
    }
    LOGGER.info("signBillId|{} has been callback success",signBillId);

    TXHandle txHandleSecond = TX.required();
    try{
      this.completeEmpSign(signBill,activityInsId,contractNo);
    }catch (Exception e) {
      LOGGER.error("emp sign complete error", e);
      txHandleSecond.markRollback();
      throw new KDBizException(HLCMExceptionUtils.handleException(e));
    } finally {
      txHandleSecond.close();
    }

  }

  /**
   * Opens the mobile preview of the current user's bill, based only on its first entry. Nothing
   * happens when that entry has no contract number, a notice is shown while it is not done, and
   * errors from the signing service are shown as a notice rather than thrown.
   */
  @Override
  public void viewContract(IFormView formView) {
    DynamicObject signBill = ISignManageService.getInstance()
        .loadCurUserSignBill(
            (String) formView.getFormShowParameter().getCustomParam("id"));
    DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
    String contractNo = contract.getString("contractno");
    if(HRStringUtils.isEmpty(contractNo)){
      return;
    }
    if(!contract.getBoolean("isdone")){
      formView.showTipNotification(ResManager.loadKDString("电子合同生成中，请稍后重试。","SignManageServiceImpl_18","hr-hlcm-business"));
      return;
    }
    try {
      SignRespParam signRespParam = IHRCSService.getInstance().getPrevAndDown(signBill, contractNo);
      formView.openUrl(signRespParam.getSealInfo().getPreviewOfMobileUrl());
    } catch (Exception exp) {
      LOGGER.error("getPrevAndDown error.", exp);
      formView.showTipNotification(HLCMExceptionUtils.handleException(exp));
    }
  }

  /**
   * Starts signing for one bill in a transaction and returns null on success or the error text
   * after rollback. State changes happen only in a to-launch state; in any state an electronic
   * bill still gets the begin-sign message.
   */
  @Override
  public String beginSignHandler(DynamicObject signBill, DynamicObject nextActivity){
    //开启事务 出错后回滚
    TXHandle txHandle = TX.required();
    try {
      // 状态为待启动
      ActivityStatusEnum activityStatusEnum = this.getActivityStatusEnum(signBill);
      String signWay = signBill.getString("signway");
      if (activityStatusEnum == ActivityStatusEnum.E_TO_LAUNCH
          || activityStatusEnum==ActivityStatusEnum.P_TO_LAUNCH) {
        signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
        //单据在审核时 刷新单据上的部分冗余字段
        this.refreshPersonInfo(signBill);
        // refreshPersonInfo may save the bill; the reloaded copy is what the later changes and the
        // save below apply to.
        signBill=CommonRepository.reload(signBill);
        //电签生成PDF 并更新待签订 否则更新状态
        if (HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())) {
          // Electronic bills get PDF files and move to to-sign, except when the next step is
          // employee info confirmation, where empInfoConfirm generates the files after the
          // employee confirms.
          String formId=nextActivity.getString("activity.bizobj.number");
          //电子合同确认节点 不替换关键字 待员工自行确认
          if(!HRStringUtils.equals(formId,SignTabEnum.E_CONFIRM.getSourceListFormId())){
            this.batchReplaceKeywordGenContract(new DynamicObject[]{signBill},true);
            signBill.set("signstatus", SignStatusEnum.TO_SIGN.getCombKey());
          }
          // 初始化员工签署、公司签署的状态
          this.initSignStatus(signBill);
        }else {
          // Paper bills get Word files without PDF conversion and keep their sign status.
          this.batchReplaceKeywordGenContract(new DynamicObject[]{signBill},false);
        }
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
        //更新活动进度为已处理
        this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
      }
      // The begin-sign message goes out for every electronic bill that reaches this point,
      // including one that was not in a to-launch state.
      if(HRStringUtils.equals(signWay, SignWayEnum.ELECTRONIC.getCombKey())){
        //发送消息
        ISendMessageService.getInstance().beginSignSendMessage(signBill.getLong("id"));
      }
    } catch (Exception e) {
      LOGGER.error("begin sign error", e);
      txHandle.markRollback(); // 出现异常时标记回滚
      return this.handleException(e);
    } finally {
      txHandle.close();
    }
    return null;
  }
  /**
   * Starts the employee's signing of one entry through IHRCSService, records the activity as
   * processing and opens the authorization URL when one is returned, otherwise the hand-sign URL.
   * Errors are rolled back and shown as an error notice, not thrown.
   */
  @Override
  public void empSign(IFormView formView, DynamicObject signBill,
      DynamicObject contractTemplate) {
    TXHandle txHandle = TX.required();
    LOGGER.info("===SignManageServiceImpl.empSign begin===");
    try {
      // 调用第三方接口
      SignRespParam signRespParam = IHRCSService.getInstance().toSign(signBill, contractTemplate);
      // 更新签订单据的活动进度为处理中
      this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
      // 更新合同号
      DynamicObjectCollection signTextCollection = signBill.getDynamicObjectCollection("entryentity");
      // Outside multi-task mode every entry gets the one returned contract number; in multi-task
      // mode each entry keeps the number of its own signing task.
      if (!this.isMultiTask(signBill)) {
        signTextCollection.forEach(
            signTextDy -> signTextDy.set("contractno", signRespParam.getContractNo()));
      }
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      String authUrl = signRespParam.getAuthUrl();
      String jumpUrl = HRStringUtils.isEmpty(authUrl) ? signRespParam.getHandSignUrl() : authUrl;
      formView.openUrl(jumpUrl);
    } catch (Exception exp) {
      LOGGER.error("===SignManageServiceImpl.empSign error===", exp);
      txHandle.markRollback();
      formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
    } finally {
      txHandle.close();
    }
    LOGGER.info("===SignManageServiceImpl.empSign end===");
  }

  /**
   * Decides how the employee signs several entries. In multi-task mode each entry without a
   * contract number gets its own signing task, pending entries are collected and others skipped;
   * an authorization URL from the service opens at once and ends the call before anything is
   * saved. More than one collected contract opens one batch-sign URL; otherwise, including outside
   * multi-task mode, empSign runs for the first entry.
   */
  @Override
  public void empBatchSign(IFormView formView, DynamicObject signBill) {
    DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
    DynamicObject firstContractTemplate = entryEntity.get(0);
    int count = entryEntity.size();
    List<String> contractNos = Lists.newArrayListWithCapacity(count);
    if (this.isMultiTask(signBill)) {
      for (DynamicObject contractTemplate : entryEntity) {
        String contractNo = contractTemplate.getString("contractno");
        String empSignStatus = contractTemplate.getString("entryempsignstatus");
        // An entry without a contract number has no signing task yet, so one is created for it.
        if (HRStringUtils.isEmpty(contractNo)) {
          // 调用第三方接口
          SignRespParam signRespParam = IHRCSService.getInstance().toSign(signBill, contractTemplate);
          if (HRStringUtils.isNotEmpty(signRespParam.getAuthUrl())) {
            formView.openUrl(signRespParam.getAuthUrl());
            return;
          }
          String contractNewNo = signRespParam.getContractNo();
          contractTemplate.set("contractno", contractNewNo);
          contractNos.add(contractNewNo);
        } else if (HRStringUtils.equals(empSignStatus, EmpCompSignStatusEnum.TO_SIGN.getValue())
            || HRStringUtils.isEmpty(empSignStatus)) {
          contractNos.add(contractNo);
        } else {
          LOGGER.info("contractNo|{} has been signed or signing", contractNo);
          continue;
        }
      }
      // Saves the new contract numbers; not reached when an authorization URL ended the loop
      // early.
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }
    if (contractNos.size() > 1) {
      SignRespParam batchSignUrlResp = IHRCSService.getInstance().getBatchSignUrl(signBill, contractNos);
      formView.openUrl(batchSignUrlResp.getHandSignUrl());
    } else {
      this.empSign(formView, signBill, firstContractTemplate);
    }
  }

  /**
   * Starts company signing with the current transaction suspended, so each call to the signing
   * service stands on its own. The current user id is cached for one day under COMPANY_SIGN_ and
   * the bill id, for example COMPANY_SIGN_42. Returns null or the handled error message.
   */
  @Override
  public String companySignHandler(DynamicObject signBill) {
    try {
      TXHandle txHandle = TX.notSupported();
      try {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("hlcm");
        String value=String.valueOf(RequestContext.get().getCurrUserId());
        long pkValue=signBill.getLong("id");
        String key=String.format("%s_%d","COMPANY_SIGN",pkValue);
        cache.put(key, value, 1, TimeUnit.DAYS);
        LOGGER.info("put key|{} value|{} into cache",key,value);
        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        // In multi-task mode only entries that are to-sign, failed or without status are sent, so
        // signed ones are not sent again; otherwise the first entry stands for the whole bill.
        if (this.isMultiTask(signBill)) {
          for (DynamicObject contractTemplate : entryEntityCollection) {
            String compSignStatus = contractTemplate.getString("entrycompsignstatus");
            if (Lists.newArrayList(EmpCompSignStatusEnum.TO_SIGN.getValue(), EmpCompSignStatusEnum.SIGN_FAILED.getValue())
                .contains(compSignStatus) || HRStringUtils.isEmpty(compSignStatus)) {
              // 仅对待签署、签署失败或无状态的合同发起公司签署
              IHRCSService.getInstance().sign(signBill, contractTemplate);
            }
          }
        } else {
          IHRCSService.getInstance().sign(signBill, entryEntityCollection.get(0));
        }
        // 更新签订单据的活动进度为处理中
        this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING);
      } finally {
        if (txHandle != null) {
          txHandle.close();
        }
      }
    } catch (Exception exp) {
      LOGGER.error("company sign error", exp);
      return HLCMExceptionUtils.handleException(exp);
    }
    return null;
  }

  /**
   * Completes signing for one bill in a transaction, returning null or the error text. A missing
   * actual sign date is filled from signeddate. Progress is updated before archiving because
   * archiving clears the bill's activity instance.
   */
  @Override
  public String completeSignHandler(DynamicObject signBill, DynamicObject nextActivity) {
    //判断是否下一节点流程
    String formId = HRObjectUtils.isEmpty(nextActivity) ? null
        : nextActivity.getString("activity.bizobj.number");
    // 在同一事务里面执行 保证成功同时成功 失败同时失败
    TXHandle txHandle = TX.required();
    try {

      Date signDate = signBill.getDate("signeddate");
      Date actualSignDate = signBill.getDate("actualsigndate");
      if(null==actualSignDate){
        signBill.set("actualsigndate", signDate);
      }
      //更新活动进度为已处理
      this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
      // When the next activity is the paper check step the bill only moves to complete-sign and
      // approved; with any other or no next activity, formId null included, it is archived at
      // once.
      if (HRStringUtils.equals(formId, SignTabEnum.P_CHECK.getSourceListFormId())) {
        //下一节点为核对节点时，只更新签订状态和单据状态
        signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
        signBill.set("billstatus", BillStatusEnum.STATUS_APPROVED.getCode());
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      } else {
        //在同一事务中更新归档 结束活动
        this.archiveUpdateSignBill(signBill);
      }
    } catch (Exception e) {
      LOGGER.error("complete sign error", e);
      txHandle.markRollback(); // 出现异常时标记回滚
      return this.handleException(e);
    } finally {
      txHandle.close();
    }
    return null;
  }
  /**
   * Records a signing failure for the whole bill: company fields when the business status is
   * company-sign, employee fields otherwise. Every entry and the bill get the failed value and the
   * activity moves to processing-failed; no transaction is opened here.
   */
  @Override
  public void signFailNotifyHandler(DynamicObject signBill) {
    boolean isCSignActivity=HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(),signBill.getString("businessstatus"));
    String empCompSignStatusKey = isCSignActivity ? "entrycompsignstatus" : "entryempsignstatus";
    String  billEmpCompSignStatusKey= isCSignActivity ? "compsignstatus" : "empsignstatus";
    // 更新合同条目的员工签署和公司签署的状态，更新签订单据的员工签署和公司签署状态，更新当前活动的进度为 处理失败
    DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
    for (DynamicObject entryEntityDy : entryEntityCollection) {
      entryEntityDy.set(empCompSignStatusKey,EmpCompSignStatusEnum.SIGN_FAILED.getValue());
    }
    signBill.set(billEmpCompSignStatusKey,EmpCompSignStatusEnum.SIGN_FAILED.getValue());
    CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING_FAIL);
  }

  /**
   * Same as signFailNotifyHandler for one contract, except that the side is chosen from the
   * businessType argument and only the matching entry is saved; the bill's own status changes only
   * when the contract is its signtasknumber.
   */
  @Override
  public void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType) {
    boolean isCSignActivity = HRStringUtils.equals(BusinessStatusEnum.CSIGN.getCombKey(), businessType);
    String empCompSignStatusKey = isCSignActivity ? "entrycompsignstatus" : "entryempsignstatus";
    String billEmpCompSignStatusKey = isCSignActivity ? "compsignstatus" : "empsignstatus";
    // 更新合同条目的员工签署和公司签署的状态，更新签订单据的员工签署和公司签署状态，更新当前活动的进度为 处理失败
    DynamicObject entryEntityDy = this.getEntryEntityDyByContractNo(signBill, contractNo);
    entryEntityDy.set(empCompSignStatusKey,EmpCompSignStatusEnum.SIGN_FAILED.getValue());
    CommonRepository.updateOne("hlcm_contractapplyentry", entryEntityDy);
    if(HRStringUtils.equals(signBill.getString("signtasknumber"), contractNo)){
      signBill.set(billEmpCompSignStatusKey,EmpCompSignStatusEnum.SIGN_FAILED.getValue());
      CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }
    this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSING_FAIL);
  }

  /**
   * Only electronic bills are cancelled at the signing service, using the first entry's contract
   * number; when that number is null the Optional becomes empty and nothing is sent.
   */
  @Override
  public void cancel(DynamicObject applyBill) {
    List<String> selectProperties =
        Lists.newArrayList("signway", "entryentity.contractno","actualsigncompanyhis");
    DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
        String.join(",", selectProperties), applyBill.getPkValue());
    if (HRStringUtils.equals(signBill.getString("signway"), SignWayEnum.ELECTRONIC.getCombKey())) {
      signBill.getDynamicObjectCollection("entryentity").stream().findFirst().map(
              contract -> contract.getString("contractno"))
          .ifPresent(contractNo -> IHRCSService.getInstance().cancel(signBill, contractNo));
    }
  }

  /**
   * Marks progress processed before archiving, since archiving clears the activity instance the
   * progress update looks up; returns null or the error text after rollback.
   */
  @Override
  public String confirmArchiveHandler(DynamicObject signBill) {
    // 开启事务 出错后回滚
    TXHandle txHandle = TX.required();
    try {
      LOGGER.info("confirmArchiveHandler start");
      // 更新当前活动进度为已处理
      this.updateCurrentActivityProcessStatus(signBill, ProcessStatusEnum.PROCESSED);
      // 更新归档
      this.archiveUpdateSignBill(signBill);
      LOGGER.info("confirmArchiveHandler end");
    } catch (Exception e) {
      LOGGER.error("confirm archive error", e);
      txHandle.markRollback(); // 出现异常时标记回滚
      return this.handleException(e);
    } finally {
      txHandle.close();
    }
    return null;
  }

  @Override
  public boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum) {
    return ABLE_BEGIN_SIGN_ACTIVITY_STATUS_SET.contains(activityStatusEnum);
  }

  /**
   * Checks the function and data-rule permission of the list form behind the current form for the
   * operation and returns an error text, or null when both pass. Data rules are checked against
   * the hlcm_activity row of the shown bill, or null when there is none. Operation keys not listed
   * pass.
   */
  @Override
  public String permissionValidate(IFormView formView,String operateKey,String operateName) {
    FormShowParameter formShowParameter = formView.getFormShowParameter();
    String formId = formShowParameter.getFormId();
    SignTabEnum signTabEnum = SignTabEnum.getSignEnum(formId);
    String formName = signTabEnum.getFormName().loadKDString();
    String listFormId = signTabEnum.getListFormId();

    DynamicObject activity = CommonRepository.queryOne("hlcm_activity","id",
        new QFilter[] { new QFilter("signapply.id", "=", formView.getModel().getDataEntity().getPkValue()) });
    Object activityId = HRObjectUtils.isEmpty(activity) ? null : activity.get("id");
    //功能权限
    boolean permissionResult = true;
    //数据权限
    boolean dataRuleResult = true;
    switch (operateKey) {
      case "refresh":
        // Refresh on the all-items list is not checked.
        if(!SignTabEnum.E_ALL.getListFormId().equals(listFormId)) {
          permissionResult = SignListPermissionUtils.checkRefreshPermission(listFormId);
          dataRuleResult = SignListPermissionUtils.checkRefreshDataRulePermission(listFormId,activityId);
        }
        break;
      case "stopsign":
        permissionResult = SignListPermissionUtils.checkStopSignPermission(listFormId);
        dataRuleResult = SignListPermissionUtils.checkStopSignDataRulePermission(listFormId,activityId);
        break;
      case "beginsign":
        permissionResult = SignListPermissionUtils.checkBeginSignPermission(listFormId);
        dataRuleResult = SignListPermissionUtils.checkBeginSignDataRulePermission(listFormId,activityId);
        break;
      case "compsign":
        permissionResult = SignListPermissionUtils.checkCompSignPermission(listFormId);
        dataRuleResult = SignListPermissionUtils.checkCompSignDataRulePermission(listFormId,activityId);
        break;
      case "companysign":
        permissionResult = SignListPermissionUtils.checkCSignSignPermission(listFormId);
        dataRuleResult = SignListPermissionUtils.checkCSignSignDataRulePermission(listFormId,activityId);
        break;
      case "archive":
      case "confirmarchive":
        permissionResult = SignListPermissionUtils.checkArchiveSignPermission(listFormId);
        dataRuleResult = SignListPermissionUtils.checkArchiveSignDataRulePermission(listFormId,activityId);
        break;
      default:
        break;
    }
    String errorInfo = null;
    // A function failure is reported first and hides the data-rule result; either failure is
    // logged through OperationLogUtils with the operation key and name.
    if (!permissionResult) {
      // 写操作日志
      errorInfo = String.format(Locale.ROOT,ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "SignManageServiceImpl_14", "hr-hlcm-business"),formName, operateName);

      OperationLogUtils.writeLog(formShowParameter, operateKey,operateName,
              new kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge( "越权访问：%s。", "SignManageServiceImpl_15",
                  "hr-hlcm-business"), errorInfo);

    }else if(!dataRuleResult){
      errorInfo=String.format(Locale.ROOT,ResManager.loadKDString("很抱歉，您没有“%1$s”“%2$s”的数据规则权限，请联系管理员。","SignManageServiceImpl_17","hr-hlcm-business"),operateName,formName);
      // 写操作日志
      OperationLogUtils.writeLog(formShowParameter, operateKey,operateName,
          new kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge( "很抱歉，您没有“%1$s”“%2$s”的数据规则权限，请联系管理员。", "SignManageServiceImpl_17",
              "hr-hlcm-business"),operateName,formName);
    }else {
      LOGGER.info("permissionResult is true,dataRuleResult is true");
    }
    return errorInfo;
  }

  /**
   * Loads prompt HTML by id from IHRCSService and replaces the control's metadata with an HtmlAp
   * of that content laid out as a column.
   */
  @Override
  public void initPrompt(IFormView formView, Long promptId, String htmlApKey) {
    // 获取提示内容
    String content=IHRCSService.getInstance().getContent(promptId);
    HtmlAp htmlAp = new HtmlAp();
    htmlAp.setKey(htmlApKey);
    htmlAp.setHtmlContent(content);
    htmlAp.setDirection("column");
    formView.updateControlMetadata(htmlApKey, htmlAp.createControl());
  }

  /**
   * 更新当前进度状态
   *
   * @param signBill          签订单据
   * @param processStatusEnum 活动进度枚举值
   */
  private void updateCurrentActivityProcessStatus(DynamicObject signBill,
      ProcessStatusEnum processStatusEnum) {
    // Does nothing when the bill has no activity instance, as after archiveUpdateSignBill cleared
    // it.
    DynamicObject activityIns = signBill.getDynamicObject("activityins");
    // 如果活动实例id 为空
    if (HRObjectUtils.isEmpty(activityIns)) {
      LOGGER.info("activityIns is empty");
      return;
    }
    long activityInsId = activityIns.getLong("id");
    this.updateCurrentActivityProcessStatus(activityInsId, processStatusEnum);
  }

  /**
   * 更新当前进度状态
   *
   * @param activityInsId         活动实例id
   * @param processStatusEnum 活动进度枚举值
   */
  private void updateCurrentActivityProcessStatus(long activityInsId, ProcessStatusEnum processStatusEnum) {
    // 根据活动实例id 更新活动进度
    DynamicObject activity = CommonRepository.queryOne(
        "hlcm_activity",
        GET_ACTIVITY_SELECT_PROPERTIES,
        new QFilter[]{new QFilter("activityins.id", "=", activityInsId)});
    // A missing activity row is only logged, so it does not fail the surrounding operation.
    if (HRObjectUtils.isEmpty(activity)) {
      LOGGER.warn("can not find activity activityInsId|{}",activityInsId);
      return;
    }
    // processtime is stamped with the current time on every change.
    activity.set("processstatus", processStatusEnum.getValue());
    // 更新日期为当前时间
    activity.set("processtime", new Date());
    CommonRepository.updateOne("hlcm_activity", activity);
  }

  /**
   * 签订单据的归档收尾工作，设置 业务状态、处理状态、签订状态、单据状态、审核状态、截止日期、活动实例、员工与公司签署状态
   *
   * @param signBill 签订单据
   */
  private void archiveUpdateSignBill(DynamicObject signBill) {
    // 设置 业务状态
    signBill.set("businessstatus", BusinessStatusEnum.ARCHIVE.getCombKey());
    // 处理状态
    signBill.set("handlestatus",HandleStatusEnum.ARCHIVE.getCombKey());
    // 签订状态
    signBill.set("signstatus", SignStatusEnum.COMPLETE_SIGN.getCombKey());
    // 单据状态
    signBill.set("billstatus", BillStatusEnum.STATUS_PASS.getCode());
    // 审核状态
    signBill.set("auditstatus", AuditStatusEnum.STATUS_AUDITED.getCode());
    // 截止日期
    signBill.set("deadline", null);
    // 活动实例
    signBill.set("activityins", null);
    // 员工签署状态、公司签署状态
    signBill.set("empsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
    signBill.set("compsignstatus", EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue());
    // After this save the bill no longer points to an activity instance, so
    // updateCurrentActivityProcessStatus by bill does nothing for it.
    CommonRepository.updateOne("hlcm_contractapplybase", signBill);
  }
  /**
   * 设置导出excel内容
   */
  private void setSignBillBaseExcelData(Map<String,Object> exportData, DynamicObject dynamicObject, String errorInfo){
    // Writes the row keys used by the ordinary export head, plus id, billstatus and the legality
    // columns; signeddate is formatted and left out when null, and the company column appears only
    // when the bill has one.
    exportData.put("id",dynamicObject.getLong("id"));
    exportData.put("empname",dynamicObject.getString("empname"));
    exportData.put("empnumber",dynamicObject.getString("empnumber"));
    DynamicObject actualSignCompany = dynamicObject.getDynamicObject("actualsigncompany");
    if (!HRObjectUtils.isEmpty(actualSignCompany)) {
      exportData.put("actualsigncompany", actualSignCompany.getString("name"));
    }
    exportData.put("contractnumber", dynamicObject.getString("contractnumber"));
    Date signedDate = dynamicObject.getDate("signeddate");
    if (signedDate != null) {
      exportData.put("signeddate", HRDateTimeUtils.formatDate(signedDate));
    }
    // billstatus is stored as its display value from BillStatusEnum.
    String billStatusName = BillStatusEnum.getValueByKey(dynamicObject.getString("billstatus"));
    exportData.put("billstatus",billStatusName);
    if(!HRStringUtils.isEmpty(errorInfo)){
      exportData.put("islegal",getValidateIsLegalFieldValue(false));
      exportData.put("reason",errorInfo);
    }else {
      exportData.put("islegal",getValidateIsLegalFieldValue(true));
    }
  }
  /**
   * 设置导出合同取消、合同中止excel内容
   */
  private void setExcelDataForContractCancelAndStop(Map<String,Object> exportData,DynamicObject dynamicObject, String errorInfo){
    // Same as setSignBillBaseExcelData but with billno and without the expected sign date,
    // matching the head for cancel and end forms.
    exportData.put("id",dynamicObject.getLong("id"));
    exportData.put("empname",dynamicObject.getString("empname"));
    exportData.put("empnumber",dynamicObject.getString("empnumber"));
    DynamicObject actualSignCompany = dynamicObject.getDynamicObject("actualsigncompany");
    if (!HRObjectUtils.isEmpty(actualSignCompany)) {
      exportData.put("actualsigncompany", actualSignCompany.getString("name"));
    }
    exportData.put("billno", dynamicObject.getString("billno"));
    exportData.put("contractnumber", dynamicObject.getString("contractnumber"));
    String billStatusName = BillStatusEnum.getValueByKey(dynamicObject.getString("billstatus"));
    exportData.put("billstatus",billStatusName);
    if(!HRStringUtils.isEmpty(errorInfo)){
      exportData.put("islegal",getValidateIsLegalFieldValue(false));
      exportData.put("reason",errorInfo);
    }else {
      exportData.put("islegal",getValidateIsLegalFieldValue(true));
    }
  }
  private String getValidateIsLegalFieldValue(boolean isLegal){
    return isLegal
        ? ResManager.loadKDString("是", "SignManageServiceImpl_0", "hr-hlcm-business")
        : ResManager.loadKDString("否", "SignManageServiceImpl_1", "hr-hlcm-business");
  }

  /**
   * Refreshes the bill's redundant employee, probation, address and organization fields from the
   * employee's labor file, only when ProxyUtils allows it, and saves the bill.
   */
  @Override
  public void refreshPersonInfo(DynamicObject signBill) {
    if (!ProxyUtils.isFreshPersonInfo(signBill)) {
      return;
    }
    // When refreshing is allowed the bill must reference an ermanfile.
    Long erManFileId=signBill.getDynamicObject("ermanfile").getLong("id");
    Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);
    signBill.set("empname", personInfo.get("empname"));// 员工姓名
    signBill.set("empnumber", personInfo.get("empnumber"));// 员工工号
    signBill.set("postype", personInfo.get("postype")); // 职位序列
    signBill.set("usestartdate", personInfo.get("startdate"));// 用工开始日期
    Long personId=(Long)personInfo.get("person_id");
    signBill.set("person", personId);// 员工id
    signBill.set("baselocation", personInfo.get("location_id"));// 工作地点
    signBill.set("nation", personInfo.get("nationality_id"));// 国籍
    Integer probationPeriod = (Integer)personInfo.get("probationperiod");
    Date preRegularDate = (Date)(personInfo.get("probationenddate")); //试用期结束日期
    // Probation fields are copied only when the period is set and non-zero and an end date exists;
    // otherwise the bill's probation fields keep their values.
    if (! Objects.isNull(probationPeriod) && probationPeriod != 0 && ! Objects.isNull(preRegularDate)) {
      signBill.set("probationstartdate", personInfo.get("probationstartdate")); // 试用期开始日期
      // The stored end date is the day before the labor file's probation end date.
      signBill.set("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate)); // 试用期结束日期
      signBill.set("probationperiod", personInfo.get("probationperiod"));  // 试用期
      signBill.set("probationunit", personInfo.get("probationperiodunit")); //试用期单位
      // Display text of the period followed by its unit label, for example period 3 gives "3"
      // followed by the label of its unit.
      signBill.set("probationperiodunit",personInfo.get("probationperiod")+ProbationUnitEnum.getValueByKey((String)personInfo.get("probationperiodunit")));
    }

    signBill.set("householdregister", personInfo.get("householdregister")); // 户籍地址
    signBill.set("residentialaddress", personInfo.get("residentialaddress")); // 居住地址

    Long companyId = (Long)personInfo.get("signedcompany");
    //获取最新版本
    IHbpmService instance = IHbpmService.getInstance();
    // Each organization reference is stored twice: the history version found by IHbpmService and
    // the plain current id.
    signBill.set("signedcompanyhis", instance.getAdminOrgHis(companyId)); // 签订公司
    signBill.set("curcompany", companyId);// 签订公司
    Long departmentId = (Long)personInfo.get("department");
    signBill.set("departmenthis", instance.getAdminOrgHis(departmentId));// 部门
    signBill.set("curdept", departmentId);// 部门
    Long positionId = (Long)personInfo.get("position");
    signBill.set("postionhis", instance.getPosHis(positionId));// 岗位
    signBill.set("curpostion", positionId);// 岗位
    Long stdPositionId = (Long)personInfo.get("stdposition");
    signBill.set("stdpostionhis", instance.getStdPosHis(stdPositionId));// 标准岗位
    signBill.set("curstdpostion", stdPositionId);// 标准岗位

    Long jobId = (Long)personInfo.get("job");
    signBill.set("job", instance.getJobHis(jobId));// 职务
    signBill.set("curjob",jobId);// 职务

    Long orgId = (Long)personInfo.get("org_id");
    signBill.set("ermanorg", orgId);// 任职组织
    Long affiliateAdminOrgId = (Long)personInfo.get("affiliateadminorg_id");
    signBill.set("adminororg", affiliateAdminOrgId);// 行政组织
    Long empGroupId = (Long)personInfo.get("empgroup_id");
    signBill.set("ermanperorg", empGroupId);// 人员组
    // One save at the end persists all refreshed fields; beginSignHandler then reloads the bill.
    CommonRepository.updateOne("hlcm_contractapplybase", signBill);
  }

  /**
   * This public form saves the bill after each stored document.
   */
  @Override
  public void updateSignDocUrl(DynamicObject signBill, List<String> downloadUrlList, String attachmentKey) {
    updateSignDocUrl(signBill,downloadUrlList,attachmentKey,true);
  }
  /**
   * Stores one document per entry, pairing entries and URLs by position; surplus entries are left
   * unchanged with one error log, and surplus URLs are ignored. For example two URLs and three
   * entries update the first two entries only.
   */
  private void updateSignDocUrl(DynamicObject signBill, List<String> downloadUrlList, String attachmentKey,boolean update) {
    LOGGER.info("downloadUrlList:{}", downloadUrlList);
    DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
    // Used only as a running index.
    AtomicInteger increment=new AtomicInteger();
    for (DynamicObject contract : entryCollection) {
      int index=increment.getAndIncrement();
      if(index>=downloadUrlList.size()){
        LOGGER.error("entryCollection size|{} downloadUrlList size|{}",entryCollection.size(),downloadUrlList.size());
        break;
      }
      String downloadUrl = downloadUrlList.get(index);
      this.updateOneSignDocUrl(signBill, downloadUrl,attachmentKey,contract,update);
    }
  }

  /**
   * Downloads one signed PDF, uploads it as the entry's document and points presigndocurl at it.
   * The bill's signfile follows only for the entry whose contractno equals signtasknumber, and the
   * bill is saved only when updateBill is true. The file is also written to the attachment panel
   * named by attachmentKey, and the old file is deleted when it had another real path. Any failure
   * is thrown as the upload-failed KDBizException.
   */
  private void updateOneSignDocUrl(DynamicObject signBill, String downloadUrl, String attachmentKey,
                                   DynamicObject contract,boolean updateBill)
  {

    InputStream inputStream=null;
    try {
      // Timeouts are 3 seconds to connect and 60 seconds to read; the request config repeats them
      // and allows redirects.
      HttpClient httpClient = HttpClientUtils.wrapperHttpClient(3000,60000);
      URL url = new URL(downloadUrl);
      HttpGet httpGet = new HttpGet(url.toURI());
      httpGet.setHeader("User-Agent", USER_AGENT);
      RequestConfig requestConfig =RequestConfig.custom()
          .setConnectTimeout(3000)
          .setConnectionRequestTimeout(3000)
          .setSocketTimeout(60000)
          .setRedirectsEnabled(true).build();
      httpGet.setConfig(requestConfig);
     HttpResponse response = httpClient.execute(httpGet);

      inputStream = response.getEntity().getContent();
      LOGGER.info("SignManageServiceImpl#updateSignDocUrl#response={}",response);
      // 获取上传的文件
      FileService fileService = FileServiceFactory.getAttachmentFileService();
      RequestContext requestContext = RequestContext.get();
      //组装动态业务的文件名 以合同替换为准，若更新表体合同编号则要求更新字段和保证逻辑一致性
      String contractNumber = contract.getString("entrycontractnumber");
      // Falls back from entry to bill to old contract number; an entry without a number on a bill
      // numbered HT1 gives "name-HT1-template.pdf".
      if (HRStringUtils.isEmpty(contractNumber)) {
        contractNumber = signBill.getString("contractnumber");
      }
      if (HRStringUtils.isEmpty(contractNumber)) {
        contractNumber = signBill.getDynamicObject("oldcontract").getString("number");

      }
      String fileName=signBill.getString("empname")+"-"+contractNumber+"-"+
                      contract.getDynamicObject("contracttemplate").getString("name")+".pdf";
      String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
          requestContext.getAccountId(), "hlcm", "hlcm_contractapplybase",
          contract.getString("id"),fileName);
      FileItem item = new FileItem(fileName,
          pathParam,inputStream);
      item.setAppId("hlcm");
      item.setFId(signBill.getString("id"));
      // The old path is read before presigndocurl is overwritten so the old file can be removed
      // afterwards.
      String oldSignDocUrl =  contract.getString("presigndocurl");
      String newSignDocUrl = fileService.upload(item);
      if (HRStringUtils.isEmpty(newSignDocUrl)) {
        throw new KDBizException("pdf file path is incorrect");
      }
      contract.set("presigndocurl", newSignDocUrl);
      // Other entries only change their own presigndocurl; signfile tracks the signtasknumber
      // entry's document.
      if(HRStringUtils.equals(signBill.getString("signtasknumber"),
           contract.getString("contractno"))){
        signBill.set("signfile", newSignDocUrl);
      }
      if (updateBill) {
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
      }
      // 写入bos的附件面板中
      this.writeAttachment(newSignDocUrl,attachmentKey,signBill.getPkValue(),fileName,new Date());
      // 更新成功后删除旧的
      LOGGER.info("upload pathParam:{},oldSignDocUrl:{},newSignDocUrl:{}", pathParam, oldSignDocUrl,
          newSignDocUrl);
      FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
      String decodeOldSignDocUrl = attachFileServiceExt.getRealPath(oldSignDocUrl);
      String decodeNewSignDocUrl = attachFileServiceExt.getRealPath(newSignDocUrl);
      LOGGER.info("upload pathParam:{},decodeOldSignDocUrl:{},decodeNewSignDocUrl:{}", pathParam,
          decodeOldSignDocUrl, decodeNewSignDocUrl);
      // 路径不一致 则替换 否则不替换接口之间路径会覆盖
      if (!HRStringUtils.equals(decodeOldSignDocUrl, decodeNewSignDocUrl)) {
        fileService.delete(oldSignDocUrl);
      }
    } catch (Exception e) {
      LOGGER.error(e.getMessage(),e);
      throw new KDBizException(ResManager.loadKDString("上传文件失败","SignManageServiceImpl_19","hr-hlcm-business"));
    } finally {
      // The download stream is closed whether or not the upload worked; a close failure is only
      // logged.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          LOGGER.error(e.getMessage(),e);
        }
      }
    }
  }

  /**
   * 事务提交后业务归档后置处理
   * @param signBills 签订单据
   */
  @Override
  public void archiveAfterTransaction(DynamicObject... signBills) {
    // Runs the follow-up work of archiving for the given bills: reloads them by id, then calls
    // hisVersionChange, signAttachmentToContract, the pre-warning and hired-person start status
    // syncs, and updateLaborRelRecord with the contracts of the bills. An empty call does nothing.
    if(signBills.length==0){
      return;
    }
    LOGGER.info("archiveAfterTransaction begin");
    // Bills are reloaded by id so the follow-ups work on the stored records rather than on the
    // objects passed in.
    DynamicObject[] dynamicObjects = CommonRepository.queryByIds(
        "hlcm_contractapplybase", null,
        Arrays.stream(signBills).map(signBill -> signBill.getLong("id")).collect(Collectors.toList()));
    IContractHisModel.getInstance().hisVersionChange(dynamicObjects);
    AttachmentUtils.signAttachmentToContract(dynamicObjects);
    SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(dynamicObjects);
    SyncStartStatusService.getInstance().syncHirePersonStartStatus(dynamicObjects);
    //根据签订单据对应的合同更新劳动关系记录
    DynamicObject[] contracts = ContractRepository.getInstance().loadBySignBills(dynamicObjects,
        String.join(",", "contractstatus", "person.id","ermanorg.id","protocoltype","actualsigncompanyhis.lawentity.id", "startdate"));
    PersonService.getInstance().updateLaborRelRecord(contracts);
    LOGGER.info("archiveAfterTransaction end");
  }
  /**
   * 作废流程
   * @param personIds 员工
   * @param protocolTypes 协议类型
   * @param terminateCauseId 终止原因ID
   */
  @Override
  public void abandonSignProcess(List<Long> personIds,List<String> protocolTypes,Long terminateCauseId) {
    // Selects in-process handle bills of the given persons and protocol types and terminates them
    // with the given reason; nothing runs when none match.
    QFilter[] filters = {new QFilter("person", "in", personIds),
        new QFilter("protocoltype", "in", protocolTypes),
        new QFilter("handlestatus", "=", HandleStatusEnum.PROCESSIN.getCombKey())
    };
    DynamicObject[] signBills = HLCMCommonRepository.queryDynamicObjects("hlcm_contractapplyhandle",
        String.join(",", "id", "businesstype", "person.id","employee"),
        filters);
    if(signBills.length==0){
      return;
    }
    this.executeTermOperate(signBills, terminateCauseId);
  }
  /**
   * Multi-part file signing is reported as supported exactly when isKDCloudSign(null) is false.
   */
  @Override
  public boolean isSupportMulPartFileSign() {
    return !IHRCSService.getInstance().isKDCloudSign(null);
  }

  /**
   * Cancel signing is supported only for a bill with an old contract whose entries carry a
   * contract number, using the first non-empty one, and only when isKDCloudSign is false for that
   * number.
   */
  @Override
  public boolean isSupportCancelSign(DynamicObject signBill){
    DynamicObject oldContractDy = signBill.getDynamicObject("oldcontract");
    if(HRObjectUtils.isEmpty(oldContractDy)){
      return false;
    }
    // The old contract is reloaded with only its entry contract numbers.
    oldContractDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract","entryentity.contractno",oldContractDy.getPkValue());
    DynamicObjectCollection entryEntities = oldContractDy.getDynamicObjectCollection("entryentity");
    String contractNo = entryEntities.stream()
        .map(dy -> dy.getString("contractno"))
        .filter(HRStringUtils::isNotEmpty)
        .findFirst()
        .orElse(null);
    if(HRStringUtils.isEmpty(contractNo)){
      return false;
    }
    return !IHRCSService.getInstance().isKDCloudSign(contractNo);
  }

  private void executeTermOperate(DynamicObject[] signBills,Long terminateCauseId){
    OperateOption operateOption = OperateOption.create();
    operateOption.setVariableValue("terminateReason",String.valueOf(terminateCauseId));
    Long[] signBillIds = Stream.of(signBills).map(signBill->signBill.getLong("id")).toArray(Long[]::new);
    OperationResult terminateResult = OperationServiceHelper.executeOperate("terminate",
        "hlcm_contractapplyhandle",signBillIds,operateOption);
    // Hired-person start status is synced only when the terminate operation succeeded as a whole.
    if(terminateResult.isSuccess()){
      SyncStartStatusService.getInstance().syncHirePersonStartStatus(signBills);
    }
  }

  /**
   * 写入附件面板
   * @param attachmentKey 附件面板控件
   * @param pkId 档案主键
   * @param fileName 文件名
   * @param signDate 附件时间
   */
  private void writeAttachment(String signDocUrl, String attachmentKey,Object pkId, String fileName, Date signDate){
    // Writes the document into the hlcm_signattachment panel named by attachmentKey, owned by the
    // bill's primary key as text.
    String pkIdString=pkId.toString();
    LOGGER.info("start writeAttachment url|{},panelAttachment|{},pkId|{}",signDocUrl,attachmentKey,pkIdString);
    AttachmentUtils.writeAttachment(attachmentKey,"hlcm_signattachment",pkIdString,
        signDocUrl,fileName,signDate);
    LOGGER.info("writeAttachment success");
  }

  /**
   * 获取当前活动的实例id
   * @param signBill 签订单据
   * @param formId 活动目标表单
   * @return 活动实例id
   */
  private long getCurActivityInsId(DynamicObject signBill, String formId){
    // Looks for the hlcm_activity row of the bill whose activity form is formId; when there is
    // none, or its instance id is 0, the bill's current activityins id is used instead, which may
    // itself be 0.
    QFilter[] filters={new QFilter("activity.bizobj.number","=",formId)
        ,new QFilter("signapply","=",signBill.getLong("id"))};
    DynamicObject activityInsDy = HLCMCommonRepository.queryDynamicObject("hlcm_activity",
        "activityins.id",filters);
    long signBillActivityInsId = signBill.getLong("activityins.id");
    //若从活动表没取到 则回退到单据上取
    if(HRObjectUtils.isEmpty(activityInsDy)){
      LOGGER.info("getCurActivityInsId from signBill activityInsId|{}",signBillActivityInsId);
      return signBillActivityInsId;
    }
    long activityInsId = activityInsDy.getLong("activityins.id");
    if(0L == activityInsId){
      LOGGER.info("getCurActivityInsId from signBill activityInsId|{}",signBillActivityInsId);
      return signBillActivityInsId;
    }
    LOGGER.info("getCurActivityInsId from Activity activityInsId|{}",activityInsId);
    return activityInsId;
  }
  /**
   * Falls back to "System error" when the exception has no message.
   */
  private String handleException(Exception exp) {
    final String message = exp.getMessage();
    return HRStringUtils.isEmpty(message) ? "System error" : message;
  }
  /**
   * Sets every entry and the bill to to-sign for both employee and company, and stores the sign
   * mode that isMultiTask later reads.
   */
  private void initSignStatus(DynamicObject signBill) {
    DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
    entryCollection.forEach(entry -> {
      entry.set("entryempsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());
      entry.set("entrycompsignstatus",EmpCompSignStatusEnum.TO_SIGN.getValue());
    });
    signBill.set("empsignstatus", EmpCompSignStatusEnum.TO_SIGN.getValue());
    signBill.set("compsignstatus",EmpCompSignStatusEnum.TO_SIGN.getValue());
    signBill.set("signmode", this.getSignMode());
  }
  /**
   * Batch modes apply only when the signing service supports batch signing; then the trimmed
   * hlcm_sign_mode value "merge_task" gives multi-task and "single_task" gives one-task mode. Any
   * other value, or no batch support, gives no-batch.
   */
  private String getSignMode() {
    if (IHRCSService.getInstance().isSupportBatchSign()) {
      String signModeVal = IDevParamConfigService.getInstance()
          .queryBusinessValueByBusinessKey("hlcm_sign_mode");
      signModeVal = HRStringUtils.trim(signModeVal);
      if (HRStringUtils.equals(signModeVal, "merge_task")) {
        return SignModeEnum.BATCH_MULTASK.getValue();
      } else if (HRStringUtils.equals(signModeVal, "single_task")) {
        return SignModeEnum.BATCH_ONETASK.getValue();
      }
    }
    return SignModeEnum.NO_BATCH.getValue();
  }

  /**
   * Requires multi-task mode and more than one entry; a multi-task bill with one entry is handled
   * like a single-task one.
   */
  @Override
  public boolean isMultiTask(DynamicObject signBill) {
    String signMode = signBill.getString("signmode");
    DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
    return HRStringUtils.equals(signMode,SignModeEnum.BATCH_MULTASK.getValue()) &&
        entryEntity.size()>1;
  }
}
