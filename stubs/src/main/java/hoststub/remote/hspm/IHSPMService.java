/* Stand-in of the host platform's personnel-file service (app hspm): employment files (hspm_ermanfile) of the store. */
package hoststub.remote.hspm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoststub.Rows;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class IHSPMService {

    /** The latest employment file of the person under the post type: {id, org_id}, or null when there is none. */
    public Map<String, Long> getErmanfileByPersonIdAndPostype(Long personId, Object unused, Long posTypeId) {
        List<DynamicObject> files = Rows.query("hspm_ermanfile",
            new QFilter[]{new QFilter("person", "=", personId), new QFilter("postype", "=", posTypeId)},
            "startdate desc, id desc", 1);
        if (files.isEmpty()) {
            return null;
        }
        Map<String, Long> result = new HashMap<>();
        result.put("id", files.get(0).getLong("id"));
        result.put("org_id", files.get(0).getLong("org.id"));
        return result;
    }
}
