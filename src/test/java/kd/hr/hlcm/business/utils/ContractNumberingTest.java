/*
 * Tests contract numbering from the code rule of hlcm_contract. New bills take consecutive
 * numbers, stored bills keep theirs, a preview takes none, and a modifiable rule keeps a
 * hand-typed number but replaces a placeholder. The first test runs HostRunner on people.json and
 * feeds the resulting store back in as the next input. The second uses the store from
 * PermissionServiceTest.load and calls ContractSignUtils and the repository directly, so each
 * expected number depends on the calls made before it.
 */
package kd.hr.hlcm.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.service.PermissionServiceTest;
import kd.hr.hlcm.example.HostRunner;

public class ContractNumberingTest {

    /**
     * Builds an unsaved bill carrying the given number and org 101, resolved as the ermanorg field
     * of hlcm_contractapplybase. The tests pass id 0.
     */
    private static DynamicObject newBill(long id, String number) {
        DynamicObject bill = new DynamicObject("hlcm_contractapplynew");
        bill.set("id", id);
        bill.set("ermanorg", Store.get().resolveReference("hlcm_contractapplybase", "ermanorg", 101L));
        bill.set("contractnumber", number);
        return bill;
    }

    @Test
    public void newBillsGetConsecutiveNumbersFromTheirRuleAndStoredBillsKeepTheirs() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("example/data/people.json")), StandardCharsets.UTF_8);
        // The new: prefix makes 503 an unsaved bill. Its main number and its entry row's number
        // come from separate sequences, LDHT and QTXY.
        HostRunner.run(data, "ContractSignApplyRepository", "setContractCode", "new:hlcm_contractapplynew:503");
        DynamicObject first = Store.get().load("hlcm_contractapplynew", 503L);
        assertEquals("LDHT-00007", first.getString("contractnumber"));
        assertEquals("QTXY-00001", first.getDynamicObjectCollection("entryentity").get(0).getString("entrycontractnumber"));
        // Feeds the store left by the first run back in as input, so bill 504 sees 00007 as taken.
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref links.
        HostRunner.run(JSON.toJSONString(Store.get().toDataFile(), SerializerFeature.DisableCircularReferenceDetect),
            "ContractSignApplyRepository", "setContractCode", "new:hlcm_contractapplynew:504");
        assertEquals("LDHT-00008", Store.get().load("hlcm_contractapplynew", 504L).getString("contractnumber"));

        // Stored bill 501, given without new:, keeps its numbers, so the runner records an empty
        // changes map.
        Map<String, Object> stored = HostRunner.run(data, "ContractSignApplyRepository", "setContractCode",
            "hlcm_contractapplynew:501");
        assertEquals(new HashMap<>(), stored.get("changes"));
    }

    @Test
    public void previewDoesNotTakeANumberAndModifiableRuleKeepsHandNumber() throws Exception {
        PermissionServiceTest.load(9001L);
        // Preview and getNumber both give 00007, so the preview reserved nothing. The next read
        // shows 00008, the number after the one getNumber took.
        assertEquals("LDHT-00007", ContractSignUtils.readCodeRuleNumberByCurrentDy("hlcm_contract"));
        assertEquals("LDHT-00007", ContractSignUtils.getNumber("hlcm_contractapplynew", true, "101"));
        assertEquals("LDHT-00008", ContractSignUtils.readCodeRuleNumberByCurrentDy("hlcm_contract", "101"));
        assertTrue(ContractSignUtils.isExistByCurrentDy("hlcm_contract"));
        // The rule is not modifiable yet; it is changed below before isModifyCanUpdate is checked.
        assertFalse(ContractSignUtils.codeRuleIsModify("hlcm_contract", "101"));

        // The first hlcm_contract rule is edited on the copy and then written back with save, so
        // later reads see modifiable and updaterecover set.
        DynamicObject rule = Store.copy(Store.get().find("bos_coderule",
            new QFilter[]{new QFilter("bizobject", "=", "hlcm_contract")}).get(0));
        rule.set("modifiable", true);
        rule.set("updaterecover", true);
        Store.get().save("bos_coderule", rule);
        assertTrue(ContractSignUtils.isModifyCanUpdate("hlcm_contract", "101"));
        DynamicObject hand = newBill(0L, "HAND-1");
        ContractSignApplyRepository.getInstance().setContractCode(hand);
        assertEquals("HAND-1", hand.getString("contractnumber"));
        DynamicObject placeholder = newBill(0L, "LDHT-20020231-00001");
        ContractSignApplyRepository.getInstance().setContractCode(placeholder);
        // the hand-numbered bill still took 00008
        assertEquals("LDHT-00009", placeholder.getString("contractnumber"));
    }
}
