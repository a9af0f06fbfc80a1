package jeez.pms.bean;

public class MeterList {
    private String No;
    private String Name;
    private double Num;
    private String Date;
    private double LastCount;
    private double LastLastCount;
    private double AbnormalRatio;
    private int MP;
    private int Pub;
    private int BoxID;
    private boolean Save;
    private boolean IsDone;
    private double MV;
    private String WR;
    private String PP;
    private String HouseID;
    private String Type;
    private String BoxNumber;
    private String BoxName;
    private String BoxScanCode;
    private String BoxIndex;
    private String UserID;
    private String ShortNum;

    public String getNo() {
        return No;
    }

    public String getName() {
        return Name;
    }

    public double getNum() {
        return Num;
    }

    public String getDate() {
        return Date;
    }

    public double getLastCount() {
        return LastCount;
    }

    public double getLastLastCount() {
        return LastLastCount;
    }

    public double getAbnormalRatio() {
        return AbnormalRatio;
    }

    public int getMP() {
        return MP;
    }

    public int isPub() {
        return Pub;
    }

    public int getBoxID() {
        return BoxID;
    }

    public void setSave(boolean Save) {
        this.Save = Save;
    }

    public void setIsDone(boolean IsDone) {
        this.IsDone = IsDone;
    }

    public boolean isIsDone() {
        return IsDone;
    }

    public double getMV() {
        return MV;
    }

    public String getWR() {
        return WR;
    }

    public String getPP() {
        return PP;
    }

    public String getHouseID() {
        return HouseID;
    }

    public String getType() {
        return Type;
    }

    public String getBoxNumber() {
        return BoxNumber;
    }

    public String getBoxName() {
        return BoxName;
    }

    public String getBoxScanCode() {
        return BoxScanCode;
    }

    public String getBoxIndex() {
        return BoxIndex;
    }

    public String getUserID() {
        return UserID;
    }

    public String getShortNum() {
        return ShortNum;
    }
}
