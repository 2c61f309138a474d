package kd.sdk.hr.hlcm.business.domain.switchs;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：业务开关，结果不可为null
 */
public interface IHLCMSwitchService {

    /**
     * 开始签署时是否刷新签署单上的人员信息
     */
    Boolean isRefreshPersonInfo(DynamicObject signBill);

    /**
     * 初始化导入是否校验合同开始日期与用工开始日期
     */
    Boolean isInitNeedCheckUseDate();

    /**
     * 新签是否校验合同开始日期与用工开始日期
     */
    Boolean isNewNeedCheckUseDate();

    /**
     * 合同分录是否单选
     */
    Boolean isEntryEntitySingleSelect();
}
