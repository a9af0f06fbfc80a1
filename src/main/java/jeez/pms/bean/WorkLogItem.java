/*
 * Holds six text fields of one work log item, Time, Event, Followevent, Result, Location and
 * Remark, with getters only; no setter or constructor in this class assigns them.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class WorkLogItem implements Serializable {
    private String Time;
    private String Event;
    private String Followevent;
    private String Result;
    private String Location;
    private String Remark;

    public String getTime() {
        return Time;
    }

    public String getEvent() {
        return Event;
    }

    public String getFollowevent() {
        return Followevent;
    }

    public String getResult() {
        return Result;
    }

    public String getLocation() {
        return Location;
    }

    public String getRemark() {
        return Remark;
    }
}
