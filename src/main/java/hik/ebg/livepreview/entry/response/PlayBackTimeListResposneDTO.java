/*
 * Recorded periods of one camera for a requested range, each a TimeBean with epoch-millisecond
 * bounds; recordList stays null if never set.
 */
package hik.ebg.livepreview.entry.response;

import hik.ebg.livepreview.entry.bean.TimeBean;

import java.util.List;

public class PlayBackTimeListResposneDTO {
    private List<TimeBean> recordList;

    public List<TimeBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<TimeBean> recordList) {
        this.recordList = recordList;
    }

}
