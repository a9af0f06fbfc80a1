/*
 * Serializable material line: name, model, PArea, unit name, number, batch flag and batch number,
 * stock and AppQuantity, with float price, count and amount. Amount is its own settable field, so
 * changing Price or Count leaves it as it was; nothing here computes it from them. Stock and
 * AppQuantity are strings, not numbers.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class Material implements Serializable {
    private String Name;
    private String Model;
    private String PArea;
    /**
     * A float keeps about seven significant digits, so large prices or counts lose precision.
     */
    private float Price;
    private float Count;
    private String Stock;
    private String AppQuantity;
    /**
     * IsBatch has a getter but no setter, while BatchNO can be set; nothing ties the batch number
     * to the flag.
     */
    private boolean IsBatch;
    private String BatchNO;
    private String MeasureUnitName;
    private String Number;
    private float Amount;
    private int MaterialID;

    public String getName() {
        return Name;
    }

    public String getModel() {
        return Model;
    }

    public String getPArea() {
        return PArea;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float Price) {
        this.Price = Price;
    }

    public float getCount() {
        return Count;
    }

    public void setCount(float Count) {
        this.Count = Count;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String Stock) {
        this.Stock = Stock;
    }

    public String getAppQuantity() {
        return AppQuantity;
    }

    public boolean getIsBatch() {
        return IsBatch;
    }

    public String getBatchNO() {
        return BatchNO;
    }

    public void setBatchNO(String BatchNO) {
        this.BatchNO = BatchNO;
    }

    public String getMeasureUnitName() {
        return MeasureUnitName;
    }

    public String getNumber() {
        return Number;
    }

    public float getAmount() {
        return Amount;
    }

    public void setAmount(float Amount) {
        this.Amount = Amount;
    }

    public int getMaterialID() {
        return MaterialID;
    }
}
