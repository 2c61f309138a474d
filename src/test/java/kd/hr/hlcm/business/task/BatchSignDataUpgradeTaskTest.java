/*
 * Runs the batch-sign upgrade task over upgrade.json and checks bills 501 and 502 afterwards. It
 * checks that template and signing file moved onto the header, sign statuses were set, entry rows
 * were kept or numbered, and a schedule event was recorded. It then runs the task a second time
 * and checks that bill 501 does not change.
 */
package kd.hr.hlcm.business.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Test;

import hoststub.Events;
import hoststub.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BatchSignDataUpgradeTaskTest {

    @Test
    public void movesMainContractToHeaderNumbersOthersAndRunsOnce() throws Exception {
        // A fresh store and an empty event log mean no earlier test's events can satisfy the
        // schedule check below.
        Store.reset().loadJson(new String(Files.readAllBytes(Paths.get("example/data/upgrade.json")), StandardCharsets.UTF_8));
        Events.clear();
        new BatchSignDataUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject first = Store.get().load("hlcm_contractapplybase", 501L);
        assertEquals(301L, first.getLong("contractemplate.id"));
        assertEquals("/files/501-main.pdf", first.getString("signfile"));
        assertEquals("3", first.getString("empsignstatus"));
        assertEquals("0", first.getString("compsignstatus"));
        DynamicObjectCollection rows = first.getDynamicObjectCollection("entryentity");
        // Row 0 keeps the main contract's own number at seq 0, while row 1 gets a generated HRFSXY
        // number.
        assertEquals(0, rows.get(0).getInt("seq"));
        assertEquals("LC-501", rows.get(0).getString("entrycontractnumber"));
        // 00001 of that day is already used by bill 503
        assertEquals("HRFSXY-20240305-00002", rows.get(1).getString("entrycontractnumber"));
        DynamicObject second = Store.get().load("hlcm_contractapplybase", 502L);
        // Bill 502 falls on the next day, so its sequence starts again at 00001.
        assertEquals("HRFSXY-20240306-00001",
            second.getDynamicObjectCollection("entryentity").get(0).getString("entrycontractnumber"));
        assertEquals("2", second.getString("empsignstatus"));
        // Events.all returns a copy of the log keyed by kind, each entry already turned into JSON
        // by Store.toJson.
        assertTrue(Events.all().get("schedule").toString().contains("4BF98H7655+Z"));

        // Snapshot of bill 501 before the second run; an equal snapshot afterwards shows already
        // upgraded bills are left as they are.
        String before = Store.toJson(Store.get().load("hlcm_contractapplybase", 501L)).toString();
        new BatchSignDataUpgradeTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(before, Store.toJson(Store.get().load("hlcm_contractapplybase", 501L)).toString());
    }
}
