/*
 * Serializable option entry with an int Value, its display Text, a Tag string, an IsNormal flag
 * and an organisation name and id. toString returns Text, so a list widget built from these
 * objects shows and matches entries by that text.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ContentValue implements Serializable {
    private String Tag;
    private int Value;
    private String Text;
    /**
     * Getter-only (getIsNormal), so it stays false unless filled by something other than this
     * class's methods.
     */
    private boolean IsNormal;
    private String OrgName;
    private int OrgID;

    public String getTag() {
        return Tag;
    }

    public void setTag(String Tag) {
        this.Tag = Tag;
    }

    public int getValue() {
        return Value;
    }

    public void setValue(int Value) {
        this.Value = Value;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public boolean getIsNormal() {
        return IsNormal;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }

    public int getOrgID() {
        return OrgID;
    }

    public void setOrgID(int OrgID) {
        this.OrgID = OrgID;
    }

    /** the text, as a spinner's selected item is read (ComplainActivity's type name) */
    @Override
    public String toString() {
        // Returns null when Text was never set, because no fallback is applied.
        return Text;
    }
}
