/*
 * Reads and updates hlcm_hiredperson records through one helper held by the shared instance. It
 * creates and saves single records, and it counts the non-archived records the current user may
 * see. It also sets the startstatus of records found by person id, either to the process-end value
 * for persons taken from given apply bills or to any given status.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;

/**
 * @ClassName HiredPersonRepository
 */
public class HiredPersonRepository {
    HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_hiredperson");
    private static final HiredPersonRepository HIRED_PERSON_REPOSITORY = new HiredPersonRepository();

    private HiredPersonRepository() {
    }

    public static HiredPersonRepository getInstance() {
        return HIRED_PERSON_REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject dynamicObject) {
        SERVICE_HELPER.saveOne(dynamicObject);
    }

    public int geHiredUnSignedCount() {
        // Records already in the archive status are left out of the count.
        QFilter statusFilter = new QFilter("startstatus", "!=", PreWarnPersonStatusEnum.ARCHIVE.getCombKey());

        // Starts from the current user's data rule for this entity and permission item. The same
        // entity and item id are then used for the org lookup, so both filters cover the same
        // permission.
        QFilter ruleFilter = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId("hlcm_hiredperson", "47150e89000000ac");

        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()),
                "hlcm", "hlcm_hiredperson", "47150e89000000ac");
        // The ermanorg restriction is added only when the user lacks permission on all orgs. It is
        // ANDed onto the data rule if there is one, and stands alone if not.
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            ruleFilter = HRObjectUtils.isEmpty(ruleFilter) ? new QFilter("ermanorg", "in", hasPermOrgs) : ruleFilter.and(new QFilter("ermanorg", "in", hasPermOrgs));
        }

        return SERVICE_HELPER.count("hlcm_hiredperson", new QFilter[]{statusFilter, ruleFilter});
    }

    public void updateIsStarSignTerminateByApplyIds(Object[] applyIds) {
        // Apply bills are first resolved to their persons through ContractApplyRepository. Then
        // every hired-person record of those persons is set to the process-end status, whatever
        // its current status.
        DynamicObject[] personIdsDataByApplyIds = ContractApplyRepository.getInstance().getPersonIdsDataByApplyIds(applyIds);
        Object[] personIds = Arrays.stream(personIdsDataByApplyIds).map(dynamicObject -> dynamicObject.get("person.id")).toArray();
        // Only startstatus is selected, since it is the one field changed before the records are
        // written back with update.
        DynamicObject[] hiredPersons = SERVICE_HELPER.query("startstatus", new QFilter[]{new QFilter("person.id", "in", personIds)});
        Arrays.stream(hiredPersons).forEach(dynamicObject -> dynamicObject.set("startstatus", PreWarnPersonStatusEnum.PROCESSEND.getCombKey()));
        SERVICE_HELPER.update(hiredPersons);
    }

    /**
     * Follows the same path as above, but takes person ids directly and writes the given status to
     * each matching record.
     */
    public void updateStartStatus(Object[] personIds, PreWarnPersonStatusEnum preWarnPersonStatus) {
        DynamicObject[] hiredPersons = SERVICE_HELPER.query("startstatus", new QFilter[]{new QFilter("person.id", "in", personIds)});
        Arrays.stream(hiredPersons).forEach(dynamicObject -> dynamicObject.set("startstatus", preWarnPersonStatus.getCombKey()));
        SERVICE_HELPER.update(hiredPersons);
    }

}
