/* Stand-in of the host platform's e-sign response: the contract number, the sign URLs and the seal info. */
package kd.hr.hbp.common.model.econtract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignRespParam implements Serializable {
	private String contractNo;
	private String authUrl;
	private String handSignUrl;
	private SealInfo sealInfo;

	public String getContractNo() { return contractNo; }
	public void setContractNo(String contractNo) { this.contractNo = contractNo; }
	public String getAuthUrl() { return authUrl; }
	public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
	public String getHandSignUrl() { return handSignUrl; }
	public void setHandSignUrl(String handSignUrl) { this.handSignUrl = handSignUrl; }
	public SealInfo getSealInfo() { return sealInfo; }
	public void setSealInfo(SealInfo sealInfo) { this.sealInfo = sealInfo; }

	@Override
	public String toString() {
		return "SignRespParam{contractNo=" + contractNo + ", authUrl=" + authUrl + ", handSignUrl=" + handSignUrl
				+ ", sealInfo=" + sealInfo + "}";
	}

	public static class SealInfo implements Serializable {
		private String previewOfMobileUrl;
		private List<String> downloadUrlList = new ArrayList<>();

		public String getPreviewOfMobileUrl() { return previewOfMobileUrl; }
		public void setPreviewOfMobileUrl(String previewOfMobileUrl) { this.previewOfMobileUrl = previewOfMobileUrl; }
		public List<String> getDownloadUrlList() { return downloadUrlList; }
		public void setDownloadUrlList(List<String> downloadUrlList) { this.downloadUrlList = downloadUrlList; }

		@Override
		public String toString() {
			return "SealInfo{previewOfMobileUrl=" + previewOfMobileUrl + ", downloadUrlList=" + downloadUrlList + "}";
		}
	}
}
