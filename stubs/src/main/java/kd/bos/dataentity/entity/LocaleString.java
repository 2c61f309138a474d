/* Stand-in of the host platform's LocaleString: one text for every language. */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String getItem(String lang) {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
