/*
 * Checks and prepares labour-contract rows from an initialisation import by overriding hooks of
 * CommonInitDomainDataService; the rows are held in maps keyed by a Long row id. preSetFields and
 * assembleDifFields fill in defaults and derived dates, and the other hooks record errors per row
 * id. Original-contract references are checked in two passes. difDistinct rejects self-referencing
 * or doubly claimed originals and records those rows in the inherited failNumberMap.
 * businessErmanValid then follows each chain of originals through the batch and stored contracts,
 * linking oldcontract when the chain holds. saveValid rejects rows that would leave one person
 * with two effective new-signed contracts for the same position type.
 */
package kd.hr.hlcm.business.domian.service.initdata.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.initdata.CommonInitDomainDataService;
import kd.hr.hlcm.common.entity.ContractEntity;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PosTypePerson;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractFileSignStatusEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * description: 合同数据初始化导入插件校验合同导入
 */
public class ContractInitDomainDataService extends CommonInitDomainDataService {

	private static final Log LOGGER = LogFactory.getLog(ContractInitDomainDataService.class);

	/**
	 * Rejects rows whose original contract number equals their own number or is claimed twice,
	 * either by two rows of this batch or by a stored contract that already names it as its old
	 * contract. Each rejected row gets a message in failMap and is copied into failObjectMap and
	 * failNumberMap. It is also removed from targetMap through the iterator, so the caller's map
	 * shrinks in place.
	 */
	@Override
	protected void difDistinct(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		Map<String, Long> origNumMap = new HashMap<>(targetMap.size());
		Set<String> origNumSet = new HashSet<>(targetMap.size());
		// origNumSet is filled before the loop so that every row sharing a duplicated original is
		// flagged, not just the second one. With originals A, A and B in three rows, both A rows
		// fail.
		checkOrigNumSame(targetMap, origNumMap, origNumSet);
		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			Long key = next.getKey();
			DynamicObject dy = next.getValue();
			StringBuilder msg = new StringBuilder();
			String origincontractnumber = dy.getString("origincontractnumber");
			if (HRStringUtils.isNotEmpty(origincontractnumber) && origincontractnumber.equals(dy.getString("number"))) {
				msg.append(String.format(Locale.ROOT,
						ResManager.loadKDString("该合同的原合同编号不能为自己的合同编号，请修改：",
								"ContractInitDomainDataService_12",
								"hr-hlcm-business", new Object[0]),
						origincontractnumber));
			}
			// Blank originals are never added to origNumSet, so a row without an original cannot
			// fail this test.
			if (origNumSet.contains(origincontractnumber)) {
				msg.append(String.format(Locale.ROOT,
						ResManager.loadKDString("多份合同的“原合同编号”（%1$s）存在重复，请修改；",
								"ContractInitDomainDataService_5",
								"hr-hlcm-business", new Object[0]),
						origincontractnumber));
			}
			if (HRStringUtils.isNotEmpty(msg.toString())) {
				buildErrMsgMap(failMap, msg, key);
				this.failObjectMap.put(key, dy);
				// Keyed by contract number so checkOriIsSelf can later say that an original in the
				// batch was rejected, instead of reporting it as missing.
				this.failNumberMap.put(dy.getString("number"), dy);
				// Removal must go through the iterator; removing from targetMap directly during
				// the loop would break the iteration.
				iterator.remove();
			}
		}
	}

	/**
	 * Sets defaults on every row. The protocol type is always the labour-contract key. A null sign
	 * status falls back to signstatustmp, and an empty employee number is taken from the linked
	 * person's number.
	 */
	@Override
	protected void preSetFields(Map<Long, DynamicObject> targetMap) {
		targetMap.values().stream().forEach(dy -> {
			dy.set("protocoltype", ProtocolTypeEnum.CON.getCombKey());
            dy.set("signstatus", dy.getString("signstatus")!=null?dy.getString("signstatus"):dy.getString("signstatustmp"));
			if (HRStringUtils.isEmpty(dy.getString("empnumber"))) {
				dy.set("empnumber", dy.getString("person.number"));
			}
		});
	}

	/**
	 * Returns the concatenated messages for an employee's assignment, or an empty string when both
	 * checks pass. The position type must be full-time or expatriate. Only the first element of
	 * the labour-relation type class list is compared with the employment class, and a null or
	 * empty list fails that check.
	 */
	@Override
	protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(), PostypeEnum.EXPATRIATE.getCombKey());
		// 主任职、外派任职
		if (!posTypeIds.contains(posTypeId)) {
			stringBuilder.append(ResManager.loadKDString("该员工的任职类型不是主任职或外派任职，请修改员工的所属岗位、标准岗位、职位或部门；",
					"ContractInitDomainDataService_0",
					"hr-hlcm-business", new Object[0]));
		}
		// 雇佣类
		if (CollectionUtils.isEmpty(laborRelTypeClsId) || !Lists.newArrayList(LabRelTypeEnum.EMPLOYMENT.getCombKey()).contains(laborRelTypeClsId.get(0))) {
			stringBuilder.append(ResManager.loadKDString("该员工的用工类型分类不是雇佣类，请修改员工的所属岗位、标准岗位、职位或部门；",
					"ContractInitDomainDataService_1",
					"hr-hlcm-business", new Object[0]));
		}
		return stringBuilder.toString().trim();
	}

	/**
	 * description: 业务校验
	 */
	private void businessErmanValid(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {

		// Builds a provisional ContractEntity per row, keyed by contract number: status "0" when
		// the row names an original that still has to be resolved, "1" when it names none.
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		Set<String> nums = new HashSet<>(targetMap.size());
		Map<String, ContractEntity> contractEntityMap = new HashMap<>(targetMap.size());
		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			DynamicObject dy = next.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			if (HRStringUtils.isNotEmpty(origincontractnumber)) {
				nums.add(origincontractnumber);
				ContractEntity contractEntity = new ContractEntity(dy, "0", "");
				contractEntityMap.put(dy.getString("number"), contractEntity);
			} else {
				ContractEntity contractEntity = new ContractEntity(dy, "1", "");
				contractEntityMap.put(dy.getString("number"), contractEntity);
			}
		}

		// Looks up stored contracts whose own number matches a referenced original. If none come
		// back, the provisional map above is used as is.
		DynamicObject[] dys = ContractRepository.getInstance().findContractsByField(nums, "number");
		if (dys != null && dys.length > 0) {
			Map<String, DynamicObject> numMap = Arrays.stream(dys)
					.filter(dy -> !HRStringUtils.isEmpty(dy.getString("number")))
					.collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (oldValue, newValue) -> newValue));
			if (!CollectionUtils.isEmpty(numMap)) {
				// Replaces the provisional map with one in which every original found in storage
				// is already settled as valid or invalid.
				contractEntityMap = validOriNumIsExist(targetMap, failMap, numMap);
			}
		}

		// checkOriIsSelf caches each result in contractEntityMap, so a chain shared by several
		// rows is resolved once. A row that ends invalid gets the stored message in failMap, but
		// rows are not removed from targetMap here.
		if (!CollectionUtils.isEmpty(contractEntityMap)) {
			for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
				Long mid = entry.getKey();
				DynamicObject dy = entry.getValue();
				StringBuilder msg = new StringBuilder();
				String number = dy.getString("number");
				if (!checkOriIsSelf(number, contractEntityMap)) {
					ContractEntity contractEntity = contractEntityMap.get(number);
					msg.append(contractEntity.getMsg());
					buildErrMsgMap(failMap, msg, mid);
				}
			}
		}
	}

	@Override
	protected void difBusinessValid(Map<Long, ErManQueryResult> midResultMap, Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		LOGGER.info("ContractInitDomainDataService.businessValid.begin..");
		Iterator<Map.Entry<Long, DynamicObject>> iterator = targetMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, DynamicObject> next = iterator.next();
			Long key = next.getKey();
			DynamicObject dy = next.getValue();
			// All errors for a row go into one builder, so the row reports every problem at once
			// rather than only the first.
			StringBuilder msg = new StringBuilder();
			// 校验结束日期是否晚于开始日期
			checkEndDate(msg, dy);
			// renewcount is read as an int, and values from 0 to 100 inclusive pass this range
			// test.
			if (dy.getInt("renewcount") > 100 || dy.getInt("renewcount") < 0) {
				msg.append(ResManager.loadKDString("续签次数请输入1至100的整数；",
						"CommonInitDomainDataService_9",
						"hr-hlcm-business", new Object[0]));
			}
			// 当前合同的签署业务类型为“新签”，原合同编号必须为空
			if (BusinessTypeEnum.NEW.getCombKey().equals(dy.getString("businesstype")) && HRStringUtils.isNotEmpty(dy.getString("origincontractnumber"))) {
				msg.append(ResManager.loadKDString("当前合同的签署业务类型为“新签”，原合同编号必须为空；",
						"ContractInitDomainDataService_6",
						"hr-hlcm-business", new Object[0]));
			}
			// 签署业务类型只能为新签、续签、改签
			if (!Lists.newArrayList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey()).contains(dy.getString("businesstype"))) {
				msg.append(ResManager.loadKDString("签署业务类型只能输入：新签、续签、改签，请修改；",
						"ContractInitDomainDataService_7",
						"hr-hlcm-business", new Object[0]));
			}
			// 合同签订状态输入：已签订、已续签、已改签、已解除、已终止，请修改；
			if (!Lists.newArrayList(ContractFileSignStatusEnum.SIGNED.getCombKey(), ContractFileSignStatusEnum.RENEW_SIGNED.getCombKey(), ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey(),
					ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus"))) {
				msg.append(ResManager.loadKDString("合同签订状态只能输入：已签订、已续签、已改签、已解除、已终止，请修改；",
						"ContractInitDomainDataService_8",
						"hr-hlcm-business", new Object[0]));
			}
			// 合同签订状态为已改签、已解除、已终止时需要录入实际结束日期
			if (Lists.newArrayList(ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey(), ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(),
					ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(dy.getString("signstatus")) && dy.getDate("actualenddate") == null) {
				// The message shows the display value of the sign status, looked up from its key.
				msg.append(String.format(Locale.ROOT,
						ResManager.loadKDString("合同签订状态为“%1$s”时，合同实际结束日期不能为空，请填写；",
								"ContractInitDomainDataService_10",
								"hr-hlcm-business", new Object[0]),
						ContractFileSignStatusEnum.getValueByKey(dy.getString("signstatus"))));
			}
			// 试用期结束日期应该晚于试用期开始日期
			Date probationstartdate = dy.getDate("probationstartdate");
			Date probationenddate = dy.getDate("probationenddate");
			// probationenddate 不能早于probationstartdate
			if (probationstartdate != null && probationenddate != null) {
				// Equal start and end dates pass; only an end date on an earlier day is reported.
				if (HRDateTimeUtils.dayBefore(probationenddate, probationstartdate)) {
					msg.append(String.format(Locale.ROOT,
							ResManager.loadKDString("试用期结束日期“%1$s”应晚于或等于试用期开始日期“%2$s”，请修改；",
									"CommonInitDomainDataService_7",
									"hr-hlcm-business", new Object[0]),
							HRDateTimeUtils.formatDate(probationenddate), HRDateTimeUtils.formatDate(probationstartdate)));
				}
			}
			// 试用期单位只能输入:个月、周、天
			String probationunit = dy.getString("probationunit");
			// An empty probation unit is allowed; only a non-empty value outside month, week and
			// day is reported.
			if (HRStringUtils.isNotEmpty(probationunit)) {
				if (!Lists.newArrayList(ProbationUnitEnum.MONTH.getCombKey(), ProbationUnitEnum.WEEK.getCombKey(), ProbationUnitEnum.DAY.getCombKey()).contains(probationunit)) {
					msg.append(ResManager.loadKDString("试用期单位只能输入：个月、周、天，请修改；",
							"ContractInitDomainDataService_9",
							"hr-hlcm-business", new Object[0]));
				}
			}
			// ========= 校验员工任职信息是否正确
			ErManQueryResult erManQueryResult = midResultMap.get(key);
			// Rows without an assignment query result in midResultMap skip the assignment checks.
			if(!HRObjectUtils.isEmpty(erManQueryResult)){
				msg.append(doCheckErManFile(erManQueryResult.getPosTypeId(),
						erManQueryResult.getLaborRelTypeClsId(),
						erManQueryResult.getLabrelStatusPrdId()));
			}
			buildErrMsgMap(failMap, msg, key);
		}
		// 有业务错误的合同记录不参加后续校验
		removeCheckedBadData(targetMap, failMap);
	}

	/**
	 * Runs the original-contract chain checks on the rows still in targetMap.
	 */
	@Override
	protected void businessValidByErman(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap) {
		businessErmanValid(targetMap, failMap);
	}

	/**
	 * Derives dates before saving. A past planned end date with no actual end date becomes the
	 * actual end date: with today as day 10 and enddate on day 8, actualenddate becomes day 8.
	 */
	@Override
	protected void assembleDifFields(DynamicObject dy) {
		// 如果实际结束日期为空，并且结束日期早于当前日期，那么就把结束日期的值赋给实际结束日期
		Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("enddate"));
		// Read before the first assignment below, so the second rule tests the row's imported
		// actual end date, not one just copied from enddate.
		Date actualEndDate = dy.getDate("actualenddate");
		// Both sides are truncated to the day, so an end date of today does not count as past.
		Date today = HRDateTimeUtils.truncateDate(new Date());
		if (endDate != null && actualEndDate == null && endDate.before(today)) {
			dy.set("actualenddate", endDate);
		}
		// 签订状态为“4”或“5” 且 实际结束日期在当前日期之后或者等于当天，
		// 那么将实际结束日期清空，计划结束日期设置为原来的实际结束日期
		String signstatus = dy.getString("signstatus");
		if (Lists.newArrayList(ContractFileSignStatusEnum.CANCEL_SIGN.getCombKey(), ContractFileSignStatusEnum.STOP_SIGNED.getCombKey()).contains(signstatus) &&
				actualEndDate != null && !actualEndDate.before(today)) {
			// For cancelled or stopped contracts whose actual end date is today or later, that
			// date moves to planenddate and actualenddate is cleared.
			dy.set("planenddate", actualEndDate);
			dy.set("actualenddate", null);
		}
	}

	/**
	 * description: 校验 原合同编号是否有重复的
	 */
	private void checkOrigNumSame(Map<Long, DynamicObject> targetMap, Map<String, Long> origNumMap, Set<String> origNumSet) {
		// Records the first row id for each non-empty original number; any later occurrence puts
		// the number in origNumSet, which the caller receives through the parameter.
		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			Long key = entry.getKey();
			DynamicObject dy = entry.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			if (HRStringUtils.isNotEmpty(origincontractnumber)) {
				if (origNumMap.get(origincontractnumber) == null) {
					origNumMap.put(origincontractnumber, key);
				} else {
					origNumSet.add(origincontractnumber);
				}
			}
		}

		// Also fetches stored contracts that already point to one of these originals through
		// oldcontract, so an original already succeeded in storage is treated like a duplicate.
		DynamicObject[] origDys = ContractRepository.getInstance().findContractsByField(origNumMap.keySet(), "oldcontract.number");
		if (origDys != null && origDys.length > 0) {
			Map<String, DynamicObject> origMap = Arrays.stream(origDys).filter(dy -> !HRStringUtils.isEmpty(dy.getString("oldcontract.number")))
					.collect(Collectors.toMap(dy -> dy.getString("oldcontract.number"), dy -> dy, (oldValue, newValue) -> newValue));
			// Runs only when the query returns rows; otherwise origNumSet holds the batch
			// duplicates alone.
			selSameOrigNum(targetMap, origMap, origNumSet);
		}
	}

	/**
	 * description: 校验 该合同的原合同编号是否已被系统中的合同作为原合同引用
	 */
	private void selSameOrigNum(Map<Long, DynamicObject> targetMap, Map<String, DynamicObject> origMap, Set<String> origNumSet) {
		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			DynamicObject dy = entry.getValue();
			String origincontractnumber = dy.getString("origincontractnumber");
			// Flags the number when some stored contract already uses it as its old contract.
			if (HRStringUtils.isNotEmpty(origincontractnumber) && origMap.get(origincontractnumber) != null) {
				origNumSet.add(origincontractnumber);
			}
		}
	}

	/**
	 * description: 校验原合同编码是否校验通过
	 */
	private boolean checkOriIsSelf(String number, Map<String, ContractEntity> contractEntityMap) {
		// Resolves a row's status by following its chain of originals through contractEntityMap
		// and writes the result back under the row's number. Status "1" returns true and "2"
		// returns false at once, which caches results between calls. A missing entry means the
		// number is not a row of this batch.
		if (contractEntityMap.get(number) == null) return false;
		ContractEntity contractEntity = contractEntityMap.get(number);
		DynamicObject dy = contractEntity.getDy();
		String isValid = contractEntity.getIsValid();
		if ("1".equals(isValid)) {
			return true;
		} else if ("2".equals(isValid)) {
			return false;
		}
		if (dy != null) {
			// 获取原合同编号
			String originContractNumber = dy.getString("origincontractnumber");
			// The original is searched among batch rows only; originals found in storage were
			// already settled by validOriNumIsExist.
			ContractEntity contractEntityOne = contractEntityMap.get(originContractNumber);
			if(contractEntityOne == null){
				String msg = null;
				// An original listed in failNumberMap, as rows rejected by difDistinct are, is
				// reported as failed rather than as nonexistent.
				if(!HRObjectUtils.isEmpty(failNumberMap.get(originContractNumber))){
					msg = String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号“%1$s”校验不通过，请修改；",
									"ContractInitDomainDataService_13",
									"hr-hlcm-business", new Object[0]),
							originContractNumber);
				}else{
					msg = String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号“%1$s”不存在，请修改；",
									"ContractInitDomainDataService_2",
									"hr-hlcm-business", new Object[0]),
							originContractNumber);
				}
				// 此处进入分支说明 该条合同没有在待处理Map中
				ContractEntity contractEntitytmp = new ContractEntity(dy, "2", msg);
				contractEntityMap.put(number, contractEntitytmp);
				return false;
			}else{
				// The original must belong to the same person as the row.
				if (contractEntityOne.getDy().getLong("person_id")!= dy.getLong("person_id")){
					// 不属于该人员的合同
					String msg = String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号“%1$s”不属于当前员工的合同，请修改；",
									"ContractInitDomainDataService_3",
									"hr-hlcm-business", new Object[0]),
							originContractNumber);
					ContractEntity contractEntitytmp = new ContractEntity(dy, "2", msg);
					contractEntityMap.put(number, contractEntitytmp);
					return false;
				}
				// The dealing flag marks originals already visited. If A names B and B names A,
				// starting at A flags B, the walk from B then flags A, and the walk from A meets B
				// flagged, which reports the loop.
				if(contractEntityOne.isDealing()){
					String msg = String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号存在相互引用，请修改；",
									"ContractInitDomainDataService_4",
									"hr-hlcm-business", new Object[0]),
							originContractNumber);
					ContractEntity contractEntitytmp = new ContractEntity(dy, "2", msg);
					contractEntityMap.put(number, contractEntitytmp);
					return false;
				}else{
					contractEntityOne.setDealing(true);
				}
				// The original is settled first by recursion. Only after that is the row linked to
				// it through oldcontract and checked for overlapping dates. If the original fails,
				// the row is marked invalid with a message pointing at that original.
				if (checkOriIsSelf(originContractNumber, contractEntityMap)) {
					DynamicObject dyOne = contractEntityOne.getDy();
					if (dyOne != null) {
						dy.set("oldcontract", dyOne.getLong("id"));
					}
					ContractEntity contractEntitytmp = new ContractEntity(dy, "1", "");
					contractEntityMap.put(number, contractEntitytmp);
					if(dyOne != null){
						String msg = checkIsDateCross(dyOne, dy);
						if(HRStringUtils.isNotEmpty(msg)){
							contractEntitytmp.setIsValid("2");
							contractEntitytmp.setMsg(msg);
							return false;
						}
					}
					return true;
				} else {
					String msg = String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号“%1$s”校验不通过，请修改；",
									"ContractInitDomainDataService_13",
									"hr-hlcm-business", new Object[0]),
							originContractNumber);
					ContractEntity contractEntitytmp = new ContractEntity(dy, "2", msg);
					contractEntityMap.put(number, contractEntitytmp);
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * description: 判断原合同编号是否存在该系统中
	 */
	private Map<String, ContractEntity> validOriNumIsExist(Map<Long, DynamicObject> targetMap, Map<Long, String> failMap,
														   Map<String, DynamicObject> numMap) {
		// Builds a fresh map keyed by contract number. Rows without an original are valid ("1").
		// Rows whose original is stored are settled here: linked through oldcontract and valid, or
		// invalid ("2") when the person differs or the dates overlap. Rows whose original is not
		// stored stay "0" for checkOriIsSelf to resolve within the batch.
		Map<String, ContractEntity> contractEntityMap = new HashMap<>(targetMap.size());
		for (Map.Entry<Long, DynamicObject> entry : targetMap.entrySet()) {
			DynamicObject value = entry.getValue();
			String originContractNumber = value.getString("origincontractnumber");
			String number = value.getString("number");
			long personId = value.getLong("person_id");
			if (HRStringUtils.isEmpty(originContractNumber)) {
				ContractEntity contractEntity = new ContractEntity(value, "1", "");
				contractEntityMap.put(number, contractEntity);
				continue;
			}
			ContractEntity contractEntity = new ContractEntity();
			if (HRStringUtils.isNotEmpty(originContractNumber) && numMap.get(originContractNumber) != null) {
				DynamicObject contractDy = numMap.get(originContractNumber);
				long oldPersonId = contractDy.getLong("person_id");
				if(oldPersonId != personId){
					contractEntity.setDy(value);
					contractEntity.setIsValid("2");
					contractEntity.setMsg(String.format(Locale.ROOT,
							ResManager.loadKDString("原合同编号“%1$s”不属于当前员工的合同，请修改；",
									"ContractInitDomainDataService_3",
									"hr-hlcm-business", new Object[0]),
							originContractNumber));
				}else{
					// The link to the stored original is set before the date check, so it stays
					// set even when the overlap test then marks the row invalid.
					value.set("oldcontract",numMap.get(originContractNumber).getLong("id"));
					contractEntity.setDy(value);
					contractEntity.setIsValid("1");
					contractEntity.setMsg("success");
					DynamicObject dynamicObject = numMap.get(originContractNumber);
					String msg = checkIsDateCross(dynamicObject, value);
					if(HRStringUtils.isNotEmpty(msg)){
						contractEntity.setIsValid("2");
						contractEntity.setMsg(msg);
					}
				}
			} else {
				contractEntity.setDy(value);
				contractEntity.setIsValid("0");
				contractEntity.setMsg("");
			}
			contractEntityMap.put(number, contractEntity);
		}
		return contractEntityMap;
	}


	//判断合同日期交叉
	private String checkIsDateCross(DynamicObject oriDy, DynamicObject newDy){
		// 原合同
		Date oriStartDate = oriDy.getDate("startdate");
		// Returns an overlap message naming the original's number, or null when the new contract
		// may follow it.
		Date actualEndDate = oriDy.getDate("actualenddate");
		Date endDate = oriDy.getDate("enddate");
		// 新合同
		Date startDate = newDy.getDate("startdate");
		// Stays null when no branch finds an overlap, including when the original has neither an
		// actual nor a planned end date.
		String msg = null;
		// With an actual end date, the new start must not fall on a day before the original's
		// start and must fall after that end date. An original ending on day 30 allows a start on
		// day 31 but not day 30.
		if(actualEndDate != null){
			if(HRDateTimeUtils.dayBefore(startDate,oriStartDate) ||
				!HRDateTimeUtils.dayBefore(actualEndDate,startDate)){
				msg =String.format(Locale.ROOT,
						ResManager.loadKDString("该合同与合同编号为“%1$s”的合同存在日期交叉，请修改；",
								"ContractInitDomainDataService_11",
								"hr-hlcm-business", new Object[0]),
						oriDy.getString("number"));
			}
		}else if(endDate != null &&
				!ContractFileSignStatusEnum.CHANGE_SIGNED.getCombKey().equals(oriDy.getString("signstatus")) &&
				!HRDateTimeUtils.dayBefore(endDate,startDate)){
			// Reached only without an actual end date. The planned end date is compared the same
			// way, but a changed-signed original is never reported here and the original's start
			// is not checked.
			msg =String.format(Locale.ROOT,
					ResManager.loadKDString("该合同与合同编号为“%1$s”的合同存在日期交叉，请修改；",
							"ContractInitDomainDataService_11",
							"hr-hlcm-business", new Object[0]),
					oriDy.getString("number"));
		}
		return msg;
	}

	/**
	 * Runs the inherited save checks first, then drops rows that would create a second effective
	 * new-signed labour contract.
	 */
	@Override
	protected void saveValid(Map<Long, DynamicObject> targetMap) {
		super.saveValid(targetMap);
		businessNewValid(targetMap);
	}

	private void businessNewValid(Map<Long, DynamicObject> targetMap) {
		Date today = HRDateTimeUtils.truncateDate(new Date());

		// A row's key is the pair of its postype and person ids; the same function is reused when
		// rows are removed below.
		Function<DynamicObject, PosTypePerson> keyFunction = dy -> new PosTypePerson(dy.getLong("postype"), dy.getLong("person_id"));
		// Keeps only new-signed labour-contract rows that are in effect today. Such a row started
		// on or before today and has an actual end date, or failing that a planned end date, of
		// today or later. A row with neither end date counts as in effect.
		Map<PosTypePerson, List<DynamicObject>> groupMap = targetMap.values().stream()
				.filter(dy -> HRStringUtils.equals(dy.getString("businesstype"), BusinessTypeEnum.NEW.getCombKey())
						&& HRStringUtils.equals(dy.getString("protocoltype"), ProtocolTypeEnum.CON.getCombKey()))
				.filter(dy -> !HRDateTimeUtils.dayAfter(dy.getDate("startdate"), today))
				.filter(dy -> {
					Date actualEndDate = HRDateTimeUtils.truncateDate(dy.getDate("actualenddate"));
					if (actualEndDate != null) {
						// 实际结束日期等于今天，仍然算是生效中的合同
						return !actualEndDate.before(today);
					}
					Date endDate = HRDateTimeUtils.truncateDate(dy.getDate("enddate"));
					if (endDate != null) {
						return !endDate.before(today);
					}
					// 生效中
					return true;
				})
				.collect(Collectors.groupingBy(keyFunction));

		Set<PosTypePerson> templateKeySet = Sets.newHashSetWithExpectedSize(groupMap.size());
		Set<PosTypePerson> dbKeySet = Sets.newHashSetWithExpectedSize(groupMap.size());

		Set<PosTypePerson> posTypePersonSet = groupMap.keySet();
		// With no effective new-signed rows there is nothing to compare, and the query is skipped.
		if (posTypePersonSet.isEmpty()) {
			return;
		}

		// 导入数据中同一人员同一任职类型是否有多份生效中的新签合同
		groupMap.forEach((key, list) -> {
			// Two or more effective new-signed rows for one pair mark that pair as duplicated
			// within the import.
			if (list.size() > 1) {
				templateKeySet.add(key);
			}
		});

		// 系统中是否已存在生效中的合同
		List<QFilter> filterList = Lists.newArrayListWithExpectedSize(groupMap.size());
		// One filter is built per pair. These are OR-ed together and combined with the in-effect
		// status, current-version and labour-contract conditions.
		posTypePersonSet.forEach(posTypePerson ->
				filterList.add(new QFilter("person", "=", posTypePerson.getPersonId())
						.and(new QFilter("postype", "=", posTypePerson.getPosTypeId()))));
		QFilter statusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
		QFilter filter = statusFilter.and(versionFilter).and(protocolTypeFilter);
		filterList.stream().reduce((f1, f2) -> f1.or(f2)).ifPresent(orFilter -> filter.and(orFilter));
		DynamicObject[] dbContracts = HLCMCommonRepository.queryDynamicObjects("hlcm_contract",
				String.join(",", "postype", "person"), filter);
		for (DynamicObject dbContract : dbContracts) {
			// Stored contracts give the position type through postype.id, while import rows read
			// it as postype.
			dbKeySet.add(new PosTypePerson(dbContract.getLong("postype.id"), dbContract.getLong("person_id")));
		}

		// Removes every row whose pair is flagged and records an error for it through
		// getInitOutParam. This includes rows filtered out above, such as a renewal for the same
		// person and position type. The import duplicate is tested first, so a row gets at most
		// one of the two messages.
		targetMap.entrySet().removeIf(entry -> {
			DynamicObject dy = entry.getValue();
			PosTypePerson posTypePerson = keyFunction.apply(dy);
			Long mid = entry.getKey();
			if (templateKeySet.contains(posTypePerson)) {
				getInitOutParam().addErrorMsg(mid,
						ResManager.loadKDString("系统不可存在多份生效中的劳动合同，请检查人员在导入模板中是否有多份生效中的新签数据。",
								"ContractInitDomainDataService_14",
								"hr-hlcm-business", new Object[0]));
				return true;
			}
			if (dbKeySet.contains(posTypePerson)) {
				getInitOutParam().addErrorMsg(mid,
						ResManager.loadKDString("系统不可存在多份生效中的劳动合同，请检查人员在系统中是否已存在生效中的合同。",
								"ContractInitDomainDataService_15",
								"hr-hlcm-business", new Object[0]));
				return true;
			}
			return false;
		});
	}

}
