/*
 * Singleton access to hlcm_contractapplybase through one shared helper.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 签署单（hlcm_contractapplybase）
 */
public class ContractApplyRepository {
    private static final ContractApplyRepository INSTANCE = new ContractApplyRepository();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hlcm_contractapplybase");

    private ContractApplyRepository() {
    }

    public static ContractApplyRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getPersonIdsDataByApplyIds(Object[] applyIds) {
        // Returns only id and person.id for the bills whose id is among applyIds; Arrays.asList
        // throws on a null array.
        return HELPER.queryOriginalArray("id,person.id",
            new QFilter[]{new QFilter("id", "in", Arrays.asList(applyIds))});
    }

    /**
     * 电子签合同编号（分录合同号或签署任务号）对应的签署单
     */
    public DynamicObject queryByContractNo(String contractNo) {
        // The two conditions are OR-combined, so a bill matches on either an entry's contract
        // number or its sign task number; a single bill is loaded.
        QFilter filter = new QFilter("entryentity.contractno", "=", contractNo)
            .or(new QFilter("signtasknumber", "=", contractNo));
        return HELPER.loadDynamicObject(new QFilter[]{filter});
    }
}
