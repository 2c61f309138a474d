/*
 * Builds validator chains for contract applications, split between employee protocols and
 * non-standard protocols. Each entry point creates a ValidatorHolder for one bill and picks a
 * private builder by the bill's business type: new, cancel or stop. Any other business type gets
 * only the common date check. The employee chains first fetch related applications, contracts and
 * the employee file through ContractSignApplyRepository, and then hand the same four values to the
 * validators that need them. The tip methods instead run their chain at once and turn its error
 * text into notice entities. The batch variants return one holder per bill in a concurrent map.
 */
package kd.hr.hlcm.business.vaildator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * Holds only static methods; every builder fills the holder it is given and returns that same
 * instance.
 */
public class ContractProtocolValidatorFactory {

	private static final Log LOGGER = LogFactory.getLog(ContractProtocolValidatorFactory.class);

	/**
	 * 点击提交性化提示
	 */
	public static List<NoticeEntity> getManualTipNoticeEntitie(DynamicObject applyBill) {
		// Routes by protocol type: the employee type gets the full-tip chain, the non-standard
		// type gets the person-info tip, and any other type gets an empty list.
		String protocolType = applyBill.getString("protocoltype");
		ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);
		if (ProtocolTypeEnum.YG == protocolTypeEnum) {
			return getEmpProtocolTipManualValidatorHolder(applyBill);
		} else if (ProtocolTypeEnum.FS == protocolTypeEnum) {
			return getOtherProtocolTipManualValidatorHolder(applyBill);
		}
		return Lists.newArrayList();
	}

	/**
	 * 支持非标性化提示校验
	 */
	private static List<NoticeEntity> getOtherProtocolTipManualValidatorHolder(DynamicObject applyBill) {
		// Only new-sign bills produce tips here; every other business type returns an empty list.
		String businessType = applyBill.getString("businesstype");
		if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
			return OtherAgreementValidator.getInstance().checkPersonInfoTip(applyBill);
		}
		return Lists.newArrayList();
	}

	/**
	 * 支持员工协议全量化校验提示
	 *
	 * @param applyBill 合同申请单，可以是外部传入的新合同申请单，或者是合同申请单引用数据拷贝的合同申请单
	 * @return 报错实体
	 */
	private static List<NoticeEntity> getEmpProtocolTipManualValidatorHolder(DynamicObject applyBill) {
		// Stays null when the business type has no tip chain, so the method then returns the empty
		// list without validating.
		ValidatorHolder importValidatorHolder = null;
		String businessType = applyBill.getString("businesstype");
		ArrayList<NoticeEntity> noticeEntities = Lists.newArrayList();
		// The holder is created with the import flag set to true, and no base-data ban validator
		// is added, unlike the submit chains.
		ValidatorHolder holder = new ValidatorHolder(applyBill, true);
		if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
			// 新签
			importValidatorHolder = getEmpProtocolValidatorHolderNewTip(holder);
		} else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			// 撤销
			importValidatorHolder = getEmpProtocolValidatorHolderCancelTip(holder);
		} else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
			// 终止
			importValidatorHolder = getEmpProtocolValidatorHolderStopTip(holder);
		} else {
			LOGGER.info("businessType|{}", businessType);
		}
		if (importValidatorHolder != null) {
			// Runs the chain at once and reads the combined error text.
			Object errorNotice = importValidatorHolder.startValidate();
			if (!HRObjectUtils.isEmpty(errorNotice)) {
				// Each message separated by a semicolon becomes one NOTICE-level entry, so "A;B"
				// gives two notices. Trailing empty pieces are dropped by String.split, but an
				// empty middle piece, as in "A;;B", still becomes a notice.
				String[] split = errorNotice.toString().split(";");
				for (String errorMsg : split) {
					noticeEntities.add(new NoticeEntity(NoticeEntity.NoticeLevel.NOTICE.getVal(), errorMsg));
				}
			}
			return noticeEntities.stream().filter(Objects::nonNull).collect(Collectors.toList());
		}
		return noticeEntities;
	}

	/**
	 * 支持员工协议全量校验，点击提交时的校验
	 * 
	 * @param dyn 合同申请单
	 * @return 校验器持有容器
	 */
	public static ValidatorHolder getEmpProtocolManualValidatorHolder(DynamicObject dyn, boolean isImportType) {
		// Every submit chain starts with the base-data ban validator, before any business-type
		// validators.
		ValidatorHolder holder = new ValidatorHolder(dyn, isImportType);
		holder.addValidator(new IsBasedataBanForBillValidator());
		// The repository result is read by position: the related applications first, then the
		// contracts, the employee file and the employee file info map. The casts below depend on
		// that order.
		List<Object> results = ContractSignApplyRepository.getInstance().getInfoByEmp(dyn);
		List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
		List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
		DynamicObject erManFile = (DynamicObject) results.get(2);
		Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);
		String businessType = dyn.getString("businesstype");
		if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
			return getEmpProtocolValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
		} else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			return getEmpProtocolValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
		} else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
			return getEmpProtocolValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo);
		}else{
			// Bills of other business types get only the start-before-end date check; the fetched
			// data is not used for them.
			return getCommonValidatorHolder(holder);
		}
	}

	/**
	 * 支持员工协议全量校验，支持合同申请批量提交合同校验
	 * @param applyBills 合同申请单
	 * @param isImportType 是否导入模板类型适用
	 */
	public static Map<DynamicObject, ValidatorHolder> getEmpProtocolBatchValidatorHolder(List<DynamicObject> applyBills, boolean isImportType) {
		// The map is filled from the bills the repository returned, so a bill missing from
		// infoListMap gets no holder in the result.
		Map<DynamicObject, ValidatorHolder> resultMap = new ConcurrentHashMap<>();
		Map<DynamicObject, List<Object>> infoListMap = ContractSignApplyRepository.getInstance().getInfoListByEmp(applyBills);
		infoListMap.entrySet().forEach(entry -> {
			DynamicObject dyn = entry.getKey();
			List<Object> results = entry.getValue();
			ValidatorHolder holder = new ValidatorHolder(dyn, isImportType);
			holder.addValidator(new IsBasedataBanForBillValidator());
			List<DynamicObject> applyObjects = (List<DynamicObject>) results.get(0);
			List<DynamicObject> contractObjects = (List<DynamicObject>) results.get(1);
			DynamicObject erManFile = (DynamicObject) results.get(2);
			Map<String, Object> erManFileInfo = (Map<String, Object>) results.get(3);
			// Unlike the single-bill method, this one adds extra checks for imported bills before
			// the business-type chain.
			String businessType = dyn.getString("businesstype");
			// 只有导入模板类型才增加以下校验
			if (isImportType) {
				// For imported bills, the protocol-to-be-value check is skipped for cancellations,
				// and for stops, whose own chain adds it.
				if (!HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)
						&& !HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
					holder.addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
				}
				// Every imported bill, whatever its business type, also gets the contract-valuing
				// and contract-to-be-value checks.
				holder.addValidator(new IsContractValuingValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
						.addValidator(new IsContractToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo));
			}
			if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
				resultMap.put(dyn, getEmpProtocolValidatorHolderNew(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
			} else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
				resultMap.put(dyn, getEmpProtocolValidatorHolderCancel(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
			} else if (HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType)) {
				resultMap.put(dyn, getEmpProtocolValidatorHolderStop(holder, applyObjects, contractObjects, erManFile, erManFileInfo));
			}else{
				resultMap.put(dyn, getCommonValidatorHolder(holder));
			}
		});
		return resultMap;
	}

	/**
	 * 终止员工协议校验器构造
	 *
	 * @param holder  校验器持有容器
	 * @param applyObjects 合同申请单
	 * @return 拼装校验器后的springholder
	 */
	private static ValidatorHolder getEmpProtocolValidatorHolderStop(ValidatorHolder holder, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Adds, in this order, the cancel-date check, protocol in-force, protocol exists, protocol
		// to-be-value, newest protocol and contract-can-cancel. Here, unlike the cancel chain, the
		// to-be-value check is always included.
		holder
				// 终止日期要大于或等于申请的终止日期
				.addValidator(new ProtocolCancelDateValidator())
				// 自主协议生效中校验器
				.addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 当前要终止的协议存在
				.addValidator(new IsEmpProtocolExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 自主协议变更中校验器
				.addValidator(new IsProtocolToBeValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 是否为最新的生效中自主协议
				.addValidator(new IsProtocolNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 是否有终止的合同在发起，则不允许变更
				.addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
		return holder;
	}

	/**
	 * Used as the fallback for unknown business types, and for every non-new type of non-standard
	 * bill.
	 */
	private static ValidatorHolder getCommonValidatorHolder(ValidatorHolder holder) {
		holder
				.addValidator(new IsDateStartEndValidator());//校验劳动合同开始日期必须小于劳动合同结束日期
		return holder;
	}


	/**
	 * 员工协议新签校验器构造
	 *
	 * @param holder  校验器持有容器
	 * @param applyObjects 合同申请单
	 * @return 拼装校验器后的springholder
	 */
	private static ValidatorHolder getEmpProtocolValidatorHolderNew(ValidatorHolder holder, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Only the use-start, in-force, cross and in-process protocol validators receive the
		// fetched employee data; the other validators are built without arguments.
		holder
				//判断人员是否匹配有效的E签宝证书
				.addValidator(new LicenseCheckForPersonF7Validator())
				// 新签校验合同编号是否重复
				.addValidator(new IsExistsContractNumberValidator())
				//校验劳动合同开始日期必须小于劳动合同结束日期
				.addValidator(new IsDateStartEndValidator())
				//签署方主体开始使用日期校验,签署方主体开始有效日期必须小于劳动合同开始日期
				.addValidator(new IsEmpContractUseStartValidator(erManFileInfo))
				//劳动合同结束日期必须小于劳动合同停止签署日期
				.addValidator(new IsDateEndSignValidator())
				// 自主协议生效中校验器
				.addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 劳动合同生效中校验器
				.addValidator(new IsContractInValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 自主协议与劳动合同交叉校验器
				.addValidator(new IsProtocolCrossValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 校验是否有在处理中的自主协议
				.addValidator(new HasInitingEmpProtocolValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				//是否有进行中任务
				.addValidator(new IsComptaskValidator());
		return holder;
	}


	/**
	 * 员工协议新签校验器构造 支持员工协议全量化提示
	 * @param holder 校验器持有容器
	 * @return 拼装校验器后的springholder
	 */
	private static ValidatorHolder getEmpProtocolValidatorHolderNewTip(ValidatorHolder holder) {
		// The tip chains take no repository data; their validators are built without arguments.
		holder
				// 后续有离职单批准，不能提交
				.addValidator(new IsCrossBillsQuitValidator())
				//后续有调动单批准，不能提交
				.addValidator(new IsCrossBillTransfersValidator());
		return holder;
	}

	/***
	 * 员工协议撤销校验器构造 支持员工协议全量化提示
	 * @param holder 校验器持有容器
	 * @return 拼装校验器后的springholder
	 ***/
	private static ValidatorHolder getEmpProtocolValidatorHolderCancelTip(ValidatorHolder holder) {
		// Unlike the new and stop tip chains, cancel checks for later approved retirement bills
		// rather than quit bills.
		holder
				// 后续有退休单批准，不能提交
				.addValidator(new IsCrossBillsRetireValidator())
				//后续有调动单批准，不能提交
				.addValidator(new IsCrossBillTransfersValidator())
				// 后续有生效中的合同，则不能撤销
				.addValidator(new FutureContractValidator());
		return holder;
	}

	/**
	 * 员工协议终止校验器构造 支持员工协议全量化提示
	 * @param holder 校验器持有容器
	 * @return 拼装校验器后的springholder
	 */
	private static ValidatorHolder getEmpProtocolValidatorHolderStopTip(ValidatorHolder holder) {
		holder
				// 后续有离职单批准，不能提交
				.addValidator(new IsCrossBillsQuitValidator())
				//后续有调动单批准，不能提交
				.addValidator(new IsCrossBillTransfersValidator())
				// 后续有生效中的合同（合同开始时间大于协议的终止时间），则不能提交
				.addValidator(new FutureContractValidator());
		return holder;
	}


	/**
	 * 员工协议撤销校验器构造
	 *
	 * @param holder       校验器持有容器
	 * @param applyObjects 合同申请单
	 * @param contractObjects 劳动合同
	 * @param erManFile 员工档案
	 * @return 拼装校验器后的springholder
	 */
	private static ValidatorHolder getEmpProtocolValidatorHolderCancel(ValidatorHolder holder, List<DynamicObject> applyObjects, List<DynamicObject> contractObjects, DynamicObject erManFile, Map<String, Object> erManFileInfo) {
		// Starts with the template-expiry check and, unlike the stop chain, has no protocol
		// to-be-value check. The old contract sign status check runs after the newest-protocol
		// check.
		holder
				// 合同模板
				.addValidator(new IsTemplateExpiredValidator())
				// 日期校验
				.addValidator(new ProtocolCancelDateValidator())
				// 自主协议生效中校验器
				.addValidator(new IsEmpProtocolOnValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 自主协议存在校验器
				.addValidator(new IsEmpProtocolExistValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				// 自主协议是否最新的生效中
				.addValidator(new IsProtocolNewestValueValidator(applyObjects, contractObjects, erManFile, erManFileInfo))
				//最新的生效中自主协议，合同的模板是不是无效模板，如果是无效的模板、合同单据信息是草稿、变更中才能撤销
				.addValidator(new checkOldContractSignStatusValidator())
				// 是否有终止的合同在发起，则不允许撤销;签署开始 签署预撤销情况可以撤销
				.addValidator(new IsContractCanCancel(applyObjects, contractObjects, erManFile, erManFileInfo));
		return holder;
	}

	/**
	 * 非标全量化提交校验
	 * @param bill 合同申请单
	 * @param isImportType 是否是导入的合同申请单
	 */
	public static ValidatorHolder getOtherProtocolManualValidatorHolder(DynamicObject bill, boolean isImportType) {
		// Non-standard bills need no repository lookup, so the holder gets only the base-data ban
		// check and then either the new-sign chain or the common date check.
		ValidatorHolder holder = new ValidatorHolder(bill, isImportType);
		holder.addValidator(new IsBasedataBanForBillValidator());
		String businessType = bill.getString("businesstype");
		if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
           return getOtherValidatorErrorHolderNew(holder);
		}
		return getCommonValidatorHolder(holder);
	}

	/**
	 * 非标合同申请批量校验器构造
	 *
	 * @return 拼装校验器后的springholder
	 */
	public static Map<DynamicObject, ValidatorHolder> getOtherProtocolBatchValidatorHolder(List<DynamicObject> applyObjects, boolean isImportType) {
		// Iterates the given list directly, so every bill gets an entry, and none of the
		// import-only checks of the employee batch are added.
		Map<DynamicObject, ValidatorHolder> resultMap = new ConcurrentHashMap<>();
		applyObjects.stream().forEach(bill -> {
			ValidatorHolder holder = new ValidatorHolder(bill, isImportType);
			holder.addValidator(new IsBasedataBanForBillValidator());
			String businessType = bill.getString("businesstype");
			if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
				resultMap.put(bill, getOtherValidatorErrorHolderNew(holder));
			} else {
				resultMap.put(bill, getCommonValidatorHolder(holder));
			}
		});
		return resultMap;
	}

	/**
	 * 非标新增全量校验器
	 * @param holder 持有器
	 * @return 校验后的持有器
	 */
	private static ValidatorHolder getOtherValidatorErrorHolderNew(ValidatorHolder holder) {
		// A smaller set than the employee new-sign chain: the use-start validator is built without
		// the employee file info, and there are no license, in-force, cross or in-process protocol
		// checks.
		return holder
				// 员工合同起始日期
				.addValidator(new IsEmpContractUseStartValidator())
				// 新签校验合同编号是否重复
				.addValidator(new IsExistsContractNumberValidator())
				// 劳动合同开始日期必须小于劳动合同结束日期
				.addValidator(new IsDateStartEndValidator())
				// 劳动合同结束日期必须小于劳动合同停止签署日期
				.addValidator(new IsDateEndSignValidator())
				//是否有进行中任务
				.addValidator(new IsComptaskValidator());
	}

}
