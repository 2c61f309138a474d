/*
 * Queries over hlcm_contractsource through one shared helper. It checks pending or still-valid
 * current-version contracts for a person, position type and protocol type. It loads current
 * versions by contract number and finds contracts by a chosen field. It also rewrites the
 * department, company, position, standard position and job references on imported rows to the
 * current-version ids of those business objects. The version lookup builds a separate helper per
 * entity.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * 合同（hlcm_contractsource 及其合同、员工协议、其他协议）查询
 */
public class ContractRepository {

    private static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contractsource");

    private static final ContractRepository CONTRACT_REPOSITORY = new ContractRepository();

    private ContractRepository() {
    }

    public static ContractRepository getInstance() {
        return CONTRACT_REPOSITORY;
    }

    /**
     * 该人员、任职类型、协议类型下是否有待生效的合同（当前版本）
     */
    public boolean existWaitEffect(long personId, long posTypeId, String protocolType) {
        QFilter statusFilter = new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_PENDING.getCode());
        return CONTRACT_HELPER.isExists(keyFilters(personId, posTypeId, protocolType, statusFilter));
    }

    /**
     * 该人员、任职类型、协议类型下的合同（当前版本）是否全部已失效
     */
    public boolean isAllInvalid(long personId, long posTypeId, String protocolType) {
        // True when no current-version contract with a status other than no-effect exists, which
        // includes having no contracts at all.
        QFilter statusFilter = new QFilter("contractstatus", "!=", ContractStatusEnum.STATUS_NO_EFFECT.getCode());
        return !CONTRACT_HELPER.isExists(keyFilters(personId, posTypeId, protocolType, statusFilter));
    }

    private QFilter[] keyFilters(long personId, long posTypeId, String protocolType, QFilter statusFilter) {
        // All five filters apply together, and iscurrentversion is compared with the string "1".
        return new QFilter[]{new QFilter("person", "=", personId), new QFilter("postype", "=", posTypeId),
            new QFilter("protocoltype", "=", protocolType), new QFilter("iscurrentversion", "=", "1"), statusFilter};
    }

    /**
     * 签订单生成的合同（当前版本），按签订单的合同编号匹配
     */
    public DynamicObject[] loadBySignBills(DynamicObject[] signBills, String selectProps) {
        // Null contract numbers are dropped and duplicates merged by the set; an empty set is
        // still passed on to the query.
        Set<String> numbers = Arrays.stream(signBills).map(bill -> bill.getString("contractnumber"))
            .filter(Objects::nonNull).collect(Collectors.toSet());
        return loadByNumbers(numbers, selectProps);
    }

    /**
     * 按合同编号查询合同（当前版本）
     */
    public DynamicObject[] loadByNumbers(Set<String> numbers, String selectProps) {
        // id and number are always selected first. Example: selectProps "person,startdate" gives
        // "id,number,person,startdate".
        return CONTRACT_HELPER.query(String.join(",", "id", "number", selectProps),
            new QFilter[]{new QFilter("number", "in", numbers), new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * 按字段（number 或 oldcontract.number）查询已存在的合同；同一合同的多个版本中当前版本排在最后
     */
    public DynamicObject[] findContractsByField(Set<String> values, String fieldKey) {
        // A null or empty set returns an empty array without querying.
        if (values == null || values.isEmpty()) {
            return new DynamicObject[0];
        }
        // The third argument is the sort key, so ascending iscurrentversion places the current
        // version after the older ones.
        return CONTRACT_HELPER.query(
            "id,number,person,startdate,enddate,actualenddate,signstatus,oldcontract.number",
            new QFilter[]{new QFilter(fieldKey, "in", values)}, "iscurrentversion");
    }

    /**
     * 将导入数据的部门、签约公司、岗位、标准岗位、职位由业务对象换成其当前历史版本
     */
    public void findAndSetHisId(Map<Long, DynamicObject> dysMap, List<Long> deptIds, List<Long> positionIds,
        List<Long> stdPositionIds, List<Long> jobIds, List<Long> companyIds) {
        // Departments and signing companies both resolve against haos_adminorghr; each map goes
        // from business object id to current version id.
        Map<Long, Long> deptHis = currentVersionIds("haos_adminorghr", deptIds);
        Map<Long, Long> companyHis = currentVersionIds("haos_adminorghr", companyIds);
        Map<Long, Long> positionHis = currentVersionIds("hbpm_positionhr", positionIds);
        Map<Long, Long> stdPositionHis = currentVersionIds("hbpm_stposition", stdPositionIds);
        Map<Long, Long> jobHis = currentVersionIds("hbjm_jobhr", jobIds);
        for (DynamicObject dy : dysMap.values()) {
            setHisId(dy, "department", deptHis);
            setHisId(dy, "signedcompany", companyHis);
            setHisId(dy, "position", positionHis);
            setHisId(dy, "stdposition", stdPositionHis);
            setHisId(dy, "job", jobHis);
        }
    }

    /**
     * Reads the referenced id from field + "_id" and replaces the reference with the current
     * version id, and leaves the field unchanged when there is none. Example: department_id 100
     * with deptHis {100→205} sets department to 205.
     */
    private void setHisId(DynamicObject dy, String field, Map<Long, Long> hisIds) {
        Long hisId = hisIds.get(dy.getLong(field + "_id"));
        if (hisId != null) {
            dy.set(field, hisId);
        }
    }

    private Map<Long, Long> currentVersionIds(String entity, List<Long> boIds) {
        Map<Long, Long> result = new HashMap<>(boIds.size());
        for (DynamicObject version : currentVersions(entity, boIds)) {
            // Keyed by boid, so a row can look up its current version by the business object id it
            // holds.
            result.put(version.getLong("boid"), version.getLong("id"));
        }
        return result;
    }

    /**
     * 业务对象（组织、岗位、标准岗位、职务）的当前版本（id, boid），空id不查
     */
    public DynamicObject[] currentVersions(String entity, List<Long> boIds) {
        // Null and zero ids are dropped and duplicates merged; when nothing remains, an empty
        // array is returned without querying. The list itself must not be null.
        Set<Long> ids = boIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(entity).query("id,boid",
            new QFilter[]{new QFilter("boid", "in", ids), new QFilter("iscurrentversion", "=", "1")});
    }
}
