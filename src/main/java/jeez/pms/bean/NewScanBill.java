/*
 * Read-only count and bill id, both ints that start at 0.
 */
package jeez.pms.bean;

public class NewScanBill {
    private int Count;
    private int BillID;

    public int getCount() {
        return Count;
    }

    public int getBillID() {
        return BillID;
    }
}
