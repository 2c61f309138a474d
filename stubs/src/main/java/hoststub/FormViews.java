/* Stand-in helper of the host platform's forms: opens a form view over a stored record and reports what it received. */
package hoststub;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

public final class FormViews {
    private static final Map<String, View> OPENED = new LinkedHashMap<>();

    private FormViews() {
    }

    /**
     * A view (or its data model, as the parameter type asks) over a copy of the record "entity:id"; "entity:id#n"
     * makes row n the current row of its entries, "entity:id?name=value&..." opens it with those custom parameters
     * (text), as the host opens a page. The same ref gives the same view.
     */
    public static synchronized Object open(String ref, Class<?> wanted) {
        View view = OPENED.computeIfAbsent(ref, View::new);
        return IDataModel.class.isAssignableFrom(wanted) ? view.model : view;
    }

    public static synchronized void clear() {
        OPENED.clear();
    }

    /** A page cache over the given map. */
    public static IPageCache pageCache(Map<String, String> cache) {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    /** What each view opened by the runner received. */
    public static synchronized Map<String, Object> report() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, View> e : OPENED.entrySet()) {
            out.put(e.getKey(), e.getValue().report());
        }
        return out;
    }

    /**
     * A form helper built over a form's model or view, called as its form plug-in calls it on a field change:
     * "CLASS METHOD view:entity:id[#row] FIELD [VALUE]" sets FIELD (to VALUE where given) on the current row (or the
     * record), then calls METHOD(changed row or record, FIELD) on a new CLASS(model or view).
     */
    public static Object hosted(Class<?> clazz, String method, String[] args) throws Exception {
        if (args.length < 2 || !args[0].startsWith("view:")) {
            return Hosted.NOT_HOSTED;
        }
        for (Constructor<?> ctor : clazz.getConstructors()) {
            Class<?>[] p = ctor.getParameterTypes();
            if (p.length != 1 || !(p[0] == IDataModel.class || p[0] == IFormView.class)) {
                continue;
            }
            View view = (View) open(args[0].substring("view:".length()), IFormView.class);
            String field = args[1];
            if (args.length > 2) {
                Object value = args[2];
                if (!args[2].matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                    try {
                        value = JSON.parse(args[2]);
                    } catch (RuntimeException e) {
                        value = args[2];
                    }
                }
                view.model.setValue(field, Store.get().fromJson(view.entity, field, value));
            }
            String entry = view.model.entryOf(field);
            DynamicObject changed = entry == null ? view.record : view.model.getEntryRowEntity(entry, view.row);
            Object helper = ctor.newInstance(p[0] == IDataModel.class ? view.model : view);
            Method m = clazz.getMethod(method, DynamicObject.class, String.class);
            return m.invoke(helper, changed, field);
        }
        return Hosted.NOT_HOSTED;
    }

    /** The runner's form view: a bill view over a copy of a stored record. */
    static final class View implements IBillView {
        final String entity;
        final DynamicObject record;
        final int row;
        final Model model = new Model();
        final FormShowParameter parameter = new FormShowParameter();
        final Map<String, Control> controls = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> states = new LinkedHashMap<>();
        final Map<String, Object> values = new LinkedHashMap<>();
        final List<Object> notifications = new ArrayList<>();
        final List<Object> forms = new ArrayList<>();
        final List<Object> urls = new ArrayList<>();
        final List<Object> actions = new ArrayList<>();
        final Map<String, Object> metadata = new LinkedHashMap<>();
        final Map<String, String> cache = new HashMap<>();

        View(String ref) {
            int hash = ref.indexOf('#');
            row = hash < 0 ? 0 : Integer.parseInt(ref.substring(hash + 1));
            String rec = hash < 0 ? ref : ref.substring(0, hash);
            int query = rec.indexOf('?');
            if (query >= 0) {
                for (String param : rec.substring(query + 1).split("&")) {
                    int eq = param.indexOf('=');
                    parameter.setCustomParam(param.substring(0, eq), param.substring(eq + 1));
                }
                rec = rec.substring(0, query);
            }
            int colon = rec.lastIndexOf(':');
            entity = rec.substring(0, colon);
            record = Store.get().load(entity, Long.valueOf(rec.substring(colon + 1)));
            if (record == null) {
                throw new IllegalArgumentException("no record " + rec);
            }
            parameter.setFormId(entity);
            parameter.setStatus(kd.bos.bill.OperationStatus.EDIT);
        }

        Map<String, Object> report() {
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> ctl = new LinkedHashMap<>(states);
            for (Map.Entry<String, Control> e : controls.entrySet()) {
                if (!e.getValue().getState().isEmpty()) {
                    Map<String, Object> s = new LinkedHashMap<>(states.getOrDefault(e.getKey(), new LinkedHashMap<>()));
                    s.putAll(e.getValue().getState());
                    ctl.put(e.getKey(), s);
                }
            }
            put(out, "values", values);
            put(out, "notifications", notifications);
            put(out, "controls", ctl);
            put(out, "forms", forms);
            put(out, "urls", urls);
            put(out, "actions", actions);
            put(out, "metadata", metadata);
            return out;
        }

        private static void put(Map<String, Object> out, String key, Object v) {
            if (!(v instanceof Map && ((Map<?, ?>) v).isEmpty() || v instanceof List && ((List<?>) v).isEmpty())) {
                out.put(key, Store.toJson(v));
            }
        }

        private Map<String, Object> state(String key) {
            return states.computeIfAbsent(key, k -> new LinkedHashMap<>());
        }

        @Override
        public FormShowParameter getFormShowParameter() {
            return parameter;
        }

        @Override
        public IDataModel getModel() {
            return model;
        }

        @Override
        public String getEntityId() {
            return entity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Control> T getControl(String key) {
            if (!controls.containsKey(key)) {
                Control c = newControl(key);
                if (c == null) {
                    return null;
                }
                c.setKey(key);
                controls.put(key, c);
            }
            return (T) controls.get(key);
        }

        /** The control type a form gives a key: panels by name, fields by name or value; null for unknown keys. */
        private Control newControl(String key) {
            String k = key.toLowerCase();
            Object v = model.getValue(key);
            if (k.contains("attachment")) {
                return new AttachmentPanel();
            } else if (k.contains("flex")) {
                return new Container();
            } else if (k.endsWith("date") || v instanceof java.util.Date) {
                return new DateEdit();
            } else if (k.endsWith("unit")) {
                return new ComboEdit();
            } else if (k.endsWith("period") || v instanceof java.math.BigDecimal) {
                return new DecimalEdit();
            }
            boolean known = v != null || model.entryOf(key) != null || Store.get().fieldsOf(entity).contains(key);
            return known ? new FieldEdit() : null;
        }

        @Override
        public IFormView getViewNoPlugin(String pageId) {
            // Always null in this stub, unlike the platform, which returns the open view for the
            // given page id.
            return null;
        }

        @Override
        public IPageCache getPageCache() {
            return pageCache(cache);
        }

        @Override
        public void openUrl(String url) {
            urls.add(url);
        }

        @Override
        public void showErrorNotification(String message) {
            notifications.add("error: " + message);
        }

        @Override
        public void showTipNotification(String message) {
            notifications.add("tip: " + message);
        }

        @Override
        public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            // The confirm is only recorded and the listener is never called back, unlike the
            // platform, which calls it once the user answers.
            notifications.add("confirm " + options + ": " + message);
        }

        @Override
        public void setEnable(Boolean enable, int row, String... keys) {
            for (String key : keys) {
                state(key).put("enable[" + row + "]", enable);
            }
        }

        @Override
        public void setVisible(Boolean visible, String... keys) {
            for (String key : keys) {
                state(key).put("visible", visible);
            }
        }

        @Override
        public void showForm(FormShowParameter p) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("formId", p.getFormId());
            f.put("status", p.getStatus());
            f.put("showType", p.getOpenStyle().getShowType());
            f.put("targetKey", p.getOpenStyle().getTargetKey());
            f.put("params", p.getCustomParams());
            forms.add(f);
        }

        @Override
        public void createControlIndex(List<Control> list) {
            for (Control c : list) {
                controls.putIfAbsent(c.getKey(), c);
                if (c instanceof Container) {
                    createControlIndex(((Container) c).getItems());
                }
            }
        }

        @Override
        public void updateControlMetadata(String key, Map<String, Object> meta) {
            metadata.put(key, meta);
        }

        @Override
        public kd.bos.entity.operate.result.OperationResult invokeOperation(String operationKey,
            kd.bos.dataentity.OperateOption option) {
            if ("save".equals(operationKey)) {
                Store.get().save(entity, record);
            }
            return kd.bos.servicehelper.operation.OperationServiceHelper.executeOperate(operationKey, entity,
                new Object[]{record.getPkValue()}, option);
        }

        /** The view's data model: the record copy, entry fields on the current row. */
        final class Model implements IDataModel {
            @Override
            public DynamicObject getDataEntity() {
                return record;
            }

            /** The entry whose rows hold the field, null for a field of the record itself. */
            String entryOf(String key) {
                if (record.containsProperty(key)) {
                    return null;
                }
                for (Map.Entry<String, Object> e : record.getValues().entrySet()) {
                    if (e.getValue() instanceof DynamicObjectCollection
                        && Store.get().fieldsOf(e.getKey()).contains(key)) {
                        return e.getKey();
                    }
                }
                return null;
            }

            @Override
            public Object getValue(String key) {
                String entry = entryOf(key);
                DynamicObject target = entry == null ? record : getEntryRowEntity(entry, row);
                return target == null ? null : target.get(key);
            }

            @Override
            public void setValue(String key, Object value) {
                String entry = entryOf(key);
                if (entry == null) {
                    record.set(key, normalize(record.get(key), value));
                    values.put(key, record.get(key));
                } else {
                    setValue(key, value, row);
                }
            }

            @Override
            public void setValue(String key, Object value, int r) {
                String entry = entryOf(key);
                if (entry == null) {
                    setValue(key, value);
                    return;
                }
                DynamicObject target = getEntryRowEntity(entry, r);
                target.set(key, normalize(target.get(key), value));
                values.put(entry + "[" + r + "]." + key, target.get(key));
            }

            /** "" clears a field that holds no text; whole numbers are Long as in the store. */
            private Object normalize(Object old, Object value) {
                if ("".equals(value) && !(old instanceof String)) {
                    return null;
                }
                return value instanceof Integer ? Long.valueOf((Integer) value) : value;
            }

            @Override
            public int getEntryCurrentRowIndex(String entryKey) {
                // entryKey is ignored here: every entry reports the row set by the ref's #n, or 0
                // without it. The platform instead returns the focused row of the named entry.
                return row;
            }

            @Override
            public DynamicObject getEntryRowEntity(String entryKey, int r) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(entryKey);
                return r >= 0 && r < rows.size() ? rows.get(r) : null;
            }

            @Override
            public Object getService(Class<?> serviceClass) {
                if (serviceClass != IClientViewProxy.class) {
                    return null;
                }
                return (IClientViewProxy) (action, param) -> actions.add(java.util.Arrays.asList(action, param));
            }
        }
    }
}
