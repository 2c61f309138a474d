/*
 * Checks PermissionService and SignListPermissionUtils against the users and permissions in
 * example/data/people.json. User 9000 is a super user and gets null where others get org lists,
 * filters or data; user 9001 is permitted org 101, and user 9002 has no org. Each test calls load
 * first to choose the current user, because the methods read that user from the Store. Filters are
 * checked by running them against hbss_contracttypes in the Store.
 */
package kd.hr.hlcm.business.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hoststub.Events;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;

public class PermissionServiceTest {

    /**
     * Public so that other tests can reuse it; it resets the Store to people.json with the given
     * current user and clears recorded events, so no data or events carry over from another test.
     */
    public static void load(long user) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/data/people.json")), StandardCharsets.UTF_8));
        data.put("user", user);
        Store.reset().loadJson(data.toJSONString());
        Events.clear();
    }

    /**
     * Returns the primary keys of matching contract types in store order, which the array
     * assertions compare against.
     */
    private static Object[] matching(QFilter filter) {
        return Store.get().find("hbss_contracttypes", new QFilter[]{filter}).stream().map(DynamicObject::getPkValue).toArray();
    }

    @Test
    public void superUserAndOrdinaryUserGetDifferentOrgsAndFilters() throws Exception {
        load(9000L);
        assertTrue(PermissionService.isSuperUser());
        assertNull(PermissionService.getUserHasPermOrgs("hlcm_hiredperson"));
        assertNull(PermissionService.getBaseDataFilterByOrg("hbss_contracttypes", true));
        assertNull(PermissionService.getBaseDataDys("hbss_contracttypes", true));

        load(9001L);
        assertFalse(PermissionService.isSuperUser());
        assertEquals(Arrays.asList(101L), PermissionService.getUserHasPermOrgs("hlcm_hiredperson"));
        // The org filter keeps types 11 and 13, but getBaseDataDys returns only 11, as noted
        // below.
        assertArrayEquals(new Object[]{11L, 13L}, matching(PermissionService.getBaseDataFilterByOrg("hbss_contracttypes", true)));
        // only the usable data in status C
        DynamicObject[] dys = PermissionService.getBaseDataDys("hbss_contracttypes", true);
        assertEquals(1, dys.length);
        assertEquals(11L, dys[0].getLong("id"));
    }

    @Test
    public void userWithNoPermittedOrgGetsFilterMatchingNothing() throws Exception {
        load(9002L);
        // An empty org list still gives a non-null filter, unlike the super user's null, and that
        // filter matches no contract type.
        assertEquals(0, PermissionService.getUserHasPermOrgs("hlcm_hiredperson").size());
        QFilter filter = PermissionService.getBaseDataFilterByOrg("hbss_contracttypes", true);
        assertNotNull(filter);
        assertEquals(0, matching(filter).length);
        assertEquals(0, PermissionService.getBaseDataDys("hbss_contracttypes", true).length);
    }

    @Test
    public void orgPermFilterJoinsUseRangeOfPermittedOrgsAndRefreshesOnlyUncached() throws Exception {
        load(9001L);
        QFilter filter = PermissionService.getBaseDataFilterByOrgPerm("hlcm", "hlcm_hiredperson", "47150e89000000ac",
            "hbss_contracttypes");
        assertArrayEquals(new Object[]{11L, 13L}, matching(filter));
        // A second identical call records no further use-range refresh event.
        int refreshed = Events.all().get("basedata-userange-refresh").size();
        PermissionService.getBaseDataFilterByOrgPerm("hlcm", "hlcm_hiredperson", "47150e89000000ac", "hbss_contracttypes");
        assertEquals(refreshed, Events.all().get("basedata-userange-refresh").size());

        // For the super user the org-permission filter is null, as with the other filter methods.
        load(9000L);
        assertNull(PermissionService.getBaseDataFilterByOrgPerm("hlcm", "hlcm_hiredperson", "47150e89000000ac",
            "hbss_contracttypes"));
    }

    @Test
    public void permissionByOrgRoleAndApp() throws Exception {
        load(9001L);
        // User 9001 holds the permission in org 101 only, while the super user holds it in org 102
        // as well.
        assertTrue(PermissionService.hasPermission(9001L, 101L, "hlcm", "hlcm_hiredperson", "47150e89000000ac"));
        assertFalse(PermissionService.hasPermission(9001L, 102L, "hlcm", "hlcm_hiredperson", "47150e89000000ac"));
        assertTrue(PermissionService.hasPermission(9000L, 102L, "hlcm", "hlcm_hiredperson", "47150e89000000ac"));
        // getUsersByRoleID lists the role's users in order.
        assertEquals(Arrays.asList(9001L, 9003L), PermissionService.getUsersByRoleID("R1"));
        assertEquals("1WXBXYCLS05D", PermissionService.getAppIdByFormId("hlcm_contractapplynew"));
    }

    @Test
    public void signListOperationNeedsFunctionAndDataRulePermission() throws Exception {
        load(9001L);
        // User 9001 holds stop-sign permission but not archive permission on the sign list.
        assertTrue(SignListPermissionUtils.checkStopSignPermission("hlcm_contractsignlist"));
        assertFalse(SignListPermissionUtils.checkArchiveSignPermission("hlcm_contractsignlist"));
        assertTrue(SignListPermissionUtils.checkStopSignDataRulePermission("hlcm_contractapplybase", 502L));
        // Without a data rule, bill 502 passes; this rule for 9001 limits bills to ermanorg 101,
        // so 501 passes, 502 now fails, and a null id is still accepted.
        Store.get().loadJson("{\"hrcs_datarule\": [{\"user\": 9001, \"entitynumber\": \"hlcm_contractapplybase\","
            + " \"permitem\": \"2BEGMIB+UGLX\", \"property\": \"ermanorg\", \"cp\": \"=\", \"value\": 101}]}");
        assertTrue(SignListPermissionUtils.checkStopSignDataRulePermission("hlcm_contractapplybase", 501L));
        assertFalse(SignListPermissionUtils.checkStopSignDataRulePermission("hlcm_contractapplybase", 502L));
        assertTrue(SignListPermissionUtils.checkStopSignDataRulePermission("hlcm_contractapplybase", null));

        // User 9002 lacks the stop-sign permission.
        load(9002L);
        assertFalse(SignListPermissionUtils.checkStopSignPermission("hlcm_contractsignlist"));
    }
}
