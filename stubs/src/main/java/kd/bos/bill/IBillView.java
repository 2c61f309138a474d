/* Stand-in of the host platform's IBillView: the view of a bill form. */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
