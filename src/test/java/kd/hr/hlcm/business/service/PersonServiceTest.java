/*
 * Tests the person service on the data that PermissionServiceTest.load prepares for user 9001. It
 * covers three things: narrowing person and employee ids to those on the job, mapping a user to a
 * person and to the latest employment file, and writing labour-relation records from contracts.
 * Each test calls load itself before using the service.
 */
package kd.hr.hlcm.business.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class PersonServiceTest {

    @Test
    public void onJobPersonsAndEmployeesOfMixedList() throws Exception {
        PermissionServiceTest.load(9001L);
        // assertArrayEquals also checks order, so the kept ids must stay in their input order: 2
        // and 52 drop out, while 1, 3 and 51 stay where they were.
        assertArrayEquals(new Long[]{1L, 3L}, PersonService.getInstance().getOnJobPersonIds(Arrays.asList(1L, 2L, 3L)));
        assertArrayEquals(new Long[]{51L}, PersonService.getInstance().getOnJobEmployeeIds(Arrays.asList(51L, 52L)));
    }

    @Test
    public void personOfUserAndLatestEmploymentFile() throws Exception {
        PermissionServiceTest.load(9001L);
        assertEquals(Long.valueOf(1L), PersonService.getInstance().getPersonIdByUserId(9001L));
        // A user with no person gives 0, not null.
        assertEquals(Long.valueOf(0L), PersonService.getInstance().getPersonIdByUserId(9003L));
        // Person 1's latest file comes back as a pair of two ids; person 3 has no file, so the
        // Optional is empty.
        assertEquals(Pair.of(72L, 102L), PersonService.getInstance().getLatestErManFileInfo(1L, 1L).get());
        assertFalse(PersonService.getInstance().getLatestErManFileInfo(3L, 1L).isPresent());
    }

    @Test
    public void laborRelRecordSkipsPendingContracts() throws Exception {
        PermissionServiceTest.load(9001L);
        PersonService.getInstance().updateLaborRelRecord(Store.get().load("hlcm_contract", 801L),
            Store.get().load("hlcm_contract", 802L));
        // An empty filter array lists every record of the entity. One record for two contracts
        // means only one of them wrote.
        List<DynamicObject> records = Store.get().find("hrpi_laborrelrecord", new QFilter[0]);
        assertEquals(1, records.size());
        assertEquals(1L, records.get(0).getLong("person"));
        assertEquals(101L, records.get(0).getLong("org"));
    }
}
