/*
 * Runs once as a scheduled task that upgrades batch-sign applications of the CON protocol type in
 * hlcm_contractapplybase to a newer data layout. It reads the applications in pages of 100 by
 * ascending id and copies e-sign and company-sign activity statuses onto each bill and its entry
 * rows. The entry whose contract type is in the CON category lifts its template, sign file and
 * remark onto the header; every other entry gets a fresh contract number. Numbers come from a
 * per-day pool that is shared across pages in a map and checked against numbers already used in
 * applications and contract sources. After all pages are saved, the task disables its own job and
 * schedule.
 */
package kd.hr.hlcm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 批量签--数据升级
 *
 */
public class BatchSignDataUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(BatchSignDataUpgradeTask.class);

    /**
     * Generated numbers take the form prefix-day-serial, for example HRFSXY-<yyyyMMdd>-00007 for
     * serial 7.
     */
    private static final String NUMBER_PREFIX = "HRFSXY";
    /**
     * Count of candidate numbers made per refill, before used ones are removed.
     */
    private static final int GEN_COUNT = 200;
    /**
     * Page size for the id-keyset query; a page shorter than this also marks the last page.
     */
    private static final int TOP = 100;
    /**
     * Pads the serial to five digits, so serials can reach 99999 per day.
     */
    private static final String SERIAL = "%05d";


    /**
     * 执行任务
     *
     * @param requestContext RequestContext
     * @param map            Map<String,Object>
     * @throws KDException KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("BatchSignDataUpgradeTask#execute_start");
        // The job and schedule are disabled only after upgradeData returns, so an exception
        // escaping it, such as a failed page query, leaves them active; errors on single bills are
        // caught inside and do not stop this.
        upgradeData();
        ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("4BF98H7655+Z");
        scheduleManager.disableSchedule("4BF9TWNWDO2V");
        LOGGER.info("BatchSignDataUpgradeTask#execute_start");
    }

    /**
     * Pages through applications by keeping the last seen id as a cursor, edits each bill in
     * memory and saves each page in one update call.
     */
    private void upgradeData() {
        // Shared across pages: key "<day>" holds the next serial to generate and key "number<day>"
        // holds the unused numbers for that day.
        Map<String, Object> recordMap = new HashMap<>(GEN_COUNT);
        Set<Long> conTypeSet = getConTypeSet();
        DynamicObject[] dyArray;
        long id = 0L;
        while ((dyArray = queryContractDys(id)) != null && dyArray.length > 0) {
            List<DynamicObject> updateList = new ArrayList<>(dyArray.length);
            Map<String, String> statusMap = getStatusMap(dyArray);
            for (DynamicObject bill : dyArray) {
                try {
                    // Bills that already have a header template count as upgraded and are neither
                    // changed nor saved, so a rerun skips them.
                    if (bill.get("contractemplate") != null) {
                        continue;
                    }
                    // The creation day, as yyyyMMdd, selects which day's number pool the bill's
                    // new entry numbers come from.
                    String createTime = HRDateTimeUtils.format(bill.getDate("createtime"), "yyyyMMdd");
                    DynamicObjectCollection dys = bill.getDynamicObjectCollection("entryentity");
                    // Statuses are looked up by "activityId-billId"; a bill with no matching
                    // activity keeps its current status.
                    String eStatus = statusMap.get(getActivityStatusKey(SignTabEnum.E_ESIGN.getActivityId(), bill.getLong("id")));
                    if (eStatus != null) {
                        bill.set("empsignstatus", eStatus);
                    }
                    String cStatus = statusMap.get(getActivityStatusKey(SignTabEnum.E_CSIGN.getActivityId(), bill.getLong("id")));
                    if (cStatus != null) {
                        bill.set("compsignstatus", cStatus);
                    }
                    // Electronic bills are switched to the BATCH_ONETASK sign mode.
                    if (SignWayEnum.ELECTRONIC.getCombKey().equals(bill.getString("signway"))) {
                        bill.set("signmode", SignModeEnum.BATCH_ONETASK.getValue());
                    }
                    for (DynamicObject entryRow : dys) {
                        if (eStatus != null) {
                            entryRow.set("entryempsignstatus", eStatus);
                        }
                        if (cStatus != null) {
                            entryRow.set("entrycompsignstatus", cStatus);
                        }
                        DynamicObject templateHis = entryRow.getDynamicObject("texthis");
                        long typeId;
                        // When an entry has a template history, its contract type comes from that
                        // history and is also written back to entrycontracttype.
                        if (templateHis != null) {
                            typeId = templateHis.getLong("contracttype.id");
                            entryRow.set("entrycontracttype", templateHis.get("contracttype"));
                        } else {
                            typeId = entryRow.getLong("entrycontracttype.id");
                        }
                        // If several entries match a CON-category type, the last one processed
                        // decides the header fields; issignother becomes true whenever the bill
                        // has more than one entry.
                        if (conTypeSet.contains(typeId)) {
                            bill.set("contractemplate", entryRow.get("contracttemplate"));
                            bill.set("contractemplatehis", templateHis);
                            bill.set("signfile", entryRow.get("presigndocurl"));
                            bill.set("contractremark", entryRow.get("remark"));
                            bill.set("issignother", dys.size() > 1);

                            // The matched entry takes the header's number, period and dates, and
                            // its seq becomes 0.
                            entryRow.set("entrycontractnumber", bill.get("contractnumber"));
                            entryRow.set("entryperiodtype", bill.get("periodtype"));
                            entryRow.set("entryperiod", bill.get("period"));
                            entryRow.set("entryperiodunit", bill.get("periodunit"));
                            entryRow.set("entrystartdate", bill.get("startdate"));
                            entryRow.set("entryenddate", bill.get("enddate"));
                            entryRow.set("seq", 0);
                        } else {
                            // Non-matching entries each take a new number from the day's pool and
                            // the header start date; a seq of zero or less is raised to 1.
                            String number = getNumber(recordMap, createTime);
                            if (number == null) {
                                throw new KDBizException("get number ex");
                            }
                            entryRow.set("entrycontractnumber", number);
                            entryRow.set("entrystartdate", bill.get("startdate"));
                            if (entryRow.getInt("seq") <= 0) {
                                entryRow.set("seq", 1);
                            }
                        }
                    }
                    updateList.add(bill);
                } catch (Exception ex) {
                    LOGGER.warn("handlePageMeta_ex, data id:", ex, bill.getLong("id"));
                }
            }
            if (!updateList.isEmpty()) {
                CommonRepository.updateDynamicObject("hlcm_contractapplybase",
                        updateList.toArray(new DynamicObject[0]));
            }
            // Stops after a short page, which saves one empty query at the end.
            if (dyArray.length < TOP) {
                break;
            }
            // Valid as a cursor only because the query sorts by id, so the last row holds the
            // page's highest id.
            id = dyArray[dyArray.length - 1].getLong("id");
        }
    }

    /**
     * Ids of contract types whose group is the CON category; an empty set sends every entry down
     * the new-number branch.
     */
    private Set<Long> getConTypeSet() {
        QFilter typeFilter = new QFilter("group", "in", ContractTypeCatEnum.CON.getPkId());
        DynamicObject[] dys = CommonRepository.query("hbss_contracttypes", "", new QFilter[]{typeFilter});
        if (dys != null && dys.length > 0) {
            return Arrays.stream(dys).map(val -> val.getLong("id")).collect(Collectors.toSet());
        }
        return new HashSet<>(0);
    }

    /**
     * Builds "activityId-applyId" to status for the e-sign and company-sign activities of
     * electronic bills in the page; non-electronic bills never get an entry.
     */
    private Map<String, String> getStatusMap(DynamicObject[] signBills) {
        List<Long> ids = Arrays.stream(signBills).filter(val -> SignWayEnum.ELECTRONIC.getCombKey().equals(val.getString("signway")))
                .map(val -> val.getLong("id")).collect(Collectors.toList());
        if (!ids.isEmpty()) {
            QFilter idQ = new QFilter("signapply", "in", ids);
            QFilter activityQ = new QFilter("activity", "=", SignTabEnum.E_ESIGN.getActivityId())
                    .or("activity", "=", SignTabEnum.E_CSIGN.getActivityId());
            DynamicObject[] activities = CommonRepository.query("hlcm_activity", "signapply,processstatus,activity", new QFilter[]{idQ, activityQ});
            if (activities != null && activities.length > 0) {
                Map<String, String> statusMap = new HashMap<>(activities.length);
                for (DynamicObject activity : activities) {
                    String status = activity.getString("processstatus");
                    // Process statuses are remapped to sign-status codes: 2 becomes 3, 3 becomes
                    // 0, 4 becomes 2, and any other value passes through unchanged.
                    if ("2".equals(status)) {
                        status = "3";
                    } else if ("3".equals(status)) {
                        status = "0";
                    } else if ("4".equals(status)) {
                        status = "2";
                    }
                    // For example activity 10 on application 20 with process status "4" stores
                    // "10-20" to "2"; a later activity with the same key overwrites an earlier
                    // one.
                    statusMap.put(getActivityStatusKey(activity.getLong("activity.id"), activity.getLong("signapply.id")), status);
                }
                return statusMap;
            }
        }
        return new HashMap<>(0);
    }

    private String getActivityStatusKey(Long activityId, Long applyId) {
        return activityId + "-" + applyId;
    }

    /**
     * 获取合同数据
     *
     * @param id long
     * @return DynamicObject[]
     */
    private static DynamicObject[] queryContractDys(long id) {
        // Returns at most TOP CON-type applications with id greater than the cursor, sorted by id;
        // starting from 0 reads from the first row.
        QFilter typeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
        QFilter idFilter = new QFilter("id", ">", id);
        return CommonRepository.queryDynamicObjectByFilters("hlcm_contractapplybase",
                "signway,signmode,createtime,empsignstatus,compsignstatus,contractemplate,contractremark,issignother,contractnumber,periodtype,period,periodunit,startdate,enddate,contractemplatehis,signfile,entryentity.entrycontracttype,entryentity.entryempsignstatus,entryentity.entrycompsignstatus,entryentity.contracttemplate," +
                        "entryentity.texthis,entryentity.presigndocurl,entryentity.seq,entryentity.remark,entryentity.entrycontractnumber,entryentity.entryperiodtype,entryentity.entryperiod,entryentity.entryperiodunit,entryentity.entrystartdate,entryentity.entryenddate",
                new QFilter[]{typeFilter, idFilter}, "id", TOP);
    }

    /**
     * Refills the day's pool only when it is missing or used up; remove(0) both returns and
     * consumes a number, and an empty refill makes it throw IndexOutOfBoundsException, which the
     * per-bill catch logs.
     */
    private String getNumber(Map<String, Object> recordMap, String createTime) {
        List<String> numbers = (List<String>) recordMap.get("number" + createTime);
        if (numbers == null || numbers.isEmpty()) {
            numbers = genNumbers(recordMap, createTime);
        }
        return numbers.remove(0);
    }

    /**
     * Makes GEN_COUNT candidates from the stored serial, or from 1, and drops those already in
     * use; it tries another block only while the whole block was taken and the upper serial is at
     * most 99999.
     */
    private List<String> genNumbers(Map<String, Object> recordMap, String createTime) {
        Integer serialNo = (Integer) recordMap.get(createTime);
        if (serialNo == null) {
            serialNo = 1;
        }
        List<String> numbers = new ArrayList<>(GEN_COUNT);
        int curMaxSerialNo;
        do {
            // For example the first call for a day makes serials 1 to 200, giving curMaxSerialNo
            // 201, which the next refill for that day starts from.
            curMaxSerialNo = serialNo + GEN_COUNT;
            while (serialNo < curMaxSerialNo) {
                numbers.add(NUMBER_PREFIX + "-" + createTime + "-" + String.format(SERIAL, serialNo));
                serialNo++;
            }
            removeRepeatNumber(numbers);
        } while (numbers.size() <= 0 && curMaxSerialNo <= 99999);
        // Storing the upper bound means serials are never generated twice for a day within one
        // run, even when this block's pool is smaller because of removals.
        recordMap.put(createTime, curMaxSerialNo);
        recordMap.put("number" + createTime, numbers);
        return numbers;
    }

    /**
     * Removes in place every candidate that already appears as a header or entry number on an
     * application, or as the number of a current-version contract source whose initstatus is "2".
     */
    private void removeRepeatNumber(List<String> numbers) {
        QFilter applyFilter = new QFilter("contractnumber", "in", numbers);
        // Rows matching either condition bring in all their numbers, but only numbers that are
        // also candidates are removed, so the extra ones do no harm.
        applyFilter.or("entryentity.entrycontractnumber", "in", numbers);
        DynamicObject[] dyArray = CommonRepository.query("hlcm_contractapplybase",
                "contractnumber,entryentity.entrycontractnumber", new QFilter[]{applyFilter});
        Set<String> dbNumbers = new HashSet<>(numbers.size());
        if (dyArray != null && dyArray.length > 0) {
            for (DynamicObject applyDy : dyArray) {
                dbNumbers.add(applyDy.getString("contractnumber"));
                DynamicObjectCollection datas = applyDy.getDynamicObjectCollection("entryentity");
                if (datas != null && !datas.isEmpty()) {
                    for (DynamicObject data : datas) {
                        dbNumbers.add(data.getString("entrycontractnumber"));
                    }
                }
            }
        }
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter contractNumberFilter = new QFilter("number", "in", numbers);
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        DynamicObject[] sourceArray = CommonRepository.query("hlcm_contractsource", "number",
                new QFilter[]{versionFilter, contractNumberFilter, initStatusFilter});
        if (sourceArray != null && sourceArray.length > 0) {
            dbNumbers.addAll(Arrays.stream(sourceArray).map(val -> val.getString("number")).collect(Collectors.toSet()));
        }
        if (dbNumbers.size() > 0) {
            numbers.removeIf(val -> dbNumbers.contains(val));
        }
    }

}
