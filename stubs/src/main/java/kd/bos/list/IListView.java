/* Stand-in of the host platform's IListView: the view of a list form. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
