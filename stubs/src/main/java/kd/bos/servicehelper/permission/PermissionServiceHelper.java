/*
 * Stand-in of the host platform's PermissionServiceHelper: grants are perm_userperm records
 * {user, app (optional: any app), entity, permitem, org (absent or 0: all orgs)}; a super user holds every grant.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;

public class PermissionServiceHelper {
    private static final String VIEW = "47150e89000000ac";

    private static List<DynamicObject> grants(long userId, String appId, String entity, String permItemId) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject g : Store.get().find("perm_userperm", new QFilter[]{new QFilter("user", "=", userId)})) {
            String app = g.getString("app");
            if ((app == null || app.isEmpty() || app.equals(appId))
                && (entity == null || entity.equals(g.getString("entity")))
                && (permItemId == null || permItemId.equals(g.getString("permitem")))) {
                out.add(g);
            }
        }
        return out;
    }

    private static HasPermOrgResult orgsOf(long userId, List<DynamicObject> grants) {
        if (SuperUserCache.isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject g : grants) {
            long org = g.getLong("org");
            if (org == 0L) {
                return new HasPermOrgResult(true, new ArrayList<>());
            }
            if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }

    public static boolean checkPermission(Long userId, String appId, String formId, String permItemId) {
        return SuperUserCache.isSuperUser(userId) || !grants(userId, appId, formId, permItemId).isEmpty();
    }

    public static boolean hasViewPermission(long userId, String appId, String entity) {
        return checkPermission(userId, appId, entity, VIEW);
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entity, String permItemId) {
        return orgsOf(userId, grants(userId, appId, entity, permItemId));
    }

    /**
     * orgViewType is ignored here, so every view type gives the same orgs, taken from the matching
     * grants, while the platform works out the permitted orgs within the organization view it is
     * given.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity,
        String permItemId) {
        return getAllPermOrgs(userId, appId, entity, permItemId);
    }

    public static HasPermOrgResult getUserHasPermOrgs(Long userId, boolean mustQueryAll) {
        return orgsOf(userId, Store.get().find("perm_userperm", new QFilter[]{new QFilter("user", "=", userId)}));
    }
}
