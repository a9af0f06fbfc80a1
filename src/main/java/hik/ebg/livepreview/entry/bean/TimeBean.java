package hik.ebg.livepreview.entry.bean;

/**
 * One recorded period of a camera, begin and end as epoch milliseconds.
 */
public class TimeBean {
    private long beginTime;
    private long endTime;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
