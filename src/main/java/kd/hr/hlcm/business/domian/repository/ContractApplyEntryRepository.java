/*
 * Reads rows of the hlcm_contractapplyentry entity through one helper held by a single shared
 * instance, either one row by its id or all rows that belong to one apply bill.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ContractApplyEntryRepository {

    private HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_contractapplyentry");

    private static final ContractApplyEntryRepository CONTRACT_APPLY_REPOSITORY_ENTRY = new ContractApplyEntryRepository();

    private ContractApplyEntryRepository() {
    }

    public static ContractApplyEntryRepository getInstance() {
        return CONTRACT_APPLY_REPOSITORY_ENTRY;
    }

    public DynamicObject queryByContractEntryId(long entryid) {
        return SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", entryid)});
    }

    /**
     * Matches on the billid field, so every entry that points to the given apply bill is returned
     * in one array.
     */
    public DynamicObject[] queryAllEntryByApplyId(long billid) {
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("billid", "=", billid)});
    }

}
