/*
 * Runs the contract import service through HostRunner on the rows in
 * example/data/contract-init.json and checks what its "save", "validate" and "saveForInherit"
 * methods report for each row. Each test reads a fresh copy of the data and may edit rows in
 * memory before serializing it back to the host. Results are keyed by row number counted from 1,
 * so the JSON row at index 3 is reported under "4". After a save, the stored contracts are read
 * from the Store to check their field values.
 */
package kd.hr.hlcm.business.domian.service.initdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.example.HostRunner;

public class ContractInitDomainDataServiceTest {

    /**
     * OrderedField keeps each object's keys in file order, so toJSONString hands the host the data
     * in the same layout as the file.
     */
    private static JSONObject data() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/data/contract-init.json")),
            StandardCharsets.UTF_8), com.alibaba.fastjson.parser.Feature.OrderedField);
    }

    /**
     * Rows sit under init.data; tests edit them by zero-based index, while results name them from
     * "1".
     */
    private static JSONArray rows(JSONObject data) {
        return data.getJSONObject("init").getJSONArray("data");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(JSONObject data, String method) throws Exception {
        // A host failure comes back as an "error" entry in place of a result; asserting its
        // absence first makes the failure text the assertion message instead of a later cast or
        // null error.
        Map<String, Object> out = HostRunner.run(data.toJSONString(), "ContractInitDomainDataService", method);
        assertFalse(String.valueOf(out.get("error")), out.containsKey("error"));
        return (Map<String, Object>) out.get("result");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> part(Map<String, Object> result, String key) {
        // Each part of the result maps a row number to a list of strings: messages for "errors",
        // and for "successes" an entry whose second item, after a save, is the new record's id.
        return (Map<String, List<String>>) result.get(key);
    }

    @Test
    public void importSavesTheCleanRowAndReportsTheOthers() throws Exception {
        Map<String, Object> result = run(data(), "save");
        Map<String, List<String>> errors = part(result, "errors");
        assertEquals(Collections.singletonList("合同编号“LC-OLD”已存在，请修改；"), errors.get("2"));
        assertEquals(Collections.singletonList("该合同的原合同编号不能为自己的合同编号，请修改："), errors.get("3"));
        // starts a month before the employment does: passes validation, refused at save
        assertEquals(Collections.singletonList("合同开始日期“2024-05-01”应晚于或等于该员工的用工开始日期“2024-06-01“；"),
            errors.get("4"));
        // Row 1 is the only clean row, and the save reports it with id 9101, which the store
        // lookup below relies on.
        assertEquals(Arrays.asList("", "9101"), part(result, "successes").get("1"));

        DynamicObject saved = Store.get().live("hlcm_contract", 9101L);
        assertEquals(201L, saved.getLong("person.id"));
        assertEquals(5201L, saved.getLong("ermanfile"));
        assertEquals("1", saved.getString("contractcategory"));
        assertEquals("1 Main St", saved.getString("householdregister"));
        assertTrue(saved.getBoolean("iscurrentversion"));
        // Row 4 passed validation but was refused at save, so no record with id 9104 exists.
        assertNull(Store.get().live("hlcm_contract", 9104L));
    }

    @Test
    public void rowWithoutNumberGetsItsOwnMessageAndTheOthersGoOn() throws Exception {
        JSONObject data = data();
        // Index 3 is row 4; removing its number must give that row its own error, while rows 1 to
        // 3 are still judged separately.
        rows(data).getJSONObject(3).remove("number");
        Map<String, Object> result = run(data, "validate");
        Map<String, List<String>> errors = part(result, "errors");
        assertTrue(errors.get("4").get(0).startsWith("合同编号不能为空;"));
        assertEquals(Collections.singletonList(""), part(result, "successes").get("1"));
        assertTrue(errors.containsKey("2") && errors.containsKey("3"));
    }

    @Test
    public void sharedOriginFailsEveryRowAndFailuresPassDownTheChain() throws Exception {
        JSONObject data = data();
        // rows 1 and 2 both continue LC-OLD; row 4 continues row 2
        rows(data).getJSONObject(1).fluentPut("number", "LC-9102").fluentPut("businesstype", "2")
            .fluentPut("origincontractnumber", "LC-OLD");
        rows(data).getJSONObject(3).fluentPut("empnumber", "E201").fluentPut("businesstype", "2")
            .fluentPut("origincontractnumber", "LC-9102");
        // Row 1 now also continues LC-OLD, so two rows share one origin.
        rows(data).getJSONObject(0).fluentPut("origincontractnumber", "LC-OLD").fluentPut("businesstype", "2");
        Map<String, Object> result = run(data, "validate");
        Map<String, List<String>> errors = part(result, "errors");
        // two rows naming one origin both fail
        assertEquals(Collections.singletonList("多份合同的“原合同编号”（LC-OLD）存在重复，请修改；"), errors.get("1"));
        // Both rows that name LC-OLD carry the same single message, so neither is treated as the
        // valid one.
        assertEquals(errors.get("1"), errors.get("2"));
        // the origin row failed, so the row built on it fails too
        assertEquals(Collections.singletonList("原合同编号“LC-9102”校验不通过，请修改；"), errors.get("4"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inheritReportsFailedRowsInItsAnswer() throws Exception {
        JSONObject data = data();
        // only rows that fail validation, none dropped while assembling
        rows(data).remove(3);
        // saveForInherit wraps its answer under "returned" as a success flag plus errInfos, which
        // maps a row number to one message string rather than to a list.
        Map<String, Object> answer = (Map<String, Object>) run(data, "saveForInherit").get("returned");
        assertEquals(Boolean.FALSE, answer.get("success"));
        Map<String, String> errInfos = (Map<String, String>) answer.get("errInfos");
        assertEquals("合同编号“LC-OLD”已存在，请修改；", errInfos.get("2"));
        assertTrue(errInfos.containsKey("3"));
        // Failed rows do not stop the clean row from being saved.
        assertTrue(Store.get().live("hlcm_contract", 9101L) != null);
    }
}
