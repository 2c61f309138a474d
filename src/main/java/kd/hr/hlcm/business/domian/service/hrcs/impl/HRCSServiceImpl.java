/*
 * Builds electronic-contract requests from sign bills and sends them, along with template-prompt,
 * keyword-mapping and data-permission queries, to the remote "hrcs" service through
 * HRMServiceHelper.invokeHRMPService, casting each untyped result to the interface's return type.
 * Signing calls first turn the sign bill into a SignReqParam. The signer's organization comes from
 * the law entity's admin org. Name, phone, identity card and mobile callback URLs come from bill
 * fields. Documents come from one template row or from every entry row, depending on the sign
 * mode. Most signing calls log their request through LogPrivacyUtil with the mobile, identity and
 * filePath properties removed. The only shared state is the static logger and privacy list.
 */
package kd.hr.hlcm.business.domian.service.hrcs.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ERManFileRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.SignModeEnum;

/**
 * @Description : 电子签服务
 */
public class HRCSServiceImpl implements IHRCSService {

	/* 日志 */
	private static final Log LOGGER = LogFactory.getLog(HRCSServiceImpl.class);
	
	/* 日志隐私属性(手机号、证件号码、文件路径) */
	private static final List<String> PRIVACY_PROPERTIES = Lists.newArrayList("mobile", "identity", "filePath");

