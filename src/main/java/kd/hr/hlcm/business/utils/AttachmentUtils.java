/*
 * Copies and binds attachment records for HR contract sign bills and their contracts. Form views
 * get their attachment panel's entity id from the sign bill's protocol and business type.
 * Attachment rows in bos_attachment are cloned from one panel, bill type and primary key to
 * another, outside the caller's transaction. signAttachmentToContract drives the flow. It first
 * builds a map of the non-labor contracts named in bill entry rows, then copies each bill's paper
 * and panel attachments to its contract. It then copies entry-row attachments to those mapped
 * contracts, and finally copies cancel and stop bill attachments to the old contract.
 */
package kd.hr.hlcm.business.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

import org.apache.commons.lang3.RandomUtils;

/**
 * Stateless static helpers; the constants name the bos_attachment table and the columns the copy
 * queries filter and rewrite.
 */
public class AttachmentUtils {
	/**
	 * Column names of a bos_attachment row: panel key, owning bill primary key and owning bill
	 * entity id.
	 */
	private static final String FATTACHMENTPANEL = "fattachmentpanel";
	private static final String FINTERID = "finterid";
	private static final String FBILLTYPE = "fbilltype";
	private static final String ATTACHMENT_KEY = "attachmentpanel";
	private static final String BOS_ATTACHMENT = "bos_attachment";
	/**
	 * The archive, check and stop list forms also have their paper attachment panel pointed at the
	 * paper-sign entity; every form then has its main panel's entity id set through the key
	 * overload.
	 */
	public static void bindAttachment(IFormView formView) {
		String formId = formView.getFormShowParameter().getFormId();
		if(SignTabEnum.P_ARCHIVE.getSourceListFormId().equals(formId)
				|| SignTabEnum.P_CHECK.getSourceListFormId().equals(formId)
				|| SignTabEnum.P_STOP.getSourceListFormId().equals(formId)
				) {
			AttachmentPanel attachmentPanel = formView.getControl("paperattachment");
			attachmentPanel.setEntityId("hlcm_papersign_comp");
		}
		bindAttachment(formView, ATTACHMENT_KEY);
	}
	
	/**
	 * Reads the company notification panel first and falls back to the employee notification panel
	 * only when that gives none. Each found row gets visible "11" before binding. When both are
	 * empty the panel is left as it was, not cleared.
	 */
	public static void bindAttachment(AttachmentPanel attachmentPanel,String formId, String pkId) {
		List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments(formId, pkId, "companysignnotify");
		if(CollectionUtils.isEmpty(attachmentList)) {
			attachmentList = AttachmentServiceHelper.getAttachments(formId, pkId, "empsignnotify");
		} 
		if(!CollectionUtils.isEmpty(attachmentList)) {
            attachmentList.forEach(attachment -> attachment.put("visible", "11"));
			attachmentPanel.bindData(attachmentList);
		} 
	}
	
	/**
	 * Only sets the panel's entity id, derived from the form's current data entity; no attachment
	 * rows are loaded here.
	 */
	public static void bindAttachment(IFormView formView, String attachmentKey) {
		DynamicObject dataEntity = formView.getModel().getDataEntity();
		AttachmentPanel attachmentPanel = formView.getControl(attachmentKey);
		attachmentPanel.setEntityId(getSignBillEntityId(dataEntity));
	}
	
