/*
 * Pairs a material ID with its quantity, which is kept as a string rather than a number.
 */
package jeez.pms.bean;

public class GetWHQtyEntity {
    private int MaterialID;
    private String Quantity;

    public int getMaterialID() {
        return MaterialID;
    }

    public String getQuantity() {
        return Quantity;
    }
}
