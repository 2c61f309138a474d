/*
 * Builds contract versions either from archived sign bills or from contracts imported at
 * initialization, through the implementation ServiceFactory binds. hisVersionSave returns the
 * history model's response, while hisVersionChange returns nothing.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 合同历史版本服务
 */
public interface IContractHisModel {

    static IContractHisModel getInstance() {
        return ServiceFactory.getService(IContractHisModel.class);
    }

    /**
     * 签订单归档后生成合同版本
     */
    void hisVersionChange(DynamicObject[] signBills);

    /**
     * 保存初始化导入的合同版本
     */
    HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject[] contracts);
}
