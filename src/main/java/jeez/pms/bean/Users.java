/*
 * Holds a user name and password pair, both readable and writable; the setters store their values
 * as given, with no trimming or validation.
 */
package jeez.pms.bean;

public class Users {
    private String UserName;
    private String Password;

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getPassword() {
        return Password;
    }
}
