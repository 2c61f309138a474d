/* Stand-in of the host platform's IPageCache: text values kept with a page. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
