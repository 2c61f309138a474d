/*
 * Checks the shared service centre entry points of the contract module. These are the buttons a
 * sign list shows for an activity, how ShowFormServiceImpl pre-validates and confirms terminate
 * and sign operations, how the MulSelectConfirmEnum templates judge bills, and that SLA details
 * come back per row. Host calls go through HostRunner with example/data/hrcs.json and return the
 * service's result. Template tests load the Store and call validate directly on the loaded bills.
 * Activity 8002 is refused as archived when terminating, and tests add it to a selection to get a
 * mixed outcome.
 */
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

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.example.HostRunner;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class ShareCenterServicesTest {

    private static String data() throws Exception {
        return new String(Files.readAllBytes(Paths.get("example/data/hrcs.json")), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> run(String className, String method, String... args) throws Exception {
        return HostRunner.run(data(), className, method, args);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> showForm(String method, String operateKey, String listFormId, String keys)
        throws Exception {
        // The key list field differs by method: preValidate reads selectedKeys, while the callback
        // reads passValidateKeys.
        String info = "{\"operateKey\":\"" + operateKey + "\",\"billFormId\":\"" + listFormId + "\",\""
            + ("preValidate".equals(method) ? "selectedKeys" : "passValidateKeys") + "\":[" + keys + "]}";
        return (Map<String, Object>) run("ShowFormServiceImpl", method, info).get("result");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> buttons(String activityId, String listFormId) throws Exception {
        // The activity id is sent as a JSON number and the list form id as activityNumber; code
        // "300" is asserted before the button keys are collected in order.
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
        // Activity 8002 on the completion list shows no sign button, only sign-out, refresh and
        // stop.
        assertEquals("[signout, tblrefresh, stopsign]", buttons("8002", "hlcm_paper_complist").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void terminatePreValidateAndBatchOperationReportEachId() throws Exception {
        Map<String, Object> ok = (Map<String, Object>) run("ShowFormServiceImpl", "preValidate",
            "{\"operateKey\":\"terminate\",\"billFormId\":\"hlcm_paper_beginlist\",\"selectedKeys\":[8001L]}").get("result");
        // An accepted terminate comes with a show parameter, while a refused one has none and a
        // message that mentions the archived state.
        assertEquals("20", ok.get("showType"));
        assertNotNull(ok.get("showParameter"));
        Map<String, Object> refused = (Map<String, Object>) run("ShowFormServiceImpl", "preValidate",
            "{\"operateKey\":\"terminate\",\"billFormId\":\"hlcm_paper_complist\",\"selectedKeys\":[8002L]}").get("result");
        assertEquals("12", refused.get("showType"));
        assertNull(refused.get("showParameter"));
        assertTrue(String.valueOf(refused.get("msg")).contains("已归档"));

        // Batch archive reports errors only for failing ids, keyed by the id as a string: 8001
        // passes, and the message for 8009 includes its id.
        Map<String, Object> errors = (Map<String, Object>) run("ShowFormServiceImpl", "batchInvokeOperation",
            "hlcm_activity", "archive", "[8001,8009]").get("result");
        assertEquals(1, errors.size());
        assertTrue(String.valueOf(errors.get("8009")).contains("8009"));
    }

    @Test
    public void signTemplatesConfirmAndRunFromTheShareCentre() throws Exception {
        // Each entry holds the operation key, the list form, the activity id, the employee name
        // expected in the confirmation and the success message.
        String[][] operations = {{"compsign", "hlcm_paper_complist", "8003", "Wang Wu", "完成签署成功。"},
            {"beginsign", "hlcm_paper_beginlist", "8001", "Zhang San", "开始签署成功。"},
            {"companysign", "hlcm_electric_csignlist", "8004", "Zhao Liu", "已发起公司签署，可刷新页面查看签署结果。"}};
        for (String[] op : operations) {
            Map<String, Object> tip = showForm("preValidate", op[0], op[1], op[2]);
            assertEquals("30", tip.get("showType"));
            assertTrue(String.valueOf(tip.get("msg")), String.valueOf(tip.get("msg")).contains(op[3]));
            // Adding 8002 still gives a confirmation from preValidate, but in the callback a
            // single valid id returns only the success message, while the mixed pair opens the
            // hlcm_result page.
            assertEquals("30", showForm("preValidate", op[0], op[1], op[2] + ",8002").get("showType"));
            Map<String, Object> done = showForm("validCallBack", op[0], op[1], op[2]);
            assertEquals("10", done.get("showType"));
            assertEquals(op[4], done.get("msg"));
            Map<String, Object> resultPage = showForm("validCallBack", op[0], op[1], op[2] + ",8002");
            assertEquals("20", resultPage.get("showType"));
            assertEquals("hlcm_result", ((FormShowParameter) resultPage.get("showParameter")).getFormId());
        }
        // With sourcesscdetail set, completing signing opens the paper-sign attachment page
        // instead.
        Object upload = run("ShowFormServiceImpl", "preValidate", "{\"operateKey\":\"compsign\",\"billFormId\":"
            + "\"hlcm_paper_complist\",\"selectedKeys\":[8003],\"sourcesscdetail\":true}").get("result");
        assertEquals("hlcm_papersign_attach",
            ((FormShowParameter) ((Map<?, ?>) upload).get("showParameter")).getFormId());
        // a user without the permission item
        Object refused = HostRunner.run(data().replaceFirst("\"user\": 9001", "\"user\": 9002"), "ShowFormServiceImpl",
            "validCallBack", "{\"operateKey\":\"compsign\",\"billFormId\":\"hlcm_paper_complist\","
                + "\"passValidateKeys\":[8003]}").get("result");
        // For user 9002 the callback answers with a permission message that names the operation.
        assertEquals("无“完成签署”的“完成签署”权限，请联系管理员。", ((Map<?, ?>) refused).get("msg"));
    }

    @Test
    public void signTemplatesRefuseBillsInTheWrongState() throws Exception {
        // The templates are called directly, so the Store is loaded here rather than by
        // HostRunner.
        Store.reset().loadJson(data());
        DynamicObject paperBegin = Store.get().load("hlcm_contractapplybase", 501L);
        DynamicObject archived = Store.get().load("hlcm_contractapplybase", 502L);
        DynamicObject paperComplete = Store.get().load("hlcm_contractapplybase", 503L);
        DynamicObject companySign = Store.get().load("hlcm_contractapplybase", 504L);

        // Bills 501 to 504 are in different states; each template returns a message for each
        // refused bill id and none for an accepted one.
        Map<Long, String> begin = MulSelectConfirmEnum.getTemplate("beginsign")
            .validate(new DynamicObject[]{paperBegin, archived, paperComplete});
        assertNull(begin.get(501L));
        assertEquals("检测到当前业务处理状态为已终止或已归档，不可开始签署。", begin.get(502L));
        assertEquals("开始签署失败，当前签署进展不允许开始签署。", begin.get(503L));

        Map<Long, String> complete = MulSelectConfirmEnum.getTemplate("compsign")
            .validate(new DynamicObject[]{paperComplete, archived, paperBegin});
        assertNull(complete.get(503L));
        assertEquals("检测到当前业务处理状态为已终止或已归档，不可完成签署。", complete.get(502L));
        assertEquals("完成签署失败，只可对处于“完成签署”活动的单据完成签署。", complete.get(501L));
        // The status is changed only on the loaded object, which validate reads, so no save is
        // needed to test the already-signed case.
        paperComplete.set("signstatus", "4");
        assertEquals("检测到当前签署状态为已完成签署，不可再次完成签署。", MulSelectConfirmEnum.getTemplate("compsign")
            .validate(new DynamicObject[]{paperComplete}).get(503L));

        Map<Long, String> company = MulSelectConfirmEnum.getTemplate("companysign")
            .validate(new DynamicObject[]{companySign, paperComplete});
        assertNull(company.get(504L));
        assertEquals("公司签署失败，只可对处于“公司签署”活动的单据发起公司签署。", company.get(503L));
        // The company side works the same way: compsignstatus "3" makes the template refuse a
        // second company signing.
        companySign.set("compsignstatus", "3");
        assertEquals("检测到公司已签署成功，不可再次发起公司签署。", MulSelectConfirmEnum.getTemplate("companysign")
            .validate(new DynamicObject[]{companySign}).get(504L));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void slaInfoIsKeyedByRow() throws Exception {
        // Keys are sent as "entity:id", and the result is keyed by the bare id.
        Map<String, Object> sla = (Map<String, Object>) run("ShareServiceImpl", "getSlaInfo",
            "[\"hlcm_activity:8001\",\"hlcm_activity:8002\"]").get("result");
        // each row gets the SLA of its own activity's shared-service task
        assertEquals(2, sla.size());
        assertEquals(Long.valueOf(9101L), ((SLATimeInfoDTO) sla.get("8001")).getTaskId());
        assertEquals(Long.valueOf(9102L), ((SLATimeInfoDTO) sla.get("8002")).getTaskId());
    }
}
