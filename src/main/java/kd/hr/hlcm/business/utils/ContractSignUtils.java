/*
 * Static helpers for the contract signing bills and their form plugins. They hold no state beyond
 * a logger, two entity helpers and a few key constants. getPersonInfoByErManFile builds a flat map
 * of a person's card, credential, probation, address and nationality data from several HR service
 * calls, and callRuleEngine wraps a request to the rule service. The code-rule wrappers each build
 * an empty object of the target entity, and getNumber picks that entity through
 * getContractNameBySignBill. The remaining methods read and write bill fields and form controls:
 * they derive end dates, period units, contract categories, template history and entry rows, and
 * set required or enabled state by period type.
 */
package kd.hr.hlcm.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.CertificateTypeEnum;
import kd.hr.hlcm.common.enums.ContractCategoryEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public class ContractSignUtils {

	private static final Log LOGGER = LogFactory.getLog(ContractSignUtils.class);

	public final static String ACTIVE_ID_TERMINATE = "terminateOperation";

	/**
	 * 合同终止操作选中行信息标签
	 */
	public final static String TAG_TERMINATE_SELECTEDROWS = "terminateIDs";

	/**
	 * Model field key that setCancelPartyAInfo fills with the old contract's actualsigncompanyhis
	 * object.
	 */
	private static final String ACTUAL_SIGNCOMPANY_HIS_DATA = "actualsigncompanyhisdata";

	/**
	 * Dotted path to the template version id on an entry row; setSignTemplateHis reads it to load
	 * the matching history record.
	 */
	private static final String CONTRACT_TEMPLATE_VID = "contracttemplate.vid";

	/**
	 * Public helper bound to the hlcm_contractsource entity, built once when the class loads.
	 */
	public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper(
			"hlcm_contractsource");

	/**
	 * Public helper bound to the hlcm_activity entity, likewise built once at class load.
	 */
	public static final HRBaseServiceHelper ACTIVITY_HELPER = new HRBaseServiceHelper(
			"hlcm_activity");

	/**
	 * 根据 员工任职经历LC Id 获取人员信息
	 * 
	 * @param erManFileId
	 * @return
	 */
	public static Map<String, Object> getPersonInfoByErManFile(Long erManFileId) {

		// The file-service card data is the root of every later lookup; when it is empty, a fresh
		// empty map is returned and none of the other service calls are made.
		Map<String, Object> erManFileInfo = IHSPMFileService.getInstance()
				.getCardFieldByErManFileId(erManFileId);

		if (CollectionUtils.isEmpty(erManFileInfo)) {
			return Maps.newHashMap();
		}

		// Keys are renamed to the bill's field names, for example company_id becomes signedcompany
		// and adminorg_id becomes department; id values go through getLongValOfCustomParam so they
		// are stored as Long.
		HashMap<String, Object> manFile = Maps
				.newHashMapWithExpectedSize(erManFileInfo.size());
		manFile.put("empname", erManFileInfo.get("name"));
		manFile.put("empnumber", erManFileInfo.get("number"));
		manFile.put("postype", erManFileInfo.get("postype_id"));
		Date useStartDate = (Date) erManFileInfo.get("startdate");
		manFile.put("startdate", useStartDate);
		String phone = (String) erManFileInfo.get("phone");
		manFile.put("empphone", phone);
		Long employeeId = HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("employee_id"));
		manFile.put("employee_id", employeeId);
		Long personId = HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("person_id"));
		manFile.put("person_id", personId);
		manFile.put("location_id", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("location_id")));
		manFile.put("empgroup_id", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("empgroup_id")));
		manFile.put("org_id", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("org_id")));
		manFile.put("affiliateadminorg_id", HRJSONUtils.getLongValOfCustomParam(
				erManFileInfo.get("affiliateadminorg_id")));
		manFile.put("signedcompany", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("company_id")));
		manFile.put("department", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("adminorg_id")));
		manFile.put("position", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("position_id")));
		manFile.put("stdposition", HRJSONUtils.getLongValOfCustomParam(
				erManFileInfo.get("stdposition_id")));
		manFile.put("job", HRJSONUtils
				.getLongValOfCustomParam(erManFileInfo.get("job_id")));

		// 获取证件信息
		List<Map> perCreMap = (List<Map>) HRMServiceHelper.invokeHRMPService(
				"hrpi", "IHRPIPersonService", "listPersonAttachs",
				new Object[] { personId, "hrpi_percre" });
		// A major record is copied when it is met, but an ID-card record is copied and also ends
		// the loop, so it wins over any major one; with several major records and no ID card, the
		// last major one seen stays.
		if (!CollectionUtils.isEmpty(perCreMap)) {
			for (Map tmpMap : perCreMap) {
				Long credentTypeId = (Long) tmpMap.get("credentialstype_id");
				Boolean isMajor = (Boolean) tmpMap.get("ismajor");
				if (isMajor) {
					setCardInfo(manFile, tmpMap);
				}
				if (credentTypeId.longValue() == CertificateTypeEnum.ID_CARD.getCombKey()) {
					setCardInfo(manFile, tmpMap);
					break;
				}
			}
			// 如果没有主要证件、并且没有身份证, 取见到的第一条
			if (manFile.get("cardtype") == null) {
				setCardInfo(manFile, perCreMap.get(0));
			}
		}

		// 获取试用期信息
		List<Map> trialPeriodMap = (List<Map>) HRMServiceHelper.invokeHRMPService(
				"hrpi", "IHRPIEmployeeService", "listEmployeeAttachs",
				new Object[] { employeeId, "hrpi_trialperiod" });
		// Only the first probation record is used; its preregulardate becomes probationenddate,
		// and the period and unit are copied without conversion.
		if (!CollectionUtils.isEmpty(trialPeriodMap)) {
			// 取第一条试用期记录
			Date startDate = (Date) trialPeriodMap.get(0).get("startdate");
			manFile.put("probationstartdate", startDate);
			Date endDate = (Date) trialPeriodMap.get(0).get("preregulardate");
			manFile.put("probationenddate", endDate);
			Integer probation = (Integer) trialPeriodMap.get(0).get("probation");
			String probationUnit = (String) trialPeriodMap.get(0).get("probationunit");
			manFile.put("probationperiod", probation);
			manFile.put("probationperiodunit", probationUnit);
		}

		// 获取地址信息
		List<Map> perAddressDyList = (List<Map>) HRMServiceHelper.invokeHRMPService(
				"hrpi", "IHRPIPersonService", "listPersonAttachs",
				new Object[] { personId, "hrpi_peraddress" });
		// Records with type id 1020 fill householdregister and those with 1030 fill
		// residentialaddress; a later record of the same type overwrites an earlier one, and other
		// types are only logged.
		if (!CollectionUtils.isEmpty(perAddressDyList)) {
			perAddressDyList.forEach(perAddress -> {
				Long addressTypeId = (Long) perAddress.get("addresstype_id");
				if (1020L == addressTypeId.longValue()) {
					manFile.put("householdregister", perAddress.get("addressinfo"));
				} else if (1030L == addressTypeId.longValue()) {
					manFile.put("residentialaddress", perAddress.get("addressinfo"));
				} else {
					LOGGER.info("addressTypeId|{}", addressTypeId);
				}
			});
		}

		// 获取国籍
		Map<String, Object> personInfoMap = (Map<String, Object>) HRMServiceHelper
				.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonInfo",
						new Object[] { personId });
		// Nationality comes from a separate person-info call keyed by personId, not from the
		// file-service data.
		manFile.put("nationality_id", personInfoMap.get("nationality_id"));

		// The map is logged through the privacy filter with empphone and cardnumber named as the
		// private properties.
		LOGGER.info("ContractSignUtils.getPersonInfoByErManFile======manFile:|{}",
				LogPrivacyUtil.filterPrivacyProp(manFile, Lists
						.newArrayList(new String[] { "empphone", "cardnumber" })));

		return manFile;
	}

	/**
	 * Writes the three credential keys together so the type, its name and the number always come
	 * from the same record; a non-null cardtype is what the caller checks before falling back to
	 * the first record.
	 */
	private static void setCardInfo(HashMap<String, Object> manFile, Map tmpMap) {
		manFile.put("cardtype", tmpMap.get("credentialstype_id"));
		manFile.put("cardtypename", tmpMap.get("credentialstype"));
		manFile.put("cardnumber", tmpMap.get("number"));
	}

	/**
	 * Ids with no control on the view are skipped, so forms lacking some fields can share one id
	 * list; every other field is blanked through the model with an empty string.
	 */
	public static void setControlIsEmpty(IFormView view, String... controlIds) {
		for (String controlId : controlIds) {
			Control control = view.getControl(controlId);
			if (HRObjectUtils.isEmpty(control))
				continue;
			view.getModel().setValue(controlId, "");
		}
	}

	/**
	 * List form of setControlIsEmpty with the same skip-and-blank rule.
	 */
	public static void setControlListIsEmpty(IFormView view,
			List<String> controlIds) {
		for (String controlId : controlIds) {
			Control control = view.getControl(controlId);
			if (HRObjectUtils.isEmpty(control))
				continue;
			view.getModel().setValue(controlId, "");
		}
	}

	/**
	 * 调用规则引擎
	 * 
	 * @param bizApp
	 *            传入应用编码
	 * @param sceneNumber
	 *            传入场景编码
	 * @param buNumber
	 *            传入业务单元编码
	 * @param executePolicyIds
	 *            传入所执行的规则策略，为空时不传
	 * @param inputParams
	 *            传入规则引擎所需数据
	 * @return
	 */
	public static Map<String, Object> callRuleEngine(String bizApp, String sceneNumber,
			String buNumber, List<Long> executePolicyIds,
			Map<String, Object> inputParams) {
		// tenantId, bizApp, sceneNumber and buNumber are always sent; executePolicyIds and
		// inputParams are added only when non-empty, so an empty list or map is left out instead
		// of being sent empty.
		Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(6);
		requestMap.put("tenantId", RequestContext.get().getTenantId());
		requestMap.put("bizApp", bizApp);
		requestMap.put("sceneNumber", sceneNumber);
		requestMap.put("buNumber", buNumber);
		if (!CollectionUtils.isEmpty(executePolicyIds)) {
			requestMap.put("executePolicyIds", executePolicyIds);
		}
		if (!CollectionUtils.isEmpty(inputParams)) {
			requestMap.put("inputParams", inputParams);
		}
		// The rule service's reply map is returned as is, with no check here.
		return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
				"IBRMRuleService", "callRuleEngine", new Object[] { requestMap });
	}

	/**
	 * Every code-rule wrapper builds a blank object of the named entity because the code-rule
	 * service is called with an entity instance; the one-argument forms pass a null org.
	 */
	public static String readCodeRuleNumberByCurrentDy(String dyName) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.readNumber(dyName, dynamicObject, null);
	}

	public static String readCodeRuleNumberByCurrentDy(String dyName, String orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.readNumber(dyName, dynamicObject, orgId);
	}

	public static String getCodeRuleNumberByCurrentDy(String dyName) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.getNumber(dyName, dynamicObject, null);
	}

	public static String getCodeRuleNumberByCurrentDy(String dyName, String orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.getNumber(dyName, dynamicObject, orgId);
	}

	/**
	 * Asks whether a code rule exists for the entity, with no org given.
	 */
	public static boolean isExistByCurrentDy(String dyName) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.isExist(dyName, dynamicObject, null);
	}

	/**
	 * 
	 * @param dyName
	 *            编号对应的实体数据标识
	 * @param orgId
	 *            管理组织
	 * @return 编号是否可以修改
	 */
	public static boolean codeRuleIsModify(String dyName, String orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		boolean modifiable = CodeRuleServiceHelper.isModifiable(dyName, dynamicObject,
				orgId);
		LOGGER.info("ContractSignUtils.codeRuleIsModify.result:{}", modifiable);
		return modifiable;
	}

	/**
	 * 展示新增入口
	 *
	 * @param dyName
	 *            编号对应的实体数据标识
	 * @param orgId
	 *            管理组织
	 * @return
	 */
	public static boolean isShowCodeAddNew(String dyName, String orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		return CodeRuleServiceHelper.isAddView(dyName, dynamicObject, orgId);
	}

	/**
	 * 编号是否修改后需要更新流水号
	 *
	 * @param dyName
	 *            编号对应的实体数据标识
	 * @param orgId
	 *            管理组织
	 * @return
	 */
	public static boolean isModifyCanUpdate(String dyName, String orgId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dyName);
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		// When no rule is found the result is false; otherwise the rule's own isUpdateRecover flag
		// is returned.
		CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(dyName, dynamicObject,
				orgId);
		if (!HRObjectUtils.isEmpty(codeRule)) {
			return codeRule.isUpdateRecover();
		}
		return false;
	}

	/**
	 * 获得编号
	 *
	 * @param isSave
	 *            保留参数，当前未使用
	 * @param billFormId
	 *            单据标识，根据此获取维护在编号对象
	 * @return
	 */
	public static String getNumber(String billFormId, boolean isSave) {
		return getNumber(billFormId, isSave, null);
	}

	/**
	 * 获得编号
	 * 
	 * @param isSave
	 *            保留参数，当前未使用
	 * @param billFormId
	 *            单据标识，根据此获取维护在编号对象
	 * @param orgId
	 *            管理组织
	 * @return
	 */
	public static String getNumber(String billFormId, boolean isSave, String orgId) {
		// The bill form id is mapped to its contract entity first, so the number comes from the
		// contract's code rule, not the bill's. An empty or null orgId falls back to the org-less
		// overload, and an unmapped form id gives a null entity name that is passed on unchanged.
		String htNumber = null;
		// 获取合同实体标识
		String contractEntityName = getContractNameBySignBill(billFormId);
		if (HRStringUtils.isNotEmpty(orgId)) {
			htNumber = getCodeRuleNumberByCurrentDy(contractEntityName, orgId);
		} else {
			htNumber = getCodeRuleNumberByCurrentDy(contractEntityName);
		}
		return htNumber;
	}

	public static String getBusinessTypeByBillFormId(String billFormId) {
		String businessType = null;
		// Switching on a null String throws NullPointerException, so billFormId must not be null;
		// unknown ids fall to default and give null, and hlcm_empprotocolterminate is not listed
		// here, so it also gives null.
		switch (billFormId) {
			case "hlcm_contractapplynew":
			case "hlcm_empprotocolnew":
			case "hlcm_otheragreements":
				// 协议签订-（新签、续签、变更、终止公共字段-businesstype）
				businessType = BusinessTypeEnum.NEW.getCombKey();
				break;
			case "hlcm_contractapplyrenew":
				businessType = BusinessTypeEnum.RENEW.getCombKey();
				break;
			case "hlcm_contractapplychange":
				businessType = BusinessTypeEnum.CHANGE.getCombKey();
				break;
			case "hlcm_contractapplycancel":
			case "hlcm_empprotocolrelieve":
				businessType = BusinessTypeEnum.CANCEL.getCombKey();
				break;
			case "hlcm_contractapplyend":
				businessType = BusinessTypeEnum.STOP.getCombKey();
				break;
			default:
				break;
		}

		return businessType;
	}

	/**
	 * 根据签订单据标识获取合同实体标识
	 * 
	 * @param billFormId
	 * @return
	 */
	public static String getContractNameBySignBill(String billFormId) {
		String contractName = null;
		// There is no default branch: an unlisted id returns null, and a null id throws
		// NullPointerException from the switch.
		switch (billFormId) {
			// 劳动合同
			case "hlcm_contractapplynew":
			case "hlcm_contractapplyrenew":
			case "hlcm_contractapplychange":
			case "hlcm_contractapplycancel":
			case "hlcm_contractapplyend":
				contractName = "hlcm_contract";
				break;
			// 其他合同
			case "hlcm_otheragreements":
				contractName = "hlcm_contractfileother";
				break;
			// 人事合同
			case "hlcm_empprotocolnew":
			case "hlcm_empprotocolrelieve":
			case "hlcm_empprotocolterminate":
				contractName = "hlcm_contractfileemp";
				break;
		}
		return contractName;
	}


	/**
	 * 根据期限和起始日期，计算结束日期
	 *
	 * @param model
	 */
	public static void calcEndDateInfo(IDataModel model) {
		// Only period and startdate are read; periodunit is not consulted, so period is always
		// counted in years here. A null or non-positive period, or a missing start date, leaves
		// enddate untouched.
		DynamicObject dataEntity = model.getDataEntity();
		BigDecimal period = dataEntity.getBigDecimal("period");
		Date startDate = dataEntity.getDate("startdate");

		if (Objects.isNull(period) || Objects.isNull(startDate)
				|| period.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		// Example: a period of 2.5 adds 2 whole years to the start date; the 0.5 remainder times
		// 365 is 182.5, which HALF_UP rounds to 183 days added after that.
		int year = period.intValue();
		Date result = HRDateTimeUtils.addYear(startDate, year);

		BigDecimal floatValue = period.subtract(new BigDecimal(year));
		if (floatValue.compareTo(BigDecimal.ZERO) > 0) {
			// 计算的时候认为1年是365天，计算的时候可能为出现小数，四舍五入处理。
			result = HRDateTimeUtils.addDay(result,
					floatValue.multiply(new BigDecimal("365"))
							.setScale(0, RoundingMode.HALF_UP).intValue());
		}

		// The computed date is passed through getBeforeDay before ModelUtils.setDateValue writes
		// it to enddate.
		ModelUtils.setDateValue("enddate",
				HRDateTimeUtils.getBeforeDay(result), model);
	}

	/**
	 * 校验起始日期、结束日期，不通过时期限置为0
	 *
	 * @param view
	 */
	public static boolean setStartDateAndEndDateInfo(IFormView view) {

		DynamicObject dataEntity = view.getModel().getDataEntity();

		// 起始日期、结束日期 验证
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		// Validation lives in ContractSignApplyRepository, and a non-empty message means failure;
		// the message is shown, period is reset to 0 and false is returned so the caller can stop.
		String errorMsg = instance.isDateStartEndValidate(dataEntity);
		if (!HRStringUtils.isEmpty(errorMsg)) {
			view.showErrorNotification(errorMsg);
			view.getModel().setValue("period", 0);
			return false;
		}
		return true;
	}

	/**
	 * 校验签订分录起始日期、结束日期，不通过时分录期限置为0
	 *
	 * @param view
	 */
	public static void setEntryStartDateAndEndDateInfo(IFormView view,
			DynamicObject dataEntity) {

		// 起始日期、结束日期 验证
		ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
		// Unlike the header check, this returns nothing; on failure it shows the message and
		// writes 0 to entryperiod.
		String errorMsg = instance.isEntryDateStartEndValidate(dataEntity);
		if (!HRStringUtils.isEmpty(errorMsg)) {
			view.showErrorNotification(errorMsg);
			view.getModel().setValue("entryperiod", 0);
		}
	}

	public static boolean isAuditView(IFormView view) {
		// The parent page is looked up without its plugins; no parent gives false, and otherwise
		// the result is true only when the parent was opened under the wftask app id.
		IFormView parentView = view
				.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
		if (Objects.isNull(parentView)) {
			return false;
		}
		return HRStringUtils.equals("wftask", parentView.getFormShowParameter().getAppId());
	}

	/**
	 * 根据期限类型控制结束日期、期限单位、期限 控件是否必填，并根据期限类型值初始化期限单位、期限、结束日期值
	 *
	 * @param view
	 */
	public static void updateEndDateControlMustByPeriodType(IFormView view,
			boolean isPropertyChanged) {
		DynamicObject dataEntity = view.getModel().getDataEntity();

		DynamicObject periodTypeDy = dataEntity
				.getDynamicObject("periodtype");

		// With no period type nothing changes, not even on a property change.
		if (HRObjectUtils.isEmpty(periodTypeDy)) {
			return;
		}

		DateEdit endDate = (DateEdit) view.getControl("enddate");
		ComboEdit periodUnit = (ComboEdit) view
				.getControl("periodunit");
		DecimalEdit period = (DecimalEdit) view.getControl("period");


		// Fixed term makes enddate, periodunit and period required, while non-fixed and task-based
		// terms make them optional; any other type leaves the flags as they were. The null checks
		// let forms that lack one of these controls still call this.
		long periodTypeId = periodTypeDy.getLong("id");
		if (periodTypeId == ContractPeriodTypeEnum.FIXED.getPkId()) {// 固定期限
			if (endDate != null) {
				endDate.setMustInput(true);
			}
			if (periodUnit != null) {
				periodUnit.setMustInput(true);
			}
			if (period != null) {
				period.setMustInput(true);
			}
		} else if (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()
				|| periodTypeId == ContractPeriodTypeEnum.COMPTASK.getPkId()) {// 无固定期限、完成一定工作任务期限
			if (endDate != null) {
				endDate.setMustInput(false);
			}
			if (periodUnit != null) {
				periodUnit.setMustInput(false);
			}
			if (period != null) {
				period.setMustInput(false);
			}
		}

		// Values are reset only when the user changes the type: periodunit becomes "0" for
		// non-fixed and the year key for the rest, and period and enddate are blanked so values
		// from the old type do not stay.
		if (isPropertyChanged) {
			// 变更期限类型要初始化值
			// 期限单位：如果期限类型为无固定期限，期限单位为0；其余期限类型，期限单位默认值为'年'
			String initPeriodUnit = periodTypeId == ContractPeriodTypeEnum.NONFIXED
					.getPkId() ? "0"
							: PeriodUnitEnum.YEAR.getCombKey();
			view.getModel().setValue("periodunit", initPeriodUnit);
			view.getModel().setValue("period", "");
			view.getModel().setValue("enddate", "");
		}
	}

	/**
	 * 同上，用于签订分录行，根据期限类型启用或禁用分录控件
	 *
	 * @param view
	 */
	public static void updateEntryEndDateControlMustByPeriodType(IFormView view,
			DynamicObject dataEntity, int rowIndex, boolean isPropertyChanged) {

		DynamicObject periodTypeDy = dataEntity
				.getDynamicObject("entryperiodtype");

		if (HRObjectUtils.isEmpty(periodTypeDy)) {
			return;
		}

		// The entry rule differs from the header one: here task-based term joins fixed and enables
		// the three row cells, and only non-fixed disables them; row cells are toggled by enabled
		// state, not by required flags.
		long periodTypeId = periodTypeDy.getLong("id");
		if (periodTypeId == ContractPeriodTypeEnum.FIXED.getPkId()
				|| periodTypeId == ContractPeriodTypeEnum.COMPTASK.getPkId()) {// 固定期限、完成一定工作任务期限
			view.setEnable(true, rowIndex,
					new String[] { "entryenddate" });
			view.setEnable(true, rowIndex,
					new String[] { "entryperiodunit" });
			view.setEnable(true, rowIndex,
					new String[] { "entryperiod" });
		} else if (periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {// 无固定期限
			view.setEnable(false, rowIndex,
					new String[] { "entryenddate" });
			view.setEnable(false, rowIndex,
					new String[] { "entryperiodunit" });
			view.setEnable(false, rowIndex,
					new String[] { "entryperiod" });
		}

		// Same reset as on the header, written to the given row index.
		if (isPropertyChanged) {
			// 变更期限类型要初始化值
			// 期限单位：如果期限类型为无固定期限，期限单位为0；其余期限类型，期限单位默认值为'年'
			String initPeriodUnit = periodTypeId == ContractPeriodTypeEnum.NONFIXED
					.getPkId() ? "0"
							: PeriodUnitEnum.YEAR.getCombKey();
			view.getModel().setValue("entryperiodunit", initPeriodUnit, rowIndex);
			view.getModel().setValue("entryperiod", "", rowIndex);
			view.getModel().setValue("entryenddate", "", rowIndex);
		}
	}

	public static Optional<String> validateFixedMustInput(DynamicObject dataEntity) {
		// 终止、解除不校验
		String businessType = dataEntity
				.getString("businesstype");
		if (Sets
				.newHashSet(new String[] { BusinessTypeEnum.STOP.getCombKey(),
						BusinessTypeEnum.CANCEL.getCombKey() })
				.contains(businessType)) {
			return Optional.empty();
		}
		DynamicObject periodTypeDy = dataEntity
				.getDynamicObject("periodtype");
		Date endDate = dataEntity.getDate("enddate");
		String periodUnit = dataEntity.getString("periodunit");
		BigDecimal period = dataEntity.getBigDecimal("period");
		Object periodTypeId = periodTypeDy.getPkValue();
		// 不是固定期限，直接通过校验
		if (!Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
			return Optional.empty();
		}

		// 合同结束日期
		if (HRObjectUtils.isEmpty(endDate)) {
			return Optional
					.ofNullable(
							ResManager.loadKDString("请填写“合同结束日期”。", "ContractSignUtils_1",
									"hr-hlcm-business", new Object[0]));
		}
		// 合同期限单位
		if (HRObjectUtils.isEmpty(periodUnit)) {
			return Optional
					.ofNullable(
							ResManager.loadKDString("请填写“合同期限单位”。", "ContractSignUtils_2",
									"hr-hlcm-business", new Object[0]));
		}
		// 合同期限
		if (HRObjectUtils.isEmpty(period)) {
			return Optional
					.ofNullable(
							ResManager.loadKDString("请填写“合同期限”。", "ContractSignUtils_3",
									"hr-hlcm-business", new Object[0]));
		}
		return Optional.empty();
	}

	/**
	 * Fills party A before party B; both only copy data from the old contract into the cancel
	 * model.
	 */
	public static void setCancelPartyABInfo(DynamicObject cancelContract,
			IDataModel cancelModel) {
		setCancelPartyAInfo(cancelContract, cancelModel);
		setCancelPartyBInfo(cancelContract, cancelModel);
	}

	public static void setCancelPartyBInfo(DynamicObject cancelContract,
			IDataModel cancelModel) {

		// 乙方
		cancelModel.setValue("empname", cancelContract.getString("name"));
		cancelModel.setValue("cardtype", cancelContract.getDynamicObject("cardtype"));
		cancelModel.setValue("cardnumber",
				cancelContract.getString("cardnumber"));
		cancelModel.setValue("householdregister",
				cancelContract.getString("householdregister"));
		cancelModel.setValue("residentialaddress",
				cancelContract.getString("residentialaddress"));

		// Property names are collected from the model's entity type because only some cancel forms
		// carry oldempphone, so that field is set only where it exists.
		Set<String> properties = cancelModel.getDataEntity().getDynamicObjectType()
				.getProperties().stream().map(dt -> dt.getName())
				.collect(Collectors.toSet());
		if (properties.contains("oldempphone")) {
			cancelModel.setValue("oldempphone",
					cancelContract.getString("empphone"));
		}
	}

	public static void setCancelPartyAInfo(DynamicObject cancelContract,
			IDataModel cancelModel) {
		// The old contract object itself goes into oldcontract, and its company history object
		// goes into the field named by ACTUAL_SIGNCOMPANY_HIS_DATA.
		cancelModel.setValue("oldcontract", cancelContract);
		cancelModel.setValue(ACTUAL_SIGNCOMPANY_HIS_DATA,
				cancelContract.getDynamicObject("actualsigncompanyhis"));
	}

	/**
	 * A null collection does nothing, and rows without a contracttemplate are skipped; each other
	 * row gets texthis loaded from hlcm_contracttemplatehis by the template's vid, which ties the
	 * row to that template version.
	 */
	public static void setSignTemplateHis(DynamicObjectCollection signTemplates) {
		if (Objects.isNull(signTemplates)) {
			return;
		}
		for (DynamicObject signTemplate : signTemplates) {
			DynamicObject curSignTemplate = signTemplate
					.getDynamicObject("contracttemplate");
			if (HRObjectUtils.isEmpty(curSignTemplate)) {
				continue;
			}
			// 获取详细模板的版本信息
			long curSignTemplateVid = signTemplate.getLong(CONTRACT_TEMPLATE_VID);
			// 获取详细模板的版本历史信息
			signTemplate.set("texthis", HLCMCommonRepository
					.queryDynamicObjectByPk("hlcm_contracttemplatehis",
							null, curSignTemplateVid));
		}
	}

	/**
	 * The header step needs both the contractemplate and the contractemplatehis properties,
	 * spelled as here. The entry rows are then handled through the collection overload whatever
	 * the header step did.
	 */
	public static void setSignTemplateHis(DynamicObject bill) {
		if (Objects.isNull(bill)) {
			return;
		}
		// 批量单据不是所有单据都需要，所以判断一下
		DataEntityPropertyCollection propertys = bill.getDataEntityType()
				.getProperties();
		// 是否拥有模板字段
		if (propertys.containsKey("contractemplate")
				&& propertys.containsKey("contractemplatehis")) {
			// 获取签订模板
			DynamicObject curSignTemplate = bill
					.getDynamicObject("contractemplate");
			if (!HRObjectUtils.isEmpty(curSignTemplate)) {
				// 获取签订模板的版本信息（固定模板）
				long curSignTemplateVid = bill.getLong("contractemplate.vid");
				// 获取详细模板的版本历史信息，放到历史模板字段中，保留签订合同原版本
				bill.set("contractemplatehis",
						HLCMCommonRepository.queryDynamicObjectByPk(
								"hlcm_contracttemplatehis", null,
								curSignTemplateVid));
			}
		}

		DynamicObjectCollection signTemplates = bill
				.getDynamicObjectCollection("entryentity");
		setSignTemplateHis(signTemplates);
	}

	/**
	 * Steps run in order and later ones win. An empty periodunit defaults to "0", and a stop bill
	 * gets a single space. Then the period type overrides: non-fixed always sets "0", and
	 * task-based sets "0" only when period is empty or zero. So a stop bill of non-fixed type ends
	 * with "0", while a task-based bill with period 3 keeps its unit.
	 */
	public static void setPeriodUnit(DynamicObject signBill) {
		if (HRObjectUtils.isEmpty(signBill.get("periodunit"))) {
			signBill.set("periodunit", "0");
		}

		// 业务类型为终止时，期限单位置空
		if (Lists.newArrayList(new String[] { BusinessTypeEnum.STOP.getCombKey() })
				.contains(signBill.getString("businesstype"))) {
			signBill.set("periodunit", " ");
		}

		DynamicObject periodType = signBill
				.getDynamicObject("periodtype");
		BigDecimal period = signBill.getBigDecimal("period");

		if (!HRObjectUtils.isEmpty(periodType)) {
			Object periodTypeId = periodType.getPkValue();
			if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(),
					periodTypeId)) {
				signBill.set("periodunit", "0");
			} else if (Objects.equals(ContractPeriodTypeEnum.COMPTASK.getPkId(),
					periodTypeId)) {
				// 完成一定工作任务，期限为空/0，期限单位赋值为0
				if (HRObjectUtils.isEmpty(period)
						|| period.compareTo(BigDecimal.ZERO) == 0) {
					signBill.set("periodunit", "0");
				}
			}
		}

		// 签订分录同理处理
		DynamicObjectCollection dys = signBill
				.getDynamicObjectCollection("entryentity");

		// Entry rows get only the period-type rules; they have no empty default and no stop-bill
		// step, and rows of other types keep their unit.
		for (DynamicObject dy : dys) {
			DynamicObject entryPeriodType = dy
					.getDynamicObject("entryperiodtype");
			BigDecimal entryPeriod = dy
					.getBigDecimal("entryperiod");
			if (!HRObjectUtils.isEmpty(entryPeriodType)) {
				Object entryPeriodTypeId = entryPeriodType.getPkValue();
				if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(),
						entryPeriodTypeId)) {
					dy.set("entryperiodunit", "0");
				} else if (Objects.equals(ContractPeriodTypeEnum.COMPTASK.getPkId(),
						entryPeriodTypeId)) {
					// 完成一定工作任务，期限为空/0，期限单位赋值为0
					if (HRObjectUtils.isEmpty(entryPeriod)
							|| entryPeriod.compareTo(BigDecimal.ZERO) == 0) {
						dy.set("entryperiodunit", "0");
					}
				}
			}
		}
	}

	/**
	 * 根据任职类型带出合同类别
	 * 
	 * @param signBill
	 */
	public static void setContractCategory(DynamicObject signBill) {
		// Only the labour-contract protocol type is handled; an empty postype, or a postype that
		// is neither full-time nor expatriate, leaves contractcategory unchanged.
		if (!HRStringUtils.equals(
				signBill.getString("protocoltype"),
				ProtocolTypeEnum.CON.getCombKey())) {
			return;
		}

		DynamicObject posType = signBill.getDynamicObject("postype");
		if (HRObjectUtils.isEmpty(posType)) {
			return;
		}
		Object posTypeId = posType.getPkValue();

		if (Objects.equals(posTypeId, PostypeEnum.FULL.getCombKey())) {
			// 合同类别：主要劳动关系
			signBill.set("contractcategory",
					ContractCategoryEnum.MAIN.getCombKey());
		} else if (Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
			// 合同类别：外部劳务关系
			signBill.set("contractcategory",
					ContractCategoryEnum.OUTER.getCombKey());
		} else {
			LOGGER.warn("posTypeId|{} is not 1010 or 1040", posTypeId);
		}

	}

	/**
	 * 检查原合同签订申请状态
	 *
	 * @param formView
	 */
	public static void propertyChangedOldContractSignStatus(IFormView formView,
			boolean clearErManFile) {
		// In view status nothing is done, so read-only pages never show the error or clear data.
		if (formView.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
			return;
		}
		IDataModel model = formView.getModel();

		String errorMsg = ContractSignApplyRepository.getInstance()
				.checkOldContractSignStatus(model.getDataEntity());

		// On a failed check the message is shown; ermanfile is cleared only when the caller asks
		// for it, and otherwise the chosen file stays in place.
		if (HRStringUtils.isNotEmpty(errorMsg)) {
			formView.showErrorNotification(errorMsg);
			if (clearErManFile) {
				model.setValue("ermanfile", null);
			}
		}
	}

	/**
	 * 计算试用期时长 ---折算成月
	 * 
	 * @param signBill
	 * @return BigDecimal
	 */
	public static BigDecimal calcProbationPeriodMonth(DynamicObject signBill) {
		BigDecimal probationPeriod = signBill
				.getBigDecimal("probationperiod");
		String probationUnit = signBill.getString("probationunit");

		// Units other than week and day pass through as they are. Weeks are multiplied by 7 and
		// divided by 30, and days are divided by 30, both to one decimal with HALF_UP. Examples: 4
		// weeks is 28/30 = 0.933, giving 0.9, and 45 days gives 1.5.
		BigDecimal probationPeriodMonth = probationPeriod;
		// 四舍五入保留一位小数
		if (HRStringUtils.equals(ProbationUnitEnum.WEEK.getCombKey(), probationUnit)) {
			probationPeriodMonth = probationPeriod.multiply(new BigDecimal(7))
					.divide(new BigDecimal(30), 1, RoundingMode.HALF_UP);
		} else if (HRStringUtils.equals(ProbationUnitEnum.DAY.getCombKey(),
				probationUnit)) {
			probationPeriodMonth = probationPeriod.divide(new BigDecimal(30), 1,
					RoundingMode.HALF_UP);
		} else {
			LOGGER.info("probationPeriod|{}", probationPeriod.toString());
		}

		return probationPeriodMonth;
	}

	public static void HandleEntryInfo(DynamicObject signBill) {
		// 协议类型不是劳动合同时不处理
		if (!HRStringUtils.equals(
				signBill.getString("protocoltype"),
				ProtocolTypeEnum.CON.getCombKey())) {
			return;
		}
		// Runs only for labour contracts on bills whose own entity type name maps, through
		// getBusinessTypeByBillFormId, to new, renew or change.
		List<String> businessType = Arrays.asList(new String[] {
				BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
				BusinessTypeEnum.CHANGE.getCombKey() });
		String billFormId = signBill.getDataEntityType().getName();
		String businessTypeEnum = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
		if (!businessType.contains(businessTypeEnum)) {
			return;
		}

		DynamicObjectCollection dys = signBill
				.getDynamicObjectCollection("entryentity");

		// 未勾选签订其他合同时，清空分录
		if (!signBill.getBoolean("issignother") && !dys.isEmpty()) {
			dys.clear();
		}

		// 之前签订的劳动合同数据需要删除
		dys.removeIf(val -> Objects.equals(ContractTypeCatEnum.CON.getPkId(),
				val.getLong("entrycontracttype.group.id")));

		// ---数据赋值
		DynamicObject conNewRow = dys.addNew();
		conNewRow.set("entrycontractnumber", signBill.get("contractnumber"));
		conNewRow.set("entrycontracttype", signBill.get("contracttype"));
		conNewRow.set("entryperiodtype", signBill.get("periodtype"));
		conNewRow.set("entrystartdate", signBill.get("startdate"));
		conNewRow.set("entryperiod", signBill.get("period"));
		conNewRow.set("entryperiodunit", signBill.get("periodunit"));
		conNewRow.set("entryenddate", signBill.get("enddate"));
		conNewRow.set("contracttemplate", signBill.get("contractemplate"));
		conNewRow.set("opperson", RequestContext.get().getCurrUserId());
		conNewRow.set("opdate", new Date());
		conNewRow.set("remark", signBill.get("contractremark"));
	}

	/**
	 * Covers the labour contract forms for new, renew and change; isContractNotStop adds the
	 * cancel form to the same list and leaves out the stop form.
	 */
	public static boolean isConNew(String formId) {
		return "hlcm_contractapplynew".equals(formId)
				|| "hlcm_contractapplyrenew".equals(formId)
				|| "hlcm_contractapplychange".equals(formId);
	}

	public static boolean isContractNotStop(String formId) {
		return "hlcm_contractapplynew".equals(formId)
				|| "hlcm_contractapplyrenew".equals(formId)
				|| "hlcm_contractapplychange".equals(formId)
				|| "hlcm_contractapplycancel".equals(formId);
	}

	public static void setOtherProtocolNumberForEntity(IFormView formView,
			int rowNum) {
		IDataModel dataModel = formView.getModel();
		// The number is drawn from the other-agreement contract entity's code rule under the
		// bill's ermanorg; an empty number leaves the row's value as it was.
		long orgId = dataModel.getDataEntity()
				.getLong("ermanorg.id");
		// 其他合同单据标识
		String billFormId = "hlcm_otheragreements";
		// 其他合同实体标识
		String contractEntityName = getContractNameBySignBill(billFormId);
		// 根据申请组织、其他合同，获取合同编号
		String htNumber = getNumber(billFormId, true, String.valueOf(orgId));
		if (!HRStringUtils.isEmpty(htNumber)) {
			dataModel.setValue("entrycontractnumber", htNumber, rowNum);
		}
		// 根据页面缓存判断编号是否锁定，false：不可编辑，true：可编辑
		String isModifyStr = formView.getPageCache().get("entrycontractnumber");
		// The modifiability answer is cached as a string in the page cache under
		// entrycontractnumber, so the code-rule service is asked once per page and later rows
		// reuse the answer.
		if (isModifyStr == null) {
			boolean isModify = ContractSignUtils.codeRuleIsModify(contractEntityName,
					String.valueOf(orgId));
			isModifyStr = Boolean.toString(isModify);
			formView.getPageCache().put("entrycontractnumber", isModifyStr);
		}
		DynamicObjectCollection dys = dataModel.getDataEntity()
				.getDynamicObjectCollection("entryentity");
		// 非劳动合同的分录行，按编码规则启用或禁用行内合同编号
		for (int index = 0; index < dys.size(); index++) {
			if (!Objects.equals(ContractTypeCatEnum.CON.getPkId(),
					dys.get(index)
							.getLong("entrycontracttype.group.id"))) {
				formView.setEnable(Boolean.valueOf(isModifyStr), index,
						new String[] { "entrycontractnumber" });
			}
		}
	}

	/**
	 * True only for a labour-contract bill with neither issignother nor issignprotocol set; any
	 * exception while reading is logged and gives false.
	 */
	public static boolean notCheckEntryData(DynamicObject signBill) {
		try {
			String protocolType = signBill
					.getString("protocoltype");
			return ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
					&& !signBill.getBoolean("issignother")
					&& !signBill.getBoolean("issignprotocol");
		} catch (Exception ex) {
			LOGGER.error("notCheckEntryData ex", ex);
		}
		return false;
	}

	/**
	 * 获取签章模式参数 hlcm_sign_mode
	 */
	public static String getSignModeVal() {
		// The value is read from the dev parameter config under the key hlcm_sign_mode and trimmed
		// before it is returned.
		String signModeVal = IDevParamConfigService.getInstance()
				.queryBusinessValueByBusinessKey("hlcm_sign_mode");
		signModeVal = HRStringUtils.trim(signModeVal);
		return signModeVal;
	}
}
