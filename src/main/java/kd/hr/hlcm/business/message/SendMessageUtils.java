/*
 * Builds message-center notices from message templates and sends them. A template number is first
 * turned into a title and a content by MessageTemplateParser: once with no parameters, or once per
 * data row using that row's id. sendMessageExecute wraps the pair in one MessageInfo and sends it.
 * Recipients come from getBosUserIds, which is run again for every send. getTempNumTerminate maps
 * a form entity id to one of the four template-number constants declared here, so a caller can
 * pick the template before sending.
 */
package kd.hr.hlcm.business.message;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.mq.MessageTemplateParser;

/**
 * Builds message-center notices from message templates. Every notice built here is addressed to the
 * enabled users of the given person numbers and to the user of the current request.
 */
public class SendMessageUtils {
    private static final Log LOGGER = LogFactory.getLog(SendMessageUtils.class);
    // 劳务合同变更
    public static final String TEMP_MSG_TERMINATE_APP = "hlcm_contractterminate_app";
    // 签署新合同
    public static final String TEMP_MSG_TERMINATE_YG = "hlcm_contractterminate_new";
    // 办理离职
    public static final String TEMP_MSG_TERMINATE_STOP = "hlcm_contractterminate_stop";
    // 提前解除
    public static final String TEMP_MSG_TERMINATE_JC = "hlcm_contractterminate_jc";

    /**
     * 按消息模板发送消息（接收人为人员对应的用户及当前用户）
     * @param personNumbers
     * @param templateNumber
     */
    public static void sendMsgNoParam(List<String> personNumbers,String templateNumber) {
        // The template is resolved without row data; item1 is used as the title and item2 as the
        // body.
        Tuple<String, String> messageContext = MessageTemplateParser.getMessageContextNoParam(templateNumber);
        sendMessageExecute(messageContext.item1, messageContext.item2, personNumbers);
    };

    /**
     * 按消息模板逐条发送消息（接收人为人员对应的用户及当前用户）
     * @param dys 消息携带的主键信息
     * @param personNumbers 待发送的人
     */
    public static void sendMsgBatch(DynamicObject[] dys, List<String> personNumbers,String templateNumber) {
        // Each row is resolved and sent on its own, with its id as the template parameter, so n
        // rows give n separate messages to the same recipients. The recipient query also runs n
        // times. An empty array sends nothing.
        for (DynamicObject dy : dys) {
            Tuple<String, String> messageContext = MessageTemplateParser.getMessageContext(templateNumber, dy.getLong("id"));
            sendMessageExecute(messageContext.item1, messageContext.item2, personNumbers);
        }
    }

    /**
     * 发送消息的顶层函数
     * @param title
     * @param content
     * @param personNumberList
     */
    public static void sendMessageExecute(String title, String content, List<String> personNumberList) {
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setMessageTitle(new LocaleString(title));
        message.setMessageContent(new LocaleString(content));
        // Recipients are resolved at send time, so a user disabled between two sends of a batch
        // drops out of the later messages.
        message.setUserIds(getBosUserIds(personNumberList));
        // Marks the message as sent at the moment it is built.
        message.setSendTime(new Date(System.currentTimeMillis()));

        // The tag is a localized label looked up under resource key SendMessageUtil_0 in the
        // hr-hlcm-business bundle.
        String mesTag= ResManager.getLocaleString("通知","SendMessageUtil_0", "hr-hlcm-business");
        message.setMessageTag(mesTag);
        // The batch API takes a list, so the single message is wrapped in a one-element list.
        MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(message));
    }

    public static List<Long> getBosUserIds(List<String> personNumberList) {
        // Person numbers are matched against the user "number" field, so a person reaches a
        // recipient only when a user carries the same number.
        QFilter numberFilter = new QFilter("number", QCP.in, personNumberList);
        // Disabled users are dropped, so a matched but disabled user gets nothing.
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] bosUsers = BosUserRepository.getInstance().query("id", new QFilter[]{numberFilter,enableFilter});
        // The capacity is sized to the query result; the current user is appended afterwards.
        List<Long> bosUserIdList = new ArrayList<>(bosUsers.length);
        for (DynamicObject bosUser : bosUsers) {
            bosUserIdList.add(bosUser.getLong("id"));
        }
        // The current request user is added after the query, so every message also reaches the
        // sender. If the sender also matched a person number, the sender's id appears twice.
        bosUserIdList.add(RequestContext.get().getCurrUserId());
        return bosUserIdList;
    }

    /**
     * A null or empty id, or any id not listed below, returns "" rather than null. For example,
     * "hlcm_empprotocolrelieve" returns the value of TEMP_MSG_TERMINATE_JC.
     */
    public static String getTempNumTerminate(String entityID) {
        String temNum = "";
        if(HRStringUtils.isNotEmpty(entityID)){
            switch (entityID){
                //劳务合同变更
                case "hlcm_otheragreements":
                    temNum = SendMessageUtils.TEMP_MSG_TERMINATE_APP;
                    break;
                // 签署新合同
                case "hlcm_empprotocolnew":
                    temNum = SendMessageUtils.TEMP_MSG_TERMINATE_YG;
                    break;
                // 提前解除
                case "hlcm_empprotocolrelieve":
                    temNum = SendMessageUtils.TEMP_MSG_TERMINATE_JC;
                    break;
                // 办理离职
                case "hlcm_empprotocolterminate":
                    temNum = SendMessageUtils.TEMP_MSG_TERMINATE_STOP;
                    break;
                default:
                    break;
            }
        }
        return temNum;
    }
}
