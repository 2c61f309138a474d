/* Stand-in of the host platform's e-sign request: the signer, the signing subject and the files to sign. */
package kd.hr.hbp.common.model.econtract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SignReqParam implements Serializable {
	private Long fiorg;
	private Long lawEntityId;
	private Long eContTemplateId;
	private Long eContTemplateTypeId;
	private boolean merge;
	private String handSignFrontUrl;
	private String authFrontUrl;
	private Long naturalId;
	private String name;
	private String mobile;
	private String identityType;
	private String identity;
	private String businessId;
	private String appNum;
	private String cloud;
	private final List<Map<String, String>> files = new ArrayList<>();

	public SignReqParam(Long fiorg, Long eContTemplateId, Long eContTemplateTypeId, boolean merge) {
		this.fiorg = fiorg;
		this.eContTemplateId = eContTemplateId;
		this.eContTemplateTypeId = eContTemplateTypeId;
		this.merge = merge;
	}

	public SignReqParam(Long fiorg, Long lawEntityId) {
		this.fiorg = fiorg;
		this.lawEntityId = lawEntityId;
	}

	public void addFile(String fileName, String filePath) {
		Map<String, String> file = new LinkedHashMap<>();
		file.put("fileName", fileName);
		file.put("filePath", filePath);
		files.add(file);
	}

	public List<Map<String, String>> getFiles() { return files; }
	public Long getFiorg() { return fiorg; }
	public Long getLawEntityId() { return lawEntityId; }
	public void setLawEntityId(Long lawEntityId) { this.lawEntityId = lawEntityId; }
	public Long getEContTemplateId() { return eContTemplateId; }
	public Long getEContTemplateTypeId() { return eContTemplateTypeId; }
	public boolean isMerge() { return merge; }
	public String getHandSignFrontUrl() { return handSignFrontUrl; }
	public void setHandSignFrontUrl(String handSignFrontUrl) { this.handSignFrontUrl = handSignFrontUrl; }
	public String getAuthFrontUrl() { return authFrontUrl; }
	public void setAuthFrontUrl(String authFrontUrl) { this.authFrontUrl = authFrontUrl; }
	public Long getNaturalId() { return naturalId; }
	public void setNaturalId(Long naturalId) { this.naturalId = naturalId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getIdentityType() { return identityType; }
	public void setIdentityType(String identityType) { this.identityType = identityType; }
	public String getIdentity() { return identity; }
	public void setIdentity(String identity) { this.identity = identity; }
	public String getBusinessId() { return businessId; }
	public void setBusinessId(String businessId) { this.businessId = businessId; }
	public String getAppNum() { return appNum; }
	public void setAppNum(String appNum) { this.appNum = appNum; }
	public String getCloud() { return cloud; }
	public void setCloud(String cloud) { this.cloud = cloud; }
}