	@Override
	public DynamicObject getPromptContent(Long prevContTempleId) {
		LOGGER.info("invoke IHRCSService#getPromptContent id:{}", prevContTempleId);
		// The remote result is cast without a type check, so a result of another type fails here
		// with ClassCastException.
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getPromptContent",
				new Object[] { prevContTempleId });
	}

	@Override
	public DynamicObject[] getPrompts(List<Long> ids) {
		LOGGER.info("invoke IHRCSService#getPrompts ids:{}", ids);
		return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getPrompts",
				new Object[] { ids });
	}

	@Override
	public String getContent(Long templeId) {
		LOGGER.info("invoke IHRCSService#getPrompts id:{}", templeId);
		String result = (String) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getContent",
				new Object[] { templeId });
		LOGGER.info("invoke IHRCSService#getContent result:{}", result);
		return result;
	}

	/**
	 * Builds the full request from the bill and the given template row, then either voids the old
	 * contract or starts a new signing, depending on the bill's business type.
	 */
	@Override
	public SignRespParam toSign(DynamicObject signBill, DynamicObject contractTemplate) {
		SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);

		// The request is serialized to JSON and read back as a Map so that LogPrivacyUtil can drop
		// the privacy properties by key before logging.
		LOGGER.info("invoke IHRCSEContractService#toSign signReqParam:{}",
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES));
		SignRespParam signRespParam;
		// The remote call runs with transaction propagation set to not supported, so it is outside
		// any transaction the caller holds; try-with-resources closes the handle as soon as the
		// call returns.
		try (TXHandle notSupported = TX.notSupported()) {
			// Only the cancel business type takes the abolish path; any other value, including
			// null, starts a normal signing.
			if (BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"))) {//业务类型为4时,作废原合同
				DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
				// The contract number is taken from the first row of the old contract's entry
				// entity; a null oldcontract or an empty collection throws here before any remote
				// call.
				DynamicObjectCollection entrys = oldContract.getDynamicObjectCollection("entryentity");
				String contractNo = entrys.get(0).getString("contractno");
				LOGGER.info("HRCSServiceImpl.toSign.contractNo ={}",contractNo);
				// abolish receives the old contract number together with the request built for
				// this bill.
				signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
						"IHRCSEContractService", "abolish", new Object[]{contractNo, signReqParam});
			} else {
				signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
						"IHRCSEContractService", "toSign", new Object[] { signReqParam });
			}
		}
		LOGGER.info("invoke IHRCSEContractService#toSign signRespParam:{}", signRespParam);
		return signRespParam;
	}

	@Override
	public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
		// The template row is always the first entry row of the bill, so a bill with no entry rows
		// throws IndexOutOfBoundsException.
		DynamicObject contractTemplate = signBill.getDynamicObjectCollection("entryentity").get(0);
		SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#getHandSignUrl contractNo:{},signReqParam:{}", contractNo,
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES));
		SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSEContractService", "getHandSignUrl", new Object[] { contractNo, signReqParam });
		LOGGER.info("invoke IHRCSEContractService#getHandSignUrl signRespParam:{}",
				JSON.toJSONString(JSON.toJSON(signRespParam)));
		return signRespParam;
	}

	/**
	 * The contract number comes from the template row and is passed after the request to
	 * "signNew", the reverse of the argument order used by getHandSignUrl.
	 */
	@Override
	public SignRespParam sign(DynamicObject signBill, DynamicObject contractTemplate) {
		String contractNo = contractTemplate.getString("contractno");
		SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#sign signReqParam:{}",
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES));
		SignRespParam signRespParam;
		// Runs outside any caller transaction in the same way as toSign.
		try (TXHandle notSupported = TX.notSupported()) {
			signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
					"IHRCSEContractService", "signNew", new Object[] { signReqParam, contractNo });
		}
		LOGGER.info("invoke IHRCSEContractService#sign  signRespParam:{}", signRespParam);
		return signRespParam;
	}

	@Override
	public SignRespParam getPrevAndDown(DynamicObject signBill, String contractNo) {
		// Uses the reduced request that carries only the organization and law entity ids, with no
		// signer details, URLs or files.
		SignReqParam signReqParam = buildSignReqParam(signBill);
		LOGGER.info("invoke IHRCSEContractService#getPrevAndDown signReqParam:{}",
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES));
		SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSEContractService", "getPrevAndDownNew", new Object[] { signReqParam, contractNo });
		LOGGER.info("invoke IHRCSEContractService#getPrevAndDown  signRespParam:{}", signRespParam);
		return signRespParam;
	}

	@Override
	public boolean authStatus(DynamicObject signBill, DynamicObject contractTemplate) {
		SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#authStatus signReqParam:{}",
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES));
		// The boolean result is unboxed from the remote Object, so a null result throws
		// NullPointerException.
		boolean authStatus = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"authStatus", new Object[] { signReqParam });
		LOGGER.info("invoke IHRCSEContractService#authStatus authStatus:{}", authStatus);
		return authStatus;
	}

	@Override
	public boolean signStatus(DynamicObject signBill, DynamicObject contractTemplate, String contractNo) {
		SignReqParam signReqParam = buildSignReqParam(signBill, contractTemplate);
		LOGGER.info("invoke IHRCSEContractService#signStatus signReqParam:{},contractNo：{}",
				LogPrivacyUtil
						.filterPrivacyProp(JSON.parseObject(JSON.toJSONString(signReqParam), Map.class),
								PRIVACY_PROPERTIES),
				contractNo);
		boolean signStatus = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
				"signStatus", new Object[] { signReqParam, contractNo });
		LOGGER.info("invoke IHRCSEContractService#signStatus signStatus:{}", signStatus);
		return signStatus;
	}

	@Override
	public DynamicObject selectKeywordMappingWithCondition(Long contractTemplateId) {
		String formId = "hlcm_contracttemplate";
		LOGGER.info("invoke IHRCSKeywordMappingService#selectKeywordMappingWithCondition contractTemplateId:{}",
				contractTemplateId);
		// Both keyword-mapping lookups send the fixed form id hlcm_contracttemplate along with the
		// template id.
		return  (DynamicObject)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "selectKeywordMappingWithCondition",new Object[]{formId,contractTemplateId});
	}

	@Override
	public DynamicObject selectKeywordMapping(Long contractTemplateId) {
		String formId = "hlcm_contracttemplate";
		LOGGER.info("invoke IHRCSKeywordMappingService#selectKeywordMapping formId:{},contractTemplateId:{}", formId,
				contractTemplateId);
		return (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
				"selectKeywordMapping", new Object[] { formId, contractTemplateId });

	}

	@Override
	@Deprecated
	public Map<String, String> getRealReplacedMap(List<DynamicObject> bills, DynamicObjectCollection keywordMappings) {
		return (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getRealReplacedMap", new Object[]{bills, keywordMappings});
	}

	@Override
	public Map<String, String> getKeyWordRepMapWithCust(List<DynamicObject> bills, DynamicObject customerKeywordMapping, String formId,Map<String, String> customizeKVs) {
		LOGGER.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust start");
		// A null map from the remote service throws NullPointerException on the size calls below.
		Map<String, String> keyWordReplacedMap =  (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordRepMapWithCust", new Object[]{bills, customerKeywordMapping,formId,customizeKVs});
		// The two key sets exist only for the log line. Values that HRStringUtils.isEmpty accepts
		// go to nullValueKeys, and the map is returned unchanged. For example, {a=x, b=""} logs
		// nullValueKeys [b] and notNullValueKeys [a].
		Set<String> nullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
		Set<String> notNullValueKeys = Sets.newHashSetWithExpectedSize(keyWordReplacedMap.size());
		keyWordReplacedMap.forEach((k,v)-> {
			if (HRStringUtils.isEmpty(v)){
				nullValueKeys.add(k);
			}else{
				notNullValueKeys.add(k);
			}
		});
		LOGGER.info("invoke IHRCSEContractService#getKeyWordRepMapWithCust nullValueKeys:{},notNullValueKeys:{}",nullValueKeys,notNullValueKeys);

		return keyWordReplacedMap;
	}

	@Override
	@Deprecated
	public Map<String, String> getKeyWordReplacedMap(List<DynamicObject> bills, DynamicObject customerKeywordMapping,String formId) {
		LOGGER.info("invoke IHRCSEContractService#getKeyWordReplacedMap start");
		Map<String, String> keyWordReplacedMap = (Map<String, String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService",
                "getKeyWordReplacedMap", new Object[]{bills, customerKeywordMapping,formId});
		LOGGER.info("invoke IHRCSEContractService#getKeyWordReplacedMap success");
		return keyWordReplacedMap;
	}

	@Override
	public boolean contSubjectExists(Long currUserOrgId) {
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists fiOrg:{}", currUserOrgId);
		boolean isExists = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "contSubjectExists",
				new Object[] { currUserOrgId });
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists isExists:{}", isExists);
		return isExists;
	}

	@Override
	public boolean contSubjectExistsNew(Long currUserOrgId,DynamicObject signBill) {
		LOGGER.info("invoke IHRCSEContractService#contSubjectExists fiOrg:{}", currUserOrgId);
		// Law entity id stays 0 when the bill has no actual sign company or that company has no
		// law entity.
		long lawentityId = 0;
		DynamicObject signcomhis = signBill.getDynamicObject("actualsigncompanyhis");
		if(signcomhis != null){
			lawentityId = signcomhis.getDynamicObject("lawentity") != null ? signcomhis.getLong("lawentity.id"):0;
		}

		// This two-argument SignReqParam carries only the org id and law entity id, with no signer
		// or file data.
		SignReqParam signReqParam = new SignReqParam(currUserOrgId, lawentityId);

		LOGGER.info("==SignReqParam.contSubjectExistsNew:fiOrg:{},lawentityId:{}==", currUserOrgId, lawentityId);
		boolean isExists = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "contSubjectExistsNew",
				new Object[] { signReqParam });
		LOGGER.info("invoke IHRCSEContractService#contSubjectExistsNew isExists:{}", isExists);
		return isExists;
	}

	@Override
	public boolean cancel(DynamicObject signBill, String contractNo) {
		// The request is built outside the try block, so exceptions from reading the bill
		// propagate and are not turned into false.
		SignReqParam signReqParam = buildSignReqParam(signBill);
        try {
            LOGGER.info("invoke IHRCSEContractService#cancel  contractNo:{}", contractNo);
            boolean result = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService",
                    "cancelNew", new Object[]{signReqParam,contractNo});
            LOGGER.info("invoke IHRCSEContractService#cancel result:{}", result);
            return result;
        }catch (Exception exp){
            LOGGER.info("invoke IHRCSEContractService#cancel error" ,exp);
            return false;
        }
	}

	/**
	 * 获取签署方
	 */
    private Long getReOrgAdminOrgId(DynamicObject signBill) {

    	// The law entity id is read through the actualsigncompanyhis.lawentity.id path on the
    	// bill.
    	Long lawEntityId = signBill.getLong("actualsigncompanyhis.lawentity.id");
    	if(HRObjectUtils.isEmpty(lawEntityId)){
    		// 0L is the "no organization" value that the request builders pass on as fiOrgId.
    		return 0L;
		}
    	// Loads only the adminorg field of the hbss_lawentity record, which is all this method
    	// reads.
    	DynamicObject lawEntity = CommonRepository.queryDynamicObjectByPk("hbss_lawentity", "adminorg",lawEntityId);
    	if (HRObjectUtils.isEmpty(lawEntity)) {
    		return 0L;
		}
    	// A law entity whose adminorg is null throws NullPointerException here.
    	return lawEntity.getDynamicObject("adminorg").getLong("id");
    }

	@Override
	public QFilter getCurrUserDataRuleByEntityNumberAndPermItemId(String entityNumber, String permItemId) {
		Map<String, Object> customParam = Maps.newHashMap();
		// Each data-rule call sends the current user's id, the same fixed code string, the entity
		// or permission item, and an empty custom-parameter map.
		Long userId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#getDataRule entityNumber:{}|permItemId:{}", entityNumber,permItemId);
		QFilter dataRuleQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
				"getDataRule", new Object[] { userId, "1WXBXYCLS05D", entityNumber, permItemId,
						customParam });
		LOGGER.info("invoke IHRCSEContractService#getDataRule:{}", dataRuleQFilter);
		return dataRuleQFilter;
	}

	@Override
	public Map<Object, Boolean> matchDataRule(String entityNumber, String permItemId, Object[] ids) {
		Map<String, Object> customParam = Maps.newHashMap();
		Long userId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#matchDataRule entityNumber:{},permItemId:{},ids:{}",entityNumber,permItemId,ids);
		// The ids are wrapped in a single "id in" filter so the remote service checks them all in
		// one call.
		Map<Object, Boolean> matchDataRuleResult = (Map<Object, Boolean>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
				"matchDataRule", new Object[] { userId, "1WXBXYCLS05D", entityNumber, permItemId,
						new QFilter[] { new QFilter("id", "in", ids) }, customParam });
		LOGGER.info("invoke IHRCSEContractService#matchDataRule matchDataRuleResult:{}", matchDataRuleResult);
		return matchDataRuleResult;
	}

	@Override
	public QFilter getDataRuleForBdProp(String parentEntityNumber, String propFullKey, String permItemId) {
		Map<String, Object> customParam = Maps.newHashMap();
		Long userId = RequestContext.get().getCurrUserId();
		LOGGER.info("invoke IHRCSEContractService#getDataRuleForBdProp parentEntityNumber:{},propFullKey:{},permItemId:{}",parentEntityNumber,propFullKey,permItemId);
		QFilter dataRuleForBdPropQf = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
				"getDataRuleForBdProp", new Object[] { userId, "1WXBXYCLS05D", parentEntityNumber,
						propFullKey, permItemId, customParam });
		LOGGER.info("invoke IHRCSEContractService#getDataRuleForBdProp dataRuleForBdPropQf:{}", dataRuleForBdPropQf);
		return dataRuleForBdPropQf;
	}

	/**
	 * Returns one entry per input id: TRUE when the id passes the current user's data rule on the
	 * property, otherwise FALSE.
	 */
	@Override
	public HashMap<Long, Boolean> matchDataRuleForBdProp(String entityId, String propFullKey, Set<Long> erManFiles) {
		// The data rule is fetched through IHRCSService.getInstance() with a fixed permission item
		// string rather than through this object directly.
		QFilter dataRuleForBdProp = IHRCSService.getInstance().getDataRuleForBdProp(entityId, propFullKey, "47150e89000000ac");
		HashMap<Long, Boolean> erManFileIsPermissionMap = Maps.newHashMapWithExpectedSize(erManFiles.size());

		// A null rule means no restriction, so every id is marked permitted without a query.
		if(dataRuleForBdProp==null){
			erManFiles.forEach(erManFileId-> erManFileIsPermissionMap.put(erManFileId,Boolean.TRUE));
			return erManFileIsPermissionMap;
		}
		// Queries only the id field of records that are both in the given set and match the rule.
		// For example, ids {1,2,3} with records 1 and 3 returned give {1=TRUE, 2=FALSE, 3=TRUE}.
		DynamicObject[] erManFileServiceIdDy = ERManFileRepository.getInstance().queryByFilterAndIds(erManFiles, dataRuleForBdProp, "id");
		Set<Long> permittedIds = Arrays.stream(erManFileServiceIdDy).map(dy->dy.getLong("id")).collect(Collectors.toSet());
		erManFiles.forEach(erManFileID->{
			if(permittedIds.contains(erManFileID))
				erManFileIsPermissionMap.put(erManFileID,Boolean.TRUE);
			else
				erManFileIsPermissionMap.put(erManFileID,Boolean.FALSE);
		});

		return erManFileIsPermissionMap;
	}

	@Override
	public boolean isKDCloudSign(String contractNo) {
		LOGGER.info("param contractNo|{}", contractNo);
		boolean isKDCloud = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSEContractService", "isKDCloudSign",
				new Object[] { contractNo });
		LOGGER.info("response isKDCloud|{}", isKDCloud);
		return isKDCloud;
	}

	/**
	 * 构建签署参数
	 */
	private SignReqParam buildSignReqParam(DynamicObject signBill, DynamicObject contractTemplate) {
		// fiOrgId is 0 when the bill has no law entity or the law entity cannot be loaded.
		Long fiOrgId = getReOrgAdminOrgId(signBill);
		// Both callback URLs open a mobile form for this bill id: the auth URL opens
		// hlcm_signcontractinfo and the hand-sign URL opens hlcm_signresult.
		String authFrontUrl=  UrlService.getDomainContextUrl()
				+ String.format("/mobile.html?form=%s&id=%s", "hlcm_signcontractinfo", signBill.getString("id"));
		String handSignFrontUrl=  UrlService.getDomainContextUrl()
				+ String.format("/mobile.html?form=%s&id=%s", "hlcm_signresult", signBill.getString("id"));

		String selProp = "econtemplatetype.id,econtemplate.id";
		// The row's contracttemplate reference gives the id of the hlcm_contracttemplate record,
		// and only its e-contract template and template type ids are loaded.
		DynamicObject eContractSignTemp = CommonRepository.queryDynamicObjectByPk("hlcm_contracttemplate", selProp,contractTemplate.getDynamicObject("contracttemplate").getLong("id"));

		SignReqParam signReqParam = new SignReqParam(fiOrgId, eContractSignTemp.getLong("econtemplate.id"),
				 eContractSignTemp.getLong("econtemplatetype.id"), false);

		String mobile = signBill.getString("empphone");
		// Strips the country prefix and dashes. For example, "+86-555-0100" becomes "5550100". A
		// null empphone throws NullPointerException.
		mobile = mobile.replace("+86", "").replace("-", "");
		try {
			// Only the hand-sign URL is URL-encoded; the auth URL is set as built. UTF-8 is always
			// supported by the JVM, so the catch only logs.
			signReqParam.setHandSignFrontUrl(URLEncoder.encode(handSignFrontUrl,"UTF-8"));
			signReqParam.setAuthFrontUrl(authFrontUrl);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e);
		}

		// The bill's person and cardtype references must be set, or the getLong calls throw
		// NullPointerException.
		signReqParam.setNaturalId(signBill.getDynamicObject("person").getLong("id"));
		signReqParam.setName(signBill.getString("empname"));
		signReqParam.setMobile(mobile);

		DynamicObject signcomhis = signBill.getDynamicObject("actualsigncompanyhis");
		// Without an actual sign company the law entity id is left at whatever SignReqParam
		// already holds; with one, it is that company's law entity id or 0.
		if (signcomhis != null) {
			long lawentityId = signcomhis.getDynamicObject("lawentity") != null
					? signcomhis.getLong("lawentity.id")
					: 0;
			signReqParam.setLawEntityId(lawentityId);
		}

		DynamicObject cardTypeDy = signBill.getDynamicObject("cardtype");
		// The identity type is the card type's id converted to a string.
		signReqParam.setIdentityType(String.valueOf(cardTypeDy.getLong("id")));
		signReqParam.setIdentity(signBill.getString("cardnumber"));
		signReqParam.setBusinessId(signBill.getString("id"));
		signReqParam.setAppNum("hlcm");
		signReqParam.setCloud("hr");

		// 批量发起方式不同，批量单据一单多文件，批量多任务一单一文件
		String signMode = signBill.getString("signmode");
        // Any sign mode other than BATCH_MULTASK, including null, attaches every entry row's
        // document.
        if (HRStringUtils.equals(signMode, SignModeEnum.BATCH_MULTASK.getValue())) {
            addOneFile(contractTemplate, signReqParam);
        } else {
            addMultiFiles(signBill, signReqParam);
        }

		return signReqParam;
	}

	private void addOneFile(DynamicObject contractTemplate, SignReqParam signReqParam) {
		// Resolves the row's presigndocurl to a real path through the attachment file service and
		// registers it with a name derived from the path.
		FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
		String signDocUrl = contractTemplate
				.getString("presigndocurl");
		String filePath = attachFileServiceExt.getRealPath(signDocUrl);

		// The file name is the text between the last '/' and the last '.'. For example,
		// "/docs/contract.pdf" gives "contract". A path without a '.' after its last '/' throws
		// StringIndexOutOfBoundsException.
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1,
				filePath.lastIndexOf('.'));
		signReqParam.addFile(fileName, filePath);
	}

	private SignReqParam buildSignReqParam(DynamicObject signBill) {
		// Builds the reduced request used by getPrevAndDown, cancel and the batch URL:
		// organization and law entity only, with 0 standing for "none" as in
		// contractSubjectExistsNew.
		Long fiOrgId = getReOrgAdminOrgId(signBill);

		long lawentityId = 0;
		DynamicObject signcomhis = signBill.getDynamicObject("actualsigncompanyhis");
		if(signcomhis != null){
			lawentityId = signcomhis.getDynamicObject("lawentity") != null ? signcomhis.getLong("lawentity.id"):0;
		}

		return new SignReqParam(fiOrgId, lawentityId);
	}

	private void addMultiFiles(DynamicObject signBill, SignReqParam signReqParam) {
		FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
		DynamicObjectCollection entryCollection = signBill.getDynamicObjectCollection("entryentity");
		// Adds one file per entry row in collection order, naming each file the same way as
		// addOneFile; a bill with no rows sends no files.
		for (DynamicObject contractTemplate : entryCollection) {
			String signDocUrl = contractTemplate
					.getString("presigndocurl");
			String filePath = attachFileServiceExt.getRealPath(signDocUrl);

			String fileName = filePath.substring(filePath.lastIndexOf('/') + 1,
					filePath.lastIndexOf('.'));
			signReqParam.addFile(fileName, filePath);
		}
	}

	@Override
	public boolean isSupportBatchSign() {
		// The interface's batch-sign check maps to the remote "isSupportMergeSign" operation,
		// which takes no arguments.
		boolean isSupportBatchSign = (boolean) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSEContractService", "isSupportMergeSign", new Object[]{});
		LOGGER.info("response isSupportBatchSign|{}", isSupportBatchSign);
		return isSupportBatchSign;
	}

	@Override
	public SignRespParam getBatchSignUrl(DynamicObject signBill, List<String> contractNos) {
        // The batch URL request is a plain parameter map rather than a SignReqParam.
        Map<String, Object> params = buildBatchSignUrlParams(signBill, contractNos);

        LOGGER.info("getBatchSignUrl params|{}", params);
        SignRespParam signRespParam = (SignRespParam) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSEContractService", "getBatchSignUrl", new Object[]{params});
        LOGGER.info("getBatchSignUrl response signRespParam|{}", signRespParam);
        return signRespParam;
	}

    private Map<String, Object> buildBatchSignUrlParams(DynamicObject signBill, List<String> contractNos) {
        String mobile = signBill.getString("empphone");
        // The account name is the phone number normalized the same way as the mobile in
        // buildSignReqParam.
        String accountName = mobile.replace("+86", "").replace("-", "");
        String redirectUrl = UrlService.getDomainContextUrl()
                + String.format("/mobile.html?form=%s&id=%s", "hlcm_signresult", signBill.getString("id"));
        SignReqParam signReqParam = buildSignReqParam(signBill);
        Long lawEntityId = signReqParam.getLawEntityId();
        // When the request's law entity id is null or 0, the organization id from
        // getReOrgAdminOrgId is sent in its place.
        if (lawEntityId == null || lawEntityId == 0L) {
            lawEntityId = signReqParam.getFiorg();
        }

        Map<String, Object> params = Maps.newHashMapWithExpectedSize(5);
        try {
            // Unlike buildSignReqParam, an encoding failure here aborts the call with a
            // KDBizException instead of only being logged.
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException exp) {
            LOGGER.error("URLEncoder encode", exp);
            throw new KDBizException(exp.getMessage());
        }

        params.put("contractNos", contractNos);
        params.put("lawEntityId", lawEntityId);
        params.put("accountName", accountName);
        params.put("redirectUrl", redirectUrl);
        // signAllTasks is always TRUE, so the remote call is asked to cover every task of the
        // listed contract numbers.
        params.put("signAllTasks", Boolean.TRUE);

        return params;
    }

}
