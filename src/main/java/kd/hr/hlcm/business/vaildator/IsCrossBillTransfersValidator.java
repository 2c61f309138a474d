/*
 * Runs the repository's shared cross-bill check with the transfer bill numbers from
 * HLCMContractApplyConstants, and returns its message unchanged. The quit and retire checks differ
 * only in the numbers they pass.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.constants.HLCMContractApplyConstants;

/**
 * 人员是否存在进行中的调动事务校验
 */
public class IsCrossBillTransfersValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isCrossBillsValidate(signBill,
            HLCMContractApplyConstants.TRANSFER_NUMBERS);
        return errorMsg;
    }
}
