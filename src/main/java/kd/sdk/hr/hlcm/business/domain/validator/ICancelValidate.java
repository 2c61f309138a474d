package kd.sdk.hr.hlcm.business.domain.validator;

/**
 * 扩展点：取消操作是否需要校验，调用方以PluginCall给出具体判断
 */
public interface ICancelValidate {
}
