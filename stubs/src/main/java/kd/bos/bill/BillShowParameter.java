/* Stand-in of the host platform's BillShowParameter: a bill form shown. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
