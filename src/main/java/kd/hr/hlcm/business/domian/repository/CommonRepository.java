/*
 * Static query and update helpers for any entity key. Each one builds a fresh HRBaseServiceHelper
 * for the call and delegates to it.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用数据访问
 */
public class CommonRepository {

    private CommonRepository() {
    }

    /**
     * 按主键集合查询
     */
    public static DynamicObject[] queryByIds(String entity, String selectProps, List<Long> ids) {
        // The ids become an "in" filter on id; the list is passed as given, with no check for
        // empty or null.
        return new HRBaseServiceHelper(entity).query(selectProps, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 按主键查询，不存在返回null
     */
    public static DynamicObject queryById(String entity, String selectProps, Long id) {
        return new HRBaseServiceHelper(entity).queryOne(selectProps, id);
    }

    /**
     * Same lookup as queryById, but it takes a key of any type.
     */
    public static DynamicObject queryDynamicObjectByPk(String entity, String selectProps, Object pk) {
        return new HRBaseServiceHelper(entity).queryOne(selectProps, pk);
    }

    public static DynamicObject queryOne(String entity, String selectProps, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(selectProps, filters);
    }

    public static DynamicObject[] query(String entity, String selectProps, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(selectProps, filters);
    }

    /**
     * 按条件查询，top小于等于0时不限条数
     */
    public static DynamicObject[] queryDynamicObjectByFilters(String entity, String selectProps, QFilter[] filters,
        String orderBy, int top) {
        // orderBy and top go straight to the helper's query.
        return new HRBaseServiceHelper(entity).query(selectProps, filters, orderBy, top);
    }

    public static void updateOne(String entity, DynamicObject dy) {
        new HRBaseServiceHelper(entity).updateOne(dy);
    }

    public static void updateDynamicObject(String entity, DynamicObject[] dys) {
        new HRBaseServiceHelper(entity).update(dys);
    }

    /**
     * 重新加载，丢弃未保存的修改
     */
    public static DynamicObject reload(DynamicObject dy) {
        // The entity name and key are read from the record itself, and the reloaded copy is a new
        // object; the passed record is not touched.
        return new HRBaseServiceHelper(dy.getDataEntityType().getName()).queryOne(dy.getPkValue());
    }
}
