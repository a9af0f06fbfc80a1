/*
 * Result of a login: a timestamp, the user's profile, the system profile, the UI rights and an
 * intercom URL, all read-only from outside.
 */
package jeez.pms.bean;

public class UserLogin {
    /**
     * TimeStamp is an int, so values above 2147483647 do not fit in it.
     */
    private int TimeStamp;
    private UserInfo User;
    private SysProfile SysProfile;
    private UIRight UIRight;
    private String IntercomUrl;

    public int getTimeStamp() {
        return TimeStamp;
    }

    public UserInfo getUser() {
        return User;
    }

    public SysProfile getSysProfile() {
        return SysProfile;
    }

    public UIRight getUIRight() {
        return UIRight;
    }

    public String getIntercomUrl() {
        return IntercomUrl;
    }
}
