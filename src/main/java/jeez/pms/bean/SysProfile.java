package jeez.pms.bean;

public class SysProfile {
    private String Right;
    private String IntercomIsEnabled;
    private String IsEditPersonalInfo;
    private String IntercomDnsPort;
    private String HoursDay;
    private String IsUseInterOrder;
    private String LateFeeSubmitMode;
    private int LateFeeSummaryMode;
    private String IsScanCheckNull;
    private String IsScanAllowJump;
    private String IsScanCheckData;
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
    private String ApiVersion;
    private int CType;
    private int EType;
    private int MType;

    public String getRight() {
        return Right;
    }

    public String getIntercomIsEnabled() {
        return IntercomIsEnabled;
    }

    public String getIsEditPersonalInfo() {
        return IsEditPersonalInfo;
    }

    public String getIntercomDnsPort() {
        return IntercomDnsPort;
    }

    public String getHoursDay() {
        return HoursDay;
    }

    public String getIsUseInterOrder() {
        return IsUseInterOrder;
    }

    public String getLateFeeSubmitMode() {
        return LateFeeSubmitMode;
    }

    public int getLateFeeSummaryMode() {
        return LateFeeSummaryMode;
    }

    public String getIsScanCheckNull() {
        return IsScanCheckNull;
    }

    public String getIsScanAllowJump() {
        return IsScanAllowJump;
    }

    public String getIsScanCheckData() {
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
