/*
 * Counts and deletes records of the hlcm_prewarn entity through one helper held by the shared
 * instance. Counting narrows by warning type and by what the current user may see, using a list
 * entity built from the type for the permission lookup. Deletion removes a person's warnings for
 * one position type and protocol type, but only after ContractRepository reports a contract
 * awaiting effect or all contracts invalid.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;

/**
 * @ClassName PreWarnRepository
 */
public class PreWarnRepository {


    private HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hlcm_prewarn");

    private static final PreWarnRepository PRE_WARN_REPOSITORY = new PreWarnRepository();

    private PreWarnRepository() {
    }

    public static PreWarnRepository getInstance() {
        return PRE_WARN_REPOSITORY;
    }

    public int getCountByWarningType(String warningType) {
        // The permission entity is derived from the type: warningType "1" gives
        // hlcm_prewarn_type1list. The count itself still runs on hlcm_prewarn.
        String entityNumber = String.format(Locale.ROOT, "hlcm_prewarn_type%slist", warningType);
        QFilter ruleFilter = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId(entityNumber, "47150e89000000ac");

        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()),
                "hlcm", entityNumber, "47150e89000000ac");
        // The org restriction is added only when the user lacks all-org permission. It is ANDed
        // onto the data rule, or stands alone when there is none.
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            ruleFilter = HRObjectUtils.isEmpty(ruleFilter) ? new QFilter("ermanorg", "in", hasPermOrgs) : ruleFilter.and(new QFilter("ermanorg", "in", hasPermOrgs));
        }

        QFilter typeFilter = new QFilter("warntype", "=", warningType);
        return SERVICE_HELPER.count("hlcm_prewarn", new QFilter[]{typeFilter, ruleFilter});
    }

    public void deletePreWarn2(long personId, long posTypeId, String protocolType) {
        ContractRepository contractRepository = ContractRepository.getInstance();
        // The || stops at existWaitEffect when that is true, so isAllInvalid runs only when no
        // waiting contract is found. When both are false, nothing is deleted.
        if (contractRepository.existWaitEffect(personId, posTypeId, protocolType) || contractRepository.isAllInvalid(personId, posTypeId, protocolType)) {
            QFilter personFilter = new QFilter("person", "=", personId);
            // Position type is matched through each warning's contract reference, while person and
            // protocol type are fields of the warning itself.
            QFilter posTypeFilter = new QFilter("contract.postype", "=", posTypeId);
            QFilter protocolTypeFilter = new QFilter("protocoltype", "=", protocolType);
            SERVICE_HELPER.deleteByFilter(new QFilter[]{posTypeFilter, personFilter, protocolTypeFilter});
        }
    }

}
