/*
 * Runs the sign-way entry checks for imported documents, passing the entry rows to the
 * repository's electronic or paper check according to signway.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.SignWayEnum;

public class ImportSignWayValidator  extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String signWay = dynamicObject.getString("signway");
        DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
        String tmpMsg = "";
        // 如果签署类型是免签不进行后续检查
        if (!CollectionUtils.isEmpty(dys) && !ContractSignUtils.notCheckEntryData(dynamicObject)){
            if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)){
                // 当签署方式为电子签名
                tmpMsg = ContractSignApplyRepository.getInstance().checkEleSign(dys,tmpMsg);

            } else if (SignWayEnum.PAPER.getCombKey().equals(signWay)){
                tmpMsg = ContractSignApplyRepository.getInstance().checkPaperSign(dys,tmpMsg);
            }
        }
        // The field is always overwritten, so a sign way that is neither electronic nor paper also
        // sets it to the empty string.
        errorMsg = tmpMsg;
        return errorMsg;
    }
}
