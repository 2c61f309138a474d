/*
 * Declares two steps for signing list operations, each taking and returning an untyped map: a
 * pre-check and a callback that receives execution details.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

/**
 * 共享中心: 签署列表操作的集中校验与执行
 */
public interface ShowFormService {

    Map<String, Object> preValidate(Map<String, Object> validateInfo);

    Map<String, Object> validCallBack(Map<String, Object> executeInfo);
}
