/* Stand-in of the host platform's DateEdit: a field control. */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
