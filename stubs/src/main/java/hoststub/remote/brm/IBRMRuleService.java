/*
 * Stand-in of the host platform's rule engine service (app "brm"): the engine is not rebuilt; a scene's outcome is
 * taken from the data file's "brm" section ({"<sceneNumber>": {...}}) and returned as the call's result.
 */
package hoststub.remote.brm;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import hoststub.Store;

public class IBRMRuleService {
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        JSONObject scenes = (JSONObject) Store.get().section("brm");
        Object outcome = scenes == null ? null : scenes.get(String.valueOf(request.get("sceneNumber")));
        Map<String, Object> result = new HashMap<>();
        result.put("success", outcome != null);
        result.put("data", outcome);
        return result;
    }
}
