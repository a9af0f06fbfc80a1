/*
 * Holds one merchant number string, readable only and null until filled.
 */
package jeez.pms.bean;

public class MerchantNoBean {
    private String MerchantNo;

    public String getMerchantNo() {
        return MerchantNo;
    }
}
