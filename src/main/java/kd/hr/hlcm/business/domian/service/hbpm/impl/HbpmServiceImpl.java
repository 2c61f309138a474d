package kd.hr.hlcm.business.domian.service.hbpm.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
        if (boId == null || boId == 0L) {
            return null;
        }
        return new HRBaseServiceHelper(entity).queryOne("id",
            new QFilter[]{new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", "1")});
    }
}
