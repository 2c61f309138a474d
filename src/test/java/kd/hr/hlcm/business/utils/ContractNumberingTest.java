package kd.hr.hlcm.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.service.PermissionServiceTest;

public class ContractNumberingTest {

    private static DynamicObject newBill(long id, String number) {
        DynamicObject bill = new DynamicObject("hlcm_contractapplynew");
        bill.set("id", id);
        bill.set("ermanorg", Store.get().resolveReference("hlcm_contractapplybase", "ermanorg", 101L));
        bill.set("contractnumber", number);
        return bill;
    }

    @Test
    public void newBillsGetConsecutiveNumbersFromTheirRuleAndStoredBillsKeepTheirs() throws Exception {
        PermissionServiceTest.load(9001L);
        DynamicObject first = newBill(0L, "LDHT-20020231-00001");
        first.set("issignother", true);
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("entrycontractnumber", "LDHT-20020231-00001");
        first.getDynamicObjectCollection("entryentity").add(entry);
        DynamicObject second = newBill(9999L, null);
        ContractSignApplyRepository.getInstance().setContractCode(first);
        ContractSignApplyRepository.getInstance().setContractCode(second);
        assertEquals("LDHT-00007", first.getString("contractnumber"));
        assertEquals("LDHT-00008", second.getString("contractnumber"));
        assertEquals("QTXY-00001", entry.getString("entrycontractnumber"));

        DynamicObject stored = Store.get().load("hlcm_contractapplynew", 501L);
        ContractSignApplyRepository.getInstance().setContractCode(stored);
        assertEquals("LC-501", stored.getString("contractnumber"));
    }

    @Test
    public void previewDoesNotTakeANumberAndModifiableRuleKeepsHandNumber() throws Exception {
        PermissionServiceTest.load(9001L);
        assertEquals("LDHT-00007", ContractSignUtils.readCodeRuleNumberByCurrentDy("hlcm_contract"));
        assertEquals("LDHT-00007", ContractSignUtils.getNumber("hlcm_contractapplynew", true, "101"));
        assertEquals("LDHT-00008", ContractSignUtils.readCodeRuleNumberByCurrentDy("hlcm_contract", "101"));
        assertTrue(ContractSignUtils.isExistByCurrentDy("hlcm_contract"));
        assertFalse(ContractSignUtils.codeRuleIsModify("hlcm_contract", "101"));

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
