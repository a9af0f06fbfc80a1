/*
 * Holds the string constants that name the service's web methods and the keys of their parameters,
 * two shared counters, and a settings record that is filled through setters only. Each field of
 * the record is a boxed type, so a field that was never set stays null. That null is what lets the
 * stored record be written partially. Once set, a field cannot be cleared again, because every
 * setter takes a primitive or a non-null value from its caller.
 */
package jeez.pms.common;

/**
 * Web-method names and parameter keys of the PMS web service, and the config record that
 * {@link CommonHelper#updateConfig} stores: only the fields that were set are written.
 */
public class Config {

    // web methods
    public static final String ADDOUTWORK = "AddOutWork";
    /**
     * The string value, not the constant's name, is the method sent to the service. Some differ,
     * for example PROTESTTYPE holds "GetProtestType" and WORKCHECKITEM holds "GetWorkCheckItem",
     * so look a method up by its value.
     */
    public static final String CREATEWAREHOUSEBILL = "CreateWareHouseBill";
    public static final String DELETEAFFIX = "DeleteAffix";
    public static final String DELETECALENDAR = "DeleteCalendar";
    public static final String DELETEEMAIL = "DeleteEmail";
    public static final String GETAMTITEMS = "GetAMTItems";
    public static final String GETEMPLOYEESHEADBYID = "GetEmployeesHeadByID";
    public static final String GETEQUIPMENTTYPE = "GetEquipmentType";
    public static final String GETMATERIALBYPAGE = "GetMaterialByPage";
    public static final String GETMEASUREUNIT = "GetMeasureUnit";
    public static final String GETMEETINGROOMUSINGINFO = "GetMeetingRoomUsingInfo";
    public static final String GETMYAFFIXTYPE = "GetMyAffixType";
    public static final String GETONEFORLOUGH = "GetOneForlough";
    public static final String GETONEMAINTAIN = "GetOneMaintain";
    public static final String GETONEMAINTAINPLAN = "GetOneMaintainPlan";
    public static final String GETONEPROTEST = "GetOneProtest";
    public static final String GETPOSITIONINFOBYID = "GetPositionInfoByID";
    public static final String GETSENDEMAILBOX = "GetSendEmailBox";
    public static final String GETTABLEREFRESHTIMEFUNCBYID = "GetTableRefreshTimeFuncByID";
    public static final String GETWAREHOUSE = "GetWareHouse";
    public static final String GETWORKDATAFORMAILLINK = "GetWorkDataForMailLink";
    public static final String GETWORKDATALIST = "GetWorkDataList";
    public static final String GETWORKFLOWNOWDEALMAN = "GetWorkFlowNowDealMan";
    public static final String PROTESTTYPE = "GetProtestType";
    public static final String SAVENOTIFICATIONUSERINFO = "SaveNotificationUserInfo";
    public static final String STOPCALENDAR = "StopCalendar";
    public static final String WORKCHECKITEM = "GetWorkCheckItem";

    // parameter and config keys
    public static final String ACCESSORIESID = "AccessoriesID";
    /**
     * These values are parameter names on the wire and keys of the stored config. Changing a
     * value's spelling or case changes the key that is sent.
     */
    public static final String AFFIXDETAILTYPEID = "AffixDetailTypeID";
    public static final String BASE64STR = "Base64Str";
    public static final String CHANNELID = "ChannelID";
    public static final String DEVICETYPE = "DeviceType";
    public static final String DOOR_NUMBER = "DoorNumber";
    /**
     * EmployeeID also names an instance field below. The constant and the field are separate, and
     * only the field holds data.
     */
    public static final String EMPLOYEEID = "EmployeeID";
    public static final String FILENAME = "FileName";
    public static final String FILESIZE = "FileSize";
    public static final String FILETYPE = "FileType";
    public static final String ISHASCONTENT = "IsHasContent";
    public static final String ISNOREADED = "IsNoReaded";
    public static final String ISOPENLOCATION = "IsOpenLocation";
    public static final String MYAFFIXTYPEID = "MyAffixTypeID";
    public static final String NOTIUSERID = "NotiUserID";
    public static final String PUSHCHANNELID = "PushChannelID";
    public static final String TEMPORARYID = "TemporaryID";
    public static final String TYPE = "Type";

    /** a server whose address ends in this domain is resolved through DYNAMIC_SERVER_URL first */
    public static final String JEEZSOFT_COM = "vendor.example";
    /** {0}: the server name; the reply's first line is the host to use */
    public static final String DYNAMIC_SERVER_URL = "http://sms.vendor.example/OnLineUpdateWeb/DomainParse.aspx?ServerName={0}";

    /** page size of the paged lists */
    public static int itemNumber = 20;
    /** notifications received since the app was last opened */
    public static int notiCount = 0;

    /**
     * There are no getters, so these private fields can be reached only by reflection. DbBean.get,
     * for instance, matches a field name without regard to case, so renaming a field changes what
     * such a lookup finds.
     */
    private Integer BoxID;
    private String CompanyNumber;
    private String Contact;
    private String Days;
    private String DbNumber;
    private Integer DepartmentID;
    private String DeptName;
    private Integer DeviceInputType;
    private Integer DispatchCustomerInputType;
    private Integer EmailCount;
    private Integer EmployeeID;
    private Integer isAuto;
    /**
     * A Boolean, not a boolean, so an unset flag is null rather than false and is not written.
     */
    private Boolean isFirst;
    private Boolean isUnderLine;
    private Integer lvIndex;
    private Integer MeterInputType;
    private String Password;
    private String Phone;
    private String ServerName;
    private String Url;
    private Integer UserID;
    private String UserName;
    private Integer UserRoleID;

    /**
     * Each int parameter is autoboxed into the Integer field. Passing 0 still counts as set and is
     * written, unlike a field left null.
     */
    public void setBoxID(int boxID) { BoxID = boxID; }
    public void setCompanyNumber(String companyNumber) { CompanyNumber = companyNumber; }
    public void setContact(String contact) { Contact = contact; }
    public void setDays(String days) { Days = days; }
    public void setDbNumber(String dbNumber) { DbNumber = dbNumber; }
    public void setDepartmentID(int departmentID) { DepartmentID = departmentID; }
    public void setDeptName(String deptName) { DeptName = deptName; }
    public void setDeviceInputType(int deviceInputType) { DeviceInputType = deviceInputType; }
    /**
     * Writes DispatchCustomerInputType, though the parameter is only called type.
     */
    public void setDispatchCustomerInputType(int type) { DispatchCustomerInputType = type; }
    public void setEmailCount(int emailCount) { EmailCount = emailCount; }
    public void setEmployeeID(int employeeID) { EmployeeID = employeeID; }
    public void setIsAuto(int isAuto) { this.isAuto = isAuto; }
    public void setIsFirst(boolean isFirst) { this.isFirst = isFirst; }
    public void setIsUnderLine(boolean isUnderLine) { this.isUnderLine = isUnderLine; }
    /**
     * The setter is spelled setLVIndex, but the field is lvIndex. A lookup by field name must use
     * lvIndex.
     */
    public void setLVIndex(int lvIndex) { this.lvIndex = lvIndex; }
    public void setMeterInputType(int meterInputType) { MeterInputType = meterInputType; }
    public void setPassword(String password) { Password = password; }
    public void setPhone(String phone) { Phone = phone; }
    public void setServerName(String serverName) { ServerName = serverName; }
    public void setUrl(String url) { Url = url; }
    public void setUserID(int userID) { UserID = userID; }
    public void setUserName(String userName) { UserName = userName; }
    public void setUserRoleID(int userRoleID) { UserRoleID = userRoleID; }
}
