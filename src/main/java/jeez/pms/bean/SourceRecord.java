/*
 * Serializable record with SQDate, Howlong, YiTiaoxiu, KeTiaoxiu and the start and end times as
 * strings, plus the TiaoxiuTime and TiaoxiuTimeJiLu floats and an IsTiaoxiu flag.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class SourceRecord implements Serializable {
    private String SQDate;
    private String Howlong;
    private String YiTiaoxiu;
    private String KeTiaoxiu;
    /**
     * Only the two float fields have setters, so callers can change them after the other fields
     * are filled. Float precision applies to any sums built from them.
     */
    private float TiaoxiuTime;
    private boolean IsTiaoxiu;
    private String StartTime;
    private String EndTime;
    private float TiaoxiuTimeJiLu;

    public String getSQDate() {
        return SQDate;
    }

    public String getHowlong() {
        return Howlong;
    }

    public String getYiTiaoxiu() {
        return YiTiaoxiu;
    }

    public String getKeTiaoxiu() {
        return KeTiaoxiu;
    }

    public float getTiaoxiuTime() {
        return TiaoxiuTime;
    }

    public void setTiaoxiuTime(float TiaoxiuTime) {
        this.TiaoxiuTime = TiaoxiuTime;
    }

    public boolean isIsTiaoxiu() {
        return IsTiaoxiu;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public float getTiaoxiuTimeJiLu() {
        return TiaoxiuTimeJiLu;
    }

    public void setTiaoxiuTimeJiLu(float TiaoxiuTimeJiLu) {
        this.TiaoxiuTimeJiLu = TiaoxiuTimeJiLu;
    }
}
