/* Stand-in of the host platform's HRBaseServiceHelper: data access to one entity of the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import hoststub.Rows;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter[] byPk(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private DynamicObject first(List<DynamicObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject queryOne(Object pk) {
        return first(Rows.query(entityName, byPk(pk), null, 1));
    }

    /**
     * The select list is ignored here and in the query overloads below, so each returned row
     * carries every stored field; the platform helper loads only the listed properties.
     */
    public DynamicObject queryOne(String select, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return first(Rows.query(entityName, new QFilter[]{filter}, null, 1));
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return first(Rows.query(entityName, filters, null, 1));
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        DynamicObjectCollection rows = queryOriginalCollection(select, byPk(pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return query(select, filters, null);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return Rows.query(entityName, filters, orderBy, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy, int top) {
        return Rows.query(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return Rows.flat(entityName, select, Store.get().find(entityName, filters));
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(Rows.query(entityName, filters, null, 1));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))}, null);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject obj = queryOne(pk);
        if (obj == null) {
            throw new kd.bos.exception.KDBizException("data not found: " + entityName + " " + pk);
        }
        return obj;
    }

    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    public boolean isExists(QFilter filter) {
        return !Store.get().find(entityName, new QFilter[]{filter}).isEmpty();
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.get().find(entityName, filters).isEmpty();
    }

    public int count(String entity, QFilter[] filters) {
        return Store.get().find(entity, filters).size();
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject rec : Store.get().find(entityName, filters)) {
            Store.get().delete(entityName, rec.getPkValue());
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public Object saveOne(DynamicObject obj) {
        Store.get().save(entityName, obj);
        return obj.getPkValue();
    }

    public Object[] save(DynamicObject[] objs) {
        Store.get().save(entityName, objs);
        return objs;
    }

    public void update(DynamicObject[] objs) {
        Store.get().save(entityName, objs);
    }

    public void updateOne(DynamicObject obj) {
        Store.get().save(entityName, obj);
    }
}
