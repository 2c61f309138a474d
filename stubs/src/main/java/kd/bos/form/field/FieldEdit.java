/* Stand-in of the host platform's FieldEdit: the control of a field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        getState().put("mustInput", mustInput);
    }
}
