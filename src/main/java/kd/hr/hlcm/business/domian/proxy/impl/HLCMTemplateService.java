/*
 * Offers no custom template keywords; every call returns a new, empty, mutable HashMap, so a
 * caller adding to it affects no other call.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;

/**
 * 默认实现：无自定义关键字
 */
public class HLCMTemplateService implements IHLCMTemplateService {

    @Override
    public Map<String, String> getKeyWordRepMapWithCust(DynamicObject signBill, DynamicObject contractTemplateHis) {
        return new HashMap<>();
    }
}
