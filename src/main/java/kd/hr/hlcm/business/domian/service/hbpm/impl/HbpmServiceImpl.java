/*
 * Each lookup passes its own entity name and the id to one shared helper, which asks the contract
 * repository for current versions.
 */
package kd.hr.hlcm.business.domian.service.hbpm.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;

public class HbpmServiceImpl implements IHbpmService {

    @Override
    public DynamicObject getAdminOrgHis(Long boId) {
        return currentVersion("haos_adminorghr", boId);
    }

    @Override
    public DynamicObject getPosHis(Long boId) {
        return currentVersion("hbpm_positionhr", boId);
    }

    @Override
    public DynamicObject getStdPosHis(Long boId) {
        return currentVersion("hbpm_stposition", boId);
    }

    @Override
    public DynamicObject getJobHis(Long boId) {
        return currentVersion("hbjm_jobhr", boId);
    }

    /**
     * 业务对象的当前版本，id为空时为空
     */
    private DynamicObject currentVersion(String entity, Long boId) {
        // The single id goes in as a one-element list. If several versions come back only the
        // first is returned, and none gives null.
        DynamicObject[] versions = ContractRepository.getInstance().currentVersions(entity, Collections.singletonList(boId));
        return versions.length == 0 ? null : versions[0];
    }
}
