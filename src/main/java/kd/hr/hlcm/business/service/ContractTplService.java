/*
 * Holds contract-template helpers: a check for one fixed template id, a keyword-mapping lookup
 * through a remote HR service, and the preview and download of a contract file for the current
 * "entryentity" row. contractpreview and contractdownload both call getPreviewOrDownloadUrl,
 * convert its result with ProxyUtils, and then open the URL or push a client download action.
 * getPreviewOrDownloadUrl prefers the file already stored on the row. Only when there is none does
 * it take either a template-history attachment or a keyword-replaced generated contract, depending
 * on the form and on whether a sign application exists.
 */
package kd.hr.hlcm.business.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.ProxyUtils;

/**
 * @desc 合同模板服务类
 */
public class ContractTplService {
    private static final Log LOGGER = LogFactory.getLog(ContractTplService.class);

    /**
     * 是否为预设模板：合同附件定义(预定义)
     */
    public static boolean checkTplIsPreData(long templateId) {
        // True only for this single fixed template id; every other id gives false.
        return 1555680070209637376L == templateId;
    }

    /**
     * 获取关键字映射数据
     *
     * @param futureVid
     * @return
     */
    public static Object getKeyMap(Long futureVid) {

        Object keyMap = null;
        try {
            // Calls the hrcs keyword-mapping service for the contract-template entity and the
            // given version id. Any exception is logged and swallowed, so callers receive null on
            // failure as well as when nothing is found.
            keyMap = HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "selectKeywordMapping",
                    new Object[]{"hlcm_contracttemplate", futureVid});
        } catch (Exception exception) {
            LOGGER.error("IHRCSKeywordMappingService_selectKeywordMapping_error");
        }
        return keyMap;
    }

    /**
     * 合同预览
     * @param view
     * @param dataModel
     */
    public static void contractpreview(IFormView view, IDataModel dataModel) {
        // Uses the row the user currently has selected; false asks for a preview URL.
        String attachmentUrl = getPreviewOrDownloadUrl(dataModel.getEntryCurrentRowIndex("entryentity"), false,view, dataModel);
        String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
        view.openUrl(previewRealUrl);
    }

    /**
     * 合同下载
     * @param view
     * @param dataModel
     */
    public static void contractdownload(IFormView view, IDataModel dataModel) {
        String attachmentUrl = getPreviewOrDownloadUrl(dataModel.getEntryCurrentRowIndex("entryentity"), true,view , dataModel);
        // A row without a template or without any file yields an empty result, and the download
        // ends here without telling the user.
        if (HRStringUtils.isEmpty(attachmentUrl)) {
            return;
        }
        String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
        // The download is started on the client by adding a "download" action that carries the
        // real URL.
        IClientViewProxy clientViewProxy = (IClientViewProxy) dataModel.getService(IClientViewProxy.class);
        clientViewProxy.addAction("download", downloadRealUrl);
    }

    /**
     * 获取下载或预览的url
     *
     * @param index 分录索引
     * @param downloadOrPreview 下载  或者 预览
     * @return url
     */
    public static String getPreviewOrDownloadUrl(int index, boolean downloadOrPreview, IFormView view, IDataModel dataModel) {
        // The index must point at an existing row of "entryentity".
        DynamicObject entryEntity = dataModel.getEntryRowEntity("entryentity", index);
        // 先读取，一下 是否存在 文件,如果存在 则直接读取文件
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        // This is the real path of any file already stored on the row. When it is non-empty it is
        // used as it is, skipping generation and URL-encoding below.
        String url = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");

        /**
         * @desc ##获取合同文件
         * （1）取合同中已经存在的文件
         * （2）签署列表上，当前一行也有合同生效时，取关键字替换后的临时文件
         * （3）则获取发起模板，即合同模板分录，上的『正文合同』字段值所对应的
         * 合同附件【合同页面关键字替换预处理--原正文。】
         */
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            // A row without a contract template gives null even when a stored file exists, because
            // this check comes after the path is read.
            return null;
        }

        if (HRStringUtils.isEmpty(url)) {
            //查看，合同历史附在具体合同上，签署流程录入的模板，支持在签署清单上预览/下载合同
            String entityId = view.getEntityId();
            DynamicObject dataEntity = dataModel.getDataEntity();
            // The three contract archive forms take the contract path below; any other form is
            // treated as a sign-application bill.
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract") || HRStringUtils.equals(entityId, "hlcm_contractfileemp") || HRStringUtils.equals(entityId, "hlcm_contractfileother");
            if (isContractFileForm) {
                // Looks for the sign application that produced this contract, by the contract
                // number.
                DynamicObject signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null,
                        dataEntity.getString("number"));
                if (HRObjectUtils.isEmpty(signBill)) {
                    // Without a sign application, the file comes from the template-history record
                    // linked to the same row index of the stored contract.
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, dataEntity.getPkValue());
                    DynamicObject contractTemplateEntry = contract.getDynamicObjectCollection("entryentity").get(index);
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null,
                            contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"), "hlcm_contracttemplatehis", "ffileid");
                    // Takes the file id of the first attachment found, or null when the history
                    // record has none.
                    url = Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
                } else {
                    // With a sign application, the contract file is produced by keyword
                    // replacement on the application's row at the same index.
                    url = ISignManageService.getInstance().replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
                }
            } else {
                // On sign-application forms, the open bill is reloaded by id as the apply-base
                // entity so that its rows can be used for generation.
                DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null,
                        dataEntity.getLong("id"));
                url = ISignManageService.getInstance().replaceKeywordGenContract(signBill, signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
            }
            // Turns the attachment or generated path into a real storage path; an empty result
            // ends with null.
            url = attachFileServiceExt.getRealPath(url);
            if (HRStringUtils.isEmpty(url)) {
                return null;
            }
            try {
                // Only the fallback paths are URL-encoded. UTF-8 is a standard charset in Java, so
                // the catch below is not expected to run.
                url = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        // true gives the full attachment URL used for download; false gives the preview URL.
        return downloadOrPreview ? UrlService.getAttachmentFullUrl(url) : UrlService.getAttachmentPreviewUrl(url);

    }

}