	/**
	 * Chooses the entity by protocol type, then by business type; unmatched pairs return an empty
	 * string. Example: protocol "1" with business "3" gives hlcm_contractapplychange, while
	 * protocol "2" with business "3" matches no case and gives "". Protocol "3" ignores the
	 * business type. A null protocoltype makes the switch throw NullPointerException.
	 */
	private static String getSignBillEntityId(DynamicObject signBill) {
			String businessType = signBill.getString("businesstype");
			String protocolType = signBill.getString("protocoltype");
			String entityId = "";
				switch (protocolType) {
				case "1":
					switch (businessType) {
					case "2":
						entityId = "hlcm_contractapplyrenew";
						break;
					case "3":
						entityId = "hlcm_contractapplychange";
						break;
					case "4":
						entityId = "hlcm_contractapplycancel";
						break;
					case "5":
						entityId = "hlcm_contractapplyend";
						break;
					case "1":
						entityId = "hlcm_contractapplynew";
						break;
					default:
						break;
					}
					break;
					
				case "2":
					switch (businessType) {
					case "4":
						entityId = "hlcm_empprotocolrelieve";
						break;
					case "5":
						entityId = "hlcm_empprotocolterminate";
						break;
					case "1":
						entityId = "hlcm_empprotocolnew";
						break;
					default:
						break;
					}
					break;
				case "3":
					entityId = "hlcm_otheragreements";
					break;
				default:
					break;
				}
		return entityId;
	}
	
	/**
	 * Each comparison has the enum key on the left, so a null protocoltype falls through to
	 * hlcm_contract.
	 */
	private static String getContractEntityId(DynamicObject contract) {
		String protocolType = contract.getString("protocoltype");
		if(ProtocolTypeEnum.YG.getCombKey().equals(protocolType)) {
			return "hlcm_contractfileemp";
		} else if(ProtocolTypeEnum.FS.getCombKey().equals(protocolType)) {
			return "hlcm_contractfileother";
		}else {
			return "hlcm_contract";
		}

	}
	
	/**
	 * Runs under TX.notSupported, so the load and save happen outside any caller transaction, and
	 * a caller rollback leaves the copies in place. Source rows match on panel and primary key,
	 * and on bill type only when srcBillType is non-null; a null bill type matches rows of any
	 * bill type. When no source rows exist, nothing is saved.
	 */
	public static void copyAttachment(String srcAttachmentPanel, String srcBillType , String srcPKId, String destAttachmentPanel, String destBillType, String destPKId) {
		try (TXHandle txHandle = TX.notSupported()){
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
			QFilter filter = new QFilter(FATTACHMENTPANEL, "=", srcAttachmentPanel)
					.and(new QFilter(FINTERID, "=", String.valueOf(srcPKId)));
			if(null != srcBillType) {
				filter = filter.and(new QFilter(FBILLTYPE, "=", srcBillType));
			}
			DynamicObject[] srcDyn = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
			if(null == srcDyn || srcDyn.length == 0) {
				return;
			}
			DynamicObject[] destDyn = new DynamicObject[srcDyn.length];
			// Each copy starts as a new empty row filled from its source and is then re-pointed at
			// the destination key, panel and bill type. FNUMBER is set to the value
			// BosAttachmentRepository returns for the source number, not to the source number
			// itself.
			for (int i = 0; i < srcDyn.length; i++) {
				destDyn[i] = hrBaseServiceHelper.generateEmptyDynamicObject();
				HRDynamicObjectUtils.copy(srcDyn[i], destDyn[i]);
				destDyn[i].set(FINTERID, destPKId);
				destDyn[i].set(FATTACHMENTPANEL, destAttachmentPanel);
				destDyn[i].set(FBILLTYPE, destBillType);
				String number = srcDyn[i].getString("FNUMBER");
				String attUid = BosAttachmentRepository.getInstance().getAttUid(number);
				destDyn[i].set("FNUMBER", attUid);
			}
			// All copies are saved in one call.
			hrBaseServiceHelper.save(destDyn);
		}
	}
	
