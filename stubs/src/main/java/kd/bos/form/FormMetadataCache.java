/* Stand-in of the host platform's FormMetadataCache: form configurations (a form's entity is its own number). */
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
