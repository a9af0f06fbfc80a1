/*
 * Describes one opening to be reported: two integer codes for how the door was connected and
 * opened, when, which door, and the card inner number or password used, each a plain field with a
 * getter and setter.
 */
package jeez.pms.mobilesys.opendoor;

/** One door-opening record uploaded to the server. */
public class OpenDoorBean {
    private int ConnectType;
    /**
     * The time is text in whatever form the caller sets.
     */
    private String OpenDoorTime;
    private String DoorNumber;
    private int OpenDoorType;
    private String OpenInnerNumber;
    private String OpenPwd;

    public int getConnectType() {
        return ConnectType;
    }

    public void setConnectType(int connectType) {
        this.ConnectType = connectType;
    }

    public String getOpenDoorTime() {
        return OpenDoorTime;
    }

    public void setOpenDoorTime(String openDoorTime) {
        this.OpenDoorTime = openDoorTime;
    }

    public String getDoorNumber() {
        return DoorNumber;
    }

    public void setDoorNumber(String doorNumber) {
        this.DoorNumber = doorNumber;
    }

    public int getOpenDoorType() {
        return OpenDoorType;
    }

    public void setOpenDoorType(int openDoorType) {
        this.OpenDoorType = openDoorType;
    }

    public String getOpenInnerNumber() {
        return OpenInnerNumber;
    }

    public void setOpenInnerNumber(String openInnerNumber) {
        this.OpenInnerNumber = openInnerNumber;
    }

    public String getOpenPwd() {
        return OpenPwd;
    }

    public void setOpenPwd(String openPwd) {
        this.OpenPwd = openPwd;
    }
}
