/* Stand-in of the host platform's ComboEdit: a field control. */
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
