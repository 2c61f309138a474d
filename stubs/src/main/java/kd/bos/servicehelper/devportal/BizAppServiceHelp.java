/* Stand-in of the host platform's BizAppServiceHelp: the app of a form from the bos_devportal_unitrelform records {form, bizapp}. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {
    public static String getAppIdByFormNum(String formNum) {
        DynamicObject rel = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp",
            new QFilter[]{new QFilter("form", "=", formNum)});
        return rel == null ? null : rel.getString("bizapp");
    }
}
