package kd.hr.hlcm.business.domian.service.hrcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * Tests the HRCS service against example/data/hrcs.json, with bill 501 loaded before each test.
 * One test signs the first contract entry, reads the seal download list, cancels the issued
 * electronic contract, checks its stored status, and expects false for an unknown number. The
 * other builds keyword replacements from mapping 301 and checks data rule matches for each bill
 * id.
 */
public class HRCSServiceImplTest {

    private DynamicObject bill;

    @Before
    public void load() throws Exception {
        Store.reset().loadJson(new String(Files.readAllBytes(Paths.get("example/data/hrcs.json")), StandardCharsets.UTF_8));
        bill = Store.get().load("hlcm_contractapplybase", 501L);
    }

    @Test
    public void signIssuesContractAndCancelVoidsIt() throws Exception {
        IHRCSService service = IHRCSService.getInstance();
        SignRespParam signed = service.toSign(bill, bill.getDynamicObjectCollection("entryentity").get(0));
        // The contract number comes from the sign response, so the later calls use the id the
        // service issued.
        String contractNo = signed.getContractNo();
        assertTrue(signed.getHandSignUrl().endsWith("/sign/" + contractNo));

        SignRespParam.SealInfo seal = service.getPrevAndDown(bill, contractNo).getSealInfo();
        assertEquals(1, seal.getDownloadUrlList().size());

        assertTrue(service.cancel(bill, contractNo));
        assertEquals("cancelled", Store.get().find("hrcs_econtract", null).stream()
            .filter(c -> contractNo.equals(c.getString("number"))).findFirst().get().getString("status"));
        // an unknown contract answers false instead of throwing
        assertFalse(service.cancel(bill, "EC-none"));
    }

    @Test
    public void keywordsTakeTheBillsValuesAndDataRulesAnswerPerId() {
        IHRCSService service = IHRCSService.getInstance();
        DynamicObject mapping = service.selectKeywordMappingWithCondition(301L);
        Map<String, String> map = service.getKeyWordReplacedMap(Arrays.asList(bill), mapping, "hlcm_contractapplybase");
        assertEquals("Zhang San", map.get("EmpName"));
        assertEquals("2024-03-01", map.get("StartDate"));
        assertEquals("HT-501", map.get("ContractNo"));
        assertEquals("Acme Ltd", map.get("Company"));
        // With a single bill muchflag stays unset; with two bills it holds EmpName.
        assertEquals(null, map.get("muchflag"));

        List<DynamicObject> two = Arrays.asList(bill, Store.get().load("hlcm_contractapplybase", 502L));
        assertEquals("EmpName", service.getKeyWordRepMapWithCust(two, mapping, "hlcm_contractapplybase",
            new java.util.HashMap<>()).get("muchflag"));

        // The data rule is checked for each bill id: 501 matches and 502 does not.
        Map<Object, Boolean> match = service.matchDataRule("hlcm_contractapplybase", "47150e89000000ac",
            new Object[]{501L, 502L});
        assertEquals(Boolean.TRUE, match.get(501L));
        assertEquals(Boolean.FALSE, match.get(502L));
    }
}
