/*
 * Turns one DyHisVO, a sign bill with its old and future contracts, into contract objects.
 */
package kd.hr.hlcm.business.domian.service.hismodel.abs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.hismodel.abs.vo.DyHisVO;

/**
 * 按签署业务类型生成合同版本
 */
public interface GetDyHis {
    List<DynamicObject> getDyHis(DyHisVO dyHisVO);
}
