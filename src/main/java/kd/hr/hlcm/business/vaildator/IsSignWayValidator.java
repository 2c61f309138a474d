/*
 * Validates a signing document's sign way in two stages. For electronic signing, the employee's
 * certificate type must be one of four allowed kinds; then the entry rows go to the repository's
 * electronic or paper check. A card-type failure returns at once, so the entry checks run only for
 * documents that pass it. The message is stored in errorMsg and returned.
 */
package kd.hr.hlcm.business.vaildator;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.CertificateTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class IsSignWayValidator extends AbstractErrorMsgSignValidator {
    private static final Log LOGGER = LogFactory.getLog(IsSignWayValidator.class);

    /**
     * Holds the ids of the allowed certificate types, compared against the card type's id; the
     * getCombKey values serve as the Long ids here.
     */
    private static final Set<Long> cardTypeSets = Sets.newHashSet(CertificateTypeEnum.ID_CARD.getCombKey(),
            CertificateTypeEnum.PASSPORT.getCombKey(),
            CertificateTypeEnum.HONG_KONG_AND_MACAO_RESIDENTS_MAINLAND_PASS.getCombKey(),
            CertificateTypeEnum.TAIWAN_RESIDENTS_MAINLAND_PASS.getCombKey());

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        // 获取员工主数据中的证件类型
        DynamicObject cardType = dynamicObject.getDynamicObject("cardtype");
        // 获取签署单中的签署方式
        String signWay = dynamicObject.getString("signway");
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        // 当签署方式为【电子签】时，只能选择证件类型(中国居民身份证、港澳居民来内地通行证、台湾居民来往大陆通行证、护照)
        if (cardType != null && SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
            if (!cardTypeSets.contains(cardType.getLong("id"))) {
                errorMsg = ResManager.loadKDString("检测到当前员工的签署方式为“电子签署”，证件类型仅支持中国居民身份证、护照、港澳居民往来内地通行证、台湾居民来往大陆通行证，请修改。", "IsSignWayValidator_1", "hr-hlcm-business",
                        new Object[] {});
                return errorMsg;
            }
        }
        
        String tmpMsg = "";
        // 如果签署类型是免签不进行后续检查
        if (!CollectionUtils.isEmpty(dys) && !ContractSignUtils.notCheckEntryData(dynamicObject)) {
            if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)){
                // 当签署方式为电子签名
                tmpMsg = ContractSignApplyRepository.getInstance().checkEleSign(dys,tmpMsg);

            } else if (SignWayEnum.PAPER.getCombKey().equals(signWay)){
                tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys,tmpMsg);
            } else {
            	// A sign way other than electronic or paper runs no entry check; it is only
            	// logged, and the result stays empty.
            	LOGGER.warn("signWay|{}", signWay);
            }
        }
        errorMsg = tmpMsg;
        return errorMsg;
    }
}
