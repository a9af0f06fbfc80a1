/*
 * Holds an info name, a list of ContentValue entries and a list of FlowInfoDetails.
 */
package jeez.pms.bean;

import java.util.ArrayList;
import java.util.List;

public class FlowInfoBean {
    /**
     * DetailsList starts as an empty ArrayList and has no setter, so getDetailsList never returns
     * null unless the field is overwritten directly, and callers add to the very list it returns.
     */
    private List<FlowInfoDetails> DetailsList = new ArrayList<FlowInfoDetails>();
    private String InfoName;
    private List<ContentValue> Infolist;

    public List<FlowInfoDetails> getDetailsList() {
        return DetailsList;
    }

    public String getInfoName() {
        return InfoName;
    }

    public void setInfoName(String InfoName) {
        this.InfoName = InfoName;
    }

    public List<ContentValue> getInfolist() {
        return Infolist;
    }

    public void setInfolist(List<ContentValue> Infolist) {
        this.Infolist = Infolist;
    }
}
