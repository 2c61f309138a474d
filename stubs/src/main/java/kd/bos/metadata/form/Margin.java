/* Stand-in of the host platform's Margin: control margins in layout metadata. */
package kd.bos.metadata.form;

public class Margin {
    private String bottom;

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
