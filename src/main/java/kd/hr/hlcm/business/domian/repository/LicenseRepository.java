/*
 * Wraps the HR licence checks. One kind is a count check for a page, which may also show a
 * notification on a form view; the other checks whether a person may start a protocol, singly or
 * in bulk. Page checks pass the same fixed code with the page number to HRCertCommonHelper and
 * read the infoType, showMessage and message keys of the returned map. Person checks go to
 * HRCertValidateServiceHelper. The class is used through one shared instance.
 */
package kd.hr.hlcm.business.domian.repository;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

/**
 * @ClassName LicenseRepository
 */
public class LicenseRepository {

    private static final Log LOGGER = LogFactory.getLog(LicenseRepository.class);
    private static final LicenseRepository LICENSE_REPOSITORY = new LicenseRepository();

    private LicenseRepository() {
    }

    public static LicenseRepository getInstance() {
        return LICENSE_REPOSITORY;
    }

    /**
     * 校验license
     */
    public boolean verifyCertCount(IFormView formView, String pageNumber) {
        // 获取license校验结果
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXBXYCLS05D", pageNumber);
        LOGGER.info("LicenseRepository verifyCertCount|{}", JSON.toJSONString(verifyResult));
        // The result map is read by key: infoType picks the case, showMessage decides whether
        // anything is displayed, and message holds the text.
        String verifyCertInfoType = verifyResult.get("infoType");
        boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
        boolean isForbidden = HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
        boolean isExceed = HRStringUtils.equals(HRCertPromptInfoTypeEnum.EXCEED.getName(), verifyCertInfoType);

        // Display and outcome are separate: when showMessage is false nothing is shown, yet a
        // forbidden result still returns false.
        if (ifShowMessage) {
            String verifyCertMessage = verifyResult.get("message");
            if (isForbidden) {
                formView.showErrorNotification(verifyCertMessage);
            } else if (isExceed && !(formView instanceof IListView)) {
                formView.showTipNotification(verifyCertMessage);
            }
        }
        // Only the forbidden case blocks; any other infoType, including a missing one, returns
        // true.
        return !isForbidden;
    }

    /**
     * 校验license，返回校验结果
     */
    public Map<String, String> verifyCertCountForForm(String pageNumber) {
        // Runs the same check without any display, leaving the caller to read the returned map.
        return HRCertCommonHelper.verifyCertCount("1WXBXYCLS05D", pageNumber);
    }

    /**
     * 校验当前人员是否具有发起协议的license
     */
    public String checkPersonLicenses(DynamicObject dynamicObject) {
        LOGGER.info("LicenseRepository.checkPersonLicenses={}", HRObjectUtils.isEmpty(dynamicObject) ? null : dynamicObject.getLong("ermanfile.person.id"));
        long personId = dynamicObject.getLong("ermanfile.person.id");
        String protocolType = dynamicObject.getString("protocoltype");
        String protocolMsg = null;
        // Maps protocoltype "1", "2" or "3" to the label of its new-sign action. Any other value
        // leaves protocolMsg null, and it is passed on as is.
        switch (protocolType){
            //劳动合同
            case "1":
                protocolMsg = ResManager.loadKDString("劳动合同新签", "LicenseRepository_1", "hr-hlcm-business");
                break;
            //用工协议
            case "2":
                protocolMsg = ResManager.loadKDString("用工协议新签", "LicenseRepository_2", "hr-hlcm-business");
                break;
            //其他附属协议
            case "3":
                protocolMsg = ResManager.loadKDString("其他附属协议新签", "LicenseRepository_3", "hr-hlcm-business");
                break;
            default:break;
        }
        // The validation message comes from HRCertValidateServiceHelper using the person id and
        // the label. It is logged and returned unchanged.
        String validateMsg = HRCertValidateServiceHelper.getValidataMsg(personId,protocolMsg);
        LOGGER.info("HRCertValidateServiceHelper.getValidataMsg={}",validateMsg);
        return validateMsg;
    }

    public Map<Long,Map<String,Object>> batchCheckPersonLicenses(List<Long> personIds){
        // Passes the whole id list in one call and returns the per-person result map it gives
        // back.
        Map<Long,Map<String,Object>> longMapMap = HRCertValidateServiceHelper.checkPersonLicenses(personIds);
        return longMapMap;
    }
}
