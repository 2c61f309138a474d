/*
 * Wraps remote HR master-data calls made through HRMServiceHelper and turns their loosely typed
 * maps into plain ids, pairs or ignored side effects for contract code. Two lookups keep only
 * persons or employees whose labrelstatusprd_id equals the EMPING combined key. Another maps a
 * user id to a person id, and another fetches an employment file id with its org id.
 * updateLaborRelRecord pushes labor-relation data built from contract files and only logs
 * failures. Callers share the single instance from getInstance; apart from the logger it holds no
 * state, so calls can come in any order.
 */
package kd.hr.hlcm.business.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class PersonService {
    private static final Log logger = LogFactory.getLog(PersonService.class);
    /**
     * Eagerly built single instance; the private constructor below stops callers from creating
     * others.
     */
    private static final PersonService PERSON_SERVICE = new PersonService();
    private static final String LABRELSTATUSPRD_ID = "labrelstatusprd_id";
    private static final String PERSON_ID = "person_id";

    private PersonService() {
    }

    public static PersonService getInstance() {
        return PERSON_SERVICE;
    }

    /**
     * Sends "1" plus the person ids to listEmpposorgrels and returns the ids whose relation status
     * is EMPING; for example rows (EMPING, 5), (other, 6) and (EMPING, null) yield [5].
     */
    @Deprecated
    public Long[] getOnJobPersonIds(List personIds) {
        logger.info("personIds:{}", JSON.toJSONString(personIds));
        List<Map<String, Object>> response = (List<Map<String, Object>>) HRMServiceHelper.
                invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{"1", personIds});
        // Trimmed copies of each row, holding only status and person id, exist only for the log
        // line after the loop.
        List<Map<String, Object>> responseList = new ArrayList<>(response.size());
        List<Long> resultPersonIds = new ArrayList<>(response.size());
        for (Map<String, Object> result : response) {
            Map<String, Object> personMap = new HashMap<>(2);
            Object labrelStatusPrd = result.get(LABRELSTATUSPRD_ID);
            Object personId = result.get(PERSON_ID);
            personMap.put(LABRELSTATUSPRD_ID, labrelStatusPrd);
            personMap.put(PERSON_ID, personId);
            responseList.add(personMap);
            // A row is skipped when its status differs from EMPING or its person id is null, so
            // the result can be shorter than the input.
            if (!Objects.equals(labrelStatusPrd, LabrelStatusprd.EMPING.getCombKey()) || !Objects.nonNull(personId)) {
                continue;
            }
            // The id goes through toString, so numeric and string ids both parse; a non-numeric
            // value throws NumberFormatException.
            resultPersonIds.add(Long.parseLong(personId.toString()));
        }
        logger.info("person Service return data:{},personIds|{}", JSON.toJSONString(responseList), JSON.toJSONString(resultPersonIds));
        return resultPersonIds.toArray(new Long[0]);
    }

    /**
     * Asks getEmployeeStatus for a map of employee id to status object and keeps the keys whose
     * labrelstatusprd_id is EMPING, in the map's iteration order.
     */
    @SuppressWarnings("unchecked")
    public Long[] getOnJobEmployeeIds(List<Long> employeeIds) {
        logger.info("employeeIds:{}", JSON.toJSONString(employeeIds));
        Map<Long, DynamicObject> empAndStatusMap = (Map<Long, DynamicObject>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmployeeStatus", new Object[]{employeeIds});
        List<Long> resultEmployeeIds = new ArrayList<>(empAndStatusMap.size());
        empAndStatusMap.forEach((employeeId, statusDy) -> {
            // Comparing from the enum key side means a missing status field gives false instead of
            // an exception; a null status object is skipped as well.
            if (statusDy != null && LabrelStatusprd.EMPING.getCombKey().equals(statusDy.getLong("labrelstatusprd_id"))) {
                resultEmployeeIds.add(employeeId);
            }
        });
        return resultEmployeeIds.toArray(new Long[0]);
    }

    /**
     * Returns 0L when the service gives no map or the map has no "data" entry; otherwise returns
     * data's "person" value, which is null if that key is absent.
     */
    @SuppressWarnings("unchecked")
    public Long getPersonIdByUserId(Long userId) {
        logger.info("userId:{}", userId);
        HashMap<String, Object> personInfoMap = (HashMap<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{userId});
        if (personInfoMap == null) {
            return 0L;
        }
        HashMap<String, Long> data = (HashMap<String, Long>) personInfoMap.get("data");
        if (data == null) {
            return 0L;
        }
        Long personId = data.get("person");
        logger.info("personInfoMap:{}", personInfoMap);
        return personId;
    }

    /**
     * Sends one labor-relation entry per contract file, skipping files in pending status and files
     * of the FS protocol type; an empty or null argument, or a list emptied by the filters, makes
     * no remote call.
     */
    @SuppressWarnings("unchecked")
    public void updateLaborRelRecord(DynamicObject... contractFiles) {
        if (contractFiles == null || contractFiles.length == 0) {
            return;
        }
        List<Map<String, Object>> files = Arrays.stream(contractFiles)
                .filter(contractFile -> !HRStringUtils.equals(contractFile.getString("contractstatus"), ContractStatusEnum.STATUS_PENDING.getCode()))
                .filter(contractFile -> !HRStringUtils.equals(contractFile.getString("protocoltype"), ProtocolTypeEnum.FS.getCombKey()))
                .map(contractFile -> {
                    Map<String, Object> data = new HashMap<>();
                    // Each entry carries the person, the employment org, the law entity of the
                    // actually signing company history and the contract start date.
                    data.put("personid", contractFile.getLong("person.id"));
                    data.put("orgid", contractFile.getLong("ermanorg.id"));
                    // Read with get rather than getLong, so the law entity id is passed in
                    // whatever form the object holds it.
                    data.put("lawentityid", contractFile.get("actualsigncompanyhis.lawentity.id"));
                    data.put("startdate", contractFile.get("startdate"));
                    return data;
                }).collect(Collectors.toList());
        if (files.isEmpty()) {
            return;
        }
        // The remote update runs inside a TX.notSupported() handle that try-with-resources closes
        // whether the call returns or throws.
        try (TXHandle ignored = TX.notSupported()) {
            logger.info("updateLaborRelRecord req:{}", files.toString());
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper
                    .invokeHRMPService("hrpi", "IHRPIPersonService", "updateLaborRelRecord", new Object[]{files});
            logger.info("updateLaborRelRecord res:{}", result.toString());
        } catch (Exception exp) {
            logger.error("updateLaborRelRecord error", exp);
        }
    }

    /**
     * Calls getErmanfileByPersonIdAndPostype with a null middle argument and pairs the returned
     * "id" with "org_id"; any exception, including a null response, gives Optional.empty instead.
     */
    public Optional<Pair<Long, Long>> getLatestErManFileInfo(Long personId, Long posTypeId) {
        logger.info("getLatestErManFileInfo param personId|{},posTypeId|{}", personId, posTypeId);
        Map<String, Long> response;
        try {
            response = (Map<String, Long>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getErmanfileByPersonIdAndPostype"
                    , new Object[]{personId, null, posTypeId});
            // The pair itself is never null, but either side is null when the response lacks that
            // key.
            ImmutablePair<Long, Long> erManFileInfoPair = ImmutablePair.of(response.get("id"), response.get("org_id"));
            logger.info("getLatestErManFileInfo response erManFileInfoPair|{}", erManFileInfoPair);
            return Optional.of(erManFileInfoPair);
        } catch (Exception exp) {
            logger.error("getLatestErManFileInfo error", exp);
        }
        return Optional.empty();
    }
}