	/**
	 * Registers a file that already sits in the attachment file service at url as one
	 * bos_attachment row, with its size read from that service. The creator and modifier are the
	 * current user, and both timestamps are signDate, or the current time when signDate is null.
	 */
	public static void writeAttachment(String attachmentKey, String formId, String pkId, String url, String fileName, Date signDate) {
		FileService fileService = FileServiceFactory.getAttachmentFileService();
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(BOS_ATTACHMENT);
		DynamicObject attachment = hrBaseServiceHelper.generateEmptyDynamicObject();
		long fileSize = fileService.getFileSize(url);
		// fileName must contain a dot, otherwise split[1] throws; it is split at the last dot:
		// "contract.v2.pdf" gives name "contract.v2" and extension "pdf".
		String[] split = fileName.split("\\.(?=[^.]*$)");
		attachment.set(FINTERID, pkId);
		attachment.set("ffileid", url);
		attachment.set(FATTACHMENTPANEL, attachmentKey);
		attachment.set(FBILLTYPE, formId);
		attachment.set("fmodifytime", Optional.ofNullable(signDate).orElseGet(Date::new));
		attachment.set("fcreatetime", Optional.ofNullable(signDate).orElseGet(Date::new));
		attachment.set("fmodifymen", RequestContext.get().getCurrUserId());
		attachment.set("fcreatemen", RequestContext.get().getCurrUserId());
		attachment.set("fattachmentsize", fileSize);
		// The name and the alias both get the base name without the extension.
		attachment.set("fattachmentname", split[0]);
		attachment.set("faliasfilename", split[0]);
		attachment.set("fextname", split[1]);
		attachment.set("FNUMBER", AttachmentServiceHelper.generateUid());
		// Only the save runs outside the caller's transaction; the size lookup above does not.
		try (TXHandle txHandle = TX.notSupported()){
			hrBaseServiceHelper.saveOne(attachment);
		}
	}
	
