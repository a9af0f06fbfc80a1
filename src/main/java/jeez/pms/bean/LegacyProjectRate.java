/*
 * Serializable progress entry of a legacy project: date, content, remark, a picture flag and
 * attached accessories. Ifhavepic is a string set on its own, not derived from whether AccList is
 * empty, so a caller that changes the list must update the flag too.
 */
package jeez.pms.bean;

import java.io.Serializable;
import java.util.List;

public class LegacyProjectRate implements Serializable {
    private String Date;
    private List<Accessory> AccList;
    /**
     * AccessoriesID has a getter but no setter, so no method here assigns it and it stays null
     * unless set through field-level access.
     */
    private String AccessoriesID;
    private int ProgressID;
    private String Content;
    private String Remark;
    private String Ifhavepic;

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public List<Accessory> getAccList() {
        return AccList;
    }

    public void setAccList(List<Accessory> AccList) {
        this.AccList = AccList;
    }

    public String getAccessoriesID() {
        return AccessoriesID;
    }

    public void setProgressID(int ProgressID) {
        this.ProgressID = ProgressID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setIfhavepic(String Ifhavepic) {
        this.Ifhavepic = Ifhavepic;
    }
}
