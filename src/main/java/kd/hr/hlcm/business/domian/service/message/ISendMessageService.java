/*
 * Declares the notice sent when signing begins, and resolves the implementation through
 * ServiceFactory, so callers never construct one directly.
 */
package kd.hr.hlcm.business.domian.service.message;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 签署消息
 */
public interface ISendMessageService {

    static ISendMessageService getInstance() {
        return ServiceFactory.getService(ISendMessageService.class);
    }

    /**
     * 开始签署后通知员工处理电子合同
     */
    void beginSignSendMessage(long signBillId);
}
