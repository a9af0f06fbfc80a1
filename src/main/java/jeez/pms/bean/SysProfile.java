/*
 * Read-only holder for system-wide settings: a Right string, an ApiVersion string, numbers such as
 * HoursDay, VoiceLength and ImageUploadLimit, many on/off options and three type codes. No setters
 * exist. Ints never filled read 0, booleans false and strings null, so a caller cannot tell an
 * option set to 0 from one the source left out.
 */
package jeez.pms.bean;

public class SysProfile {
    private String Right;
    /**
     * Most options are ints, while LateFeeSubmitMode and the three IsScan options are booleans, so
     * callers compare some numerically and test others directly.
     */
    private int IntercomIsEnabled;
    private int IsEditPersonalInfo;
    private int IntercomDnsPort;
    /**
     * HoursDay is the only double here, so fractional values such as 7.5 are kept.
     */
    private double HoursDay;
    private int IsUseInterOrder;
    private boolean LateFeeSubmitMode;
    private int LateFeeSummaryMode;
    private boolean IsScanCheckNull;
    private boolean IsScanAllowJump;
    private boolean IsScanCheckData;
    private int VoiceLength;
    private String BackOpinion;
    private int ImageUploadLimit;
    private int UseIssueReCheck;
    private int UseMobileKaoQin;
    private int NeedScanTaskLocation;
    private int UseOAMobilePermission;
    private int UseNewEquipmentType;
    private int NeedServiceEmployee;
    private int ShowEmployeesByTree;
    /**
     * Kept as a string, so comparing versions needs parsing; in lexical order "10" sorts before
     * "9".
     */
    private String ApiVersion;
    /**
     * CType, EType and MType are plain ints with no range check.
     */
    private int CType;
    private int EType;
    private int MType;

    public String getRight() {
        return Right;
    }

    public int getIntercomIsEnabled() {
        return IntercomIsEnabled;
    }

    public int getIsEditPersonalInfo() {
        return IsEditPersonalInfo;
    }

    public int getIntercomDnsPort() {
        return IntercomDnsPort;
    }

    public double getHoursDay() {
        return HoursDay;
    }

    public int getIsUseInterOrder() {
        return IsUseInterOrder;
    }

    public boolean getLateFeeSubmitMode() {
        return LateFeeSubmitMode;
    }

    public int getLateFeeSummaryMode() {
        return LateFeeSummaryMode;
    }

    public boolean getIsScanCheckNull() {
        return IsScanCheckNull;
    }

    public boolean getIsScanAllowJump() {
        return IsScanAllowJump;
    }

    public boolean getIsScanCheckData() {
        return IsScanCheckData;
    }

    public int getVoiceLength() {
        return VoiceLength;
    }

    public String getBackOpinion() {
        return BackOpinion;
    }

    public int getImageUploadLimit() {
        return ImageUploadLimit;
    }

    public int getUseIssueReCheck() {
        return UseIssueReCheck;
    }

    public int getUseMobileKaoQin() {
        return UseMobileKaoQin;
    }

    public int getNeedScanTaskLocation() {
        return NeedScanTaskLocation;
    }

    public int getUseOAMobilePermission() {
        return UseOAMobilePermission;
    }

    public int getUseNewEquipmentType() {
        return UseNewEquipmentType;
    }

    public int getNeedServiceEmployee() {
        return NeedServiceEmployee;
    }

    public int getShowEmployeesByTree() {
        return ShowEmployeesByTree;
    }

    public String getApiVersion() {
        return ApiVersion;
    }

    public int getCType() {
        return CType;
    }

    public int getEType() {
        return EType;
    }

    public int getMType() {
        return MType;
    }
}
