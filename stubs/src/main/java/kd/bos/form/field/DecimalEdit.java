/* Stand-in of the host platform's DecimalEdit: a field control. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
