/*
 * Switch service whose four checks all return Boolean.TRUE, whatever the argument, so every switch
 * reads as on.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService;

/**
 * 默认实现：各开关均打开
 */
public class DefaultHLCMSwitchService implements IHLCMSwitchService {

    @Override
    public Boolean isRefreshPersonInfo(DynamicObject signBill) {
        return Boolean.TRUE;
    }

    @Override
    public Boolean isInitNeedCheckUseDate() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean isNewNeedCheckUseDate() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean isEntryEntitySingleSelect() {
        return Boolean.TRUE;
    }
}
