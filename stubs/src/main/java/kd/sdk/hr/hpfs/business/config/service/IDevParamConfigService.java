/* Stand-in of the host platform's IDevParamConfigService: development parameters from the data file's "devparams" section. */
package kd.sdk.hr.hpfs.business.config.service;

import java.util.Map;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return key -> {
            Object params = hoststub.Store.get().section("devparams");
            Object value = params instanceof Map ? ((Map<?, ?>) params).get(key) : null;
            return value == null ? null : String.valueOf(value);
        };
    }

    String queryBusinessValueByBusinessKey(String businessKey);
}
