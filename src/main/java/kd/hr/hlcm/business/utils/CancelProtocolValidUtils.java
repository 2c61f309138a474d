/*
 * Validation checks for an application to cancel a labour contract, each reading fields of the
 * application object and returning a localized message when the check fails or an empty string
 * when it passes. The methods share no state and do not call one another, so the caller chooses
 * which checks to run and in what order. Only the e-sign check calls a remote service, and the
 * sign-way check hands the template count rule to ContractSignUtils and
 * ContractSignApplyRepository. One instance is shared through getInstance.
 */
package kd.hr.hlcm.business.utils;

import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @description 解除协议校验util类
 */
public class CancelProtocolValidUtils {

    private static final Log LOGGER = LogFactory.getLog(CancelProtocolValidUtils.class);

    /**
     * The class has no instance fields, so this single shared instance holds no state between
     * calls.
     */
    private static final CancelProtocolValidUtils CANCEL_PROTOCOL_VALID_UTILS = new CancelProtocolValidUtils();

    public static CancelProtocolValidUtils getInstance() {
        return CANCEL_PROTOCOL_VALID_UTILS;
    }


    /**
     * Returns the message only when electronic signing is chosen, the original contract has a
     * first entry, and the service reports that entry's contract number as signed by
     * isKDCloudSign. Otherwise it returns an empty string.
     */
    public String isKDCloudSignValidate(DynamicObject applyObject) {
        //原文件是云之家签署的不支持电子签
        DynamicObjectCollection dynamicObjectCollection = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
        // Only the first entry of the original contract is checked; a contract without entries
        // passes.
        DynamicObject dynamicObject = dynamicObjectCollection.isEmpty() ? null : dynamicObjectCollection.get(0);
        String signWay = applyObject.getString("signway");
        if (HRStringUtils.equals(SignWayEnum.ELECTRONIC.getCombKey(),signWay) && !HRObjectUtils.isEmpty(dynamicObject)){
            String contractNo = dynamicObject.getString("contractno");
            LOGGER.info("CancelProtocolValidUtils.isKDCloudSignValidate={}",contractNo);
            // This remote lookup runs only for electronic signing with an existing entry. Paper
            // applications never reach it.
            boolean kdCloudSign = IHRCSService.getInstance().isKDCloudSign(contractNo);
            if (kdCloudSign) {
                return ResManager.loadKDString("原文件电子签署版本较低，暂不支持线上解除合同。当前您可通过纸质签署的方式签订解除协议。", "CancelProtocolValidUtils_0", "hr-hlcm-business");
            }
        }

        return "";
    }


    /**
     * Because && binds tighter than ||, the condition reads (initialised AND electronic) OR (old
     * paper AND electronic). With initbatch 0, old sign way paper and new sign way electronic, the
     * message is returned. A paper application always passes.
     */
    public String isInitOrPaperDataValidate(DynamicObject applyObject) {
        long initBatch = applyObject.getLong("oldcontract.initbatch");
        String oldSignWay = applyObject.getString("oldcontract.signway");
        //1)原合同为初始化数据
        //2)原合同为纸质签署,签署方式为电子签署
        if (initBatch != 0 && SignWayEnum.ELECTRONIC.getCombKey().equals(applyObject.getString("signway"))
                || SignWayEnum.PAPER.getCombKey().equals(oldSignWay) && SignWayEnum.ELECTRONIC.getCombKey().equals(applyObject.getString("signway"))) {
            return ResManager.loadKDString("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。", "CancelProtocolValidUtils_1", "hr-hlcm-business");
        }

        return "";
    }


    /**
     * 获取发起解除必填数据校验接口
     *
     * @param applyObject
     */

