/* Stand-in of the host platform's IClientViewProxy: actions sent to the browser. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
