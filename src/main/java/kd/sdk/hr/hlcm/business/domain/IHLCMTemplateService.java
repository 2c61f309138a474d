package kd.sdk.hr.hlcm.business.domain;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：合同模板关键字的自定义替换值
 */
public interface IHLCMTemplateService {

    /**
     * @param signBill 签署单
     * @param contractTemplateHis 合同模板版本
     * @return 关键字-替换值，不可为null
     */
    Map<String, String> getKeyWordRepMapWithCust(DynamicObject signBill, DynamicObject contractTemplateHis);
}
