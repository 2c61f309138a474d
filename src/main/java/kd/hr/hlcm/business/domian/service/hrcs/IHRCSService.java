/*
 * Declares the electronic-signing calls the contract module makes, resolved through
 * ServiceFactory. These are template prompt and content reads, and signing calls that return
 * SignRespParam for a sign bill with a contract template or contract number. It also has boolean
 * status checks, keyword-mapping reads and replacement maps, and data-permission filters and
 * matches by entity number and permission item.
 */
package kd.hr.hlcm.business.domian.service.hrcs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * @Description : 电子签服务
 */
public interface IHRCSService {

	static IHRCSService getInstance() {
		return ServiceFactory.getService(IHRCSService.class);
	}

	DynamicObject getPromptContent(Long prevContTempleId);

	DynamicObject[] getPrompts(List<Long> ids);

	String getContent(Long templeId);

	SignRespParam toSign(DynamicObject signBill, DynamicObject contractTemplate);

	SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo);

	SignRespParam sign(DynamicObject signBill, DynamicObject contractTemplate);

	SignRespParam getPrevAndDown(DynamicObject signBill, String contractNo);

	boolean authStatus(DynamicObject signBill, DynamicObject contractTemplate);

	boolean signStatus(DynamicObject signBill, DynamicObject contractTemplate, String contractNo);

	DynamicObject selectKeywordMappingWithCondition(Long contractTemplateId);

	DynamicObject selectKeywordMapping(Long contractTemplateId);

	/**
	 * Deprecated; takes a mapping collection, whereas getKeyWordRepMapWithCust takes one customer
	 * mapping, a form id and extra customizeKVs.
	 */
	@Deprecated
	Map<String, String> getRealReplacedMap(List<DynamicObject> bills, DynamicObjectCollection keywordMappings);

	Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> bills, DynamicObject customerKeywordMapping,
			String formId, Map<String, String> customizeKVs);

	/**
	 * Deprecated; takes the same inputs as getKeyWordRepMapWithCust without customizeKVs.
	 */
	@Deprecated
	Map<String, String> getKeyWordReplacedMap(List<DynamicObject> bills, DynamicObject customerKeywordMapping,
			String formId);

	boolean contSubjectExists(Long currUserOrgId);

	/**
	 * Like contSubjectExists, but also receives the sign bill.
	 */
	boolean contSubjectExistsNew(Long currUserOrgId, DynamicObject signBill);

	boolean cancel(DynamicObject signBill, String contractNo);

	QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId);

	Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] ids);

	QFilter getDataRuleForBdProp(String parentEntityNumber, String propFullKey, String permItemId);

	/**
	 * Takes the erManFiles id set and returns a HashMap keyed by Long.
	 */
	HashMap<Long, Boolean> matchDataRuleForBdProp(String entityId, String propFullKey, Set<Long> erManFiles);

	boolean isKDCloudSign(String contractNo);

	boolean isSupportBatchSign();

	/**
	 * Takes several contract numbers for one sign bill, whereas getHandSignUrl takes one.
	 */
	SignRespParam getBatchSignUrl(DynamicObject signBill, List<String> contractNos);
}
