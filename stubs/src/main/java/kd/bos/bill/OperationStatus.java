/* Stand-in of the host platform's OperationStatus: the status a form is open in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
