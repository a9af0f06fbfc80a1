/*
 * Holds a bank name, account name and account number as strings. It has getters only, with no
 * setter or constructor to fill them.
 */
package jeez.pms.bean;

public class BankInfoBean {
    private String BankName;
    private String AccountName;
    private String BankAccount;

    public String getBankName() {
        return BankName;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getBankAccount() {
        return BankAccount;
    }
}
