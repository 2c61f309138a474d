/*
 * Turns an exception into a message for the user. A KDBizException with a non-empty message shows
 * its own text. Any other case, including a business exception with a blank message, gets a
 * localized generic prompt.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 异常信息转换：业务异常给出其信息，其他异常给出通用提示
 */
public class HLCMExceptionUtils {

    private HLCMExceptionUtils() {
    }

    public static String handleException(Exception e) {
        if (e instanceof KDBizException && HRStringUtils.isNotEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return ResManager.loadKDString("系统异常，请联系管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business");
    }
}
