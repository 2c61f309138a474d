/*
 * Singleton over one shared bos_user helper whose query passes the selected fields and the filters
 * through unchanged.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 平台用户数据访问
 */
public class BosUserRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bos_user");
    private static final BosUserRepository BOS_USER_REPOSITORY = new BosUserRepository();

    private BosUserRepository() {
    }

    public static BosUserRepository getInstance() {
        return BOS_USER_REPOSITORY;
    }

    public DynamicObject[] query(String selectProps, QFilter[] filters) {
        return SERVICE_HELPER.query(selectProps, filters);
    }
}
