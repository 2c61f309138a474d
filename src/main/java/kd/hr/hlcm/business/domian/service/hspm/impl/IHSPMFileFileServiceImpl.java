/*
 * Reads archive records through one shared helper and flattens each into a map with toCardField,
 * which both lookups use.
 */
package kd.hr.hlcm.business.domian.service.hspm.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;

/**
 * 人事业务档案服务实现：读取档案及其人员
 */
public class IHSPMFileFileServiceImpl implements IHSPMFileService {

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    /**
     * Person fields copied into the card when the archive has no value of its own.
     */
    private static final String[] PERSON_FIELDS = {"name", "number", "phone"};

    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileId) {
        // A null id returns an empty map without querying, and so does an id with no record.
        DynamicObject erManFile = erManFileId == null ? null : ERMANFILE_HELPER.queryOne(erManFileId);
        return erManFile == null ? new HashMap<>() : toCardField(erManFile);
    }

    @Override
    public List<Map<String, Object>> getAllCardFieldByErManFileIds(List<Long> erManFileIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (erManFileIds == null || erManFileIds.isEmpty()) {
            return result;
        }
        // Ids without a record produce no map, so the result can be shorter than the input and
        // need not follow its order.
        DynamicObject[] erManFiles = ERMANFILE_HELPER.query("",
            new QFilter[]{new QFilter("id", "in", erManFileIds)});
        for (DynamicObject erManFile : erManFiles) {
            result.add(toCardField(erManFile));
        }
        return result;
    }

    /**
     * 引用字段以“字段_id”（Long）给出，其余字段原样给出；姓名、工号、电话缺失时取人员的
     */
    private Map<String, Object> toCardField(DynamicObject erManFile) {
        Map<String, Object> card = new HashMap<>();
        for (IDataEntityProperty property : erManFile.getDataEntityType().getProperties()) {
            Object value = erManFile.get(property.getName());
            // Reference fields become the name plus _id, holding the referenced id. Example: a
            // reference property person yields the key person_id, not person.
            if (value instanceof DynamicObject) {
                card.put(property.getName() + "_id", erManFile.getLong(property.getName() + ".id"));
            } else {
                card.put(property.getName(), value);
            }
        }
        // Set after the loop so id is always a Long, whatever the loop stored under it.
        card.put("id", erManFile.getLong("id"));
        DynamicObject person = erManFile.getDynamicObject("person");
        if (person != null) {
            for (String field : PERSON_FIELDS) {
                // A null lookup covers both a missing key and a null value, so only such fields
                // take the person's value.
                if (card.get(field) == null) {
                    card.put(field, person.getString(field));
                }
            }
        }
        return card;
    }
}
