/*
 * Holds the signed-in user's ID, login name, real name and phone; it has setters only, so no code
 * in this class reads the values back.
 */
package jeez.pms.bean;

public class LoginUser {
    private int UserID;
    private String UserName;
    private String TrueName;
    private String Phone;

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setTrueName(String TrueName) {
        this.TrueName = TrueName;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }
}
