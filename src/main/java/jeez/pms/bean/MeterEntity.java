/*
 * Serializable meter reading: every field except kId can be both set and read, while kId is
 * read-only and starts at 0.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class MeterEntity implements Serializable {
    /**
     * Only a getter exists, named getkId, so no method in this class changes this value from 0.
     */
    private int kId;
    private String SaveTime;
    private String MeterNo;
    private String MeterName;
    private String ReadDate;
    /**
     * The current reading is a String here, unlike the double Num in MeterList, so it is stored
     * exactly as given with no numeric check.
     */
    private String CurCount;
    private String Des;
    private int IsPub;

    public int getkId() {
        return kId;
    }

    public String getSaveTime() {
        return SaveTime;
    }

    public void setSaveTime(String SaveTime) {
        this.SaveTime = SaveTime;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public void setMeterName(String MeterName) {
        this.MeterName = MeterName;
    }

    public String getMeterName() {
        return MeterName;
    }

    public void setReadDate(String ReadDate) {
        this.ReadDate = ReadDate;
    }

    public String getReadDate() {
        return ReadDate;
    }

    public void setCurCount(String CurCount) {
        this.CurCount = CurCount;
    }

    public String getCurCount() {
        return CurCount;
    }

    public void setDes(String Des) {
        this.Des = Des;
    }

    public String getDes() {
        return Des;
    }

    public void setIsPub(int IsPub) {
        this.IsPub = IsPub;
    }

    public int getIsPub() {
        return IsPub;
    }
}
