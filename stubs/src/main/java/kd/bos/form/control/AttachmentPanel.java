/* Stand-in of the host platform's AttachmentPanel: an attachment list bound to a record. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    public void setEntityId(String entityId) {
        getState().put("entityId", entityId);
    }

    public void bindData(List<Map<String, Object>> data) {
        getState().put("data", data);
    }
}
