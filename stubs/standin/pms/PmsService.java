// Stand-in for the methods of the PMS web service (ServiceHelper.Invoke/Invoke1, ChatBiz.Invoke):
// one table from method name to the collection of the data file it reads or writes; records are
// JSON objects held in memory and written as the XML jeez.pms.common.XmlHelper reads.
package standin.pms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class PmsService {

    private static final int PAGE = 20;

    /**
     * method, operation, collection, filters, reply. Filters (comma-separated, "-" for none):
     * P=F the record's F equals parameter P (any of a list "1;2"; skipped when P is empty or 0),
     * F:v the record's F is v (also set by add), F:=v set by add and set, P>F / P<F pages after P
     * by F ascending / descending, P~ text P somewhere in the record, P{} a JSON object of field
     * values or texts, #F the key that add assigns; in F:=$P the value is parameter P ($now: the
     * time), in F:=text{G} the text with the added record's G (empty when it has none), ^F the fields of the bill's element F
     * also at the record's top, @W an added bill read back (GetWorkFlowNowDealMan) as <W><Root>…</Root></W>
     * with Root the root of its XML or R of @W/R (@-: as <Root>…</Root>, from its element Root when it has one) and
     * the new files of its <Images> kept as accessories,
     * &G/F its element F read back also as G/F (&G/F=H: G/F holding its H; &G/L/F=H: each line L of G holding its H also as F), &G=F its F kept and read back as G (&G=C/B=K/H: as G the H
     * of the record of collection C whose K is the bill's B, e.g. its plan's number, empty when there is none; C.F.E: of the entries E under F
     * of C's records, e.g. a plan's dates), *F read back with F the
     * employee's F (else his name) of its EmployeeID. Reply:
     * Root/.../ListField or Root (one record; Root? an empty Tag when there is none) as XML, #F the records' F joined by ";" (#F@ by "@"), json the
     * workflow answer {IsSelected,UserList,id,Return} (json:F: pick the users in the record's F), {}Name JSON with the records under Name, - nothing;
     * "!" = that text itself, without the ResponseResult around it; "b64:" = the Tag in Base64. A
     * paged list's last page carries IsDownloaded 1. A bill added to bills goes to its sender's
     * manager (a circulated file to each of its readers) as a to-do item, with the BillXml of its form when the data file's forms hold one.
     */
    private static final String[] TABLE = {
            "AddAffix add bills EntityID:2271156,#ID,@Affixs json",
            "AddBatchMeterData add records Kind:MeterData,#ID -",
            "AddCalendars add calendars #ID #ID",
            "AddCarRequest add bills EntityID:849,Subject:车辆申请,#ID,@VehicleRequests json",
            "AddCheckWork add bills EntityID:2270077,Subject:工作检查,#ID,@- json",
            "AddDispatch add bills EntityID:506,Subject:服务派工,#ID,@-,CustomerID:={_CustomerID},BillID:={ID},BillNo:=PG{ID},TempID:={ID},RecTime:={_Date},Content:={_DealCase},CustomerName:={_CustomerName},LargeType:={_LargeTypeName},ServiceType:={_TypeName},ReceiveTime:={_Date},PaiTime:={_DispatchDate},OrderTime:={Appointmenttime},Desc:={_Explain},&ServiceLevel=lookups.LevelItems.Items.CommonItem/LevelID=ID/Name,&RepairType=lookups.RepairTypes.Items.CommonItem/RepairTypeID=ID/Name json", // listed under its customer as GetCustomerServiceBill reads a row, and read back by the names GetServiceBillDetail's ServiceBaseInfo holds
            "AddEmployeeLocation add locations ^EmployeeLocation,#ID,Time:=$now,Address:=北纬{Latitude}，东经{Longitude} -", // the address a geocoder would give: the fix itself (no space: it splits the row)
            "AddExamineCheck add bills EntityID:2271976,Subject:考核检查,^Examine,&OrgName=orgs/AxamineName=Number/Name,#ID,@-,&Examine/InvestiCheckReformPyID=ReformType,&Examine/OrgName json", // 组织机构 read back: the organization checked, whose number the bill names
            "AddFitmentRequest add bills EntityID:2273125,Subject:装修巡查,^DecorateInfo,#ID,@- json",
            "AddJiaBan add bills EntityID:2270783,Subject:加班申请单,#ID,@OvertimeApplys json",
            "AddLegacy add bills EntityID:2271944,Subject:房屋保修,^LegacyBillbean,&AreaName=lookups/AreaID=ID/Name,&HouseNumber=rooms/HouseID=ID/Number,&DepartmentName=departments/DepartmentID=DeptID/Name,&EmpolyeeName=employees/EmpolyeeID=EmployeeID/Name,#ID,@-/LegacyBillbean,&LegacyBillbean/AreaName,&LegacyBillbean/HouseNumber,&LegacyBillbean/DepartmentName,&LegacyBillbean/EmpolyeeName json",
            "AddLogs add bills EntityID:2272249,Subject:日志,#ID,@Journals,&LogItems/Items json",
            "AddMembers chat chatgroups GroupID=GroupID !{}",
            "AddMeterData add records Kind:MeterData,#ID,Flag:=1 !Result",
            "AddMettingRoomRequest add bills EntityID:874,Subject:会议室申请,&MettingRoomID=ID,&MettingRoomName=Name,&Name=MeetName,&AttendMemberCount=AttendMenberCount,&DepartmentID=DepartMentID,#ID,@List,*EmployeeName,*DeptName json",
            "AddMobileKaoQin add records Kind:KaoQin,#ID -",
            "AddNewLogs add bills EntityID:2270950,Subject:工作日志,#ID,@WorkLogs,&WorkLogItems/List,*EmployeeName json",
            "AddOACostCancel add bills EntityID:2271876,Subject:费用报销单,#ID json",
            "AddOATravelAmount add bills EntityID:2272019,Subject:差旅费报销单,#ID json",
            "AddOutWork add bills EntityID:2271154,Subject:外勤,Started:true,#ID #ID",
            "AddPlanCompletion add records Kind:PlanCompletion,#ID #ID",
            "AddProtest add bills EntityID:510,Subject:客户投诉,^Complain,#ID,@List,&Type/ID=TypeID,&Type/Name=TypeName,&PropertyName=lookups.Properties.Items/PropertyID=ID/Name,&ImportanceName=lookups.Importances.Items/ImportanceID=ID/Name,&CustomerID=customers/CustomerNumber=Code/ID,BillID:={ID},TempID:={ID},ProtestTime:={Date},ProtestType:={TypeName},ReqTime:={ReqDate},ContactPhone:={Phone},Desc:={Description} json", // 投诉性质 and 重要程度 read back also by the names the screen selects them by; listed under the customer of its CustomerNumber as GetProtestBill reads a row, and read back by the names GetProtestBillDetail holds
            "AddTiaoBan add bills EntityID:2272484,Subject:调班申请,DealData:=$Value,#ID json",
            "AddTiaoXiu add bills EntityID:2270785,Subject:调休申请单,#ID,@TiaoXius json",
            "AddTravelApply add bills EntityID:2271138,Subject:出差申请单,#ID,@TravelApplies json",
            "AddVacationApply add bills EntityID:2270774,Subject:休假申请单,#ID,@VacationApplies json",
            "AuthConfirm add records Kind:DoorAuth,#ID -",
            "BindKFTMerchant add records Kind:Merchant,#ID -",
            "CanBack list work MsgID=MsgID,UserID=ReceiverUserID,Done:false Work",
            "ChangePassword set users UserID=UserID,OldPassword=Password,Password:=$NewPassword -",
            "CheckServiceMobile list customers CustomerID=ID #ServiceMobile",
            "CheckUpdateForAndroid list lookups Kind:Update !#Value",
            "ChehuiDealer back work MsgID=MsgID,UserID=ReceiverUserID,Done:false -",
            "CreateAndHandleExamineCheck add bills EntityID:2270392,#ID -",
            "CreateBookBorrow add bills EntityID:875,Subject:图书借用,#ID,@BookBorrows json",
            "CreateBorrowCertificationInfo add bills EntityID:2272284,Subject:证照借用,#ID,@LicenseBorrows json",
            "CreateEquipmentMaintain add bills EntityID:2270392,Subject:设备保养,^MaintianPlanViewModel,&Plannum=lookups/PlanId=PlanId/BillNo,&Maintaintype=lookups/PlanId=PlanId/MaintianType,&Devicetype=lookups/PlanId=PlanId/EquipmentType,&Device=devices/EquipmentArchivesID=ID/Name,&Plandate=lookups.Plans.Plans/EpuipMentPlanDateID=EpuipMentPlanDateID/PlanDate,&Starttime=BeginDate,&Endtime=EndDate,&Explain=Description,#ID,@MaintainUndealData/MaintainUndeal json",
            "CreateEquipmentMaintainV2 add bills EntityID:2270392,Subject:设备保养,^MaintianPlanViewModels,^MaintianPlanViewModel,&Plannum=lookups/PlanId=PlanId/BillNo,&Maintaintype=lookups/PlanId=PlanId/MaintianType,&Devicetype=lookups/PlanId=PlanId/EquipmentType,&Device=devices/EquipmentArchivesIDs=ID/Name,&Plandate=lookups.Plans.Plans/EpuipMentPlanDateID=EpuipMentPlanDateID/PlanDate,&Starttime=BeginDate,&Endtime=EndDate,&Explain=Description,#ID,@MaintainUndealData/MaintainUndeal json",
            "CreateFileTransView add bills EntityID:2271904,Subject:文件传阅,#ID,@FileTranss json",
            "CreateFreeInspection add records Kind:FreeInspection,#ID -",
            "CreateGroup add chatgroups #GroupID,#CreatedTime !{}",
            "CreateMaintainMobile add bills EntityID:2270395,Subject:设备维修,BillNo:=WX{ID},^Archives,&EquipmentName=devices/Number=Number/Name,#ID,@DeviceService,&MaterialsList/Materials,&Archives/Name=EquipmentName,*EmployeeName json",
            "CreateMaintainRouteForAndroid add records Kind:Inspection,#ID -",
            "CreatePreCust add bills EntityID:2270362,Subject:商机管理,#ID,@BussinessManages/BussinessManage,&HouseList/SortModel/ID=Id,&HouseList/SortModel/Number=Name,&Rooms/List=HouseList json", // the rooms it names (HouseList) read back as its Rooms, which the screen shows
            "CreateReturnCertificationInfo add bills EntityID:2272285,Subject:证照退还,#ID,@LicenseReturns json",
            "CreateWareHouseBill add bills EntityID:648,Subject:领料单,#ID,@-,&Materials/Material/AppQuantity=Count json", // the applied quantity: the Count the user sent
            "DeleteAffix del bills EntityID:2271156,Value=ID -",
            "DeleteCalendar del calendars value=ID -",
            "DeleteEmail del mails UserID=OwnerUserID,MessageID=MessageID -",
            "DeleteMembers chat chatgroups GroupID=GroupID !{}",
            "DeleteOverTimeApply del bills EntityID:2270783,Value=ID -",
            "DeleteUnReadMessages del chatmessages GroupID=GroupID,SenderID=SenderID {}",
            "DissolveGroup chat chatgroups GroupID=GroupID !{}",
            "DownCJCheckIssues list issues Condition{},ReConclusionID:0,TemporaryID>ID RecheckIssues/List",
            "DownLoadByEntryID list accessories AccessoriesEntryID=AccessoryID,AccessoryID=AccessoryID !#FileData", // a listed file's AccessoriesID: its own AccessoryID
            "GetAccessoriesByID list accessories AccID=AccessoriesID Accessories/AccessoryList",
            "GetAffixs list bills EntityID:2271156,UserID=UserID Affixs/Affixs",
            "GetAllBoxIds list meterboxes - !MeterBoxs/BoxList",
            "GetAMTItems list lookups Kind:AMTItem !ExamineInfos", // the base data is one record holding its lists (Natures, Contents, NopassDescs)
            "GetAnnouncesContent list notices AnnounceID=AnnounceID AnnounceDetails",
            "GetArchivesCanRecordedXml list lookups Kind:MaintainItem,PlanID=PlanID MaintainItems/MaintainItem",
            "GetBaseInfo list lookups Kind:BaseInfo,entityID=EntityID BaseInfo",
            "GetBaseInfoForLegacy list lookups Kind:LegacyBase LegacyBaseBean",
            "GetBillData list work MsgID=MsgID !#BillXml", // a new bill's form (see submitted) with the bill's decisions so far (decided)
            "GetBindKFTMerchant list records Kind:Merchant MerchantNoLists/MerchantNo",
            "GetBluetoothAddress list lookups Kind:Door,UserID=UserID DoorListenItemBeans/List",
            "GetBuildings list buildings Value=CommunityID Buildings/List",
            "GetBuildingsSearch list buildings CommunityID=CommunityID,OrganizationID=OrgID,Search~ Buildings/List",
            "GetCalendarsByDateTime list calendars CalendarDate=Date,EmployeeID=EmployeeID MyCalendars/Calendars",
            "GetCertificationInfo list lookups Kind:License !Licenses/List",
            "GetCheckBillByID list bills ID=ID UndertakeChecks/UndertakeChecks",
            "GetCheckBillContent list lookups Kind:CheckBillContent,Value=MsgID Items/Contentitems",
            "GetCheckTypeByOrg list lookups Kind:CheckGroup,Value=OrgID CheckGroups/CheckGroupList",
            "GetCJCheckIssues list issues Value{},ReConclusionID:0,MaxID>ID Issues/Issue",
            "GetCJCheckItemAccessories list accessories AccID=AccessoriesID Accessories/AccessoryList",
            "GetCJCheckItemIssue list issues IssueID=ID Issue",
            "GetCJCheckItems list lookups Kind:CJCheckItem ReCheckItems/List",
            "GetCJCheckPlan list lookups Kind:CJCheckPlan,TemporaryID>ID UndertakeBeans/ItemList",
            "GetCJCheckRecordBills list lookups Kind:CJCheckRecord,BillID=PlanID,TemporaryID>ID CheckPlanData/Content/ItemList",
            "GetCJDeviceAreas list lookups Kind:CJDeviceArea ContentValueList/List",
            "GetCompanyBanner list lookups Kind:Banner,CompanyNumber=CompanyNumber #Value",
            "GetConstructUnit list lookups Kind:ConstructUnit,Value{} LegacyConstructUnitsbean/List",
            "GetCustomerByHouseID list rooms HouseID=ID CustomersByRooms/List",
            "GetCustomers_V2 list customers MaxTempID>TempID,filter{} Customers/Customer",
            "GetCustomerServiceBill list bills EntityID:506,CustomerID=CustomerID,TempID>ID CustomerServiceBill/ServiceBills/List",
            "GetDegrees list lookups Kind:Degree CultrueDegreees/List",
            "GetDepartmentList2 list departments - !Depts/List",
            "GetDeptWorker list employees ID=DeptID Employees/List",
            "GetDeviceDetail list devices DeviceID=ID DeviceInfoDetail",
            "GetDoorQRCode list lookups Kind:DoorQRCode #Value",
            "GetDoorsAuthPool list lookups Kind:Door,DoorNumber=Number DoorsAuthPoolBean",
            "GetEmailContent list mails UserID=OwnerUserID,MessageID=MessageID EmailDetails",
            "GetEmails list mails Box:in,UserID=OwnerUserID,MaxMessageId>MessageID Emails/List",
            "GetEmployeeBankInfo list lookups Kind:BankInfo,Value=EmployeeID BankInfoBean",
            "GetEmployeeList2ByPage list employees Value>EmployeeID !Employees/List",
            "GetEmployeeLocation list locations OutID=OutID {}List",
            "GetEmployeesHeadByID list employees Value=EmployeeID Employees/List",
            "GetEpuipMaintianPlanV2 list lookups Kind:MaintainPlan,scancode=ScanCode,MaxId>ID !MaintainPlanData/MaintianPlansData/MaintianPlans",
            "GetEpuipMaintianPlanV3 list lookups Kind:MaintainPlan,scancode=ScanCode,MaxId>ID !MaintainPlanData/MaintianPlansData/MaintianPlans",
            "GetEquipCheckRecord list lookups Kind:EquipCheckRecord,DeviceID=DeviceID,TempID>ID EquipCheckRecord/Bills/List",
            "GetEquipmentDetail list bills EntityID:2270395,BillID=ID EquipmentDetail",
            "GetEquipmentsForAndroid2 list devices Value>ID !Devices/List",
            "GetEquipmentType list lookups Kind:InspectionResult !InspectionResultDatas",
            "GetEquipRelatedCountInfo list devices DeviceID=ID RelatedCountInfo",
            "GetEquipScanInfoForAndroid list lookups Kind:EquipmentBill,BillID=ID !EquipmentBills/Bill",
            "GetExpressInfo list express Reciever=Reciever,LastID>ExpressID ExpressInfos/ExpressInfoList",
            "GetExpressInfoByScan list express Code=ExpressNo ExpressInfo?",
            "GetFailureType list lookups Kind:FailureType !ServiceType/Type",
            "GetFamilyMembers list lookups Kind:Family,CustomerID=CustomerID FamilyMembers",
            "GetFeeAmount list customers CustomerID=ID #FeeAmount",
            "GetFeeCodePayStatu list fees CustomerID=CustomerID,OrderNo=OrderNo FeeCodeBean",
            "GetFeeCodeUrl add paycodes #OrderNo,PayStatus:2,PayStatusDesc:等待支付,QueryTime:3,PayCode:=http://sms.vendor.example/PayCode.aspx?OrderNo={OrderNo} #PayCode",
            "GetFeeList list fees CustomerID=CustomerID,HouseID=HouseID FeeListBean",
            "GetFitmentInfoByHouseID2 list fitments Value=HouseID DecorateInfo",
            "GetForloughItem list lookups Kind:ForloughItem !ForloughItems/List",
            "GetFurloughDays list lookups Kind:FurloughDays,EmpID=EmployeeID,FurloughID=FurloughID !#Value",
            "GetGroupDetailByID chat chatgroups GroupID=GroupID !{}",
            "GetHouses list rooms Value>ID Rooms/List",
            "GetHouses_V2 list rooms MaxId>ID,filter{} Rooms/List",
            "GetHousesByCustomerID list rooms CustomerID~ HouseListsBean/HouseLists/HouseList",
            "GetHousesForEquip list rooms Value>ID !Rooms/List",
            "GetHousesForEquip_V2 list rooms MaxId>ID,MaxID>ID,filter{} Rooms/List",
            "GetImageMessageFromServer list chatmessages MessageID=MessageID !{}",
            "GetInspectionBaseInfo list lookups Kind:EquipmentBill #Count",
            "GetInspectionInfo list lookups Kind:InspectionInfo,BillID=ID InspectionInfobean",
            "GetInspectionPointByScanCode list lookups Kind:InspectionPoint,ScanCode=ScanCode InspectionPointsFree/InspectionPointFrees",
            "GetInternalUsers list lookups Kind:SysUser SysUsers/SysUserList",
            "GetJiaBanType list lookups Kind:OvertimeType !OvertimeTypes/List",
            "GetLastMeterData list meters MeterNo=No LastMeter",
            "GetLastWorkClass list lookups Kind:WorkClass AfterTiaoBanItems/Items",
            "GetLegacyArea list lookups Kind:LegacyArea ContentValueList/List",
            "GetLegacyItem list lookups Kind:LegacyItem LegacyItemsbean/List",
            "GetMaintainPlan list lookups Kind:MaintainPlanBill,DeviceID=DeviceID,TempID>ID Maintain_Plan/Bills/List",
            "GetMaintainRecord list lookups Kind:MaintainRecord,DeviceID=DeviceID,TempID>ID MaintainRecord/Bills/List",
            "GetMaintainRecordDetail list bills BillID=ID MaintainUndealDatas",
            "GetMaterialByPage list materials Value>MaterialID Materials/Materials",
            "GetMeasureUnit list lookups Kind:MeasureUnit ContentValueList/List",
            "GetMeetingRoomUsingInfo list lookups Kind:RoomUsing,Date=Date RoomInfoes/RoomInfoes",
            "GetMessageFromServer list chatmessages MessageID=MessageID !{}",
            "GetMessages list messages UserID=OwnerUserID,MinID>ID Messages/List",
            "GetMetersForAndroid list meters - !#Rec@",
            "GetMettingRoom list lookups Kind:MeetingRoom MeettingRooms/List",
            "GetMyAffixType list lookups Kind:AffixType,MyAffixTypeID=ParentID BaseItems/BaseItems",
            "GetNewCustomers list customers Value>ID Customers/Customer",
            "GetNewHead list employees EmployeeID=EmployeeID !Head",
            "GetNewHead2 list accessories AccessoriesID=AccessoriesID !Head",
            "GetNotBeginOutWork list bills EntityID:2271154,UserID=UserID,Started:false OutWorks/OutWorks",
            "GetNotEndOutWork list bills EntityID:2271154,UserID=UserID,Started:true,Ended:false OutWorks/OutWorks",
            "GetNotiCount count work - NotiCount/TotalCount",
            "GetOABook list lookups Kind:Book Books/List",
            "GetOACar list lookups Kind:Car CarLicenses/Lists",
            "GetOneForlough list bills EntityID:2270774,Value=ID VacationApplies/List",
            "GetOneMaintain list bills EntityID:2270395,Value=ID !DeviceService/MainTain",
            "GetOneMaintainPlan list bills EntityID:2270394,Value=ID MaintainPlanData/MaintianPlansData",
            "GetOneProtest list bills EntityID:510,Value=ID Complains/List",
            "GetOpenPwd list lookups Kind:Door,DoorNumber=Number #Password",
            "GetOrgAndDept list orgs - !Orgs/List",
            "GetOrgList list orgs - !Depts/List",
            "GetOrgList2 list orgs Value>ID !Organizes/Item",
            "GetOrgListAndCommunityList list orgs - RoomCustmerOrgs/List",
            "GetPointRelatedCountInfo list lookups Kind:InspectionPoint,PointID=ID PointRelatedCount",
            "GetPositionInfoByID list locations Value=OutID Positions/Positions",
            "GetPreAndForePayAmount list customers CustomerId=ID FeeBeforeBean",
            "GetPreWorkClass list lookups Kind:WorkClassOfDay,EmployeeID=EmployeeID,WorkDate=Date {}",
            "GetProblemTypes list lookups Kind:ProblemType ProblemTypes/ProblemTypes",
            "GetProgramCode list lookups Kind:ProgramCode ProgramCodes/List",
            "GetProtestAndServiceCount list customers CustomerID=ID ProtestServiceCount",
            "GetProtestBaseData list lookups Kind:ProtestBase Properties_Importances?",
            "GetProtestBill list bills EntityID:510,CustomerID=CustomerID,TempID>ID CustomerProtestBill/ProtestBills/List",
            "GetProtestBillDetail list bills EntityID:510,BillID=ID ProtestBillDetail",
            "GetProtestType list lookups Kind:ProtestType !ComplainTypes/List",
            "GetQualityLevel list lookups Kind:QualityLevel QualityLevelLists/QualityLevelList",
            "GetReformType list lookups Kind:ReformType QualityLevelLists/QualityLevelList",
            "GetRelatedOrgAndGroupByPage list lookups Kind:BussinessUnit,Value>ID BussinessUnits/List",
            "GetRepairRecord list lookups Kind:RepairRecord,DeviceID=DeviceID,TempID>ID RepairRecord/Bills/List",
            "GetRepairTypeAndServiceLevel list lookups Kind:RepairTypeAndLevelType !RepairTypeAndLevelType",
            "GetReviewMode list lookups Kind:ReviewMode ReviewModes/Lists",
            "GetSatisfactionLevel list lookups Kind:Satisfaction Satisfactions/Lists",
            "GetScanRecord list lookups Kind:ScanRecord,ID=DeviceID,TempID>ID ScanRecord/Bills/List",
            "GetSendEmailBox list mails Box:out,UserID=OwnerUserID,MessageID>MessageID Emails/List",
            "GetServiceBillDetail list bills EntityID:506,BillID=ID ServiceBillDetail", // the bill as its ServiceBaseInfo and its ServiceOtherInfo (what a finished one holds of its completion)
            "GetServiceLargeType list lookups Kind:ServiceLargeType !ServiceLargeType/Type",
            "GetServiceLargeTypeTree list lookups Kind:ServiceLargeType,FolderID=ParentID Trees/List",
            "GetServiceTollStandard list lookups Kind:ServiceToll ServiceTolls/Lists",
            "GetServiceType list lookups Kind:ServiceType !ServiceType/Type",
            "GetSeverityLevel list lookups Kind:SeverityLevel SeverityLevels/List",
            "GetStatus list companies - !#Status",
            "GetSysUsersByPage list lookups Kind:SysUser,MaxID>ID b64:Users1/Users",
            "GetTableRefreshTimeFuncByID list lookups Kind:RefreshTime,Value=EntityID !#Value",
            "GetThumbnailTextMessage list chatmessages MessageID=MessageID !{}",
            "GetTiaoxiuRecord list lookups Kind:TiaoxiuRecord,EmployeeID=EmployeeID SourceRecords/List",
            "GetTimeMachine list lookups Kind:TimeMachine TimeMachines/List",
            "GetTollRecTypes list lookups Kind:TollRecType ContentValueList/List",
            "GetTypeByEntity list lookups Kind:EntityType,EntityID=EntityID CommonItems/Items",
            "GetUncheckedCJCheckPlan list lookups Kind:CJCheckPlan,Checked:false,TemporaryID>ID UndertakeBeans/ItemList",
            "GetUnReadMessageList list chatmessages GroupID=GroupID,SenderID=SenderID !{}UnReadMessageList",
            "GetVacationItems list lookups Kind:VacationItem,ID=ApplyID VacationItems/VacationItems",
            "GetWareHouse list lookups Kind:WareHouse ContentValueList/List",
            "GetWHCheck list lookups Kind:WHCheck,SchemeID=SchemeID,WarehouseID=WarehouseID {}List",
            "GetWHCheckScheme list lookups Kind:WHCheckScheme {}List",
            "GetWHQty list lookups Kind:WHQty,MaterialID=MaterialID,WareHouseID=WareHouseID GetWHQtyList/Items",
            "GetWorkCheckItem list lookups Kind:WorkCase !WorkCases/Item",
            "GetWorkDataForMailLink work work MessageID=MailMessageID MyWorkBean/Content/Items",
            "GetWorkDataList work work - MyWorkBean/Content/Items",
            "GetWorkFlowAfterSelectedUserList list users - #UserID",
            "GetWorkFlowNowDealMan deal bills BillID=ID,entityId=EntityID GetOneNewsAndOpinions", // a bill is its kind (the screen's module code) and its number
            "HandleCheckWork set bills EntityID:849,ID=ID -",
            "HandleCJCheckIssue update issues ID=ID -",
            "HandleMaintain set bills EntityID:2270395,ID=ID json",
            "HandleMaintianPlan set bills EntityID:2270394,ID=ID -",
            "HandleProtest add records Kind:HandleProtest,#ID,Flag:=1 !Result",
            "HandleUnDealAndSaveData approve work - json",
            "Login login users - !#UserID",
            "ModifyGroup set chatgroups GroupID=GroupID !{}",
            "OpenDoorRecord add records Kind:OpenDoor,#ID -",
            "PostErrorMessage add records Kind:Error,#ID !-",
            "QueryKFTTradeRecord list records Kind:Trade,MerchantNo=MerchantNo TradeRecordLists/TradeRecord",
            "QueryTollFeeCanPay list customers CustomerID=ID #CanPay",
            "QueryWftScanPayByToll list paycodes TollBillNo~,Newest<OrderNo FeeCodeBean",
            "ReplyCommunication reply work MsgID=MsgID,IsCommunicate:1,Done:=true -", // a set that also keeps the answer as a step (回复) of the bill
            "SaveNotificationUserInfo add records Kind:Push,#ID -",
            "Scan list lookups Kind:Scan,Code=Code ScanEntity",
            "SDKLogin sdklogin users - UserLogin",
            "SendEmail mail mails - #MessageID",
            "SendMessage add messages UserID=OwnerUserID,Value=Content,Phone=Recipient,Sendtime:=$now,#ID -",
            "SendMessageToServer add chatmessages SenderStatus:0,#MessageID,&SenderName=employees/SenderID=EmployeeID/Name !{}", // sent (SendTime, CreatedTime) in ms, as the chat reads them
            "SetAllMembersGag add gags Kind:All,#ID !{}",
            "SetFileViewerRead read bills EntityID:2271904,FileTransId=ID -",
            "SetMemberGag add gags Kind:Member,#ID !{}",
            "SetMessageDisturbed chat chatgroups GroupID=GroupID !{}",
            "SignOutGroup chat chatgroups GroupID=GroupID !{}",
            "StartCommunication talk work - -",
            "StopCalendar set calendars Value=ID,Stop:=true -",
            "StopNotificationUserInfo add records Kind:PushStop,#ID -",
            "SubmitAnswerOfPostRemind set work MsgID=MsgID,Done:=true -",
            "SubmitExpressInfo add express CreateTime:=$now,#ExpressID -",
            "SubmitExpressSignInfo update express ExpressID=ExpressID,SignTime:=$now -",
            "SubmitOpenDoorRecord add records Kind:OpenDoor,#ID -",
            "SubmitWftScanPay add payments #OrderNo,PayStatus:1,PayStatusDesc:支付成功 FeeCodeBean",
            "UpdateLoginActiveState add records Kind:Active,#ID !-",
            "UpdateOutWorkEndTime set bills EntityID:2271154,OutWorkID=ID,Ended:=true,EndTime:=$now -",
            "UpdatePersonalInfo set employees UserID=Userid -",
            "UpdateReadStateOfAnnounces set notices AnnounceID=AnnounceID,Isread:=true -",
            "UpdateReadStateOfMessage set mails UserID=OwnerUserID,MessageID=MessageID,Isread:=true -",
            "UpdateWHCheck set lookups Kind:WHCheck,ID=ID,ActualQty:=$Qty -",
            "UpLoadCompanyBanner add lookups Kind:Banner,#ID -",
            "UploadFile add accessories #AccessoriesID #AccessoriesID",
            "UploadFileTrans upload accessories - #AccessoriesID",
            "WithdrawWork set work MsgID=MsgID,UserID=SenderUserID,Done:=true,Withdrawn:=true -",
            "WorkFlowAfterSelectedUser set work MsgID=MsgID -",
            "WorkFlowSelectedUser list work MsgID=MsgID json:PickUsers",
            "WsInsScanOpenDoor add records Kind:OpenDoor,#ID -",
    };

    final JSONObject data;
    private final Map<String, String[]> table = new TreeMap<>();

    PmsService(JSONObject data) {
        this.data = data;
        for (String row : TABLE) {
            String[] c = row.trim().split("\\s+");
            table.put(c[0], c);
        }
    }

    /** the records of a collection (the live objects) */
    public synchronized List<JSONObject> rows(String collection) {
        String[] path = collection.split("\\."); // C.F.E: the entries E under F of C's records
        JSONArray a = data.optJSONArray(path[0]);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.opt(i) instanceof JSONObject) {
                l.add(a.optJSONObject(i));
            }
        }
        for (int k = 1; k < path.length; k++) {
            List<JSONObject> in = new ArrayList<>();
            for (JSONObject r : l) {
                Object v = r.opt(path[k]);
                for (int i = 0; i < (v instanceof JSONArray ? ((JSONArray) v).length() : 1); i++) {
                    Object e = v instanceof JSONArray ? ((JSONArray) v).opt(i) : v;
                    if (e instanceof JSONObject) in.add((JSONObject) e);
                }
            }
            l = in;
        }
        return l;
    }

    /** the text of {method}Result; an unknown method or an error of a bare-text reply throws (a SOAP fault) */
    synchronized String call(String method, Map<String, String> p) throws Exception {
        String[] row = table.get(method);
        if (row == null) {
            throw new UnsupportedOperationException("unknown method " + method);
        }
        String op = row[1], coll = row[2], reply = row[4];
        List<String> f = row[3].equals("-") ? Collections.<String>emptyList() : Arrays.asList(row[3].split(","));
        String db = p.get("DbName");
        if (db != null && company(db) == null) {
            return op.equals("login") ? "-1" : fail(reply, "服务器账套管理配置未设置");
        }
        if (method.equals("SendMessageToServer") && !senderStatus(p, p.get("SenderID")).equals("0")) { // a muted sender's message is not kept
            p = new TreeMap<>(p);
            p.put("SenderStatus", senderStatus(p, p.get("SenderID")));
            return answer(reply, new ArrayList<JSONObject>(), null, p, false);
        }
        if (method.matches("GetUnReadMessageList|DeleteUnReadMessages")) { // each member's own unread messages: the others' he has not read
            p = new TreeMap<>(p);
            p.put("SenderStatus", senderStatus(p, p.get("EmployeeID"))); // the caller's state in the chat, as SendMessageToServer answers it
            if ("4".equals(p.get("GroupType"))) { // a colleague's chat (GroupID his employee id): what he sent the caller
                p.put("SenderID", p.get("GroupID"));
                p.put("GroupID", p.get("EmployeeID"));
            }
            List<JSONObject> unread = new ArrayList<>();
            for (JSONObject m : select(coll, f, p)) {
                if (eq(m.opt("GroupID"), p.getOrDefault("GroupID", "0")) && eq(m.opt("GroupType"), p.getOrDefault("GroupType", "0")) // that chat's own (全体员工 is GroupID 0)
                        && !eq(m.opt("SenderID"), p.get("EmployeeID")) && !m.optString("ReadBy").contains("," + p.get("EmployeeID") + ",")) unread.add(m);
            }
            if (method.startsWith("Delete")) { // read by the caller up to MaxTimeStamp
                for (JSONObject m : unread) {
                    if (dbl(m.opt("CreatedTime")) <= dbl(p.get("MaxTimeStamp"))) readBy(m, p.get("EmployeeID"));
                }
                unread.clear();
            }
            return answer(reply, unread, null, p, false);
        }
        int uid = num(p.get("UserID"));
        List<JSONObject> rows = new ArrayList<>();
        Object id = null;
        switch (op) {
            case "list":
                rows = coll.equals("accessories") ? listed(select(coll, f, p)) : select(coll, f, p);
                if (reply.endsWith("#BillXml")) rows = decided(rows);
                if (method.equals("GetServiceBillDetail") && !rows.isEmpty()) rows = Collections.singletonList(new JSONObject().put("ServiceBaseInfo", rows.get(0)).put("ServiceOtherInfo", rows.get(0)));
                for (int i = 0; method.matches("GetProtestBill|GetCustomerServiceBill") && i < rows.size(); i++) { // each bill in its state (StatusID; a bill made in the app: its AproveStatusID, at least 2: under handling from its submission, as the data file's bills on a to-do list), by the name the data file's lookups give its kind's state
                    JSONObject state = first(select("lookups", Arrays.asList("Kind:BillStatus", "EntityID=EntityID", "S=ID"), new JSONObject().put("EntityID", rows.get(i).opt("EntityID"))
                            .put("S", rows.get(i).has("StatusID") ? rows.get(i).opt("StatusID") : Math.max(2, num(rows.get(i).opt("AproveStatusID"))))));
                    if (state != null) rows.set(i, new JSONObject(rows.get(i).toString()).put("StatusID", state.opt("ID")).put("Status", state.opt("Name")));
                }
                if (method.equals("GetProtestAndServiceCount") && !rows.isEmpty()) { // the customer's repair bills and complaints, as GetCustomerServiceBill and GetProtestBill list them
                    rows = Collections.singletonList(new JSONObject().put("ServiceCount", select("bills", Arrays.asList("EntityID:506", "CustomerID=CustomerID"), p).size())
                            .put("ProtestCount", select("bills", Arrays.asList("EntityID:510", "CustomerID=CustomerID"), p).size()));
                }
                break;
            case "count":
                Map<String, String> q = new TreeMap<>(p);
                q.putIfAbsent("Type", "0");
                int n = coll.equals("work") ? work(q, f, Integer.MAX_VALUE).size() : select(coll, f, p).size();
                rows.add(new JSONObject().put(reply.substring(reply.lastIndexOf('/') + 1), n));
                reply = reply.substring(0, reply.lastIndexOf('/'));
                break;
            case "work":
                rows = work(p, f, PAGE);
                break;
            case "add":
                if (method.equals("AddBatchMeterData")) { // MeterListActivity's batch: each reading is kept under its own meter, as AddMeterData keeps one
                    Object each = xmlToJson(p.get("Value")).opt("MeterEntity");
                    for (int i = 0; i < (each instanceof JSONArray ? ((JSONArray) each).length() : 1); i++) {
                        Map<String, String> one = new TreeMap<>(p);
                        one.put("Value", xml("MeterEntity", each instanceof JSONArray ? ((JSONArray) each).opt(i) : each));
                        call("AddMeterData", one);
                    }
                    break;
                }
                JSONObject r = input(p, f, true);
                array(coll).put(r);
                for (String t : f) {
                    if (t.matches("&\\w+=.*")) { // &G=F: the bill's F is kept (and read back) as G; &G=C/B=K/H: as G the H of C's record with K the bill's B
                        String[] g = t.substring(1).split("[=/]");
                        JSONObject of = g.length == 2 ? r : r.optString(g[2]).matches("0?") ? null : first(select(g[1], Collections.singletonList(g[2] + "=" + g[3]), r));
                        r.put(g[0], g.length == 2 ? r.remove(g[1]) : of == null ? "" : of.opt(g[4])); // a bill that names none (B empty or 0): empty
                    }
                }
                for (String t : f) {
                    if (t.startsWith("#")) {
                        id = assignId(coll, r, t.substring(1));
                    }
                }
                for (String t : f) {
                    if (t.startsWith("@")) { // its screen reads it back as <Wrap><Root>…</Root></Wrap>
                        String v = p.getOrDefault("Value", "");
                        r.put("DealRoot", t.contains("/") ? t.substring(1) : t.substring(1) + "/" + v.substring(1, v.indexOf('>')));
                        files(r);
                        if (r.has("Ids")) { // a circulated file: no reader has read it yet
                            r.put("Haveread", "").put("Nothaveread", names(r.optString("Ids")));
                        }
                    }
                    if ((t.startsWith("&") && !t.matches("&\\w+=.*")) || t.startsWith("*")) { // &G/F: read back also as G/F; *F: with F the employee's F (else his name) of its EmployeeID
                        r.put("DealAlso", (r.optString("DealAlso").isEmpty() ? "" : r.optString("DealAlso") + ";") + (t.startsWith("&") ? t.substring(1) : t));
                    }
                }
                for (String t : f) { // F:=text{G}: the text with the added record's G (e.g. the key just assigned)
                    int i = t.indexOf(":=");
                    if (i > 0 && t.indexOf('{', i) > 0) {
                        String v = t.substring(i + 2);
                        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                            String key = k.next();
                            v = v.replace("{" + key + "}", r.optString(key));
                        }
                        r.put(t.substring(0, i), v.replaceAll("\\{\\w+}", "")); // a field the bill was sent without: empty
                    }
                }
                if (method.equals("AddDispatch")) r.put("IsInnerService", r.optBoolean("InnerService") ? 1 : 0); // 内部服务 as the detail reads it
                if (coll.equals("chatmessages")) {
                    r.put("SendTime", System.currentTimeMillis()).put("CreatedTime", r.get("SendTime"));
                }
                if (coll.equals("calendars")) {
                    calendar(r, uid);
                }
                if (coll.equals("bills")) {
                    submitted(r, id, uid);
                }
                if (coll.equals("payments")) {
                    settle(r.optString("BillNOs"));
                }
                rows.add(!method.equals("AddMeterData") ? r // MeterActivity takes a reading as kept when the answer lists its meter (BackMsg/MTS)
                        : new JSONObject(r.toString()).put("BackMsg", new JSONObject().put("MTS", new JSONObject().put("Mt", meterRead(r)))));
                break;
            case "read": // an employee has read a circulated file: his name moves from Nothaveread to Haveread
                JSONObject file = first(select(coll, f, p));
                JSONObject reader = first(select("employees", Collections.singletonList("EmployeeId=EmployeeID"), p));
                if (file == null || reader == null) {
                    return fail(reply, "记录不存在");
                }
                List<String> unread = new ArrayList<>(Arrays.asList(file.optString("Nothaveread").split(";")));
                if (unread.remove(reader.optString("Name"))) {
                    file.put("Nothaveread", String.join(";", unread)).put("Haveread",
                            (file.optString("Haveread").isEmpty() ? "" : file.optString("Haveread") + ";") + reader.optString("Name"));
                }
                rows.add(file);
                break;
            case "upload": // a file in Base64 pieces at Position; the piece "ok" ends it and answers its AccessoriesID
                rows.add(upload(coll, p));
                break;
            case "set":
            case "del":
            case "reply":
                for (String t : f) {
                    String key = t.matches("\\w+=\\w+") ? p.getOrDefault(t.substring(0, t.indexOf('=')), "") : "x";
                    if (key.isEmpty() || key.equals("0")) {
                        return fail(reply, "缺少参数 " + t.substring(0, t.indexOf('=')));
                    }
                }
                rows = select(coll, f, p);
                if (rows.isEmpty()) {
                    return fail(reply, "记录不存在");
                }
                for (JSONObject x : rows) {
                    if (op.equals("del")) {
                        remove(coll, x);
                    } else {
                        merge(x, input(p, f, false));
                    }
                    if (op.equals("reply")) step(x, uid, "回复", p.getOrDefault("content", ""));
                }
                break;
            case "update": // a set whose record is the Value bill (inside its wrapper element): its fields name the record and are written
                String text = p.getOrDefault("Value", "").trim();
                JSONObject body = text.startsWith("<") ? xmlToJson(text) : text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                if (body.length() == 1 && body.opt(body.keys().next()) instanceof JSONObject) {
                    body = body.getJSONObject(body.keys().next());
                }
                JSONObject named = new JSONObject(p);
                for (Iterator<String> k = body.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if (!named.has(key) && !(body.opt(key) instanceof JSONObject || body.opt(key) instanceof JSONArray)) {
                        named.put(key, body.opt(key));
                    }
                }
                for (String t : f) {
                    String key = t.matches("\\w+=\\w+") ? named.optString(t.substring(0, t.indexOf('='))) : "x";
                    if (key.isEmpty() || key.equals("0")) {
                        return fail(reply, "缺少参数 " + t.substring(0, t.indexOf('=')));
                    }
                }
                rows = select(coll, f, named);
                if (rows.isEmpty()) {
                    return fail(reply, "记录不存在");
                }
                for (JSONObject x : rows) {
                    merge(x, body);
                    for (String t : f) {
                        int i = t.indexOf(":=");
                        String c = i > 0 ? t.substring(i + 2) : "";
                        if (i > 0) {
                            x.put(t.substring(0, i), c.equals("$now") ? now() : c.startsWith("$") ? p.get(c.substring(1)) : c);
                        }
                    }
                }
                break;
            case "login":
                List<JSONObject> us = select(coll, Collections.singletonList("UserName=UserName"), p);
                if (us.isEmpty() || p.getOrDefault("UserName", "").isEmpty()) {
                    return "-2";
                }
                return us.get(0).optString("Password").equals(p.getOrDefault("Password", "")) ? us.get(0).optString("UserID") : "-3";
            case "sdklogin":
                JSONObject u = null;
                for (JSONObject x : rows(coll)) {
                    if (x.optString("EmployeeNumber").equals(p.get("EmployeeNumber")) || x.optString("UserName").equals(p.get("UserName"))) {
                        u = x;
                    }
                }
                if (u == null) {
                    return fail(reply, "用户名不正确");
                }
                if (!u.optString("Password").isEmpty() && !u.optString("Password").equals(p.get("Password"))) {
                    return fail(reply, "密码不正确");
                }
                JSONObject c = db == null ? null : company(db), user = new JSONObject(u.toString());
                if (c == null) {
                    return fail(reply, "服务器账套管理配置未设置");
                }
                user.remove("Password");
                user.remove("UIRight");
                rows.add(new JSONObject().put("TimeStamp", c.optInt("TimeStamp")).put("User", user)
                        .put("SysProfile", c.optJSONObject("SysProfile")).put("UIRight", u.optJSONObject("UIRight"))
                        .put("IntercomUrl", c.optString("IntercomUrl")));
                break;
            case "approve":
                JSONObject w = num(p.get("MsgID")) == 0 ? null : first(select(coll, Collections.singletonList("MsgID=MsgID"), p));
                if (w == null || w.optBoolean("Done") || num(w.opt("ReceiverUserID")) != uid) {
                    return fail(reply, "待办不存在或已处理");
                }
                JSONObject bill = num(w.opt("KID")) == 0 ? null
                        : first(select("bills", Arrays.asList("KID=ID", "Kind=EntityID"), new JSONObject().put("KID", w.opt("KID")).put("Kind", kind(w)))); // the bill of the item's kind
                String billData = p.getOrDefault("BillData", "");
                if (bill != null && billData.startsWith("<")) {
                    Object key = bill.opt("ID"), files = bill.opt("AccessoriesID"), group = bill.opt("AccessoryID"); // the bill XML's own ID (0 on screens that keep none) is not the record's key
                    JSONObject form = xmlToJson(billData);
                    String held = bill.optString("DealData"), root = held.replaceAll("(?s)^<(\\w+).*", "$1"), part = held.replaceAll("(?s)^<\\w+><(\\w+)>.*", "$1");
                    if (!held.isEmpty()) { // a bill held as its DealData text (the data file's): from its decision on read back as an added bill, from its fields with what the form keeps
                        JSONObject data = xmlToJson(held);
                        boolean whole = billData.startsWith("<" + root + ">") || data.length() != 1 || data.optJSONObject(part) == null; // <Root>fields</Root>, or <Root><Part>fields</Part></Root> for a form of its own root
                        keep(bill, whole ? data : data.getJSONObject(part));
                        bill.put("DealRoot", whole ? "-/" + root : root + "/" + part).remove("DealData");
                    }
                    if (bill.optInt("EntityID") == 2272285) form.remove("Licenseid"); // a licence return's approver sends the return's own id as Licenseid: the return keeps the borrow it names
                    for (String[] add : table.values()) { // the form's fields under the names its add keeps them by (&G=F)
                        for (String t : add[1].equals("add") && add[3].contains("EntityID:" + bill.optString("EntityID") + ",") ? add[3].split(",") : new String[0]) {
                            if (t.matches("&\\w+=\\w+") && form.has(t.substring(t.indexOf('=') + 1))) form.put(t.substring(1, t.indexOf('=')), form.remove(t.substring(t.indexOf('=') + 1)));
                            String of = t.replaceAll("^\\w+:=\\{(\\w+)}$", "$1"); // F:={G}: the copy F follows the form's G (a dispatch's Desc its _Explain), the key ID aside
                            if (!of.equals(t) && !of.equals("ID") && !form.optString(of).isEmpty()) form.put(t.substring(0, t.indexOf(':')), form.get(of));
                        }
                    }
                    keep(bill, form);
                    bill.put("ID", key);
                    if (num(form.opt("AccessoriesID")) == 0 && files != null) bill.put("AccessoriesID", files); // nor is an attachment group of 0: the bill keeps its files
                    if (num(form.opt("AccessoryID")) == 0 && group != null) bill.put("AccessoryID", group); // (a circulated file's group: AccessoryID)
                    Object sent = form.optJSONObject("UndertakeCheckItems") == null ? null : form.getJSONObject("UndertakeCheckItems").opt("UndertakeCheckItem");
                    JSONArray groups = bill.optJSONObject("CheckItems") == null ? null : bill.getJSONObject("CheckItems").optJSONArray("ParentItems");
                    for (int g = 0; sent != null && groups != null && g < groups.length(); g++) { // an undertake check's items come flat, each read back in its group by its DetailID
                        JSONArray kept = groups.getJSONObject(g).getJSONObject("UndertakeCheckItems").getJSONArray("UndertakeCheckItem");
                        for (int i = 0; i < kept.length(); i++) {
                            for (int j = 0; j < (sent instanceof JSONArray ? ((JSONArray) sent).length() : 1); j++) {
                                JSONObject one = sent instanceof JSONArray ? ((JSONArray) sent).getJSONObject(j) : (JSONObject) sent;
                                if (eq(one.opt("DetailID"), kept.getJSONObject(i).optString("DetailID"))) merge(kept.getJSONObject(i), one);
                            }
                        }
                    }
                }
                if (bill != null && billData.startsWith("<HandleProtest>")) { // a handled complaint reads back handled (AproveStatusID 2) with each handling an entry of its ComplainItems
                    JSONObject done = bill.getJSONObject("Complain"), items = bill.has("ComplainItems") ? bill.getJSONObject("ComplainItems") : new JSONObject();
                    bill.put("ComplainItems", items.append("Complains", new JSONObject().put("ResolveTime", done.opt("Date"))
                            .put("Improve", bill.opt("Opinion")).put("ResolveDescription", bill.opt("Process")).put("IsResolve", done.opt("IsHandler")))).put("IsHandle", done.optBoolean("IsHandler") ? 1 : 0); // the tick also as IsHandle, as GetProtestBillDetail reads it
                    if (done.optBoolean("IsHandler")) bill.put("StatusID", 3).remove("Status"); // handled so: in state 3 (已处理), named as the lookups name it
                    handling(bill);
                }
                if (num(p.get("actType")) != 2) {
                    boolean yes = Boolean.parseBoolean(p.get("bApprove"));
                    JSONObject me = first(select("users", Collections.singletonList("UserID=UserID"), p));
                    JSONObject opinion = new JSONObject().put("MsgId", w.opt("MsgID")).put("KID", w.opt("KID"))
                            .put("Person", me == null ? "" : me.optString("Name")).put("UserID", uid)
                            .put("EmployeeID", me == null ? 0 : me.optInt("EmployeeID")).put("Opinion", p.getOrDefault("AproveOpinion", ""))
                            .put("Result", yes ? "同意" : "不同意").put("Time", now());
                    array("opinions").put(opinion);
                    assignId("opinions", opinion, "ID");
                    w.put("Done", true).put("HandlerUserID", uid).put("Approved", yes).put("Opinion", opinion.get("Opinion"));
                    w.append("Opinions", opinion);
                    if (bill != null) handling(bill); // a decided bill is under handling, as a handled complaint
                    for (String to : yes ? p.getOrDefault("UserList", "").split("[,;]") : new String[0]) {
                        for (JSONObject usr : rows("users")) {
                            if (!to.trim().isEmpty() && (eq(usr.opt("UserID"), to.trim()) || eq(usr.opt("EmployeeID"), to.trim()))) {
                                JSONObject next = new JSONObject(w.toString()).put("Done", false).put("ReceiverUserID", usr.opt("UserID")).put("MsgID", 0)
                                        .put("SenderUserID", 0); // the applicant's 我的申请 lists the bill once: by its own item
                                next.remove("PickUsers");
                                array(coll).put(next);
                                assignId(coll, next, "MsgID");
                            }
                        }
                    }
                }
                id = w.opt("KID");
                rows.add(w);
                break;
            case "deal":
                JSONObject dealt = first(select(coll, f, p));
                if (dealt == null) {
                    return fail(reply, "单据不存在");
                }
                String dealer = "";
                int canCheck = 0; // 1: the caller holds an open to-do of the bill
                for (JSONObject x : rows("work")) {
                    if (ofBill(x, dealt) && !x.optBoolean("Done")) {
                        canCheck |= num(x.opt("ReceiverUserID")) == uid ? 1 : 0;
                        JSONObject to = first(select("users", Collections.singletonList("UserID=UserID"), new JSONObject().put("UserID", x.opt("ReceiverUserID"))));
                        dealer += (dealer.isEmpty() ? "" : ";") + (to == null ? "" : to.optString("Name"));
                    }
                }
                JSONArray said = new JSONArray();
                for (JSONObject o : rows("opinions")) {
                    if (said(o, dealt.opt("EntityID"), dealt.opt("ID"))) said.put(o);
                }
                String dealData = dealt.optString("DealData");
                if (dealData.isEmpty() && dealt.has("DealRoot")) {
                    JSONObject copy = new JSONObject(dealt.toString());
                    copy.remove("DealRoot");
                    copy.remove("DealAlso");
                    for (String also : dealt.optString("DealAlso").isEmpty() ? new String[0] : dealt.optString("DealAlso").split(";")) {
                        if (also.startsWith("*")) { // the bill names its employee
                            JSONObject writer = first(select("employees", Collections.singletonList("E=EmployeeID"), new JSONObject().put("E", copy.opt("EmployeeID"))));
                            if (writer != null && !copy.has(also.substring(1))) copy.put(also.substring(1), writer.optString(also.substring(1), writer.optString("Name")));
                            continue;
                        }
                        String[] gf = also.split("[/=]"); // G/F=H: G/F holds its H
                        if (gf.length == 4) { // G/L/F=H: each line L of G holds its H also as F (a line keeps an F of its own)
                            Object lines = copy.optJSONObject(gf[0]) == null ? null : copy.getJSONObject(gf[0]).opt(gf[1]);
                            JSONArray l = lines instanceof JSONArray ? (JSONArray) lines : new JSONArray();
                            if (lines instanceof JSONObject) l.put(lines);
                            for (int i = 0; i < l.length(); i++) {
                                JSONObject line = l.optJSONObject(i);
                                if (line != null && line.has(gf[3]) && !line.has(gf[2])) line.put(gf[2], line.get(gf[3]));
                            }
                            continue;
                        }
                        String from = gf.length > 2 ? gf[2] : gf[1];
                        if (copy.has(from)) copy.put(gf[0], (copy.optJSONObject(gf[0]) == null ? new JSONObject() : copy.getJSONObject(gf[0])).put(gf[1], copy.get(from)));
                    }
                    String[] wrap = dealt.getString("DealRoot").split("/");
                    // "-/Root": the bill is read back under its own root, from its element Root when it has one
                    JSONObject read = wrap[0].equals("-") && copy.optJSONObject(wrap[1]) != null ? copy.getJSONObject(wrap[1]) : copy;
                    if (canCheck == 1) { // on the caller's to-do list: a bill under handling (AproveStatusID 2, as the data files' bills)
                        handling(read.put("AproveStatusID", Math.max(2, num(read.opt("AproveStatusID")))));
                    }
                    dealData = wrap[0].equals("-") ? xml(wrap[1], read) : xml(wrap[0], new JSONObject().put(wrap[1], read));
                }
                JSONObject deal = new JSONObject().put("Dealer", dealer).put("CanCheck", canCheck).put("Opinions", new JSONObject().put("Opinions", said))
                        .put("DealData", dealData);
                int group = num(dealt.opt("AccessoriesID")) > 0 ? num(dealt.opt("AccessoriesID")) : num(dealt.opt("AccessoryID"));
                List<JSONObject> dealFiles = group == 0 ? Collections.<JSONObject>emptyList()
                        : select("accessories", Collections.singletonList("G=AccessoriesID"), new JSONObject().put("G", group));
                if (!dealFiles.isEmpty()) {
                    deal.put("Accessories", new JSONObject().put("AccessoryList", new JSONObject().put("Accessory", new JSONArray(listed(dealFiles)))));
                }
                rows.add(deal);
                break;
            case "back": // the item goes back to the step of the given employee's opinion
                JSONObject open = first(select(coll, f, p));
                JSONObject to = first(select("users", Collections.singletonList("EmployeeID=EmployeeID"), p));
                if (open == null || to == null) {
                    return fail(reply, "不能打回");
                }
                open.put("Done", true).put("HandlerUserID", uid).put("Result", "打回").put("Opinion", p.getOrDefault("Opinion", ""));
                step(open, uid, "打回", p.getOrDefault("Opinion", ""));
                JSONObject again = new JSONObject(open.toString()).put("MsgID", 0).put("Done", false).put("ReceiverUserID", to.opt("UserID"))
                        .put("SenderUserID", 0); // the sender's 我的申请 lists the bill once: by its own item
                array(coll).put(again);
                assignId(coll, again, "MsgID");
                rows.add(again);
                break;
            case "talk": // a question about a to-do item: one to-do item to answer for each user asked
                JSONObject ask = new JSONObject(p.getOrDefault("Value", "{}"));
                JSONObject about = first(select(coll, Collections.singletonList("MsgId=MsgID"), ask));
                JSONArray asked = ask.optJSONArray("Items");
                if (about == null || asked == null || asked.length() == 0) {
                    return fail(reply, "没有沟通对象");
                }
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject question = new JSONObject(about.toString()).put("MsgID", 0).put("IsCommunicate", 1).put("Done", false)
                            .put("ReceiverUserID", asked.getJSONObject(i).opt("UserId")).put("SenderUserID", 0)
                            .put("Question", ask.optString("Content")).put("AskedBy", uid);
                    question.remove("PickUsers");
                    array(coll).put(question);
                    assignId(coll, question, "MsgID");
                    rows.add(question);
                }
                step(about, uid, "沟通", ask.optString("Content"));
                break;
            case "chat": // a chat group of the caller: refusals answer {IsSuccess:false, ErrorMessage}
                JSONObject g = first(select(coll, f, p));
                String refused = g == null ? "群组不存在" : chatGroup(method, g, p);
                if (refused != null) {
                    return new JSONObject().put("IsSuccess", false).put("ErrorMessage", refused).toString();
                }
                if (method.equals("GetGroupDetailByID")) {
                    rows.add(groupDetail(g, caller(p)));
                }
                break;
            case "mail":
                id = sendMail(p, uid);
                rows.add(new JSONObject().put("MessageID", id));
                break;
            default:
                throw new IllegalStateException("bad table row " + method);
        }
        boolean lastPage = rows.size() < PAGE && row[3].matches(".*\\w[<>]\\w.*");
        return answer(reply, rows, id, p, lastPage);
    }

    private String answer(String spec, List<JSONObject> rows, Object id, Map<String, String> p, boolean lastPage) throws JSONException {
        boolean bare = spec.startsWith("!"), b64 = spec.startsWith("b64:");
        String s = bare ? spec.substring(1) : b64 ? spec.substring(4) : spec, tag;
        if (s.equals("-")) {
            tag = "";
        } else if (s.startsWith("#")) {
            StringBuilder sb = new StringBuilder();
            String field = s.replaceAll("^#|@$", ""), sep = s.endsWith("@") ? "@" : ";";
            for (JSONObject r : rows) {
                sb.append(sb.length() == 0 ? "" : sep).append(r.optString(field));
            }
            tag = sb.toString();
        } else if (s.startsWith("json")) {
            String pick = s.startsWith("json:") && !rows.isEmpty() ? rows.get(0).optString(s.substring(5)) : "";
            tag = new JSONObject().put("IsSelected", !pick.isEmpty()).put("UserList", pick)
                    .put("id", id == null ? "" : String.valueOf(id)).put("Return", "").toString();
        } else if (s.startsWith("{}")) {
            JSONObject o = new JSONObject().put("IsSuccess", true).put("ErrorMessage", "");
            for (Map.Entry<String, String> e : p.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            if (s.length() > 2) {
                o.put(s.substring(2), new JSONArray(rows));
            } else if (!rows.isEmpty()) {
                merge(o, rows.get(0));
            }
            tag = o.toString();
        } else {
            String[] path = s.split("/");
            if (path.length == 1) {
                if (rows.isEmpty() && !s.endsWith("?")) {
                    return fail(spec, "记录不存在");
                }
                tag = rows.isEmpty() ? "" : xml(path[0].replace("?", ""), rows.get(0));
            } else {
                Object v = new JSONArray(rows);
                for (int i = path.length - 1; i > 0; i--) {
                    v = new JSONObject().put(path[i], v);
                }
                tag = xml(path[0], lastPage ? ((JSONObject) v).put("IsDownloaded", 1) : v);
            }
        }
        if (b64) {
            tag = java.util.Base64.getEncoder().encodeToString(tag.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return bare ? tag : "<ResponseResult><Success>true</Success><ErrorMessage></ErrorMessage><Tag>" + esc(tag) + "</Tag></ResponseResult>";
    }

    private static String fail(String spec, String message) {
        if (spec.startsWith("!")) {
            throw new IllegalArgumentException(message);
        }
        return "<ResponseResult><Success>false</Success><ErrorMessage>" + esc(message) + "</ErrorMessage><Tag></Tag></ResponseResult>";
    }

    /**
     * An employee's SenderStatus in the chat of GroupID and GroupType, from the mutes (gags) set for that group:
     * 2 (全员禁言中) while its members are muted all at once (SetAllMembersGag, not for the one who set it),
     * 3 (您已被禁言) while he is (SetMemberGag), else 0; the last setting of each counts.
     */
    private String senderStatus(Map<String, String> p, String employee) {
        boolean all = false, him = false;
        for (JSONObject g : rows("gags")) {
            if (eq(g.opt("GroupID"), p.getOrDefault("GroupID", "0")) && eq(g.opt("GroupType"), p.getOrDefault("GroupType", "0"))) {
                if (g.optString("Kind").equals("All") && !eq(g.opt("CurEmployeeID"), employee)) all = g.optBoolean("IsGag");
                if (g.optString("Kind").equals("Member") && eq(g.opt("EmployeeID"), employee)) him = g.optBoolean("IsGag");
            }
        }
        return all ? "2" : him ? "3" : "0";
    }

    /** the to-do items (Type 0), handled items (1) or own applications (2) of the user, as MyWorkItems, newest first */
    private List<JSONObject> work(Map<String, String> p, List<String> f, int limit) throws JSONException {
        int uid = num(p.get("UserID")), type = num(p.get("Type")), entity = num(p.get("EntityID")), last = num(p.get("TemporaryID"));
        List<JSONObject> items = new ArrayList<>();
        if (p.containsKey("Type") && (entity == -5 || entity == -4 || (type == 0 && entity == 0))) {
            for (JSONObject m : rows("mails")) {
                if (num(m.opt("OwnerUserID")) == uid && m.optString("Box").equals(entity == -4 ? "out" : "in")
                        && (entity != 0 || !m.optBoolean("Isread"))) {
                    items.add(new JSONObject().put("ContentType", entity == 0 ? -1 : entity).put("Date", m.optString("SendTime"))
                            .put("TemporaryID", m.opt("MessageID")).put("Subject", m.optString("Subject"))
                            .put("ItemXml", new JSONObject().put("Emails", new JSONObject().put("List", new JSONArray().put(m)))));
                }
            }
        }
        for (JSONObject w : entity == -5 || entity == -4 ? Collections.<JSONObject>emptyList() : select("work", f, p)) {
            boolean mine = !p.containsKey("Type") || (type == 2 ? num(w.opt("SenderUserID")) == uid
                    : type == 1 ? w.optBoolean("Done") && num(w.opt("HandlerUserID")) == uid
                    : !w.optBoolean("Done") && num(w.opt("ReceiverUserID")) == uid);
            if (mine && (entity == 0 || num(w.opt("ContentType")) == entity || w.optString("ExtendData").startsWith(entity + ","))) {
                JSONObject it = new JSONObject();
                for (Iterator<String> k = w.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if (!(w.opt(key) instanceof JSONObject || w.opt(key) instanceof JSONArray)) {
                        it.put(key, w.opt(key));
                    }
                }
                items.add(it.put("TemporaryID", w.opt("MsgID")).put("ItemXml", w.has("ItemXml") ? w.opt("ItemXml")
                        : new JSONObject().put("UnDealed", new JSONObject().put("Undeal", new JSONArray().put(w)))));
                JSONObject out = type == 2 && w.optString("ExtendData").startsWith("2271154,") ? outWork(w.opt("KID")) : null;
                if (out != null) { // the applicant's own out-work (我的申请, 外勤列表) is an out-work row, as the data file's, with it as it stands
                    it.put("ContentType", 2271154).put("ItemXml", new JSONObject().put("OutWorks", new JSONObject().put("OutWorks", new JSONArray().put(out))));
                }
                JSONObject lent = type != 2 ? null : w.optString("ExtendData").startsWith("2272284,")
                        ? first(select("bills", Arrays.asList("EntityID:2272284", "K=ID"), new JSONObject().put("K", w.opt("KID"))))
                        : num(w.opt("ContentType")) == 2272284 ? w.getJSONObject("ItemXml").getJSONObject("LicenseBorrows").getJSONObject("List").optJSONObject("LicenseBorrow") : null;
                if (lent != null) { // the applicant's own licence borrow (我的申请) is a borrow row, as the data file's: unreturned until a return names it
                    it.put("ContentType", 2272284).put("ItemXml", new JSONObject().put("LicenseBorrows", new JSONObject().put("List", new JSONObject().put("LicenseBorrow",
                            new JSONObject(lent.toString()).put("MsgID", w.opt("MsgID")).put("SourceID", lent.optString("ID")).put("IsReturn", lent.optBoolean("IsReturn")
                                    || !select("bills", Arrays.asList("EntityID:2272285", "K=Licenseid"), new JSONObject().put("K", lent.opt("ID"))).isEmpty())))));
                }
            }
        }
        items.removeIf(it -> last > 0 && num(it.opt("TemporaryID")) >= last);
        items.sort((a, b) -> Double.compare(dbl(b.opt("TemporaryID")), dbl(a.opt("TemporaryID"))));
        String today = now().substring(0, 10);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        for (JSONObject it : items) {
            String d = it.optString("Date");
            it.put("Date", d.length() > 16 ? d.substring(0, 16) : d).put("GroupType", d.startsWith(today) ? 0 : d.startsWith(yesterday) ? 1 : 2);
        }
        return items.size() > limit ? items.subList(0, limit) : items;
    }

    /**
     * the out-work bill id as the app reads an out-work (bean.OutWork, as the data file's): its unit and address as
     * Customer and Place, its day, its start and end times of day (00:00:00 until it ends), its employee's name and department
     */
    private JSONObject outWork(Object id) throws JSONException {
        JSONObject b = first(select("bills", Arrays.asList("EntityID:2271154", "K=ID"), new JSONObject().put("K", id)));
        if (b == null) return null;
        JSONObject emp = first(select("employees", Collections.singletonList("E=EmployeeID"), new JSONObject().put("E", b.opt("EmployeeID"))));
        return new JSONObject(b.toString()).put("OutWorkID", b.opt("ID")).put("Customer", b.optString("Unit")).put("Place", b.optString("Address"))
                .put("Date", b.optString("StartTime").split(" ")[0]).put("StartTime", b.optString("StartTime").replaceAll("^\\S+ ", ""))
                .put("EndTime", b.optString("EndTime", "00:00:00").replaceAll("^\\S+ ", ""))
                .put("EmployeeName", emp == null ? "" : emp.optString("Name")).put("DeptName", emp == null ? "" : emp.optString("DeptName"));
    }

    /** one copy of the mail for the sender's out box (naming its inner receivers) and one for each inner receiver's (a user id) in box */
    private Object sendMail(Map<String, String> p, int uid) throws JSONException {
        JSONObject me = first(select("users", Collections.singletonList("UserID=UserID"), p));
        String inner = "", outer = "", names = "";
        for (String t : p.getOrDefault("Receiver", "").split("[;,|]")) {
            if (t.trim().matches("\\d+")) {
                inner += (inner.isEmpty() ? "" : ";") + t.trim();
            } else if (!t.trim().isEmpty()) {
                outer += (outer.isEmpty() ? "" : ";") + t.trim();
            }
        }
        JSONObject base = new JSONObject().put("Subject", p.getOrDefault("subject", "")).put("Content", p.getOrDefault("content", ""))
                .put("Importance", num(p.get("importance"))).put("ImportanceName", num(p.get("importance")) > 0 ? "高" : num(p.get("importance")) < 0 ? "低" : "中").put("SendTime", now()).put("Isread", false)
                .put("Sender", String.valueOf(uid)).put("SenderName", me == null ? "" : me.optString("Name"))
                .put("EmployeeID", me == null ? 0 : me.optInt("EmployeeID")).put("SenderUserID", uid)
                .put("InnerReceiver", inner).put("OutReceiver", outer).put("AccessoriesID", mailFiles(p));
        List<JSONObject> files = select("accessories", Collections.singletonList("A=AccessoriesID"), new JSONObject().put("A", base.opt("AccessoriesID")));
        if (num(base.opt("AccessoriesID")) > 0 && !files.isEmpty()) {
            base.put("Files", new JSONObject().put("AccessoryList", new JSONObject().put("Accessory", new JSONArray(listed(files)))));
        }
        JSONObject out = new JSONObject(base.toString()).put("Box", "out").put("OwnerUserID", uid);
        array("mails").put(out);
        Object id = assignId("mails", out, "MessageID");
        for (String e : inner.isEmpty() ? new String[0] : inner.split(";")) {
            for (JSONObject u : rows("users")) {
                if (u.optString("UserID").equals(e)) { // the picker (选择用户) and a reply (Sender) name users
                    JSONObject copy = new JSONObject(base.toString()).put("Box", "in").put("OwnerUserID", u.opt("UserID"));
                    array("mails").put(copy);
                    assignId("mails", copy, "MessageID");
                    names += (names.isEmpty() ? "" : ";") + u.optString("Name");
                }
            }
        }
        out.put("InnerReceiver", names); // the out box names the receivers
        return id;
    }

    /** the AccessoriesID of a sent mail: the new files of its <PicFiles> under a new one, else the forwarded AccessoryId */
    private Object mailFiles(Map<String, String> p) throws JSONException {
        String x = p.getOrDefault("Accessories", "");
        Object files = x.startsWith("<") ? xmlToJson(x).opt("PicFile") : null;
        JSONArray list = files instanceof JSONArray ? (JSONArray) files : new JSONArray();
        if (files instanceof JSONObject) list.put(files);
        if (list.length() == 0) return num(p.get("AccessoryId"));
        JSONObject first = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            array("accessories").put(f);
            f.put("AccessoryID", assignId("accessories", f, "AccessoryID"));
            if (first == null) assignId("accessories", first = f, "AccessoriesID");
            f.put("AccessoriesID", first.opt("AccessoriesID"));
        }
        return first.opt("AccessoriesID");
    }

    /** files as a list shows them: each under its own AccessoryID as the AccessoriesID the app downloads it by */
    private static List<JSONObject> listed(List<JSONObject> files) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : files) out.add(new JSONObject(f.toString()).put("AccessoriesID", f.opt("AccessoryID")));
        return out;
    }

    /** the new files of a saved record's <Images> become accessories under one new AccessoriesID */
    private void files(JSONObject r) throws JSONException {
        JSONObject in = r; // a bill sent under its own element (<CheckWorks><CheckWork>): that element's <Images>
        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
            JSONObject o = r.optJSONObject(k.next());
            if (!r.has("Images") && o != null && o.has("Images")) in = o;
        }
        Object images = in.optJSONObject("Images") == null ? null : in.optJSONObject("Images").opt("Accessory");
        JSONArray list = images instanceof JSONArray ? (JSONArray) images : new JSONArray();
        if (images instanceof JSONObject) list.put(images);
        Object group = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            if (!"true".equals(a.optString("IsNew")) || a.optString("FileData").isEmpty()) continue;
            JSONObject f = new JSONObject().put("FileName", a.optString("FileName")).put("FileType", a.optString("FileType"))
                    .put("FileData", a.optString("FileData"));
            array("accessories").put(f);
            f.put("AccessoryID", assignId("accessories", f, "AccessoryID"));
            f.put("AccessoriesID", group == null ? group = assignId("accessories", f, "AccessoriesID") : group);
        }
        in.remove("Images");
        if (group != null) r.put("AccessoriesID", group);
    }

    /** the names of the employees of a list of ids "12;13" */
    private String names(String ids) throws JSONException {
        String out = "";
        for (String e : ids.split("[,;]")) {
            JSONObject emp = e.trim().isEmpty() ? null
                    : first(select("employees", Collections.singletonList("E=EmployeeID"), new JSONObject().put("E", e.trim())));
            if (emp != null) out += (out.isEmpty() ? "" : ";") + emp.optString("Name");
        }
        return out;
    }

    /**
     * a saved calendar entry: its id, day and owner, its files, and a to-do item about it for each
     * participant (Employees, employee ids)
     */
    private void calendar(JSONObject c, int uid) throws JSONException {
        JSONObject me = first(select("users", Collections.singletonList("UserID=UserID"), new JSONObject().put("UserID", uid)));
        c.put("CalendarID", c.opt("ID")).put("Date", c.optString("StartDateTime").length() < 10 ? "" : c.optString("StartDateTime").substring(0, 10))
                .put("EmployeeID", me == null ? 0 : me.optInt("EmployeeID")).put("Joins", c.optString("EmployeeName"))
                .put("JoinIds", c.optString("Employees"));
        files(c);
        JSONArray joins = new JSONArray();
        for (String n : names(c.optString("Employees")).split(";")) {
            if (!n.isEmpty()) joins.put(new JSONObject().put("EmployeeName", n));
        }
        int sender = uid;
        for (String e : c.optString("Employees").split("[,;]")) {
            for (JSONObject u : rows("users")) {
                if (!e.trim().isEmpty() && eq(u.opt("EmployeeID"), e.trim())) {
                    JSONObject w = new JSONObject().put("ContentType", 2271098).put("Subject", c.optString("Subject"))
                            .put("SenderUserID", sender).put("ReceiverUserID", u.opt("UserID")).put("Date", now())
                            .put("ItemXml", new JSONObject().put("MyCalendars", new JSONObject().put("Calendars", new JSONArray().put(c)).put("Joins", joins)));
                    array("work").put(w);
                    assignId("work", w, "MsgID");
                    sender = 0; // the applicant's 我的申请 lists the entry once: by its first participant's item
                }
            }
        }
    }

    /**
     * the meter of a reading (MeterNo, CurCount, ReadDate) as the reading leaves it: its fields (Rec, in the
     * order GetMetersForAndroid gives them, as CommonHelper.getMeterInfo reads them) with the reading as Num and Date,
     * and IsDone set
     */
    private JSONArray meterRead(JSONObject reading) throws JSONException {
        String[] names = "No Name Num Date LastCount LastLastCount AbnormalRatio MP Pub BoxID MV WR PP HouseID Type BoxNumber BoxName BoxScanCode BoxIndex ShortNum IsDone".split(" ");
        JSONArray kept = new JSONArray();
        for (JSONObject m : select("meters", Collections.singletonList("MeterNo=No"), reading)) {
            String[] v = m.optString("Rec").split("\f", -1);
            v[2] = reading.optString("CurCount");
            v[3] = reading.optString("ReadDate");
            v[20] = "1"; // read this period: the next download gives it as done
            m.put("Rec", String.join("\f", v));
            JSONObject l = new JSONObject();
            for (int i = 0; i < names.length && i < v.length; i++) l.put(names[i], v[i]);
            kept.put(l);
        }
        for (JSONObject t : kept.length() == 0 ? Collections.<JSONObject>emptyList() : select("lookups", Collections.singletonList("Kind:RefreshTime"), new JSONObject())) {
            JSONArray times = new JSONArray(t.optString("Value", "[]")); // the meters changed: MeterList's (6) update time moves, so the next start's check downloads them
            JSONObject list = null;
            for (int i = 0; i < times.length(); i++) if (times.getJSONObject(i).optInt("EntityID") == 6) list = times.getJSONObject(i);
            if (list == null) times.put(list = new JSONObject().put("EntityID", 6).put("InsertTime", 0).put("DeleteTime", 0));
            list.put("UpdateTime", list.optInt("UpdateTime") + 1);
            t.put("Value", times.toString());
        }
        return kept;
    }

    /** one piece of an uploaded file, written at its Position; "ok" stores the file under the AccessoriesID given or a new one */
    private JSONObject upload(String coll, Map<String, String> p) throws JSONException {
        JSONObject part = null;
        for (JSONObject a : rows(coll)) {
            if (a.optBoolean("Uploading") && eq(a.opt("BillID"), p.get("ID")) && a.optString("FileName").equals(p.get("FileName"))) part = a;
        }
        if (part == null) {
            part = new JSONObject().put("Uploading", true).put("BillID", p.get("ID")).put("FileName", p.get("FileName"))
                    .put("FileType", p.get("FileType")).put("FileSize", num(p.get("FileSize"))).put("FileData", "");
            array(coll).put(part);
        }
        byte[] file = java.util.Base64.getDecoder().decode(part.getString("FileData"));
        file = Arrays.copyOf(file, num(p.get("FileSize")));
        if (!"ok".equals(p.get("Base64Str"))) {
            byte[] piece = java.util.Base64.getMimeDecoder().decode(p.getOrDefault("Base64Str", ""));
            int at = num(p.get("Position"));
            if (at < file.length) System.arraycopy(piece, 0, file, at, Math.min(piece.length, file.length - at));
            part.put("FileData", java.util.Base64.getEncoder().encodeToString(file));
            return part;
        }
        part.remove("Uploading");
        part.put("AccessoryID", assignId(coll, part, "AccessoryID"));
        part.put("AccessoriesID", num(p.get("AccessoriesID")) > 0 ? num(p.get("AccessoriesID")) : assignId(coll, part, "AccessoriesID"));
        for (JSONObject b : select("bills", Collections.singletonList("ID=ID"), p)) {
            b.put("AccessoryID", part.get("AccessoriesID"));
        }
        return part;
    }

    /** The payer pays the pay code of an order that waits (what the code's page does); false when there is none. */
    public synchronized boolean pay(String orderNo) throws JSONException {
        for (JSONObject o : rows("paycodes")) {
            if (eq(o.opt("OrderNo"), orderNo) && num(o.opt("PayStatus")) == 2) {
                o.put("PayStatus", 1).put("PayStatusDesc", "支付成功").put("PayTime", now());
                JSONObject paid = new JSONObject().put("PayCodeOrderNo", o.opt("OrderNo")).put("BillNOs", o.optString("BillNOs"))
                        .put("ClientCode", o.optString("ClientCode")).put("HouseID", o.optString("HouseID")).put("PayTime", now());
                array("payments").put(paid);
                assignId("payments", paid, "OrderNo");
                settle(o.optString("BillNOs"));
                return true;
            }
        }
        return false;
    }

    /** paid bills (joined by "," or "^") leave the arrears: their fees record loses them and sums its totals again */
    private void settle(String billNos) throws JSONException {
        List<String> paid = Arrays.asList(billNos.split("[,;^]"));
        for (JSONObject fee : rows("fees")) {
            JSONObject lists = fee.optJSONObject("FeeLists");
            Object items = lists == null ? null : lists.opt("FeeList");
            JSONArray all = items instanceof JSONArray ? (JSONArray) items : new JSONArray();
            if (items instanceof JSONObject) all.put(items);
            JSONArray left = new JSONArray();
            double amount = 0, base = 0, late = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject bill = all.getJSONObject(i);
                if (!paid.contains(bill.optString("BillNo"))) {
                    left.put(bill);
                    amount += dbl(bill.opt("Amount"));
                    base += dbl(bill.opt("BaseAmount"));
                    late += dbl(bill.opt("Latefee"));
                }
            }
            if (left.length() == all.length()) {
                continue;
            }
            if (left.length() == 0) { // nothing owed any more: no fee list, as for a customer who never owed
                remove("fees", fee);
                continue;
            }
            lists.put("FeeList", left);
            fee.put("TotalAmount", String.format(Locale.US, "%.2f", amount)).put("TotalBaseAmount", String.format(Locale.US, "%.2f", base))
                    .put("TotalLateFee", String.format(Locale.US, "%.2f", late));
        }
    }

    /**
     * a bill saved by its sender enters the workflow: a to-do item for the sender's ManagerUserID (for a
     * circulated file: for each of its readers), and the sender's submit step as its first approval record;
     * a bill with a form in the data file's forms (by EntityID) carries it as the BillXml that GetBillData
     * reads back with the records
     * (FlowInfoActivity.parseXml1), its new files kept as accessories
     */
    private void submitted(JSONObject bill, Object id, int uid) throws JSONException {
        JSONObject me = first(select("users", Collections.singletonList("UserID=UserID"), new JSONObject().put("UserID", uid)));
        // a workflow to-do item (-2): the app picks the bill's screen by the module code in ExtendData
        JSONObject w = new JSONObject().put("ContentType", -2).put("KID", id).put("SourceID", String.valueOf(id))
                .put("ExtendData", bill.opt("EntityID") + "," + id).put("Subject", bill.optString("Subject", String.valueOf(bill.opt("EntityID"))))
                .put("Sender", me == null ? "" : me.optString("Name")).put("EmployeeID", me == null ? 0 : me.optInt("EmployeeID"))
                .put("SenderUserID", uid).put("ReceiverUserID", me == null ? 0 : me.optInt("ManagerUserID")).put("Date", now());
        JSONObject form = data.optJSONObject("forms") == null ? null : data.getJSONObject("forms").optJSONObject(bill.optString("EntityID"));
        if (form != null) { // the title node (-1), the fields, IsPhoto and an AccessoryID "id,name,type" per file
            files(bill);
            StringBuilder x = new StringBuilder("<Bill><" + w.optString("Subject") + " t=\"-1\"/>").append(form(bill, form)).append("<IsPhoto t=\"1\"/>");
            for (JSONObject a : num(bill.opt("AccessoriesID")) == 0 ? Collections.<JSONObject>emptyList() : rows("accessories")) {
                if (eq(a.opt("AccessoriesID"), bill.optString("AccessoriesID"))) {
                    x.append("<AccessoryID t=\"").append(a.opt("AccessoryID")).append(',').append(a.optString("FileName")).append(',').append(a.optString("FileType")).append("\"/>");
                }
            }
            w.put("BillXml", x.append("</Bill>").toString());
        }
        List<JSONObject> readers = new ArrayList<>();
        for (JSONObject u : bill.has("Ids") ? rows("users") : Collections.<JSONObject>emptyList()) { // a circulated file goes to each reader of its range (Ids, employee ids) instead
            if (!u.optString("EmployeeID").isEmpty() && Arrays.asList(bill.optString("Ids").split("\\s*[,;]\\s*")).contains(u.optString("EmployeeID"))) {
                readers.add(new JSONObject(w.toString()).put("ReceiverUserID", u.opt("UserID")).put("SenderUserID", readers.isEmpty() ? uid : 0)); // the sender's 我的申请 lists it once
            }
        }
        for (JSONObject one : readers.isEmpty() ? Collections.singletonList(w) : readers) {
            array("work").put(one);
            assignId("work", one, "MsgID");
        }
        step(readers.isEmpty() ? w : readers.get(0), uid, "提交", ""); // the sender's submit step: the first of the bill's approval records, on each of its screens
    }

    /** flow forms (to-do items with a BillXml) as they stand: each ends with a record of every step stored on its bill since (decisions, 沟通, 回复, 打回) */
    private List<JSONObject> decided(List<JSONObject> items) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : items) {
            String x = w.optString("BillXml");
            if (x.endsWith("</Bill>")) {
                StringBuilder said = new StringBuilder();
                int step = x.split("<Opinion>", -1).length;
                for (JSONObject o : rows("opinions")) {
                    if (said(o, kind(w), w.opt("KID"))) said.append(record(step++, o));
                }
                w = new JSONObject(w.toString()).put("BillXml", x.substring(0, x.length() - 7) + said + "</Bill>");
            }
            out.add(w);
        }
        return out;
    }

    /** a step (提交, 沟通, 回复, 打回) of user uid on to-do item w, kept as approve keeps a decision: an approval record of its bill */
    private void step(JSONObject w, int uid, String result, String opinion) throws JSONException {
        JSONObject me = first(select("users", Collections.singletonList("UserID=UserID"), new JSONObject().put("UserID", uid)));
        JSONObject o = new JSONObject().put("MsgId", w.opt("MsgID")).put("KID", w.opt("KID"))
                .put("Person", me == null ? "" : me.optString("Name")).put("UserID", uid)
                .put("EmployeeID", me == null ? 0 : me.optInt("EmployeeID")).put("Opinion", opinion).put("Result", result).put("Time", now());
        array("opinions").put(o);
        assignId("opinions", o, "ID");
    }

    /** the kind of a to-do item: the module code its ExtendData names first ("2270783,43"), else its ContentType */
    private static String kind(JSONObject w) {
        return w.optString("ExtendData").isEmpty() ? w.optString("ContentType") : w.optString("ExtendData").split(",")[0];
    }

    /** whether to-do item w is one of the bill b: of its number (KID) and of its kind (numbers of other kinds are another bill's) */
    private static boolean ofBill(JSONObject w, JSONObject b) {
        return eq(w.opt("KID"), b.optString("ID")) && eq(kind(w), b.optString("EntityID"));
    }

    /** whether approval record o is one of the bill of that kind and number: of its KID, given on a to-do item (MsgId) of that kind */
    private boolean said(JSONObject o, Object kind, Object id) {
        for (JSONObject w : eq(o.opt("KID"), String.valueOf(id)) ? rows("work") : Collections.<JSONObject>emptyList()) {
            if (eq(w.opt("MsgID"), o.optString("MsgId"))) return eq(kind(w), String.valueOf(kind));
        }
        return false;
    }

    /**
     * an approval record (Person, Time, Result, Opinion, EmployeeID, UserID, MsgId) of step n as
     * FlowInfoActivity.parseXml1 reads it: 意见 the opinion, 审批结果 the result
     */
    private static String record(int n, JSONObject o) {
        return "<Opinion><审批人><![CDATA[" + o.optString("Person") + "]]></审批人><审批时间>" + o.optString("Time") + "</审批时间><意见><![CDATA["
                + o.optString("Opinion") + "]]></意见><审批结果>" + o.optString("Result") + "</审批结果><工作流活动>" + n
                + "</工作流活动><职员>" + o.optString("EmployeeID") + "</职员><UserID>" + o.optString("UserID") + "</UserID><MsgID>"
                + o.optString("MsgId") + "</MsgID></Opinion>";
    }

    /**
     * the fields of record r as a form of the data file names them, F: caption → a read-only field
     * node (type c, column F); F/G: {group: {…}} → the detail group and a subdetail per line G of F
     */
    private static String form(JSONObject r, JSONObject form) throws JSONException {
        StringBuilder x = new StringBuilder();
        for (Iterator<String> k = form.keys(); k.hasNext(); ) {
            String f = k.next();
            if (form.opt(f) instanceof JSONObject) {
                String group = form.getJSONObject(f).keys().next();
                Object lines = r.optJSONObject(f.split("/")[0]) == null ? null : r.getJSONObject(f.split("/")[0]).opt(f.split("/")[1]);
                JSONArray l = lines instanceof JSONArray ? (JSONArray) lines : new JSONArray();
                if (lines instanceof JSONObject) l.put(lines);
                x.append('<').append(group).append(" t=\"detail\"/>");
                for (int i = 0; i < l.length(); i++) {
                    x.append("<").append(group).append(" t=\"subdetail\"/>").append(form(l.getJSONObject(i), form.getJSONObject(f).getJSONObject(group)));
                }
            } else {
                String caption = form.getString(f);
                x.append('<').append(caption).append(" t=\"c\" a=\"").append(f).append("\" b=\"\" c=\"0\" d=\"\"><![CDATA[")
                        .append(r.optString(f)).append("]]></").append(caption).append('>');
            }
        }
        return x.toString();
    }

    /** each AproveStatusID below 2 (a new bill's 0) among the fields and elements of o reads 2: the bill is under handling */
    private static void handling(Object o) throws JSONException {
        for (int i = 0; o instanceof JSONArray && i < ((JSONArray) o).length(); i++) handling(((JSONArray) o).opt(i));
        if (!(o instanceof JSONObject)) return;
        if (num(((JSONObject) o).opt("AproveStatusID")) < 2 && ((JSONObject) o).has("AproveStatusID")) ((JSONObject) o).put("AproveStatusID", 2);
        for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext(); ) handling(((JSONObject) o).opt(k.next()));
    }

    /** the chat message m read by the employee: as DeleteUnReadMessages marks what a chat loaded, and as the notice server marks one an open chat got live (05) */
    static void readBy(JSONObject m, String employee) throws JSONException {
        if (!m.optString("ReadBy").contains("," + employee + ",")) m.put("ReadBy", m.optString("ReadBy", ",") + employee + ",");
    }

    /** a chat group's members: its creator (EmployeeID) first, then the employee ids of its MemberList text */
    static List<String> members(JSONObject g) {
        List<String> l = new ArrayList<>(Collections.singletonList(g.optString("EmployeeID")));
        for (String s : g.optString("MemberList").split(",")) {
            if (!s.trim().isEmpty() && !l.contains(s.trim())) l.add(s.trim());
        }
        return l;
    }

    /** the caller's employee id: the EmployeeID sent, else that of the user */
    private String caller(Map<String, String> p) throws JSONException {
        if (num(p.get("EmployeeID")) != 0) return p.get("EmployeeID");
        JSONObject u = first(select("users", Collections.singletonList("UserID=UserID"), p));
        return u == null ? "" : u.optString("EmployeeID");
    }

    /** changes chat group g as method asks; the reason it is refused, or null */
    private String chatGroup(String method, JSONObject g, Map<String, String> p) throws JSONException {
        String holder = g.optString("EmployeeID"), me = caller(p);
        List<String> members = members(g), ids = new ArrayList<>(), quiet = new ArrayList<>();
        for (String s : p.getOrDefault("MemberList", "").split(",")) {
            if (!s.trim().isEmpty()) ids.add(s.trim());
        }
        if (!members.contains(me)) return "您不是该群组的成员";
        switch (method) {
            case "AddMembers":
                if (ids.isEmpty()) return "请选择要添加的成员";
                for (String e : ids) {
                    if (first(select("employees", Collections.singletonList("E=EmployeeID"), new JSONObject().put("E", e))) == null) return "员工不存在";
                    if (!members.contains(e)) members.add(e);
                }
                break;
            case "DeleteMembers":
                if (!me.equals(holder)) return "只有群主才能删除成员";
                if (ids.isEmpty()) return "请选择要删除的成员";
                if (ids.contains(holder)) return "不能删除群主";
                members.removeAll(ids);
                break;
            case "SignOutGroup":
                if (me.equals(holder)) return "群主不能退出群组";
                members.remove(me);
                break;
            case "DissolveGroup":
                if (!me.equals(holder) || !holder.equals(p.get("HolderID"))) return "只有群主才能解散群组";
                remove("chatgroups", g);
                return null;
            case "SetMessageDisturbed":
                for (String s : g.optString("NotDisturbed").split(",")) {
                    if (!s.isEmpty() && !s.equals(me)) quiet.add(s);
                }
                if (Boolean.parseBoolean(p.get("IsNotDisturbed"))) quiet.add(me);
                g.put("NotDisturbed", String.join(",", quiet));
                return null;
            default:
                return null;
        }
        g.put("MemberList", String.join(",", members.subList(1, members.size())));
        return null;
    }

    /** what GetGroupDetailByID answers of group g to employee me */
    private JSONObject groupDetail(JSONObject g, String me) throws JSONException {
        JSONArray list = new JSONArray();
        for (String e : members(g)) {
            JSONObject emp = first(select("employees", Collections.singletonList("E=EmployeeID"), new JSONObject().put("E", e)));
            list.put(new JSONObject().put("MemberID", num(e)).put("MemberName", emp == null ? "" : emp.optString("Name")));
        }
        return new JSONObject().put("GroupName", g.optString("Name")).put("IsGag", g.optBoolean("IsGag"))
                .put("IsNotDisturbed", Arrays.asList(g.optString("NotDisturbed").split(",")).contains(me))
                .put("Total", list.length()).put("IsHaveRight", me.equals(g.optString("EmployeeID"))).put("MemberList", list);
    }

    private List<JSONObject> select(String coll, List<String> f, Map<String, String> p) throws JSONException {
        return select(coll, f, new JSONObject(p));
    }

    private List<JSONObject> select(String coll, List<String> f, JSONObject p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(coll)) {
            if (matches(r, f, p)) {
                out.add(r);
            }
        }
        for (String t : f) {
            int i = Math.max(t.indexOf('>'), t.indexOf('<'));
            if (i > 0) {
                String field = t.substring(i + 1);
                int sign = t.charAt(i) == '>' ? 1 : -1;
                out.sort((a, b) -> sign * Double.compare(dbl(a.opt(field)), dbl(b.opt(field))));
                return out.size() > PAGE ? new ArrayList<>(out.subList(0, PAGE)) : out;
            }
        }
        return out;
    }

    private static boolean matches(JSONObject r, List<String> f, JSONObject p) throws JSONException {
        for (String t : f) {
            if (t.startsWith("#") || t.contains(":=")) {
                continue;
            }
            int i;
            if ((i = t.indexOf(':')) > 0) {
                if (!eq(r.opt(t.substring(0, i)), t.substring(i + 1))) return false;
                continue;
            }
            String name = t.replaceAll("[=<>~{].*", "");
            String v = p.optString(name);
            if (v.isEmpty() || v.equals("0")) {
                continue;
            }
            if ((i = t.indexOf('=')) > 0) {
                boolean any = false;
                for (String one : v.split("[,;]")) {
                    any |= eq(r.opt(t.substring(i + 1)), one.trim());
                }
                if (!any) return false;
            } else if ((i = Math.max(t.indexOf('>'), t.indexOf('<'))) > 0) {
                double d = dbl(r.opt(t.substring(i + 1))) - dbl(v);
                if (t.charAt(i) == '>' ? d <= 0 : d >= 0) return false;
            } else if (t.endsWith("~")) {
                if (!r.toString().contains(v)) return false;
            } else if (t.endsWith("{}") && v.startsWith("{")) {
                JSONObject q = new JSONObject(v);
                for (Iterator<String> k = q.keys(); k.hasNext(); ) {
                    String key = k.next(), want = q.optString(key);
                    String field = fieldNamed(r, key);
                    if (want.isEmpty() || want.equals("0")) continue;
                    if (field != null ? !eq(r.opt(field), want) : !r.toString().contains(want)) return false;
                }
            }
        }
        return true;
    }

    /** the record an add or set writes: the Value bill (XML or JSON) and the other parameters */
    private static JSONObject input(Map<String, String> p, List<String> f, boolean adding) throws JSONException {
        String v = p.getOrDefault("Value", "").trim();
        JSONObject r = v.startsWith("<") ? xmlToJson(v) : v.startsWith("{") ? new JSONObject(v) : new JSONObject();
        if (!v.isEmpty() && !v.startsWith("<") && !v.startsWith("{")) {
            r.put("Value", v);
        }
        for (String t : f) {
            JSONObject inner = t.startsWith("^") ? r.optJSONObject(t.substring(1)) : null;
            for (Iterator<String> k = inner == null ? Collections.<String>emptyIterator() : inner.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!r.has(key)) r.put(key, inner.opt(key));
            }
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("DbName") && !e.getKey().equals("Value") && !r.has(e.getKey()) && (adding || !e.getKey().equals("UserID"))) {
                r.put(e.getKey(), e.getValue());
            }
        }
        for (String t : f) {
            int i = t.indexOf(':');
            if (i > 0 && (adding || t.contains(":="))) {
                String c = t.substring(t.contains(":=") ? i + 2 : i + 1);
                r.put(t.substring(0, i), c.equals("$now") ? now() : c.startsWith("$") ? p.get(c.substring(1)) : c);
            } else if (adding && (i = t.indexOf('=')) > 0 && p.containsKey(t.substring(0, i))) {
                r.put(t.substring(i + 1), p.get(t.substring(0, i)));
            } else if (!adding && (i = t.indexOf('=')) > 0) {
                r.remove(t.substring(0, i));
            }
        }
        return r;
    }

    private Object assignId(String coll, JSONObject r, String field) throws JSONException {
        if (dbl(r.opt(field)) == 0) {
            double max = 0;
            for (JSONObject x : rows(coll)) {
                max = Math.max(max, dbl(x.opt(field)));
            }
            for (JSONObject w : coll.equals("bills") ? rows("work") : Collections.<JSONObject>emptyList()) { // a bill is its kind and number: nor a number a to-do row of its kind uses (its bill carried in the row or not held), or that row's records
                if (!eq(kind(w), r.optString("EntityID"))) continue;
                max = Math.max(max, dbl(w.opt("KID")));
                for (JSONObject o : rows("opinions")) {
                    if (eq(o.opt("MsgId"), w.optString("MsgID"))) max = Math.max(max, dbl(o.opt("KID")));
                }
            }
            r.put(field, (long) max + 1);
        }
        return r.opt(field);
    }

    private JSONObject company(String db) {
        for (JSONObject c : rows("companies")) {
            if (c.optString("DbName").equalsIgnoreCase(db)) return c;
        }
        return null;
    }

    private JSONArray array(String c) throws JSONException {
        if (data.optJSONArray(c) == null) {
            data.put(c, new JSONArray());
        }
        return data.optJSONArray(c);
    }

    private void remove(String coll, JSONObject r) throws JSONException {
        JSONArray a = array(coll);
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.opt(i) == r) a.remove(i);
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            into.put(key, from.opt(key));
        }
    }

    /** an approver's form into its bill: an element of both field by field, and what the form leaves empty keeps the bill's value */
    private static void keep(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            Object v = from.opt(key);
            if (v instanceof JSONObject && into.opt(key) instanceof JSONObject) keep(into.getJSONObject(key), (JSONObject) v);
            else if (!"".equals(v) || !into.has(key)) into.put(key, v);
        }
    }

    private static JSONObject first(List<JSONObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    private static String fieldNamed(JSONObject r, String name) {
        for (Iterator<String> k = r.keys(); k.hasNext(); ) {
            String key = k.next();
            if (key.equalsIgnoreCase(name)) return key;
        }
        return null;
    }

    private static boolean eq(Object a, String b) {
        String s = a == null || a == JSONObject.NULL ? "" : String.valueOf(a);
        if (s.equals(b) || (s.isEmpty() && (b.equals("0") || b.equals("false")))) return true;
        try {
            return Double.parseDouble(s) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return s.equalsIgnoreCase(b);
        }
    }

    private static double dbl(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(Object o) {
        return (int) dbl(o);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** an XML bill as JSON: an element with elements is an object, a repeated name an array */
    static JSONObject xmlToJson(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            Object v = toJson(root);
            return v instanceof JSONObject ? (JSONObject) v : new JSONObject().put(root.getTagName(), v);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML: " + e.getMessage());
        }
    }

    private static Object toJson(Element e) throws JSONException {
        JSONObject o = new JSONObject();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = ((Element) n).getTagName();
                Object v = toJson((Element) n);
                if (o.has(name)) {
                    if (!(o.opt(name) instanceof JSONArray)) o.put(name, new JSONArray().put(o.opt(name)));
                    o.optJSONArray(name).put(v);
                } else {
                    o.put(name, v);
                }
            }
        }
        return o.length() == 0 ? e.getTextContent() : o;
    }

    /** element per key; an array is one element per item under its key (an empty one as an empty element) */
    static String xml(String name, Object v) {
        StringBuilder sb = new StringBuilder();
        xml(sb, name, v);
        return sb.toString();
    }

    private static void xml(StringBuilder sb, String name, Object v) {
        if (v instanceof JSONArray && ((JSONArray) v).length() > 0) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                xml(sb, name, ((JSONArray) v).opt(i));
            }
            return;
        }
        sb.append('<').append(name).append('>');
        if (v instanceof JSONObject) {
            for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext(); ) {
                String key = k.next();
                xml(sb, key, ((JSONObject) v).opt(key));
            }
        } else if (v != null && v != JSONObject.NULL && !(v instanceof JSONArray)) {
            sb.append(esc(String.valueOf(v)));
        }
        sb.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
