/*
 * Copies sign-bill handle status, as a start status, to two places: contract pre-warning records
 * matched by person and protocol type, and the hired persons behind new-sign bills. A single
 * instance, created eagerly, holds the pre-warning helper. The second method reads handle status
 * again from storage and groups persons by each PreWarnPersonStatusEnum value. It issues one bulk
 * update for each status that has persons.
 */
package kd.hr.hlcm.business.prewarn;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.repository.HiredPersonRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;

/**
 * 同步签订单处理状态到合同预警、待入职人员的发起状态
 */
public class SyncStartStatusService {
    private static final Log LOGGER = LogFactory.getLog(SyncStartStatusService.class);

    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    private final HRBaseServiceHelper preWarnHelper = new HRBaseServiceHelper("hlcm_prewarn");

    private SyncStartStatusService() {
    }

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    /**
     * The warnings of each bill's person and protocol type take the bill's handle status as their start status.
     */
    public void syncSignBillHandleStatusToPreWarn(DynamicObject[] signBills) {
        for (DynamicObject signBill : signBills) {
            // Queries once per bill, so n bills cost n queries and n updates. A bill with no
            // matching warnings still calls update, with an empty array.
            DynamicObject[] preWarns = preWarnHelper.query("startstatus", new QFilter[]{
                new QFilter("person", "=", signBill.getLong("person.id")),
                new QFilter("protocoltype", "=", signBill.getString("protocoltype"))});
            Arrays.stream(preWarns).forEach(preWarn -> preWarn.set("startstatus", signBill.getString("handlestatus")));
            // Saves the new startstatus of every warning found for this bill.
            preWarnHelper.update(preWarns);
        }
    }

    /**
     * Bills may carry only id, businesstype, person and employee, so the handle status of the new-sign bills is
     * read again; the persons of terminated or archived ones get that start status.
     */
    public void syncHirePersonStartStatus(DynamicObject[] signBills) {
        // Maps bill id to person id for new-sign bills only. If an id appears twice, the merge
        // function keeps the first person.
        Map<Long, Long> personByBill = Arrays.stream(signBills)
            .filter(bill -> BusinessTypeEnum.NEW.getCombKey().equals(bill.getString("businesstype")))
            .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getLong("person.id"), (a, b) -> a));
        if (personByBill.isEmpty()) {
            return;
        }
        // Loads only id and handlestatus. A bill whose status matches no enum value is never used
        // in an update.
        DynamicObject[] bills = new HRBaseServiceHelper("hlcm_contractapplybase").queryOriginalArray("id,handlestatus",
            new QFilter[]{new QFilter("id", "in", personByBill.keySet())});
        // Each status value leads to at most one repository call. For example, three bills, two in
        // one status and one in another, give two calls with two persons and one person.
        for (PreWarnPersonStatusEnum status : PreWarnPersonStatusEnum.values()) {
            Object[] personIds = Arrays.stream(bills)
                .filter(bill -> status.getCombKey().equals(bill.getString("handlestatus")))
                .map(bill -> personByBill.get(bill.getLong("id"))).toArray();
            if (personIds.length > 0) {
                LOGGER.info("syncHirePersonStartStatus status|{},persons|{}", status, personIds.length);
                HiredPersonRepository.getInstance().updateStartStatus(personIds, status);
            }
        }
    }
}
