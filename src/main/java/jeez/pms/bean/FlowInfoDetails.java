/*
 * Serializable container for one flow entry: entity ID, ID and type strings, plus a list of
 * FlowInfoContentValue entries.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlowInfoDetails implements Serializable {
    private String EntityID;
    private String ID;
    /**
     * Starts as an empty list and has no setter, so callers add entries to the very list that
     * getDetailList returns.
     */
    private ArrayList<FlowInfoContentValue> DetailList = new ArrayList<FlowInfoContentValue>();
    private String Type;

    public String getEntityID() {
        return EntityID;
    }

    public void setEntityID(String EntityID) {
        this.EntityID = EntityID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public ArrayList<FlowInfoContentValue> getDetailList() {
        return DetailList;
    }

    public void setType(String Type) {
        this.Type = Type;
    }
}
