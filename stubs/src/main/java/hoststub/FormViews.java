/* Stand-in helper of the host platform's forms: opens a form view over a stored record and reports what it received. */
package hoststub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormViews {
    private static final List<Object> OPENED = new ArrayList<>();

    private FormViews() {
    }

    /** A view (or its data model, as the parameter type asks) over the record "entity:id". */
    public static Object open(String ref, Class<?> wanted) {
        throw new UnsupportedOperationException("form views are not available yet: " + ref);
    }

    public static synchronized void clear() {
        OPENED.clear();
    }

    /** What each view opened by the runner received. */
    public static synchronized Map<String, Object> report() {
        return new LinkedHashMap<>();
    }
}