    public String CancelProtocolMustInputValidate(DynamicObject applyObject){

        // The switch decides which rule applies. When it is on, date, type, sign way and exactly
        // one template are required. When it is off, none of them may be filled.
        boolean issignprotocol = applyObject.getBoolean("issignprotocol");
        Date signeddate = applyObject.getDate("signeddate");
        DynamicObject contracttype = applyObject.getDynamicObject("contracttype");
        String signway = applyObject.getString("signway");
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("entryentity");
        if (issignprotocol){
            //如果开关选择为是的话，entryEntity中的数据不能为0.
            if (entryentity.size() == 0 ){
                return ResManager.loadKDString("您已开启“是否签订解除协议”开关，请按要求维护“待新签的劳动合同解除协议”区域中的信息。", "CancelProtocolValidUtils_8", "hr-hlcm-business");
            }else if(signeddate == null || HRObjectUtils.isEmpty(contracttype) || HRStringUtils.isEmpty(signway)
                    || (SignWayEnum.ELECTRONIC.getCombKey().equals(signway) && entryentity.size() != 1) || entryentity.size() >1){
                // Reached only when there is at least one entry, so both entry checks reject any
                // count above one. For example, a paper application with two templates gets this
                // message.
                return ResManager.loadKDString("检测到当前需签订解除协议，请填写完整预计签订日期、合同类型、签署方式，如果签署方式为“电子签署”，则解除协议合同模板为必填且最多填写一个。", "CancelProtocolValidUtils_2", "hr-hlcm-business");
            }

            //如果签署日期，合同类型，签署方式，合同模板都录入的情况下，需要考虑适用场景是否 是 ‘其他附属协议'
            Long contractCat = applyObject.getLong("contracttype.group.id");
            LOGGER.info("CancelProtocolValidUtils.matchTemplateContractType.contractCat={}",contractCat);
            // The group id of the contract type's category is compared as text with one fixed id,
            // and any other category fails. A missing contract type has already returned above.
            if (!HRStringUtils.equals("1366793317483942912",String.valueOf(contractCat))){
                return ResManager.loadKDString("合同类型的合同大类需为其他附属协议，请修改。", "CancelProtocolValidUtils_6", "hr-hlcm-business");
            }

            // The collection is non-empty here, because size 0 returned earlier. Only the first
            // entry's template is compared, it is compared by type name rather than id, and an
            // entry without a template passes.
            if(!CollectionUtils.isEmpty(entryentity)) {
                DynamicObject dynamicObject = entryentity.get(0);
                //判断合同模板不为空的情况下，判断模板与上层的合同类型是否一致。
                DynamicObject contracttemplate = dynamicObject.getDynamicObject("contracttemplate");
                if ( contracttemplate != null && !HRStringUtils.equals((contracttemplate.getString("contracttype.name")),(contracttype.getString("name")))) {
                    return ResManager.loadKDString("合同模板的合同类型与填写的合同类型需一致，请修改。", "CancelProtocolValidUtils_7", "hr-hlcm-business");
                }
            }

        }else {
            // With the switch off, any one filled field or any entry returns the message.
            boolean existContractTemplate = !CollectionUtils.isEmpty(entryentity);
            if (signeddate != null || !HRObjectUtils.isEmpty(contracttype) || !HRStringUtils.isEmpty(signway) || existContractTemplate){
                return ResManager.loadKDString("如需签订解除协议，请填写完整预计签订日期、合同类型、签署方式、合同模板（至多填1个）；若不需签订解除协议，则无需填写以上内容。","CancelProtocolValidUtils_5", "hr-hlcm-business");
            }
        }

        // Reaching here means every check in the active branch passed.
        return "";
    }

    /**
     * 签署方式和合同模板匹配数量校验
     */

    public String matchSignwayValidate(DynamicObject applyObject){
        String signway = applyObject.getString("signway");
        DynamicObjectCollection dys = applyObject.getDynamicObjectCollection("entryentity");
        String tmpMsg = "";
        // When ContractSignUtils.notCheckEntryData returns true, the template count is not checked
        // at all.
        if (ContractSignUtils.notCheckEntryData(applyObject)) {
            return tmpMsg;
        }
        if (SignWayEnum.ELECTRONIC.getCombKey().equals(signway)) {
            // 电子签署，合同模板数量等于1
            tmpMsg = ContractSignApplyRepository.getInstance().checkEleSignOnly(dys);
        }
        // The two sign ways exclude each other, so at most one check runs. tmpMsg is still empty
        // when it is passed to checkPaperSign, and any other sign way returns an empty string.
        if (SignWayEnum.PAPER.getCombKey().equals(signway)) {
            // 纸质签署,且没有电子签署的情形
            tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys, tmpMsg);
        }

        return tmpMsg;
    }


    /**
     * 校验预计签订日期不能早于老的开始日期
     * @param applyObject
     */

    public String signDateCannotBeforeOldStartDateValidate(DynamicObject applyObject){
        Date startDate = applyObject.getDate("oldcontract.startdate");
        Date signedDate = applyObject.getDate("signeddate");
        //签订日期早于原合同开始日期时提示
        if (!HRObjectUtils.isEmpty(signedDate) && signedDate.before(startDate)) {
            // The message uses Locale.ROOT and fills its placeholder with the old start date
            // formatted by HRDateTimeUtils.formatDate.
            return String.format(Locale.ROOT, ResManager.loadKDString("解除协议预计签订日期应晚于或等于原合同开始日期“%s”。", "CancelProtocolValidUtils_3", "hr-hlcm-business"),
                    HRDateTimeUtils.formatDate(startDate));
        }
        return "";
    }


    /**
     * 校验存在单据条目大于1
     * @param applyObject
     */

    public String isExistMultiEntry(DynamicObject applyObject,String protocolType){
        //是否存在单据条目大于1
        DynamicObjectCollection entryentity = applyObject.getDynamicObjectCollection("oldcontract.entryentity");
        // More than one entry on the original contract means other files were signed with it. The
        // method only warns about this. protocolType fills both placeholders.
        if (!CollectionUtils.isEmpty(entryentity) && entryentity.size() > 1){
            return String.format(Locale.ROOT, ResManager.loadKDString("检测到原%1s签署时一并签署了其它文件，%2s解除时，其它文件在系统中也会一并解除。", "CancelProtocolValidUtils_4", "hr-hlcm-business"),protocolType,protocolType);
        }
        return "";
    }



}
