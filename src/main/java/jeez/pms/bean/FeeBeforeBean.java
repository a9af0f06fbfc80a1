/*
 * Read-only pair of amounts, PreAmount and ForeAmount, both kept as text and null unless filled.
 */
package jeez.pms.bean;

public class FeeBeforeBean {
    private String PreAmount;
    private String ForeAmount;

    public String getPreAmount() {
        return PreAmount;
    }

    public String getForeAmount() {
        return ForeAmount;
    }
}
