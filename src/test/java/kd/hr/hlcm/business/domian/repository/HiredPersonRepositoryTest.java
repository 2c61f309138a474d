/*
 * Tests that hired-person and pre-warning counts follow the user loaded by
 * PermissionServiceTest.load: user 9000 sees more rows than 9001, and a data rule added for 9001
 * can hide the rest. Terminating by apply id writes start status 3 but keeps the person in the
 * unsigned count, while archiving by person id removes it.
 */
package kd.hr.hlcm.business.domian.repository;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import hoststub.Store;
import kd.hr.hlcm.business.service.PermissionServiceTest;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;

public class HiredPersonRepositoryTest {

    @Test
    public void hiredPersonsOfTerminatedBillChangeStatusAndCountsFollow() throws Exception {
        PermissionServiceTest.load(9001L);
        HiredPersonRepository repository = HiredPersonRepository.getInstance();
        // org 101 only, archived rows left out
        assertEquals(1, repository.geHiredUnSignedCount());
        repository.updateIsStarSignTerminateByApplyIds(new Object[]{501L});
        assertEquals("3", Store.get().find("hlcm_hiredperson", null).get(0).getString("startstatus"));
        assertEquals(1, repository.geHiredUnSignedCount());
        repository.updateStartStatus(new Object[]{1L}, PreWarnPersonStatusEnum.ARCHIVE);
        assertEquals(0, repository.geHiredUnSignedCount());

        PermissionServiceTest.load(9000L);
        assertEquals(2, HiredPersonRepository.getInstance().geHiredUnSignedCount());
    }

    @Test
    public void preWarnCountKeepsOrgsAndDataRule() throws Exception {
        PermissionServiceTest.load(9000L);
        assertEquals(2, PreWarnRepository.getInstance().getCountByWarningType("1"));
        PermissionServiceTest.load(9001L);
        assertEquals(1, PreWarnRepository.getInstance().getCountByWarningType("1"));
        assertEquals(0, PreWarnRepository.getInstance().getCountByWarningType("2"));
        // A person data rule for user 9001 on the type-1 pre-warning list filters out the one row
        // still visible, taking the count to zero.
        Store.get().loadJson("{\"hrcs_datarule\": [{\"user\": 9001, \"entitynumber\": \"hlcm_prewarn_type1list\","
            + " \"permitem\": \"47150e89000000ac\", \"property\": \"person\", \"cp\": \"=\", \"value\": 3}]}");
        assertEquals(0, PreWarnRepository.getInstance().getCountByWarningType("1"));
    }
}
