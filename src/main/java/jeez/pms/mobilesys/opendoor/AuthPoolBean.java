/*
 * Holds one pass as the server sends it: an id, the password or card inner number, its validity
 * bounds and an integer sync type, all through plain getters and setters.
 */
package jeez.pms.mobilesys.opendoor;

/** One pass (password or card) the server lets this user sync into a door. */
public class AuthPoolBean {
    private String Guid;
    private String OpenPwd;
    private String InnerNumber;
    /**
     * Validity bounds stay as the server's text; nothing here parses them.
     */
    private String ValidFrom;
    private String ValidTo;
    /**
     * Kept as a bare int; no code here maps its values.
     */
    private int SyncType;

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        this.Guid = guid;
    }

    public String getOpenPwd() {
        return OpenPwd;
    }

    public void setOpenPwd(String openPwd) {
        this.OpenPwd = openPwd;
    }

    public String getInnerNumber() {
        return InnerNumber;
    }

    public void setInnerNumber(String innerNumber) {
        this.InnerNumber = innerNumber;
    }

    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        this.ValidFrom = validFrom;
    }

    public String getValidTo() {
        return ValidTo;
    }

    public void setValidTo(String validTo) {
        this.ValidTo = validTo;
    }

    public int getSyncType() {
        return SyncType;
    }

    public void setSyncType(int syncType) {
        this.SyncType = syncType;
    }
}
