/* Stand-in of the host platform's AppMetadataCache: apps are bos_devportal_bizapp records {id, number}; null when unknown. */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appId) {
        List<DynamicObject> apps = hoststub.Store.get().find("bos_devportal_bizapp",
            new QFilter[]{new QFilter("id", "=", appId).or("number", "=", appId)});
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
