/* Stand-in of the host platform's HRCertCommonHelper: it stands for the licence server, which is not here, so it always refuses. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public class HRCertCommonHelper {
    public static Map<String, String> verifyCertCount(String appCertId, String pageNumber) {
        hoststub.Events.record("licence", appCertId, pageNumber);
        Map<String, String> result = new HashMap<>();
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("showMessage", "true");
        result.put("message", "No licence: the licence server is not available.");
        return result;
    }
}
