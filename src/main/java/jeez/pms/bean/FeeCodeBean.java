/*
 * Read-only payment query result: order number, numeric PayStatus and QueryTime, and failure and
 * status description text. The numbers default to 0 and the text to null when unset.
 */
package jeez.pms.bean;

public class FeeCodeBean {
    private String OrderNo;
    private int PayStatus;
    private int QueryTime;
    private String FailureDesc;
    private String PayStatusDesc;

    public String getOrderNo() {
        return OrderNo;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public int getQueryTime() {
        return QueryTime;
    }

    public String getFailureDesc() {
        return FailureDesc;
    }

    public String getPayStatusDesc() {
        return PayStatusDesc;
    }
}
