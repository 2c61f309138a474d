/* Stand-in of the host platform's HRCertValidateServiceHelper: it stands for the licence server, which is not here, so every person is refused. */
package kd.hr.hpfs.business.service.cert;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HRCertValidateServiceHelper {
    private static final String REFUSED = "No licence: the licence server is not available.";

    public static String getValidataMsg(long personId, String protocolLabel) {
        hoststub.Events.record("licence", personId, protocolLabel);
        return protocolLabel == null ? REFUSED : protocolLabel + ": " + REFUSED;
    }

    public static Map<Long, Map<String, Object>> checkPersonLicenses(List<Long> personIds) {
        hoststub.Events.record("licence", personIds);
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long personId : personIds) {
            Map<String, Object> verdict = new HashMap<>();
            verdict.put("result", Boolean.FALSE);
            verdict.put("message", REFUSED);
            result.put(personId, verdict);
        }
        return result;
    }
}
