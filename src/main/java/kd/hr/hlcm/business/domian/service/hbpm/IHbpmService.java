/*
 * Returns the current version of an admin org, position, standard position or job for a business
 * object id, through the service bound in ServiceFactory.
 */
package kd.hr.hlcm.business.domian.service.hbpm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;

/**
 * 组织、岗位、标准岗位、职务的当前历史版本
 */
public interface IHbpmService {

    static IHbpmService getInstance() {
        return ServiceFactory.getService(IHbpmService.class);
    }

    DynamicObject getAdminOrgHis(Long boId);

    DynamicObject getPosHis(Long boId);

    DynamicObject getStdPosHis(Long boId);

    DynamicObject getJobHis(Long boId);
}
