/* Stand-in of the host platform's ILocaleString. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getItem(String lang);
}
