/*
 * Static query and update helpers for any entity key. Each call builds a new HRBaseServiceHelper
 * for the given entity and delegates to it, so no state is kept between calls.
 */
package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用实体查询（任意实体标识）
 */
public class HLCMCommonRepository {

    private HLCMCommonRepository() {
    }

    /**
     * 按主键查询，不存在返回null
     */
    public static DynamicObject queryDynamicObjectByPk(String entity, String selectProps, Object pk) {
        return new HRBaseServiceHelper(entity).queryOne(selectProps, pk);
    }

    /**
     * 按主键集合查询，不返回null
     */
    public static DynamicObject[] queryDynamicObjectByPks(String entity, String selectProps, Object[] pks) {
        // A null or empty key array returns an empty array without querying, which keeps the
        // promise of never returning null.
        if (pks == null || pks.length == 0) {
            return new DynamicObject[0];
        }
        // The keys are wrapped as a list for an "in" filter on id.
        return new HRBaseServiceHelper(entity).query(selectProps,
            new QFilter[]{new QFilter("id", "in", java.util.Arrays.asList(pks))});
    }

    /**
     * 按条件查询，不返回null
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectProps, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query(selectProps, filters);
    }

    /**
     * 按条件查询第一条，不存在返回null
     */
    public static DynamicObject queryDynamicObject(String entity, String selectProps, QFilter... filters) {
        return new HRBaseServiceHelper(entity).queryOne(selectProps, filters);
    }

    /**
     * Writes every given record through the helper's batch update for the named entity.
     */
    public static void updateDynamicObjects(String entity, DynamicObject[] dys) {
        new HRBaseServiceHelper(entity).update(dys);
    }

    /**
     * 是否存在同时满足条件与数据规则（可为空）的数据
     */
    public static boolean exist(String entity, QFilter filter, QFilter dataRule) {
        // Both filters go in one array, so a record must satisfy the condition and the data rule
        // together.
        return new HRBaseServiceHelper(entity).isExists(new QFilter[]{filter, dataRule});
    }
}
