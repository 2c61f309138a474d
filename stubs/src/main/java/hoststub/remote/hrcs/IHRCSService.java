/* Stand-in of the host platform's common-services prompts (hrcs/IHRCSService): the prompt records "hrcs_prompt" of the store. */
package hoststub.remote.hrcs;

import java.util.List;

import hoststub.Rows;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class IHRCSService {
    public DynamicObject getPromptContent(Long id) {
        List<DynamicObject> found = Rows.query("hrcs_prompt", new QFilter[]{new QFilter("id", "=", id)}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject[] getPrompts(List<Long> ids) {
        return Rows.query("hrcs_prompt", new QFilter[]{new QFilter("id", "in", ids)}, null, 0)
            .toArray(new DynamicObject[0]);
    }

    public String getContent(Long id) {
        DynamicObject prompt = getPromptContent(id);
        return prompt == null ? null : prompt.getString("content");
    }
}
