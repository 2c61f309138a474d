/* Stand-in of the host platform's FlexPanelAp: layout metadata of a flex panel and its items. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<Container> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    protected Container newControl() {
        return new Container();
    }

    @Override
    public Control buildRuntimeControl() {
        Container c = (Container) super.buildRuntimeControl();
        for (ControlAp<?> item : items) {
            c.getItems().add(item.buildRuntimeControl());
        }
        return c;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        List<Object> list = new ArrayList<>();
        for (ControlAp<?> item : items) {
            list.add(item.createControl());
        }
        m.put("items", list);
        return m;
    }
}
