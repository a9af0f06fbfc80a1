package jeez.pms.bean;

public class InspectionViewHodler {
    public String mTitle;
    public String btn_Dispatch;
    public String rGroup;
    public String linearLayout;
    public String mRefValue;
    public String mMeasureValue;
    public String rl_addaccessories;
    public String tv_accessories;
    public String et_description;
    public String rButton;
    public String ItemID;
    public String isM;
}
