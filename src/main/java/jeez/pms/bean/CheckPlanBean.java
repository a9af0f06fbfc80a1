/*
 * Describes one check plan entry: device id, building name, temporary id, content type, id, name
 * and message id, all read-only. It is Serializable without a serialVersionUID.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class CheckPlanBean implements Serializable {
    private int DeviceID;
    private String BuildName;
    private int TemporaryID;
    private int ContentType;
    private int ID;
    private String Name;
    /** the user's to-do of this check (0: none) */
    private int MsgID;

    public int getDeviceID() {
        return DeviceID;
    }

    public String getBuildName() {
        return BuildName;
    }

    public int getTemporaryID() {
        return TemporaryID;
    }

    public int getContentType() {
        return ContentType;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    /**
     * A returned 0 means none, which is also the value when the field was never set.
     */
    public int getMsgID() {
        return MsgID;
    }
}
