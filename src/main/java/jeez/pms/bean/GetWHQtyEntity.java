package jeez.pms.bean;

public class GetWHQtyEntity {
    private String MaterialID;
    private String Quantity;

    public String getMaterialID() {
        return MaterialID;
    }

    public String getQuantity() {
        return Quantity;
    }
}
