/*
 * Singleton access to hspm_ermanfile through one shared helper.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工档案
 */
public class ERManFileRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");
    private static final ERManFileRepository ERMAN_FILE_REPOSITORY = new ERManFileRepository();

    private ERManFileRepository() {
    }

    public static ERManFileRepository getInstance() {
        return ERMAN_FILE_REPOSITORY;
    }

    /**
     * 按主键集合及过滤条件查询
     */
    public DynamicObject[] queryByFilterAndIds(Set<Long> ids, QFilter filter, String selectProps) {
        // Matches records whose id is in ids and that also satisfy the given filter, both passed
        // in one array.
        return SERVICE_HELPER.query(selectProps, new QFilter[]{new QFilter("id", "in", ids), filter});
    }
}
