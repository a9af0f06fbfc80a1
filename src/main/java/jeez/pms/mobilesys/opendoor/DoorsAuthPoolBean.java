/*
 * Carries one server reply for a door: its AuthPoolBean passes, an integer password type and the
 * server time, through plain getters and setters.
 */
package jeez.pms.mobilesys.opendoor;

import java.util.List;

/** The server's answer for a door: passes to sync, password type and server time. */
public class DoorsAuthPoolBean {
    private List<AuthPoolBean> AuthPoolList;
    private int PwdType;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String ServerTime;

    public List<AuthPoolBean> getAuthPoolList() {
        return AuthPoolList;
    }

    public void setAuthPoolList(List<AuthPoolBean> authPoolList) {
        this.AuthPoolList = authPoolList;
    }

    public int getPwdType() {
        return PwdType;
    }

    public void setPwdType(int pwdType) {
        this.PwdType = pwdType;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        this.ServerTime = serverTime;
    }
}
