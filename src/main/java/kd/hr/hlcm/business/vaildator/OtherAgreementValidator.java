/*
 * Runs two validators on a bill through ValidatorHolder in import mode, so both messages are
 * collected, and turns each ';'-separated message into a NOTICE-level NoticeEntity. One shared
 * instance is exposed through getInstance.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.entity.NoticeEntity;

/**
 * 其他附属协议新签的人员信息提示：人员是否有进行中的离职、调动事务
 */
public class OtherAgreementValidator {

    private static final OtherAgreementValidator OTHER_AGREEMENT_VALIDATOR = new OtherAgreementValidator();

    private OtherAgreementValidator() {
    }

    public static OtherAgreementValidator getInstance() {
        return OTHER_AGREEMENT_VALIDATOR;
    }

    public List<NoticeEntity> checkPersonInfoTip(DynamicObject bill) {
        List<NoticeEntity> notices = new ArrayList<>();
        String tips = new ValidatorHolder(bill, true)
            .addValidator(new IsCrossBillsQuitValidator())
            .addValidator(new IsCrossBillTransfersValidator())
            .startValidate();
        if (HRStringUtils.isNotEmpty(tips)) {
            // Splitting undoes the ';' join done in ValidatorHolder, so a message that itself
            // contains ';' yields several notices. When there are no messages, the list is
            // returned empty.
            for (String tip : tips.split(";")) {
                notices.add(new NoticeEntity(NoticeEntity.NoticeLevel.NOTICE.getVal(), tip));
            }
        }
        return notices;
    }
}
