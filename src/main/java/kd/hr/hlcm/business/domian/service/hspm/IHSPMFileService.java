/*
 * Reads personnel archive records by id and returns each as a field-name map, one at a time or in
 * bulk, through the service ServiceFactory binds.
 */
package kd.hr.hlcm.business.domian.service.hspm;

import java.util.List;
import java.util.Map;

import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 人事业务档案服务
 */
public interface IHSPMFileService {

    static IHSPMFileService getInstance() {
        return ServiceFactory.getService(IHSPMFileService.class);
    }

    /**
     * 档案卡片字段，找不到时返回空map
     */
    Map<String, Object> getCardFieldByErManFileId(Long erManFileId);

    /**
     * 批量档案卡片字段，每个档案一个map（含Long类型的id）
     */
    List<Map<String, Object>> getAllCardFieldByErManFileIds(List<Long> erManFileIds);
}
