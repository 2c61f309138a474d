package kd.hr.hlcm.business.domian.service.message.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;

public class SendMessageServiceImpl implements ISendMessageService {
    private static final Log LOGGER = LogFactory.getLog(SendMessageServiceImpl.class);

    @Override
    public void beginSignSendMessage(long signBillId) {
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", "empname,empnumber", signBillId);
        DynamicObject[] users = BosUserRepository.getInstance().query("id",
            new QFilter[]{new QFilter("number", "=", signBill.getString("empnumber")), new QFilter("enable", "=", "1")});
        List<Long> userIds = new ArrayList<>(users.length);
        for (DynamicObject user : users) {
            userIds.add(user.getLong("id"));
        }
        if (userIds.isEmpty()) {
            LOGGER.warn("no user of employee|{}, signBill|{}", signBill.getString("empnumber"), signBillId);
            return;
        }
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setMessageTitle(new LocaleString(ResManager.loadKDString("合同签署通知", "SendMessageServiceImpl_0",
            "hr-hlcm-business")));
        message.setMessageContent(new LocaleString(ResManager.loadKDString("%s，您有一份电子合同待处理，请及时签署。",
            "SendMessageServiceImpl_1", "hr-hlcm-business", signBill.getString("empname"))));
        message.setUserIds(userIds);
        message.setSendTime(new Date());
        message.setMessageTag(ResManager.getLocaleString("通知", "SendMessageUtil_0", "hr-hlcm-business"));
        MessageCenterServiceHelper.batchSendMessages(Collections.singletonList(message));
    }
}
