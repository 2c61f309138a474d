/* Stand-in of the host platform's MobileFormShowParameter: a form shown on a mobile device. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
