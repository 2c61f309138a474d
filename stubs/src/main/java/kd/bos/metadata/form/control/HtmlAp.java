/* Stand-in of the host platform's HtmlAp: layout metadata of an HTML control. */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class HtmlAp extends ControlAp<Control> {
    private String htmlContent;
    private String direction;

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    protected Control newControl() {
        return new Control();
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        m.put("html", htmlContent);
        m.put("direction", direction);
        return m;
    }
}
