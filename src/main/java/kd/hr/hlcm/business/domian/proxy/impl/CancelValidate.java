package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.domain.validator.ICancelValidate;

/**
 * 默认实现：判断由调用方的PluginCall给出
 */
public class CancelValidate implements ICancelValidate {
}
