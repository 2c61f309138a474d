/* Stand-in of the host platform's MessageBoxOptions: the buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
