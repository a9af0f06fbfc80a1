/*
 * Holds one WHCheck line: an ID, the check scheme's name, a warehouse ID, material number, model,
 * PArea, batch number, ware name, barcode and the two quantities AccountQty and ActualQty. Every
 * method only stores or returns a field; nothing validates input or compares the quantities.
 */
package jeez.pms.bean;

public class WHCheck {
    /**
     * int fields read 0 and String fields null until their setters run.
     */
    private int ID;
    private String CheckSchemeName;
    private int WarehouseID;
    private String MaterialNumber;
    private String Model;
    private String PArea;
    private String BatchNO;
    /**
     * Both quantities are float, so fractions are kept but only to about seven significant digits;
     * 0.1 is stored inexactly, so compare them with a tolerance rather than ==.
     */
    private float AccountQty;
    private float ActualQty;
    private String WareName;
    private String BarCode;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setCheckSchemeName(String CheckSchemeName) {
        this.CheckSchemeName = CheckSchemeName;
    }

    public void setWarehouseID(int WarehouseID) {
        this.WarehouseID = WarehouseID;
    }

    public void setMaterialNumber(String MaterialNumber) {
        this.MaterialNumber = MaterialNumber;
    }

    public String getMaterialNumber() {
        return MaterialNumber;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public String getModel() {
        return Model;
    }

    public void setPArea(String PArea) {
        this.PArea = PArea;
    }

    public String getPArea() {
        return PArea;
    }

    public void setBatchNO(String BatchNO) {
        this.BatchNO = BatchNO;
    }

    public String getBatchNO() {
        return BatchNO;
    }

    public void setAccountQty(float AccountQty) {
        this.AccountQty = AccountQty;
    }

    public float getAccountQty() {
        return AccountQty;
    }

    public void setActualQty(float ActualQty) {
        this.ActualQty = ActualQty;
    }

    public float getActualQty() {
        return ActualQty;
    }

    public void setWareName(String WareName) {
        this.WareName = WareName;
    }

    public void setBarCode(String BarCode) {
        this.BarCode = BarCode;
    }

    public String getBarCode() {
        return BarCode;
    }
}