	/**
	 * Loads the bills' contracts with protocoltype and signway, then pairs each contract with its
	 * bill by contract number.
	 */
	public static void signAttachmentToContract(DynamicObject... signBills) {
		DynamicObject[] contracts = ContractRepository.getInstance().loadBySignBills(signBills,String.join(",", "protocoltype", "signway"));
		// Keyed by the bill's contract number. When two bills share a number the first is kept,
		// and the other bill's attachments are not copied in the loop below.
		Map<String, DynamicObject> signBillMap = Arrays.stream(signBills)
				.collect(Collectors.toMap(bill -> bill.getString("contractnumber"), bill -> bill, (v1, v2) -> v1));
		// 查询签收单分录中非劳动合同类别的合同
		Map<String, DynamicObject> contractMap = getFsOnPageLaborContract(signBills);
		for (DynamicObject contract : contracts) {
			String entityId = getContractEntityId(contract);
			DynamicObject signBill = signBillMap.get(contract.getString("number"));
			// Contracts with no matching bill are skipped.
			if(signBill != null) {
				String signBillId = signBill.getString("id");
				String id = contract.getString("id");
				// 纸质合同复制到合同附件
				if(SignWayEnum.PAPER.getCombKey().equals(contract.getString("signway"))) {
					copyAttachment("paperattachment", "hlcm_papersign_comp", signBillId, "paperattachment", entityId, id);
				}
				// A cancel bill's entry rows are copied once, with its original contract, below.
				if(!BusinessTypeEnum.CANCEL.getCombKey().equals(signBill.getString("businesstype"))) {
					handlePageLaborContractFsAttach(signBill, contractMap);
				}
				// A null source bill type lets every main-panel row under the bill's key be
				// copied.
				copyAttachment(ATTACHMENT_KEY, null, signBillId, ATTACHMENT_KEY, entityId, id);
			}
		}
		// 解除、终止单签收后将附件复制到原合同
		DynamicObject[] stopSignBills = Stream.of(signBills)
			.filter(bill -> Arrays.asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey())
			.contains(bill.getString("businesstype")))
			.toArray(DynamicObject[]::new);
		// The map overload also reruns entry-row handling for these bills. Stop bills are rejected
		// there, so only cancel bills get their entry rows copied, which makes up for the skip
		// above.
		signAttachmentToOldContract(contractMap, stopSignBills);
	}
	
	/**
	 * Exits when no contract qualified, when the bill is not a labor-protocol bill, or when it is
	 * a stop bill. Only bills flagged issignother or issignprotocol go on. For each entry row
	 * outside the labor category whose contract is in contractMap, a paper bill also gets the
	 * row's own files copied. The bill's main panel is then copied to that contract, so duplicate
	 * rows with the same number give duplicate copies.
	 */
	private static void handlePageLaborContractFsAttach(DynamicObject signBill, Map<String, DynamicObject> contractMap) {
		if(contractMap.isEmpty() || !ProtocolTypeEnum.CON.getCombKey().equals(signBill.getString("protocoltype")) 
				|| BusinessTypeEnum.STOP.getCombKey().equals(signBill.getString("businesstype"))) {
			return;
		}
		if(signBill.getBoolean("issignother") || signBill.getBoolean("issignprotocol")) {
			DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
			if(CollectionUtils.isEmpty(dys)) {
				return;
			}
			// Each nested copyAttachment opens its own notSupported scope as well.
			try (TXHandle txHandle = TX.notSupported()) {
				for (DynamicObject entryRow : dys) {
					if(Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
						continue;
					}
					DynamicObject contract = contractMap.get(entryRow.get("entrycontractnumber"));
					if(contract == null) {
						continue;
					}
					// 在页劳务合同-合同附件页签
						// 纸质
					if(SignWayEnum.PAPER.getCombKey().equals(signBill.getString("signway"))) {
						copyPageToFs(entryRow, contract);
					}
				// 签收单-附件列表页签
					copyAttachment(ATTACHMENT_KEY, null, signBill.getString("id"), ATTACHMENT_KEY, getContractEntityId(contract), contract.getString("id"));
				}

			}
		}
		
	}
	
	
	/**
	 * Reads each entry attachment's file, stages it in the temp file cache with a lifetime
	 * argument of 7200, and describes it as upload data. It then saves the whole list under the
	 * paperattachment panel of hlcm_contractfileother for the contract's id. A null or empty
	 * collection saves nothing.
	 */
	private static void copyPageToFs(DynamicObject entryRow, DynamicObject contract) {
		String entityId = "hlcm_contractfileother";
		// 在页合同附件信息
		DynamicObjectCollection atts = entryRow.getDynamicObjectCollection("entryattachment");
		if(!CollectionUtils.isEmpty(atts)) {
			List<Map<String, Object>> attachDataList = new ArrayList<>();
			atts.forEach(attach -> {
				DynamicObject attachObj = attach.getDynamicObject("fbasedataid");
				Map<String, Object> attachMap = new HashMap<>();
				attachMap.put("description", attachObj.getString("description"));
				attachMap.put("type", attachObj.getString("type"));
				InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attachObj.getString("url"));
				String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(attachObj.getString("name"), new BufferedInputStream(inputStream),
						7200);
				attachMap.put("url", saveUrl);
				// Each file gets its own generated upload uid.
				attachMap.put("uid", getUid().toString());
				attachMap.put("name", attachObj.getString("name"));
				attachMap.put("size", attachObj.get("size"));
				attachMap.put("fattachmentpanel", "paperattachment");
				attachMap.put("entityNum", entityId);
				attachMap.put("billPkId", String.valueOf(contract.getLong("id")));
				// lastModified is the current time in milliseconds.
				attachMap.put("lastModified", new Date().getTime());
				attachMap.put("status", "success");
				attachMap.put("client", null);
				attachDataList.add(attachMap);
			});
			Map<String, Object> attachmentMap = new HashMap<>(2);
			attachmentMap.put("paperattachment", attachDataList);
			// The map key must match the panel key set in each row, paperattachment; hlcm is
			// passed as the app.
			AttachmentServiceHelper.saveTempAttachments(entityId, contract.getLong("id"),"hlcm", attachmentMap);
		}
	}
	
	/**
	 * Builds "rc-upload-" + current milliseconds + "-" + a random integer from 1 to 9, because
	 * nextInt's upper bound of 10 is exclusive; for example "rc-upload-<millis>-7".
	 */
	private static StringBuffer getUid() {
		StringBuffer uid = new StringBuffer("rc-upload-");
		uid.append(new Date().getTime());
		uid.append("-");
		int index = RandomUtils.nextInt(1, 10);
		uid.append(index);
		return uid;
	}
	
	// 劳动合同签收单（非终止）分录中非劳动合同类别的合同，按合同编号分组
	private static Map<String, DynamicObject> getFsOnPageLaborContract(DynamicObject... signBills) {
		// Uses the same bill and row conditions as handlePageLaborContractFsAttach, so both agree
		// on which contracts qualify.
		Set<String> numbers = new HashSet<>(8);
		// Collects entry-row contract numbers from labor-protocol, non-stop bills whose contract
		// type group is not the labor category. The set loads each repeated number once.
		for (DynamicObject signBill : signBills) {
			if(ProtocolTypeEnum.CON.getCombKey().equals(signBill.getString("protocoltype"))
					&& !BusinessTypeEnum.STOP.getCombKey().equals(signBill.getString("businesstype"))) {
				DynamicObjectCollection dys = signBill.getDynamicObjectCollection("entryentity");
				if(CollectionUtils.isEmpty(dys)) {
					continue;
				}
				for (DynamicObject entryRow : dys) {
					if(!Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
						numbers.add(entryRow.getString("entrycontractnumber"));
					}
				}
			}
		}
		// Loaded with protocoltype and signway and keyed by number; if two contracts share a
		// number, the first is kept.
		if(!numbers.isEmpty()) {
			DynamicObject[] contracts = ContractRepository.getInstance().loadByNumbers(numbers,
				String.join(",", "protocoltype", "signway"));
			if(contracts != null && contracts.length > 0) {
				return Arrays.stream(contracts).collect(Collectors.toMap(val -> val.getString("number"), val -> val, (v1, v2) -> v1));
			}
		}
		
		// An empty map when nothing qualifies or nothing loads; handlePageLaborContractFsAttach
		// checks isEmpty first.
		return new HashMap<>(0);
	}
	
	/**
	 * First copies each bill's attachments to its old contract, then copies entry-row attachments
	 * to the mapped contracts.
	 */
	public static void signAttachmentToOldContract(Map<String, DynamicObject> contractMap, DynamicObject... signBills) {
		signAttachmentToOldContract(signBills);
		// 将签收单分录中在页劳务合同的附件复制到对应的合同
		for (DynamicObject signBill : signBills) {
			handlePageLaborContractFsAttach(signBill, contractMap);
		}
		
	}
	
	
	/**
	 * Bills with an empty oldcontract are skipped. For each of the others, the main panel is
	 * copied only from rows whose bill type is the bill's own entity id, and the paper panel from
	 * the paper-sign entity. Both go into the old contract's entity, chosen by its protocol type.
	 */
	public static void signAttachmentToOldContract(DynamicObject... signBills) {
		for (DynamicObject signBill : signBills) {
			DynamicObject oldContract = signBill.getDynamicObject("oldcontract");
			if (HRObjectUtils.isEmpty(oldContract)) {
				continue;
			}
			String destBillType = getContractEntityId(oldContract);
			String srcBillType = getSignBillEntityId(signBill);
			copyAttachment(ATTACHMENT_KEY, srcBillType, signBill.getPkValue().toString(), ATTACHMENT_KEY, destBillType,
					oldContract.getPkValue().toString());
			copyAttachment("paperattachment", "hlcm_papersign_comp", signBill.getPkValue().toString(), "paperattachment", destBillType, oldContract.getPkValue().toString());
		}
	}
	
	/**
	 * 清空附件
	 * @param attachmentPanel
	 */
	public static void clearAttachmentData(AttachmentPanel attachmentPanel) {
		// A null panel is ignored; otherwise binding an empty list clears its displayed rows.
		if(null != attachmentPanel) {
			attachmentPanel.bindData(new ArrayList<>());
		}
	}
}
