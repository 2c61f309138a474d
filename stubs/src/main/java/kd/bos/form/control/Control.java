/* Stand-in of the host platform's Control: a control of a form; what it was told is kept for the runner's report. */
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class Control {
    private String key;
    private final Map<String, Object> state = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** What the control was told: visible, enable, mustInput, bound data. */
    public Map<String, Object> getState() {
        return state;
    }
}
