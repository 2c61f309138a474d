package kd.hr.hlcm.business.domian.sharecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.hr.hlcm.example.HostRunner;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class ShareCenterServicesTest {

    private static Map<String, Object> run(String className, String method, String... args) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("example/data/hrcs.json")), StandardCharsets.UTF_8);
        return HostRunner.run(data, className, method, args);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> buttons(String activityId, String listFormId) throws Exception {
        Map<String, Object> result = (Map<String, Object>) run("ButtonVisibleServiceImpl", "buttonVisible",
            "{\"activityId\":" + activityId + ",\"activityNumber\":\"" + listFormId + "\"}").get("result");
        assertEquals("300", result.get("code"));
        List<Map<String, Object>> btns = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("buttons");
        return btns.stream().map(b -> b.get("btnkey")).collect(Collectors.toList());
    }

    @Test
    public void buttonsFollowTheActivityStatus() throws Exception {
        // pending begin activity: begin and stop; processing completion activity: its sign button withdrawn
        assertEquals("[signout, tblrefresh, beginsign, stopsign]", buttons("8001", "hlcm_paper_beginlist").toString());
        assertEquals("[signout, tblrefresh, stopsign]", buttons("8002", "hlcm_paper_complist").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void terminatePreValidateAndBatchOperationReportEachId() throws Exception {
        Map<String, Object> ok = (Map<String, Object>) run("ShowFormServiceImpl", "preValidate",
            "{\"operateKey\":\"terminate\",\"billFormId\":\"hlcm_paper_beginlist\",\"selectedKeys\":[8001L]}").get("result");
        assertEquals("20", ok.get("showType"));
        assertNotNull(ok.get("showParameter"));
        Map<String, Object> refused = (Map<String, Object>) run("ShowFormServiceImpl", "preValidate",
            "{\"operateKey\":\"terminate\",\"billFormId\":\"hlcm_paper_complist\",\"selectedKeys\":[8002L]}").get("result");
        assertEquals("12", refused.get("showType"));
        assertNull(refused.get("showParameter"));
        assertTrue(String.valueOf(refused.get("msg")).contains("已归档"));

        Map<String, Object> errors = (Map<String, Object>) run("ShowFormServiceImpl", "batchInvokeOperation",
            "hlcm_activity", "archive", "[8001,8009]").get("result");
        assertEquals(1, errors.size());
        assertTrue(String.valueOf(errors.get("8009")).contains("8009"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void slaInfoIsKeyedByRow() throws Exception {
        Map<String, Object> sla = (Map<String, Object>) run("ShareServiceImpl", "getSlaInfo",
            "[\"hlcm_activity:8001\",\"hlcm_activity:8002\"]").get("result");
        // each row gets the SLA of its own activity's shared-service task
        assertEquals(2, sla.size());
        assertEquals(Long.valueOf(9101L), ((SLATimeInfoDTO) sla.get("8001")).getTaskId());
        assertEquals(Long.valueOf(9102L), ((SLATimeInfoDTO) sla.get("8002")).getTaskId());
    }
}
