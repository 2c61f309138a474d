package kd.hr.hlcm.business.domian.service.hismodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;
import kd.hr.hlcm.example.HostRunner;

/**
 * Runs the contract version model through HostRunner on example/data/contract-versions.json and
 * checks what new, renew, change and cancel bills write. A renewal closes the old version the day
 * before the new start, and a later change keeps an interim version in effect. A past cancel date
 * ends the contract and discards the person's pending one, and pre-warnings are kept or deleted to
 * match. The tests also check that a renew without an old contract fails with nothing written,
 * that conversion keeps the cancel reason as a reference, and that saving imports of two protocol
 * types returns both.
 */
public class ContractHisModelTest {

    private static String data() throws Exception {
        return new String(Files.readAllBytes(Paths.get("example/data/contract-versions.json")), StandardCharsets.UTF_8);
    }

    /** The current version of a contract number. */
    private static DynamicObject current(String number) {
        List<DynamicObject> found = Store.get().find("hlcm_contractsource",
            new QFilter[]{new QFilter("number", "=", number), new QFilter("iscurrentversion", "=", "1")});
        // Exactly one current version per number is required; the number is the assertion message,
        // so a failure names the contract.
        assertEquals(number, 1, found.size());
        return found.get(0);
    }

    @Test
    public void signedBillsWriteContractVersionsAndDropSettledPreWarnings() throws Exception {
        // Bills are named as entity:id and handled in one hisVersionChange call; the output map
        // carries error, changes or result.
        Map<String, Object> out = HostRunner.run(data(), "IContractHisModel", "hisVersionChange",
            "[\"hlcm_contractapplynew:601\",\"hlcm_contractapplyrenew:602\",\"hlcm_contractapplychange:603\","
                + "\"hlcm_contractapplycancel:604\"]");
        // The error text becomes the assertion message, so a failed run shows why.
        assertFalse(String.valueOf(out.get("error")), out.containsKey("error"));

        assertEquals("1", current("LC-NEW").getString("contractstatus"));
        DynamicObject renewed = current("LC-RENEW");
        assertEquals(2, renewed.getInt("renewcount"));
        assertEquals(702L, renewed.getLong("oldcontract.id"));
        // the renewed contract's old version ends the day before the new one starts
        DynamicObject old = current("LC-702");
        assertEquals(702L, old.getLong("boid"));
        assertEquals("-1", old.getString("contractstatus"));
        assertEquals("2", old.getString("signstatus"));
        // Date strings are cut to their first ten characters, so only the day is compared.
        assertEquals("2023-12-31", old.getString("actualenddate").substring(0, 10));
        assertFalse(Store.get().live("hlcm_contract", 702L).getBoolean("iscurrentversion"));
        // a change that starts later keeps the old contract in effect up to that day, linked by sourcevid
        assertEquals("0", current("LC-CHANGE").getString("contractstatus"));
        DynamicObject changedOld = current("LC-703");
        DynamicObject interim = Store.get().live("hlcm_contract", changedOld.getLong("sourcevid"));
        assertEquals("1", interim.getString("contractstatus"));
        assertEquals("2098-12-31", interim.getString("bsled").substring(0, 10));
        // a past cancel date ends the contract at once; the person's pending contract is discarded
        DynamicObject cancelled = current("LC-704");
        assertEquals("-1", cancelled.getString("contractstatus"));
        assertEquals("2024-07-01", cancelled.getString("bsed").substring(0, 10));
        assertEquals(31L, cancelled.getLong("cancelreasontype.id"));
        // LC-705, the person's pending contract, is expected at signstatus 7.
        assertEquals("7", current("LC-705").getString("signstatus"));

        // pre-warnings go where a contract now waits to take effect (103) or all are void (104)
        assertTrue(Store.get().live("hlcm_prewarn", 801L) != null);
        assertNull(Store.get().live("hlcm_prewarn", 802L));
        assertNull(Store.get().live("hlcm_prewarn", 803L));
    }

    @Test
    public void renewWithoutOldContractIsRefusedAndWritesNothing() throws Exception {
        // Removing the oldcontract text from the JSON leaves renew bill 602 without an old
        // contract.
        String data = data().replace("\"oldcontract\": {\"id\": 702, \"_entity\": \"hlcm_contract\"},", "");
        Map<String, Object> out = HostRunner.run(data, "IContractHisModel", "hisVersionChange",
            "[\"hlcm_contractapplynew:601\",\"hlcm_contractapplyrenew:602\"]");
        assertEquals("when businessType=2 oldcontract must be not null", out.get("error"));
        // The empty changes map shows that new bill 601 in the same run was not written either.
        assertTrue(((Map<?, ?>) out.get("changes")).isEmpty());
    }

    @Test
    public void convertedContractKeepsTheCancelReasonAsAReference() throws Exception {
        // Resets the Store and loads the same data directly, then calls the helper without
        // HostRunner.
        Store.reset().loadJson(data());
        DynamicObject bill = Store.get().load("hlcm_contractapplycancel", 604L);
        Object reason = ContractHisHelper.getInstance().convertContract(bill).get("cancelreasontype");
        assertTrue(reason instanceof DynamicObject);
        assertEquals(31L, ((DynamicObject) reason).getLong("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void importSaveOfSeveralProtocolTypesAnswersEveryVersion() throws Exception {
        String data = "{\"user\": 9001, \"hlcm_contractinit\": [{\"id\": 9101, \"protocoltype\": \"1\"},"
            + " {\"id\": 9102, \"protocoltype\": \"2\"}]}";
        Map<String, Object> out = HostRunner.run(data, "IContractHisModel", "hisVersionSave",
            "[\"hlcm_contractinit:9101\",\"hlcm_contractinit:9102\"]");
        // The saved objects come back in request order, 9101 then 9102, one per version.
        DynamicObject[] saved = ((HisResponse<VersionChangeRespData>) out.get("result")).getData().getNewDynamicObjects();
        assertEquals(2, saved.length);
        assertEquals(9101L, saved[0].getLong("id"));
        assertEquals(9102L, saved[1].getLong("id"));
    }
}
