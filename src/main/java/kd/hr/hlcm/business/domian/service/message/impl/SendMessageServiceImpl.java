/*
 * Sends the employee on a sign bill a localized notice that an electronic contract is waiting to
 * be signed. The employee's name and number are read from that bill.
 */
package kd.hr.hlcm.business.domian.service.message.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.message.SendMessageUtils;

public class SendMessageServiceImpl implements ISendMessageService {

    @Override
    public void beginSignSendMessage(long signBillId) {
        // Only empname and empnumber are loaded, since the message needs nothing else from the
        // bill.
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", "empname,empnumber", signBillId);
        // The employee name fills the %s placeholder of the body. The single recipient is given by
        // employee number, not by id.
        SendMessageUtils.sendMessageExecute(ResManager.loadKDString("合同签署通知", "SendMessageServiceImpl_0",
            "hr-hlcm-business"), ResManager.loadKDString("%s，您有一份电子合同待处理，请及时签署。",
            "SendMessageServiceImpl_1", "hr-hlcm-business", signBill.getString("empname")),
            Collections.singletonList(signBill.getString("empnumber")));
    }
}
