/*
 * Builds the list of validators to run against contract and protocol sign records, packaged in
 * ValidatorHolder objects for single records and for batches (keyed by record). The route is
 * picked first by the record's protocoltype. Contract (CON) records get their validators here,
 * while employee and other protocol types are passed to ContractProtocolValidatorFactory. For
 * contracts, the repository loads four pieces of per-person data by position, and those are passed
 * into the history-aware validators for the record's businesstype. Import and manual batch entry
 * points add their own validators after the per-type ones. The weak-confirm path adds at most one
 * cross-business check, chosen from page cache flags, and writes that choice back onto the record.
 */
package kd.hr.hlcm.business.vaildator;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class ContractSignValidatorFactory {

  /**
   * Used only to log a protocol type that matches none of the three known enum values.
   */
  private static final Log LOGGER = LogFactory.getLog(ContractSignValidatorFactory.class);

  /**
   * @param dynamicObjects
   * @Description 导入时需要
   * @return java.util.Map<kd.bos.dataentity.entity.DynamicObject, kd.hr.hlcm.business.vaildator.ValidatorHolder>
   */
  public static Map<DynamicObject, ValidatorHolder> getImportValidatorHolderMap(List<DynamicObject> dynamicObjects) {
    // An empty or null input gets an empty mutable map, so callers never receive null.
    Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
    if (CollectionUtils.isEmpty(dynamicObjects)) {
      return resultMap;
    }
    // Only the first record's protocoltype picks the branch, and the whole list is handed to that
    // one builder. A list mixing contracts and protocols is therefore built as if every row had
    // the first row's type.
    String protocolType = dynamicObjects.get(0).getString("protocoltype");
    ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
    if (ProtocolTypeEnum.CON == protocolTypeEnum) {
      resultMap = getConBatchValidatorHolder(dynamicObjects, true);
    } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
      resultMap = ContractProtocolValidatorFactory.getEmpProtocolBatchValidatorHolder(dynamicObjects, true);
    } else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
      resultMap = ContractProtocolValidatorFactory.getOtherProtocolBatchValidatorHolder(dynamicObjects, true);
    } else {
      // An unrecognised or blank type is logged as the raw string. The method then returns the
      // empty map, so no record in the batch gets any validator.
      LOGGER.warn("protocolType|{}", protocolType);
    }
    if (!CollectionUtils.isEmpty(resultMap)) {
      // 导入单独校验
      resultMap.values().forEach(holder->{
          // The name of the sign object's entity type decides whether the sign-form checks apply.
          // End, cancel and relieve pages skip the contract type category, sign way and fixed-term
          // checks, because those fields belong to signing rather than ending a contract.
          String pageName = holder.getSignObj().getDataEntityType().getName();
        // The set is rebuilt for every holder. Its contents never change, so moving it out of the
        // loop does not alter the result.
        Set<String> pageNames = Sets.newHashSet("hlcm_contractapplyend", "hlcm_contractapplycancel", "hlcm_empprotocolrelieve");
        if(!pageNames.contains(pageName)){
          //合同类型类别校验
          holder.addValidator(new ContractTypeCatValidator()).addValidator(new ImportSignWayValidator());
          // 固定及非固定校验
          holder.addValidator(new ImportFixedValidator());
        }
        // Added to every imported holder whatever its page, with "importtype" passed to the
        // validator as its argument.
        holder.addValidator(new IsOrgSameValidator("importtype"));
      });

    }
    return resultMap;
  }

  /**
   * @param dynamicObjects
   * @Description 页面手工维护时需要 注意批量操作而非批量导入
   * @return java.util.Map<kd.bos.dataentity.entity.DynamicObject, kd.hr.hlcm.business.vaildator.ValidatorHolder>
   */
  public static Map<DynamicObject, ValidatorHolder> getManualBatchValidatorHolder(List<DynamicObject> dynamicObjects) {
    // Same dispatch as the import path, but with isImportType false. Here the batch comes from
    // manual maintenance on a page rather than from a file import.
    Map<DynamicObject, ValidatorHolder> resultMap = new HashMap<>();
    if (CollectionUtils.isEmpty(dynamicObjects)) {
      return resultMap;
    }
    // As with import, the first record alone decides the protocol branch for the whole list.
    String protocolType = dynamicObjects.get(0).getString("protocoltype");
    ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
    if (ProtocolTypeEnum.CON == protocolTypeEnum) {
      resultMap = getConBatchValidatorHolder(dynamicObjects, false);
    } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
      resultMap = ContractProtocolValidatorFactory.getEmpProtocolBatchValidatorHolder(dynamicObjects, false);
    } else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
      resultMap = ContractProtocolValidatorFactory.getOtherProtocolBatchValidatorHolder(dynamicObjects, false);
    } else {
      // This logs the resolved enum rather than the raw key, so an unknown type appears as null in
      // the log. The empty map is returned.
      LOGGER.warn("protocolTypeEnum|{}",protocolTypeEnum);
    }
    if (!CollectionUtils.isEmpty(resultMap)) {
      // 批量新增单独校验
      resultMap.entrySet().stream().forEach(entry->{
        DynamicObject dynamicObject = entry.getKey();
        ValidatorHolder holder = entry.getValue();
        String businessType = dynamicObject.getString("businesstype");
        // Only new, renew and change get the extra ID card, sign way, type category and template
        // checks. Cancel, stop and any other business type keep just their per-type validators.
        if ((HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(),businessType)||
            HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(),businessType)||
            HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(),businessType))) {
          holder.addValidator(new IsIDCardValidator())
              .addValidator(new IsSignWayValidator())
              .addValidator(new ContractTypeCatValidator())
              //添加电子类合同模版校验(未过期,页签校验,合同类型关系包含)
              .addValidator(new IsTplConTypeCatValidator());
        }
      });
    }
    return resultMap;
  }

  /**
   * @param dynamicObject
   * @Description 页面手工维护时需要
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  public static ValidatorHolder getManualValidatorHolder(DynamicObject dynamicObject) {
    // Single-record version of the manual path. It uses the same protocol dispatch, but without
    // the import flag.
    String protocolType = dynamicObject.getString("protocoltype");
    ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
    if (ProtocolTypeEnum.CON == protocolTypeEnum) {
      return getContractSignValidatorHolder(dynamicObject, false);
    } else if (ProtocolTypeEnum.YG == protocolTypeEnum) {
      return ContractProtocolValidatorFactory.getEmpProtocolManualValidatorHolder(dynamicObject, false);
    } else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
      return ContractProtocolValidatorFactory.getOtherProtocolManualValidatorHolder(dynamicObject, false);
    }
    // Unknown protocol types get a holder with the import flag false and no validators, so nothing
    // is checked for them.
    return new ValidatorHolder(dynamicObject, false);
  }

  /**
   * @param dynamicObject
   * @param pageCache
   * @Description 提交响应校验确认需要, 保存不需要
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject dynamicObject, IPageCache pageCache) {
    // Only contracts take part in the weak confirmation on submit. Employee and other protocols
    // get an empty holder built with the one-argument constructor.
    String protocolType = dynamicObject.getString("protocoltype");
    ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
    if (ProtocolTypeEnum.CON == protocolTypeEnum) {
      return getContractSignValidatorHolderWeakConfirm(dynamicObject, pageCache);
    } else {
      return new ValidatorHolder(dynamicObject);
    }
  }


  /**
   * Builds the full contract holder for one record. The base-data check is added first, then a set
   * chosen by businesstype that reads the employee's existing data.
   */
  private static ValidatorHolder getContractSignValidatorHolder(DynamicObject dynamicObject, boolean isImportType) {
    ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
    // 基础数据不可用校验
    holder.addValidator(new IsBasedataBanForBillValidator());
    // The repository returns a positional list: index 0 is the apply records, 1 the contract
    // records, 2 the file record and 3 a map of file info. The unchecked casts below depend on
    // this exact order.
    List<Object> results = ContractSignApplyRepository.getInstance().getInfoByEmp(dynamicObject);
    List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
    List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
    DynamicObject erManFile = (DynamicObject) results.get(2);
    Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);
    String businessType = dynamicObject.getString("businesstype");
    // Business type keys are compared through HRStringUtils.equals. A null or unmatched
    // businesstype ends in the generic branch, which adds only the date check and the
    // protocol-cross check.
    if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
      return getCommonValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
      return getCommonValidatorHolderRenew(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
      return getCommonValidatorHolderChange(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
      return getCommonValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
      return getCommonValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    } else {
      return getCommonValidatorHolder(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
    }
  }

  /**
   * Batch version of the builder above. The repository loads history for all records in one call
   * instead of one call per record.
   */
  private static Map<DynamicObject, ValidatorHolder> getConBatchValidatorHolder(List<DynamicObject> dynamicObjects, boolean isImportType) {
    // A ConcurrentHashMap rejects null keys and values. Every put below stores a key taken from
    // the repository map and a holder that the builder methods return without change.
    Map<DynamicObject, ValidatorHolder> resultMap = new ConcurrentHashMap<>();
    Map<DynamicObject, List<Object>> infoListMap = ContractSignApplyRepository.getInstance().getInfoListByEmp(dynamicObjects);
    // The loop runs over what the repository returned, not over the input list. A record the
    // repository leaves out gets no holder and is absent from the result.
    infoListMap.entrySet().stream().forEach(entry->{
      DynamicObject dynamicObject = entry.getKey();
      List<Object> results = entry.getValue();
      ValidatorHolder holder = new ValidatorHolder(dynamicObject, isImportType);
      List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
      List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
      DynamicObject erManFile = (DynamicObject) results.get(2);
      Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);
      String businessType = dynamicObject.getString("businesstype");
      // 基础数据不可用校验
      holder.addValidator(new IsBasedataBanForBillValidator());
      // The five import-only checks cover contract type group, entry-date fixed term, the required
      // template, dates against the entry date, and cancel against other protocols. They are added
      // before the business type set, so an import holder carries both groups.
      if (isImportType) {
        // 是否给专职合同组织下的人员签订其他类合同校验
        holder.addValidator(new IsContracttypeGroupOther());
        // 入职日固定及非固定校验
        holder.addValidator(new ImportEntryFixedValidator());
        //电子签订时合同模板必填校验
        holder.addValidator(new ImportContractInputValidator());
        // 合同开始日期,结束日期与入职日期一致性校验
        holder.addValidator(new ImportEntryContractDateValidator());
        //取消其他协议!=FS校验
        holder.addValidator(new ImportContractCancelOtherprotocolValidator());
      }
      // Same businesstype dispatch as the single-record builder, so a change to one chain should
      // be matched here. Example: a RENEW import row ends with base-data, the five import checks
      // and the ten renew checks.
      if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
        resultMap.put(dynamicObject, getCommonValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
        resultMap.put(dynamicObject, getCommonValidatorHolderRenew(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
        resultMap.put(dynamicObject, getCommonValidatorHolderChange(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
        resultMap.put(dynamicObject, getCommonValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      } else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
        resultMap.put(dynamicObject, getCommonValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      } else {
        resultMap.put(dynamicObject, getCommonValidatorHolder(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
      }
    });
    return resultMap;
  }


  /**
   * Uses the one-argument ValidatorHolder constructor, unlike the manual and import paths, which
   * pass an explicit import flag.
   */
  private static ValidatorHolder getContractSignValidatorHolderWeakConfirm(DynamicObject dynamicObject, IPageCache pageCache) {
    ValidatorHolder holder = new ValidatorHolder(dynamicObject);
    return getCommonValidatorHolderWeakConfirm(holder, pageCache, dynamicObject);
  }


  /**
   * @Description      弱校验提示：所有业务类型需先经过 离退转 校验
   * @param holder
   * @param pageCache
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  private static ValidatorHolder getCommonValidatorHolderWeakConfirm(ValidatorHolder holder, IPageCache pageCache, DynamicObject dynamicObject) {
    // The four page cache keys are tested in a fixed order: quit, retire, transfer, then future
    // contract. The first one whose value is empty decides the single check added on this call.
    // Once all four hold a value, nothing is added. Example: quit is set and retire is empty, so
    // crossaction becomes the RETIRE code and only IsCrossBillsRetireValidator is added.
    if (HRStringUtils.isEmpty(pageCache.get("crossquiteactionId"))) {
      // 业务日期是否存在数据-离职数据,提交响应
      dynamicObject.set("crossaction", CrossTypeEnum.QUITE.getCode());
      holder.addValidator(new IsCrossBillsQuitValidator());
    } else if (HRStringUtils.isEmpty(pageCache.get("crossretireactionId"))) {
      // 业务日期是否存在数据-退休数据,提交响应
      dynamicObject.set("crossaction", CrossTypeEnum.RETIRE.getCode());
      holder.addValidator(new IsCrossBillsRetireValidator());
    } else if (HRStringUtils.isEmpty(pageCache.get("crosstransferactionId"))) {
      // 业务日期是否存在数据-调岗数据,提交响应
      dynamicObject.set("crossaction", CrossTypeEnum.TRANSFER.getCode());
      holder.addValidator(new IsCrossBillTransfersValidator());
    } else if (HRStringUtils.isEmpty(pageCache.get("existfutureactionid"))) {
      //是否存在待开始合同
      dynamicObject.set("crossaction", CrossTypeEnum.EXIST_FUTURE.getCode());
      holder.addValidator(new FutureContractValidator());
    }
    // The holder may come back with no validators, when every cache flag is already present.
    return holder;
  }

  /**
   * @Description 新签
   * @param holder
   * @param applyObjects
   * @param erManFileInfo
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  private static ValidatorHolder getCommonValidatorHolderNew(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    //人员F7许可校验
    holder.addValidator(new LicenseCheckForPersonF7Validator())
        //合同编号是否已存在校验
        .addValidator(new IsExistsContractNumberValidator())
        //开始及结束日期校验
        .addValidator(new IsDateStartEndValidator())
        // 结束日期与签订日期校验
        .addValidator(new IsDateEndSignValidator())
        // 签订日期与合同模板使用期限截止日期是否一致
        .addValidator(new IsDateUseStartValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,取消生效中合同校验
        .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,取消待生效合同校验
        .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,取消生效中签订合同校验
        .addValidator(new IsContractValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效协议必须唯一,生效中协议校验
        .addValidator(new IsProtocolInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效协议必须唯一,待生效协议校验
        .addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效协议必须唯一,签订中协议校验
        .addValidator(new IsProtocolValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否存在未审核合同校验
        .addValidator(new HasInitingContractValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 合同协议反算新增员工是否需要补录信息
        .addValidator(new IsComptaskValidator());
    // Returns the same holder it received, now carrying the new-sign chain. Only this chain adds
    // the person F7 license check, the template use-date check and the three separate protocol
    // uniqueness checks.
    return holder;
  }

  /**
   * @Description 续签
   * @param holder
   * @param applyObjects
   * @param erManFileInfo
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  private static ValidatorHolder getCommonValidatorHolderRenew(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    //合同编号是否已存在校验
    holder.addValidator(new IsExistsContractNumberValidator())
        //开始及结束日期校验
        .addValidator(new IsDateStartEndValidator())
        // 结束日期与签订日期校验
        .addValidator(new IsDateEndSignValidator())
        // 续签开始>=原合同开始/结束
        .addValidator(new RenewStartEndDateOldContractValidator())
        // 拟在职生效合同必须唯一,取消生效中合同校验
        .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否存在续签原合同/协议校验
        .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,取消待生效合同校验
        .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,待生效协议和签订中协议校验
        .addValidator(new IsProtocolToBeValueOrValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 原合同签署状态校验
        .addValidator(new checkOldContractSignStatusValidator())
        // 合同协议反算新增员工是否需要补录信息
        .addValidator(new IsComptaskValidator());
    // Compared with new signing, renew adds the check against the original contract's dates, the
    // existence check on the original contract or protocol, a combined pending-or-signing protocol
    // check and the original contract's sign status check.
    return holder;
  }

  /**
   * @Description 变更合同
   * @param holder
   * @param applyObjects
   * @param erManFileInfo
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  private static ValidatorHolder getCommonValidatorHolderChange(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    //合同编号是否已存在校验
    holder.addValidator(new IsExistsContractNumberValidator())
        //开始及结束日期校验
        .addValidator(new IsDateStartEndValidator())
        // 结束日期与签订日期校验
        .addValidator(new IsDateEndSignValidator())
        // 变更开始日期>=原合同开始日期
        .addValidator(new IsDateStartOldStartValidator())
        // 变更开始日期>原合同截止日期
        .addValidator(new IsDateStartOldEnd2Validator())
        // 拟在职生效合同必须唯一,取消生效中合同校验
        .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否存在续签原合同/协议校验
        .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 拟在职生效合同必须唯一,取消待生效合同校验
        .addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 原合同签署状态校验
        .addValidator(new checkOldContractSignStatusValidator())
        // 合同协议反算新增员工是否需要补录信息
        .addValidator(new IsComptaskValidator());
    // Change differs from renew in two ways. It checks the start date against the original
    // contract's start and end through two date validators, and it adds no protocol uniqueness
    // check.
    return holder;
  }

  /**
   * @Description 取消
   * @param holder
   * @param applyObjects
   * @param erManFileInfo
   * @return kd.hr.hlcm.business.vaildator.ValidatorHolder
   */
  private static ValidatorHolder getCommonValidatorHolderCancel(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    //开始日期>当前原合同截止日期
    holder.addValidator(new IsDateStartOldEnd3Validator())
        //模板是否过期校验
        .addValidator(new IsTemplateExpiredValidator())
        // 拟在职生效合同必须唯一,取消生效中合同校验
        .addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否存在续签原合同/协议校验
        .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否为最新生效合同校验
        .addValidator(new IsContractNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 取消签署和合同撤销等业务需先校验已推送的合同签署内容，如果已推送，不允许进行合同取消/撤销操作
        .addValidator(new checkOldContractSignStatusValidator())
        //校验结束日期
        .addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
    // Cancel is the only chain that checks whether the template has expired. It omits the number
    // and start-end date checks used by signing.
    return holder;
  }

  /**
   * The stop chain has the same validators as cancel except IsTemplateExpiredValidator, and
   * IsDateStartOldEnd3Validator is added last rather than first.
   */
  private static ValidatorHolder getCommonValidatorHolderStop(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    // 拟在职生效合同必须唯一,取消生效中合同校验
    holder.addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否存在续签原合同/协议校验
        .addValidator(new IsContractExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 是否为最新生效合同校验
        .addValidator(new IsContractNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
        // 取消签署和合同撤销等业务需先校验已推送的合同签署内容，如果已推送，不允许进行合同取消/撤销操作
        .addValidator(new checkOldContractSignStatusValidator())
        // 开始日期>当前原合同截止日期
        .addValidator(new IsDateStartOldEnd3Validator())
        //校验结束日期
        .addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
    return holder;
  }

  /**
   * Fallback for a businesstype that matches none of the five handled keys, including a null one.
   */
  private static ValidatorHolder getCommonValidatorHolder(ValidatorHolder holder
      , List<DynamicObject> applyObjects
      , List<DynamicObject> contractObjects
      , DynamicObject erManFile
      , Map<String, Object> erManFileInfo) {
    // Only the start-end date check and the protocol-cross check apply here. The protocol-cross
    // check receives the same four repository values as the other history-aware validators.
    holder.addValidator(new IsDateStartEndValidator())
        .addValidator(new IsProtocolCrossValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
    return holder;
  }
}
