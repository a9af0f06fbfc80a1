/*
 * Mutable meter-list row that uses doubles for readings and ratios and strings for identifiers,
 * dates and box data. Most fields have a matching getter and setter; Save has only a setter, and
 * IsDone is read through isIsDone. No method computes one field from another, so a value such as
 * AbnormalRatio stays whatever was last set, even after Num or LastCount change.
 */
package jeez.pms.bean;

public class MeterList {
    private String No;
    private String Name;
    /**
     * Num, LastCount and LastLastCount are doubles, so a whole reading like 1234 is held as 1234.0
     * and decimal steps such as 0.1 are not stored exactly.
     */
    private double Num;
    private String Date;
    private double LastCount;
    private double LastLastCount;
    private double AbnormalRatio;
    private double MP;
    /**
     * Pub is an int, and its reader isPub returns that int unchanged rather than a boolean.
     */
    private int Pub;
    private int BoxID;
    /**
     * Save can be set, but no method here reads it back.
     */
    private boolean Save;
    /**
     * IsDone pairs with isIsDone, the bean-style is-prefixed reader for a boolean property called
     * IsDone.
     */
    private boolean IsDone;
    private double MV;
    private String WR;
    private String PP;
    /**
     * HouseID and UserID are strings, even though other ids here, such as BoxID, are ints.
     */
    private String HouseID;
    private String Type;
    /**
     * BoxNumber, BoxName, BoxScanCode and BoxIndex are separate strings beside the int BoxID;
     * nothing here keeps them in step with it.
     */
    private String BoxNumber;
    private String BoxName;
    private String BoxScanCode;
    private String BoxIndex;
    private String UserID;
    /**
     * ShortNum is a free string with its own getter and setter.
     */
    private String ShortNum;

    public String getNo() {
        return No;
    }

    public void setNo(String No) {
        this.No = No;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public double getNum() {
        return Num;
    }

    public void setNum(double Num) {
        this.Num = Num;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public double getLastCount() {
        return LastCount;
    }

    public void setLastCount(double LastCount) {
        this.LastCount = LastCount;
    }

    public double getLastLastCount() {
        return LastLastCount;
    }

    public void setLastLastCount(double LastLastCount) {
        this.LastLastCount = LastLastCount;
    }

    public double getAbnormalRatio() {
        return AbnormalRatio;
    }

    public void setAbnormalRatio(double AbnormalRatio) {
        this.AbnormalRatio = AbnormalRatio;
    }

    public double getMP() {
        return MP;
    }

    public void setMP(double MP) {
        this.MP = MP;
    }

    public int isPub() {
        return Pub;
    }

    public void setPub(int Pub) {
        this.Pub = Pub;
    }

    public int getBoxID() {
        return BoxID;
    }

    public void setBoxID(int BoxID) {
        this.BoxID = BoxID;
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

    public void setMV(double MV) {
        this.MV = MV;
    }

    public String getWR() {
        return WR;
    }

    public void setWR(String WR) {
        this.WR = WR;
    }

    public String getPP() {
        return PP;
    }

    public void setPP(String PP) {
        this.PP = PP;
    }

    public String getHouseID() {
        return HouseID;
    }

    public void setHouseID(String HouseID) {
        this.HouseID = HouseID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getBoxNumber() {
        return BoxNumber;
    }

    public void setBoxNumber(String BoxNumber) {
        this.BoxNumber = BoxNumber;
    }

    public String getBoxName() {
        return BoxName;
    }

    public void setBoxName(String BoxName) {
        this.BoxName = BoxName;
    }

    public String getBoxScanCode() {
        return BoxScanCode;
    }

    public void setBoxScanCode(String BoxScanCode) {
        this.BoxScanCode = BoxScanCode;
    }

    public String getBoxIndex() {
        return BoxIndex;
    }

    public void setBoxIndex(String BoxIndex) {
        this.BoxIndex = BoxIndex;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getShortNum() {
        return ShortNum;
    }

    public void setShortNum(String ShortNum) {
        this.ShortNum = ShortNum;
    }
}
