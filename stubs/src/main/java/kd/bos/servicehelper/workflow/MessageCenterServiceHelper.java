/* Stand-in of the host platform's MessageCenterServiceHelper: each message is recorded (hoststub.Events "message") and printed. */
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    public static void batchSendMessages(List<MessageInfo> messages) {
        for (MessageInfo m : messages) {
            Map<String, Object> sent = new LinkedHashMap<>();
            sent.put("type", m.getType());
            sent.put("title", m.getMessageTitle() == null ? null : m.getMessageTitle().toString());
            sent.put("content", m.getMessageContent() == null ? null : m.getMessageContent().toString());
            sent.put("userIds", m.getUserIds());
            sent.put("tag", m.getMessageTag());
            hoststub.Events.record("message", sent);
            System.err.println("MESSAGE " + sent);
        }
    }
}
