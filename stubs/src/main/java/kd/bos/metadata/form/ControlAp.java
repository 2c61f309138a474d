/* Stand-in of the host platform's ControlAp: a control's layout metadata, turned into client metadata or a runtime control. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {
    private String key;
    private LocaleString name;
    private boolean lazyLoad;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** The metadata the client receives for this control. */
    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", getClass().getSimpleName());
        m.put("key", key);
        if (name != null) {
            m.put("name", name.toString());
        }
        if (lazyLoad) {
            m.put("lazyLoad", true);
        }
        if (style != null && style.getMargin() != null) {
            m.put("marginBottom", style.getMargin().getBottom());
        }
        return m;
    }

    protected abstract T newControl();

    public Control buildRuntimeControl() {
        T c = newControl();
        c.setKey(key);
        return c;
    }
}
