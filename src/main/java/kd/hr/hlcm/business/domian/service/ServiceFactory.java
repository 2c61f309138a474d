/*
 * Resolves service implementations by name. A static table, filled once when the class loads, maps
 * interface simple names to fully qualified implementation class names. The Class-based getService
 * takes the interface's simple name as the key and delegates to the String-based one. That method
 * looks up the class name and returns whatever TypesContainer.getOrRegisterSingletonInstance gives
 * for it.
 */
package kd.hr.hlcm.business.domian.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 服务工厂 */
public class ServiceFactory {

    /**
     * Written only in the static block below. Each key must equal the Class.getSimpleName() of the
     * interface callers pass, e.g. getService(ISignManageService.class) looks up
     * "ISignManageService".
     */
    private static Map<String, String> serviceMap =
        new HashMap<String, String>();

    static {
        serviceMap.put("ISignActivity",
            "kd.hr.hlcm.business.domian.service.activity.impl.SignActivity");
        serviceMap.put("IContractHisModel",
            "kd.hr.hlcm.business.domian.service.hismodel.impl.ContractHisModel");
        serviceMap.put("ISignManageService",
            "kd.hr.hlcm.business.domian.service.signmgt.impl.SignManageServiceImpl");

        serviceMap.put("IHSPMFileService",
            "kd.hr.hlcm.business.domian.service.hspm.impl.IHSPMFileFileServiceImpl");
        serviceMap.put("ISendMessageService",
                "kd.hr.hlcm.business.domian.service.message.impl.SendMessageServiceImpl");
        serviceMap.put("IHRCSService",
            "kd.hr.hlcm.business.domian.service.hrcs.impl.HRCSServiceImpl");
        serviceMap.put("IPrivacyService",
            "kd.hr.hlcm.business.domian.service.privacy.PrivacyServiceImpl");
        serviceMap.put("IHbpmService",
            "kd.hr.hlcm.business.domian.service.hbpm.impl.HbpmServiceImpl");
        serviceMap.put("IReviseVersionService",
            "kd.hr.hlcm.business.domian.service.revise.impl.ReviseVersionServiceImpl");
        serviceMap.put("IHrpiService",
            "kd.hr.hlcm.business.domian.service.hrpi.impl.HrpiServiceImpl");
        serviceMap.put("IHbssService",
            "kd.hr.hlcm.business.domian.service.hbss.impl.HbssServiceImpl");
        serviceMap.put("IHRCSKeywordMappingService",
            "kd.hr.hlcm.business.domian.service.hrcs.impl.HRCSKeywordMappingServiceImpl");
        serviceMap.put("ISyncPersonInfoService",
            "kd.hr.hlcm.business.domian.service.sync.impl.SyncPersonInfoServiceImpl");
        serviceMap.put("IShareService",
            "kd.hr.hlcm.business.domian.sharecenter.impl.ShareServiceImpl");
    }

    /**
     * 获取内部服务
     * @param <T>
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {

        // Only the simple name is used, so the package is ignored. The cast is unchecked, so a
        // mismatched implementation fails with ClassCastException where the caller uses the
        // result, not here.
        return (T)getService(clazz.getSimpleName());
    }

    /**
     * 获取内部服务
     * @param serviceName
     * @return
     */
    public static Object getService(String serviceName) {
        // An unknown or null name yields null here, because the static block never stores a null
        // key.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // The localized message is formatted with Locale.ROOT and the requested name is
            // substituted for %s.
            throw new RuntimeException(
                String.format(Locale.ROOT,
                    ResManager.loadKDString("未找到“%s”对应的服务实现。",
                        "ServiceFactory_0", "hr-hlcm-business", new Object[0]),
                    serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
