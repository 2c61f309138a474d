/*
 * Checks how SendMessageUtils builds and addresses messages: one per bill, with title and content
 * filled in from that bill, sent to the given persons' users and then to the current user, using
 * the template chosen by getTempNumTerminate. The sent messages are read back from Events, and
 * PermissionServiceTest.load prepares the Store for the direct call.
 */
package kd.hr.hlcm.business.message;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import hoststub.Events;
import kd.hr.hlcm.business.service.PermissionServiceTest;
import kd.hr.hlcm.example.HostRunner;

public class SendMessageUtilsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void messagePerBillIsFilledFromTheBillAndSentToThePersonsUsersAndCurrentUser() throws Exception {
        // sent by the admin (user 9000) to persons P001 and P002
        String data = new String(Files.readAllBytes(Paths.get("example/data/people.json")), StandardCharsets.UTF_8)
            .replace("\"user\": 9001", "\"user\": 9000");
        HostRunner.run(data, "SendMessageUtils", "sendMsgBatch",
            "[\"hlcm_contractapplybase:501\",\"hlcm_contractapplybase:502\"]", "[\"P001\",\"P002\"]",
            SendMessageUtils.getTempNumTerminate("hlcm_otheragreements"));
        List<Object> sent = Events.all().get("message");
        assertEquals(2, sent.size());
        Map<String, Object> first = (Map<String, Object>) sent.get(0);
        assertEquals("Contract LC-501 terminated", first.get("title"));
        assertEquals("Zhang San: contract LC-501 ends on 2025-06-30.", first.get("content"));
        // Recipients are the persons' users in order, followed by current user 9000.
        assertEquals(Arrays.asList(9001L, 9002L, 9000L), first.get("userIds"));
        assertEquals("Wang Wu: contract LC-502 ends on 2025-07-31.", ((Map<String, Object>) sent.get(1)).get("content"));
        // No terminate template number exists for hlcm_contractapplynew, so an empty string is
        // returned.
        assertEquals("", SendMessageUtils.getTempNumTerminate("hlcm_contractapplynew"));
    }

    @Test
    public void bosUserIdsAreEnabledUsersThenCurrentUser() throws Exception {
        PermissionServiceTest.load(9001L);
        // P003 contributes no user, so only 9002 comes before current user 9001.
        assertEquals(Arrays.asList(9002L, 9001L), SendMessageUtils.getBosUserIds(Arrays.asList("P002", "P003")));
    }
}
