/*
 * Wraps the platform's permission and base-data helpers, mostly for the user of the current
 * request. Organization results follow one convention throughout: a null list means no restriction
 * (super user or permission on all organizations), an empty list means none, and otherwise it
 * holds the permitted organization ids. Base-data filters are built either by
 * BaseDataServiceHelper or by hand as an inner join on the entity's use-range table. Before that
 * join is built, use ranges not yet cached are refreshed. getBaseDataFilterByOrg and
 * getBaseDataDys chain the permitted-organization lookup into such a filter, and getBaseDataDys
 * also runs the query.
 */
package kd.hr.hlcm.business.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.UserRoleCache;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * @desc 权限服务
 */
public class PermissionService {
    private static final Log LOGGER = LogFactory.getLog(PermissionService.class);

    public static boolean isSuperUser() {
        // Checks the user of the current request, not a given user; the getUserHasPermOrgs
        // overloads below use it to skip all permission checks for super users.
        long currUserId = RequestContext.get().getCurrUserId();
        return SuperUserCache.isSuperUser(currUserId);
    }

    /**
     * 判断当前用户是否对业务对象有业务操作权限
     * 
     * @param userId
     *            当前用户ID
     * @param orgId
     *            主业务组织ID
     * @param appId
     *
     * @param entityNum
     *            业务对象编码
     * @param permItemId
     *            权限项：业务操作权限点
     * @return true / false
     */
    public static boolean hasPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult result =
            PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, permItemId);
        // With permission on all organizations the given orgId is not checked at all; otherwise
        // the answer is plain membership in the permitted list.
        if (result.hasAllOrgPerm()) {
            return true;
        } else {
            List<Long> orgIds = result.getHasPermOrgs();
            return orgIds.contains(orgId);
        }
    }

    /**
     * 获取当前用户对业务对象有业务操作权限的组织
     * 
     * @param permItemId
     *            权限项：业务操作权限点
     * @return result
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum, String permItemId) {
        // Fills in the default organization view type "11" and then takes the current user.
        return getPermOrgs("11", appId, entityNum, permItemId);
    }

    /**
     * 获取当前用户对业务对象有业务操作权限的组织
     * 
     * @param orgViewType
     * @param appId
     * 
     * @param entityNum
     * @param permItemId
     *            权限项：业务操作权限点
     * @return result
     */
    public static HasPermOrgResult getPermOrgs(String orgViewType, String appId, String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * 获取当前用户对默认业务对象有业务操作权限的组织
     * 
     * @return result
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum) {

        long userId = RequestContext.get().getCurrUserId();
        // Uses the fixed permission item that this class treats as its default when none is
        // passed.
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum,
            "47150e89000000ac");
    }

    /**
     * 获取指定用户对默认业务对象有业务操作权限的组织
     * 
     * @return result
     */
    public static HasPermOrgResult getPermOrgs(Long userId, String appId, String entityNum) {

        // Same query as the overload above, but for the given user instead of the request user.
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId,
            entityNum, "47150e89000000ac");
    }

    /**
     * 获取指定用户对所有业务对象有权限过滤的组织
     *
     * @param userId
     * @param mustQueryAll
     * @return 有全部组织权限时返回null
     */
    public static List<Long> getUserHasPermOrgs(Long userId, boolean mustQueryAll) {
        // mustQueryAll is passed on unchanged. The caller must tell null (all organizations) apart
        // from an empty list (none).
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, mustQueryAll);
        if (result.hasAllOrgPerm()) {
            return null;
        } else {
            return result.getHasPermOrgs();
        }
    }

    /**
     * 根据单据表单，获取单据所属应用ID
     *
     * @param formId
     *            单据编码/ID
     * @return appId
     */
    public static String getAppIdByFormId(String formId) {
        QFilter[] filters = {new QFilter("form", "=", formId)};
        // Finds the application that a form belongs to through the dev-portal form relation,
        // taking one row only.
        DynamicObject unitRelForm =
                QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", filters);
        String bizAppId = unitRelForm.getString("bizapp");
        return bizAppId;
    }

    /**
     * 判断当前用户是否对业务对象有查看权限
     * 
     * @param appId
     *
     * @param entityNum
     *            业务对象编码
     * @return true / false
     */
    public static boolean hasViewPermission(String appId, String entityNum) {

        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.hasViewPermission(userId, appId, entityNum);
    }

    private static Set<Long> getSetFromDimValue(DimValueResult dimValueResult) {
        if (dimValueResult != null) {
            if (dimValueResult.isAll()) {
                return null;
            }
            Set<String> dimValueIds = dimValueResult.getDimValueIds();
            if (dimValueIds == null || dimValueIds.isEmpty()) {
                return new HashSet<>();
            } else {
                return dimValueIds.stream().map(s -> {
                    return Long.parseLong(s.trim());
                }).collect(Collectors.toSet());
            }
        } else {
            LOGGER.error("call IHRCSBizDataPermissionService.getEntityDimValue API error!");
            return new HashSet<>();
        }
    }

    /**
     * 获取当前用户基础资料对拥有权限的组织生成的filter，如无，返回null
     * 
     * @param appId
     *            appId
     * @param permEntityNumber
     *            操作的单据
     * @param permItemId
     *            权限点
     * @param baseDataEntity
     *            权限点对应的基础资料
     * @return 基础资料filter
     */
    public static QFilter getBaseDataFilterByOrgPerm(String appId, String permEntityNumber, String permItemId,
        String baseDataEntity) {

        // Resolves permissions for the current request user with view type "11".
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);

        // Full organization permission needs no filter, so null means "do not restrict".
        if (permOrgResult.hasAllOrgPerm()) {
            return null;
        }

        List<Long> orgIds = permOrgResult.getHasPermOrgs();

        return getBaseDataFilterByOrgIds(baseDataEntity, orgIds);

    }

    public static QFilter getBaseDataFilterByOrgIds(String baseDataEntity, List<Long> orgIds) {
        // orgStrs collects every organization for the SQL IN list, while orgIDList keeps only
        // those whose use range is not yet cached, for the refresh below.
        StringBuilder orgStrs = new StringBuilder();
        List<Long> orgIDList = Lists.newArrayList();
        for (Long orgId : orgIds) {
            orgStrs.append(orgId);
            orgStrs.append(',');
            // The cache key is the entity number followed directly by the organization id; for
            // example, entity "E" and org 100 give "E100".
            String key = baseDataEntity + orgId;
            if (!BaseDataCtrlCache.hasBaseDataUseRange(key)) {
                orgIDList.add(orgId);
            }
        }
        String orgStr = orgStrs.toString();
        // Drops the trailing comma, so orgs 7 and 9 give "7,9". An empty list becomes "0" so the
        // IN clause stays valid SQL.
        if (orgStr.length() > 0) {
            orgStr = orgStr.substring(0, orgStr.length() - 1);
        } else {
            orgStr = "0";
        }
        MainEntityType dt = EntityMetadataCache.getDataEntityType(baseDataEntity);
        if (orgIDList.size() > 0) {
            // Refreshes uncached use ranges in batches of 30. With 65 uncached orgs, the batches
            // are [0,30), [30,60) and [60,65).
            int num = 30;
            // 分批刷新未缓存的基础资料使用范围，每批num个组织
            for (int index = 0; index < orgIDList.size(); index++) {
                int newIndex = index + num;
                if (newIndex > orgIDList.size()) {
                    BaseDataServiceHelper.refreshBaseDataUseRange(baseDataEntity,
                        orgIDList.subList(index, orgIDList.size()));
                } else {
                    BaseDataServiceHelper.refreshBaseDataUseRange(baseDataEntity,
                        orgIDList.subList(index, newIndex));
                }
                // Setting index to newIndex - 1 lets the loop's own index++ land on the start of
                // the next batch.
                index = newIndex - 1;
            }
        }
        String baseDataTableName = dt.getAlias();
        // The use-range table is named after the entity's table alias plus "_U".
        String baseDataUseRangeTableName = baseDataTableName + "_U";
        // A freshly generated id makes the join alias unique, so two such filters on one query do
        // not clash.
        String useRangeAliasName1 = "ur" + DB.genLongId("ur");
        // The inner join keeps only records that have a use-range row for at least one of the
        // listed organizations.
        QFilter orgFilter =
            QFilter
                .joinSQL(baseDataEntity,
                    "inner join " + baseDataUseRangeTableName + " " + useRangeAliasName1 + " on " + useRangeAliasName1
                        + ".fdataid = " + baseDataEntity + ".fid" + " and " + useRangeAliasName1 + ".fuseorgid in ("
                        + orgStr + ")");

        return orgFilter;
    }

    /**
     * 获取基础资料按组织使用权限的过滤条件
     *
     * @param entityID
     * @param orgID
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        // Delegates to the platform filter for one organization's use of the base data.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
    }

    /**
     * 获取基础资料按组织使用权限的过滤条件
     *
     * @param entityID
     * @param orgID
     * @param isRemoveDup
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup) {
        // Same for several organizations; isRemoveDup is passed through unchanged.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID, isRemoveDup);
    }

    /**
     * 获取当前用户有权限的组织
     * @param entityName
     * @return
     */
    public static List<Long> getUserHasPermOrgs(String entityName) {
        // 判断是否是超级管理员
        if (PermissionService.isSuperUser()) {
            // A super user gets null, meaning no organization restriction.
            return null;
        }
        // 查询用户有查看权限的组织
        HasPermOrgResult hasPermOrgResult = PermissionService.getPermOrgs("hlcm", entityName);
        if (hasPermOrgResult.hasAllOrgPerm()) {
            return null;
        }
        List<Long> userHasPermOrgs = hasPermOrgResult.getHasPermOrgs();
        // A null or empty permitted list becomes a new empty list, so "no organizations" is never
        // null here.
        if (CollectionUtils.isEmpty(userHasPermOrgs)){
            return new ArrayList<>();
        }
        return userHasPermOrgs;
    }

    public static List<Long> getUserHasPermOrgs(boolean mustQueryAll) {
        // 判断是否是超级管理员
        if (PermissionService.isSuperUser()) {
            return null;
        }

        // Only non-super users reach the platform lookup below.
        long userId = RequestContext.get().getCurrUserId();

        return getUserHasPermOrgs(userId, mustQueryAll);

    }

    /**
     * 获取当前用户根据组织取filter QFilter
     * @param entityName
     * @param isRemoveDup
     * @return
     */
    public static QFilter getBaseDataFilterByOrg(String entityName, boolean isRemoveDup) {
        // 获取当前用户 有权限的组织list
        List<Long> userHasPermOrgs = getUserHasPermOrgs(false);
        // Null (all organizations) returns no filter; an empty list (none) goes on to a filter that
        // matches nothing.
        if (userHasPermOrgs == null) {
            return null;
        }
        // The form id is mapped to its entity type id, which is what the base-data filter expects.
        String entityType = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        return getBaseDataFilter(entityType, userHasPermOrgs, isRemoveDup);
    }

    /**
     * 获取当前用户根据组织取dys DynamicObject[]
     * @param entityName
     * @param isRemoveDup
     * @return
     */
    public static DynamicObject[] getBaseDataDys(String entityName, boolean isRemoveDup) {
        // 获取当前用户 有权限的组织list
        List<Long> userHasPermOrgs = getUserHasPermOrgs(false);
        // null (no restriction) is passed back to the caller as null rather than as a query over
        // everything.
        if (userHasPermOrgs == null) {
            return null;
        }
        // No permitted organizations gives an empty array without querying.
        if (userHasPermOrgs.size() == 0){
            return new DynamicObject[0];
        }
        String entityType = FormMetadataCache.getFormConfig(entityName).getEntityTypeId();
        // Queries through the form's own entity, while the filter is built on its entity type.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter baseDataFilterByOrg = getBaseDataFilter(entityType, userHasPermOrgs, isRemoveDup);
        //状态为C (正常使用) 才进行查询
        QFilter enableFilter= new QFilter("status",QCP.equals,"C");
        if (baseDataFilterByOrg != null) {
            // Permitted use range and status "C" must both hold.
            return helper.query(new QFilter[] {baseDataFilterByOrg,enableFilter});
        }
        // A null filter also yields null, the same value that means "no restriction" above.
        return null;
    }

    /**
     * 按照 角色id 查询IDList
     */
    public static List<Long> getUsersByRoleID(String roleId){
        // Reads the user ids for the role from the role cache rather than from the database.
        return UserRoleCache.getUsersByRoleId(roleId);
    }

}
