/*
 * Pairs a MyWorkContent with a NewScanBill; both are read-only here and start as null.
 */
package jeez.pms.bean;

public class MyWorkBean {
    private MyWorkContent Content;
    private NewScanBill NewScanBill;

    public MyWorkContent getContent() {
        return Content;
    }

    public NewScanBill getNewScanBill() {
        return NewScanBill;
    }
}
