/*
 * Wraps the platform permission service with fixed permission identifiers for the signing actions
 * on a signing list. Each action has a function-level check, which asks the permission service
 * about the current request user, and most also have a data-rule check, which asks the HRCS
 * service about one record. Every named check passes its constant to one of the two generic
 * methods, so the identifiers are kept only in the constants below.
 */
package kd.hr.hlcm.business.utils;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;

/**
 * <h1> 工具类
 */
public class SignListPermissionUtils {

    private final static String STOP_PERMISSION = "2BEGMIB+UGLX";// 终止签权限
    private final static String ARCHIVE_PERMISSION = "2BEGNF7Y+24F";// 归档签权限
    private final static String BEGIN_PERMISSION = "2BEGOC9WTO6A";// 发起签待审阅签权限
    private final static String COMP_PERMISSION = "2BEGPA0K7+N/";// 完成签权限
    private final static String C_SIGN_PERMISSION = "2BEGQLHRN9JX";// C签通权限
    private final static String CHANGE_PERMISSION = "4730fc9f000029ae";//变更权限
    private final static String REFRESH_PERMISSION = "47150e89000000ac";//状态刷新权限

    /**
     * Uses the fixed application id, so callers give only the form and the permission item; the
     * three-argument overload is for other applications.
     */
    public static boolean checkPermission(String formId, String permissionId){
        return checkPermission("1WXBXYCLS05D", formId, permissionId);
    }

    public static boolean checkPermission(String appId, String formId, String permissionId){
        // The user is always the one bound to the current request context, so this check is only
        // meaningful inside a request.
        Long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, appId, formId, permissionId);
    }

    /**
     * Gives true without any query when the record id is empty, and also when the service returns
     * no map at all; otherwise the answer is the map entry for this same id. For example, id 1001
     * answered with {1001=false} gives false.
     */
    public static boolean checkDataRulePermission(String formId, String permissionId, Object id){
        if (HRObjectUtils.isEmpty(id)){
            return true;
        }
        // The id is sent as a one-element array, and the map that comes back is looked up by that
        // same object.
        Map<Object, Boolean> matchDataRule = IHRCSService.getInstance().matchDataRule(formId, permissionId, new Object[]{id});
        if (matchDataRule == null){
            return true;
        }
        return matchDataRule.get(id);
    }

    public static boolean checkStopSignPermission(String formId){
        return checkPermission(formId, STOP_PERMISSION);
    }

    public static boolean checkStopSignDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, STOP_PERMISSION, id);
    }

    public static boolean checkArchiveSignPermission(String formId){
        return checkPermission(formId, ARCHIVE_PERMISSION);
    }

    public static boolean checkArchiveSignDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, ARCHIVE_PERMISSION, id);
    }

    public static boolean checkBeginSignPermission(String formId){
        return checkPermission(formId, BEGIN_PERMISSION);
    }

    public static boolean checkBeginSignDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, BEGIN_PERMISSION, id);
    }

    public static boolean checkCompSignPermission(String formId){
        return checkPermission(formId, COMP_PERMISSION);
    }

    public static boolean checkCompSignDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, COMP_PERMISSION, id);
    }

    public static boolean checkCSignSignPermission(String formId){
        return checkPermission(formId, C_SIGN_PERMISSION);
    }

    public static boolean checkCSignSignDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, C_SIGN_PERMISSION, id);
    }

    public static boolean checkRefreshPermission(String formId){
        return checkPermission(formId, REFRESH_PERMISSION);
    }

    public static boolean checkRefreshDataRulePermission(String formId, Object id){
        return checkDataRulePermission(formId, REFRESH_PERMISSION, id);
    }

    /**
     * Change permission has only the function-level check here, with no data-rule counterpart.
     */
    public static boolean checkChangePermission(String formId){
        return checkPermission(formId, CHANGE_PERMISSION);
    }
}
