/*
 * Fetches a work list from a SOAP service on a background thread and turns the reply into
 * WorkItemInfo entries for the caller. doInBackground builds the request from stored config plus
 * the type, last ID and entity ID given to the constructor. onPostExecute unwraps the response
 * result, parseXml deserializes it into a MyWorkBean, and bindListView hands each MyWorkItem to
 * SerializableEntityByType, which picks a bind method by the item's content type. The bind methods
 * that SerializableEntityByType calls append to the shared GolabEntityList, which goes whole to
 * OklistenerSource once parsing ends. Failures reach failListenerSource as a message.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Affix;
import jeez.pms.bean.Affixs;
import jeez.pms.bean.Announce;
import jeez.pms.bean.Announces;
import jeez.pms.bean.CheckWork;
import jeez.pms.bean.CheckWorks;
import jeez.pms.bean.Complain;
import jeez.pms.bean.Complains;
import jeez.pms.bean.ContentItem;
import jeez.pms.bean.DeviceMaintain;
import jeez.pms.bean.DeviceService;
import jeez.pms.bean.Email;
import jeez.pms.bean.Emails;
import jeez.pms.bean.Items;
import jeez.pms.bean.JoinEmployees;
import jeez.pms.bean.Journal;
import jeez.pms.bean.JournalItem;
import jeez.pms.bean.Journals;
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.LicenseBorrows;
import jeez.pms.bean.LogItems;
import jeez.pms.bean.MainTain;
import jeez.pms.bean.MaintainUndealData;
import jeez.pms.bean.Message;
import jeez.pms.bean.Messages;
import jeez.pms.bean.MyCalendar;
import jeez.pms.bean.MyCalendars;
import jeez.pms.bean.MyWorkBean;
import jeez.pms.bean.MyWorkContent;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.NewScanBill;
import jeez.pms.bean.OutWork;
import jeez.pms.bean.OutWorks;
import jeez.pms.bean.OvertimeApply;
import jeez.pms.bean.OvertimeApplys;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.TiaoXiu;
import jeez.pms.bean.TiaoXius;
import jeez.pms.bean.TravelApplies;
import jeez.pms.bean.TravelApply;
import jeez.pms.bean.UnDealed;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.VacationApplies;
import jeez.pms.bean.VacationApply;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.affix.AffixListActivity;

import org.ksoap2.serialization.SoapObject;

/**
 * An AsyncTask instance can be executed only once, so GolabEntityList and newScanBill are filled
 * during a single run and describe only that run's response.
 */
public class GetWorkDataListAsync extends AsyncTask<Void, Void, SoapObject> {

    private static final String tag = "GetWorkDataListAsync";
    /**
     * Supplies the stored DbNumber and UserID config values, is passed to ServiceHelper.Invoke,
     * and is handed to convertAffixModelToAffix when attachments are converted.
     */
    private Context _cxt;
    /**
     * Every bind method appends here in the order items arrive, and nothing in this class clears
     * the list, so what OklistenerSource receives holds all entries built in this run.
     */
    private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
    /**
     * Receives GolabEntityList after a successful response; the constructor creates it.
     */
    public ListenerSource OklistenerSource;
    /**
     * Set by parseXml from the deserialized MyWorkBean; it stays null when no bean is parsed or
     * the bean has no bill.
     */
    private NewScanBill newScanBill;
    public boolean mIsNoReaded;
    /**
     * The three request values are fixed at construction; mType is also read later by
     * SerializableEntityByType to decide how type 2272284 items are bound.
     */
    private int mType;
    private int mEntityID;
    private int mLastID;

    /**
     * 错误回调
     */
    public ListenerSource failListenerSource;

    /**
     * construction
     *
     * @param _cxt
     * @param lastID
     * @param type
     * @param entityID
     */
    public GetWorkDataListAsync(Context _cxt, int lastID, int type, int entityID) {
        // Both listener sources are created here, so they are non-null unless a caller replaces
        // the public fields.
        this._cxt = _cxt;
        this.OklistenerSource = new ListenerSource();
        this.failListenerSource = new ListenerSource();
        mLastID = lastID;
        mType = type;
        mEntityID = entityID;
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        SoapObject soap = null;
        // The database number and user ID come from stored config, and the other three values come
        // from the constructor. Example: new GetWorkDataListAsync(ctx, 0, 2, 0) sends TYPE 2,
        // TEMPORARYID 0 and EntityID 0 along with the two config values.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
        map.put(Config.TYPE, mType);
        map.put(Config.TEMPORARYID, mLastID);
        map.put("EntityID", mEntityID);
        try {
            // Runs on the worker thread. On any exception the failure listener is notified from
            // this thread with the exception message and soap stays null, so onPostExecute then
            // skips all parsing and adds no second callback.
            soap = ServiceHelper.Invoke(
                    Config.GETWORKDATALIST, map, _cxt);
        } catch (Exception exp) {

            if (failListenerSource != null)
                failListenerSource.notifyEvent(exp.getMessage());
        }
        return soap;
    }

    /**
     * 异步操作完成
     */
    @Override
    protected void onPostExecute(SoapObject result) {
        // A null result, or an empty first property, ends the method without any callback. An
        // empty reply therefore produces neither a success nor a failure notification.
        if (result != null) {
            // The service's answer is read as the string form of the first property of the SOAP
            // body, and that string is expected to be response-result XML.
            String xml = result.getProperty(0).toString();
            if (!TextUtils.isEmpty(xml)) {
                Log.i(tag, xml);
                // Any exception from here on is passed to failListenerSource as its message, so a
                // malformed response still produces a failure callback.
                try {
                    ResponseResult responseResult = XmlHelper.deResponseResultSerialize(xml);
                    // Only a successful ResponseResult reaches parseXml; otherwise its own error
                    // message becomes the failure payload.
                    if (responseResult.isSuccess()) {
                        // The response result's string form is what parseXml treats as the
                        // work-bean XML.
                        String strDetails = responseResult.toString();
                        // parseXml catches its own exceptions. A body that fails to deserialize
                        // therefore still falls through to the success callback, with whatever
                        // entries were appended before the failure, possibly none.
                        parseXml(strDetails);
                        if (newScanBill != null)
                            failListenerSource.notifyEvent(newScanBill);
                        // The whole accumulated list is sent once, after every item of the
                        // response has been bound.
                        OklistenerSource.notifyEvent(GolabEntityList);
                    } else {
                        failListenerSource.notifyEvent(responseResult.getErrorMessage());
                    }
                } catch (Exception e) {
                    failListenerSource.notifyEvent(e.getMessage());
                }
            }
        }
        super.onPostExecute(result);
    }

    /**
     * 返回的 xml 转换成 Java 对象。
     *
     * @param xml
     */
    private void parseXml(String xml) {
        // An empty string leaves newScanBill null and the list empty, and onPostExecute then
        // reports success with an empty list.
        if (!TextUtils.isEmpty(xml)) {
            try {
                // Any exception in this block is printed and swallowed, including one from
                // bindListView such as a null content object. Entries appended before the
                // exception stay in GolabEntityList.
                MyWorkBean workBean = XmlHelper.deMyWorkBeanSerialize(xml);

                if (workBean != null) {
                    // newScanBill is captured before binding starts, so it is kept even if a later
                    // bind step throws.
                    this.newScanBill = workBean.getNewScanBill();
                    bindListView(workBean.getContent());
                    Log.i("zhangjie", "xml = " + xml);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按待办类型逐项序列化，跳过没有 xml 的项
     *
     * @param content
     */
    private void bindListView(MyWorkContent content) {
        // A null or empty item list adds nothing. The items are bound in list order, which is the
        // order their entries appear in the result.
        List<MyWorkItem> workItems = content.getItems();
        if (workItems != null && workItems.size() > 0) {
            //遍历 workItems
            for (MyWorkItem item : workItems) {
                int modeType = item.getContentType();
                // Items whose getItemXml() is empty are skipped before dispatch. The bind methods
                // themselves parse the item's toString() rather than this value.
                if (TextUtils.isEmpty(item.getItemXml())) {
                    continue;
                }
                SerializableEntityByType(modeType, item);
            }
        }
    }

    /**
     * 判断 待办类型  然后  序列化对象
     *
     * @param modeType
     * @param item
     */
    private void SerializableEntityByType(int modeType, MyWorkItem item) {
        Log.i("zhangjie", "modeType = " + modeType);
        // Dispatches on the item's content type. Types -5, -4 and -1 go to bindEmails, 881 goes to
        // bindAnnounce and then bindUnDeal, 902 to bindMessages, 2271098 to bindCalendar, and
        // 2271154 to bindOutWork. Type 2272284 depends on mType. Every other listed type, and
        // every unlisted one through default, goes to bindUnDeal, which stores the content type
        // itself as the entry's EntityID.
        switch (modeType) {
            case -5://邮件
                // The content type is passed through so the email entries keep -5, -4 or -1 as
                // their EntityID.
                bindEmails(item, -5);
                break;
            case -4://邮件
                bindEmails(item, -4);
                break;
            case -3:
                bindUnDeal(item);
                break;
            case -2:
                bindUnDeal(item);
                break;
            case -1://邮件
                bindEmails(item, -1);
                break;
            case 506:
                bindUnDeal(item);
                break;
            case 510:
                bindUnDeal(item);
                break;
            case 849:
                bindUnDeal(item);
                break;
            case 874:
                bindUnDeal(item);
                break;
            case 881://公告
                // Both parsers run on the same item, and each appends whatever entries it can
                // deserialize from it, with the announcement entries first.
                bindAnnounce(item);
                bindUnDeal(item);
                break;
            case 902://短信
                bindMessages(item);
                break;
            case 2270077:
                bindUnDeal(item);
                break;
            case 2270392:
                bindUnDeal(item);
                break;
            case 2270395:
                bindUnDeal(item);
                break;
            case 2270774:
                bindUnDeal(item);
                break;
            case 2270783:
                bindUnDeal(item);
                break;
            case 2270785:
                bindUnDeal(item);
                break;
            case 2271098://公共日历
                bindCalendar(item);
                break;
            case 2271138:
                bindUnDeal(item);
                break;
            case 2271154://外勤申请
                bindOutWork(item);
                break;
            case 2271156:
                bindUnDeal(item);
                break;
            case 2272249:
                bindUnDeal(item);
                break;
            case 2272284://证照借用
            {
                // The item is parsed as license-borrow records only when the request type is 2;
                // any other mType treats it like the generic items. Example: constructed with type
                // 2, a 2272284 item goes to bindLicenseBorrow, while with type 1 the same item
                // goes to bindUnDeal.
                if (mType == 2)
                    bindLicenseBorrow(item);
                else
                    bindUnDeal(item);

            }
            break;
            case 2273018:
                bindUnDeal(item);
                break;
            case 2273125:
                bindUnDeal(item);
                break;
            case 2274370:
                bindUnDeal(item);
                break;
            default:
                bindUnDeal(item);
                break;
        }
    }

    /**
     * 绑定   设备维护
     *
     * @param item
     */
    private void bindDeviceMaintain(MyWorkItem item) {
        // Parses the item's string form as a DeviceService and adds one entry per MainTain record.
        // Each entry gets the archive name as its subject, the failure content as its body and
        // EntityID 2270395. A parse exception is printed and leaves deviceService null, so nothing
        // is added.
        DeviceService deviceService = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            deviceService = XmlHelper.deDeviceServiceSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceService != null) {
            List<MainTain> mainTains = deviceService.getMainTain();
            if (mainTains != null && mainTains.size() > 0) {
                for (MainTain maintain : mainTains) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(maintain.getArchives().getName());
                    info.setContent(maintain.getFailurecontent());
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270395);
                    info.setEntity(maintain);
                    info.setEmployeeID(maintain.getEmployeeID());
                    // LastID, IsCommunicate and ReadOnly are copied from the containing
                    // MyWorkItem, so every entry built from one item shares them. The other bind
                    // methods follow the same rule.
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定 外勤申请
     *
     * @param item
     */
    private void bindOutWork(MyWorkItem item) {
        // Parses the item as OutWorks and builds one entry per record, with a fixed subject and
        // EntityID 2271154. An empty string form returns before parsing, and a parse exception
        // leaves outWorks null.
        OutWorks outWorks = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            Log.i("GetWorkDataListAsync", xml);
            outWorks = XmlHelper.deOutWorksSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (outWorks != null) {
            List<OutWork> works = outWorks.getOutWorks();
            if (works != null && works.size() > 0) {
                for (OutWork work : works) {
                    WorkItemInfo info = new WorkItemInfo();
                    MessageFormat.format("组织机构：{0}\n开始时间：{1}\n结束时间：{2}\n单位：{3}\n地址：{4}\n事由：{5}", work.getOrgName(), work.getStartTime(), work.getEndTime(), work.getCustomer(), work.getPlace(), work.getEventItem());

                    // The detail rows appear in the order customer, place, reason, start time.
                    // Each row is a new ContentItem because the list keeps references, and reusing
                    // one object would make every row show the last values.
                    List<ContentItem> items = new ArrayList<>();

                    ContentItem item1 = new ContentItem();
                    item1.setName("单位");
                    item1.setValue(work.getCustomer());
                    items.add(item1);

                    item1 = new ContentItem();
                    item1.setName("地址");
                    item1.setValue(work.getPlace());
                    items.add(item1);

                    item1 = new ContentItem();
                    item1.setName("事由");
                    item1.setValue(work.getEventItem());
                    items.add(item1);

                    item1 = new ContentItem();
                    item1.setName("开始时间");
                    item1.setValue(work.getStartTime());
                    items.add(item1);

                    info.setItems(items);
                    info.setSubject("外勤");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2271154);
                    info.setEntity(work);
                    info.setEmployeeID(work.getEmployeeID());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    // Sender and department come from the record itself, while group type and sex
                    // ID come from the containing item.
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(work.getDeptName());
                    info.setSexID(item.getSexID());
                    info.setSender(work.getEmployeeName());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定  签到
     *
     * @param item
     */
    private void bindCheckWork(MyWorkItem item) {
        // Parses the item as CheckWorks. Each record becomes an entry with its type name as
        // subject, its memo as body and EntityID 2270077. Employee ID comes from the record.
        CheckWorks checkworks = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            checkworks = XmlHelper.deCheckWorksSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkworks != null) {
            List<CheckWork> works = checkworks.getList();
            if (works != null && works.size() > 0) {
                for (CheckWork work : works) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(work.getTypeName());
                    info.setContent(work.getMemo());
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270077);
                    info.setEntity(work);
                    info.setEmployeeID(work.getEmployeeID());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定客户投诉
     *
     * @param item
     */
    private void bindCustomerComplain(MyWorkItem item) {
        // Parses the item as Complains. Each complaint becomes an entry with the customer name as
        // subject, the complaint text as body and EntityID 510.
        Complains complains = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            complains = XmlHelper.deComplainsSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (complains != null) {
            List<Complain> lists = complains.getList();
            if (lists != null && lists.size() > 0) {
                for (Complain complain : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(complain.getCustomerName());
                    info.setContent(complain.getContent());
                    info.setSendTime(item.getDate());
                    info.setEntityID(510);
                    info.setEntity(complain);
                    info.setEmployeeID(complain.getEmployeeID());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定公共日历
     *
     * @param item
     */
    private void bindCalendar(MyWorkItem item) {
        // Parses the item as MyCalendars and builds one entry per calendar, with EntityID 2271098
        // and the calendar's subject and attachment ID.
        MyCalendars myCalendar = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            Log.i("zhangjie", xml);
            myCalendar = XmlHelper.deMyCalendarsSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myCalendar != null) {
            List<MyCalendar> calendars = myCalendar.getCalendars();
            if (calendars != null && calendars.size() > 0) {
                for (MyCalendar calendar : calendars) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(calendar.getSubject());
                    // The participant string is built from the container's joins list, not from
                    // each calendar, so every calendar in one item gets the same value. Example:
                    // joins named A and B give "A;B;" with a trailing separator, and no joins give
                    // an empty string.
                    List joins = myCalendar.getJoins();
                    String joinsNames = "";
                    if (joins != null && joins.size() > 0) {
                        for (int i = 0; i < joins.size(); i++) {
                            joinsNames += ((JoinEmployees) joins.get(i)).getEmployeeName() + ";";
                        }
                    }
                    // The built string overwrites the calendar's own joins before the rows are
                    // made, so the calendar stored as the entry's entity carries it too.
                    calendar.setJoins(joinsNames);
                    List<ContentItem> items = new ArrayList<>();
                    ContentItem item1 = new ContentItem();
                    // A row is added only when its value is present. Participants are tested with
                    // isEmpty, but address and remark are only checked against null, so an empty
                    // address still yields a row.
                    if (!TextUtils.isEmpty(calendar.getJoins())) {
                        item1.setName("参与者");
                        item1.setValue(calendar.getJoins());
                        items.add(item1);
                    }

                    item1 = new ContentItem();
                    if (calendar.getAddress() != null) {
                        item1.setName("地点");
                        item1.setValue(calendar.getAddress());
                        items.add(item1);
                    }

                    item1 = new ContentItem();
                    if (calendar.getContent() != null) {
                        item1.setName("备注");
                        item1.setValue(calendar.getContent());
                        items.add(item1);
                    }

                    // The sender is the local user's name from the personal-data store. It is read
                    // once per calendar, and the shared database is closed right after each read.
                    // A null or empty name leaves the sender as an empty string.
                    SelfInfoDb infoDb = new SelfInfoDb();
                    PersonalData personalData = infoDb.getPersonalData();
                    DatabaseManager.getInstance().closeDatabase();
                    String name = "";
                    if (!TextUtils.isEmpty(personalData.getName()))
                        name = personalData.getName();
                    info.setItems(items);
                    info.setSendTime(item.getDate());
                    info.setEntityID(2271098);
                    info.setEntity(calendar);
                    info.setEmployeeID(calendar.getEmployeeID());
                    info.setSender(name);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    info.setAccessoriesID(calendar.getAccessoriesID());
                    info.setJoins(joinsNames);
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定   设备保养
     *
     * @param item
     */
    private void bindEquipMaintainPlan(MyWorkItem item) {
        // Parses the item as MaintainUndealData. Each DeviceMaintain record becomes an entry with
        // a fixed subject, its content as body and EntityID 2270392.
        MaintainUndealData undealData = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            undealData = XmlHelper.deMaintainUndealDataSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (undealData != null) {
            List<DeviceMaintain> equipMaintainPlans = undealData
                    .getMaintainUndeal();
            if (equipMaintainPlans != null && equipMaintainPlans.size() > 0) {
                for (DeviceMaintain equipMaintainPlan : equipMaintainPlans) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject("设备保养");
                    info.setContent(equipMaintainPlan.getContent());
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270392);
                    info.setEntity(equipMaintainPlan);
                    info.setEmployeeID(equipMaintainPlan.getEmployeeID());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    // 绑定邮件
    private void bindEmails(MyWorkItem item, int entityID) {
        // Parses the item as Emails and builds one entry per email, carrying the entity ID chosen
        // by the dispatch switch.
        Emails emails = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            emails = XmlHelper.deEmailSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emails != null) {
            List<ContentItem> list2 = new ArrayList<ContentItem>();
            List<Email> lists = emails.getList();
            if (lists != null && lists.size() > 0) {
                for (Email email : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    String subject = email.getSubject();
                    // A null subject becomes an empty string, and content and sender name get the
                    // same treatment below, so these fields are never null when set by this
                    // method.
                    info.setSubject(subject == null ? "" : email.getSubject());
                    // The email body becomes the single detail row, in a new list for each email.
                    ContentItem item1 = new ContentItem();
                    item1.setName("邮件内容");
                    item1.setValue(email.getContent() == null ? "" : email
                            .getContent());
                    List<ContentItem> list1 = new ArrayList<ContentItem>();
                    list1.add(item1); // 增加对象设置
                    info.setItems(list1);
                    info.setSender(email.getSenderName() == null ? "" : email
                            .getSenderName());
                    info.setSendTime(item.getDate());
                    info.setEntityID(entityID);
                    // The message ID is kept as the entry's KID, next to the email object stored
                    // as the entity.
                    info.setKID(email.getMessageID());
                    info.setEntity(email);
                    info.setEmployeeID(email.getEmployeeID());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    // The receiver joins the inner and outer receivers with no separator added.
                    // Example: inner "A;" and outer "B" give "A;B", an inner value alone is used
                    // as is, and if both are empty the receiver stays empty.
                    String receiver = "";
                    if (!TextUtils.isEmpty(email.getInnerReceiver())) {
                        receiver = email.getInnerReceiver();
                    }
                    if (!TextUtils.isEmpty(email.getOutReceiver())) {
                        receiver += email.getOutReceiver();
                    }
                    info.setReceiver(receiver);
                    info.setIsRead(email.isIsread());
                    info.setImportanceName(email.getImportanceName());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定  公告
     *
     * @param item
     */
    private void bindAnnounce(MyWorkItem item) {
        // Parses the item as Announces. Each announcement's name becomes the subject. Its content
        // is placed in the single row's name with no value set, and a null content becomes an
        // empty name.
        Announces announces = null;
        try {
            String xml = item.toString();
            Log.i("zhangjie", "xml = " + xml);
            if (TextUtils.isEmpty(xml))
                return;
            announces = XmlHelper.deAnnounceSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (announces != null) {
            List<Announce> lists = announces.getList();
            if (lists != null && lists.size() > 0) {
                for (Announce a : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(a.getName());

                    ContentItem item1 = new ContentItem();
                    item1.setName(a.getContent() == null ? "" : a.getContent());
                    List<ContentItem> list1 = new ArrayList<ContentItem>();
                    list1.add(item1); // 增加对象设置
                    info.setItems(list1);
                    info.setSender(a.getEmployee());
                    info.setSendTime(item.getDate());
                    // EntityID is fixed at 881 here. The bindUnDeal call on the same item stores
                    // the item's content type, which is also 881 on that path.
                    info.setEntityID(881);
                    info.setKID(a.getAnnounceID());
                    info.setEntity(a);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    info.setEmployeeID(a.getEmployeeID());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定 短信
     *
     * @param item
     */
    private void bindMessages(MyWorkItem item) {
        // Parses the item as Messages. Each message becomes an entry with a fixed subject, its
        // content in the single row's name, EntityID 902 and the message ID as KID.
        Messages messages = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            messages = XmlHelper.deMessageSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messages != null) {
            List<Message> lists = messages.getList();
            if (lists != null && lists.size() > 0) {
                for (Message m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSender(m.getSender());
                    info.setSubject("短信");
                    ContentItem item1 = new ContentItem();
                    item1.setName(m.getContent() == null ? "" : m.getContent());
                    List<ContentItem> list1 = new ArrayList<ContentItem>();
                    list1.add(item1); // 增加对象设置
                    info.setItems(list1);

                    info.setSender(m.getSender());
                    info.setSendTime(item.getDate());
                    info.setEntityID(902);
                    info.setKID(m.getID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    info.setEmployeeID(m.getEmployeeID());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * 绑定 文件共享
     *
     * @param item
     */
    private void bindAffix(MyWorkItem item) {
        // Parses the item as Affixs. Each record gets its subject and remark, an empty sender,
        // EntityID 2271156 and its affix ID as KID.
        Affixs affixs = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            affixs = XmlHelper.deAffixsSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (affixs != null) {
            List<Affix> lists = affixs.getAffixs();
            if (lists != null && lists.size() > 0) {
                // One AffixListActivity instance is created per item and used to call
                // convertAffixModelToAffix with _cxt. The converted object, not the raw Affix, is
                // stored as the entity.
                AffixListActivity activity = new AffixListActivity();
                for (Affix m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject(m.getSubject());
                    info.setContent(m.getRemark());
                    info.setSender("");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2271156);
                    info.setKID(m.getAffixID());
                    info.setEntity(activity.convertAffixModelToAffix(_cxt, m));
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    // 绑定 证照借用
    private void bindLicenseBorrow(MyWorkItem item) {
        // Parsing, the personal-data read and entry building all sit in one try whose catch is
        // empty. Any exception ends the method without a trace, and entries already appended stay
        // in the list.
        String name = "";
        LicenseBorrows borrows = null;
        int employeeID = 0;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            Log.i("GetWorkDataListAsync", xml);
            borrows = XmlHelper.deLicenseBorrowSerialize(xml);

            if (borrows != null) {
                List<LicenseBorrow> lists = borrows.getList();

                // 人员信息
                SelfInfoDb infoDb = new SelfInfoDb();
                // Sender name and employee ID come from the local user's personal data, read once
                // for the whole item. Every entry from this item gets those two values, and the
                // database is closed right after the read.
                PersonalData personalData = infoDb.getPersonalData();
                DatabaseManager.getInstance().closeDatabase();

                if (!TextUtils.isEmpty(personalData.getName()))
                    name = personalData.getName();

                employeeID = personalData.getEmployeeID();

                if (lists != null && lists.size() > 0) {
                    for (LicenseBorrow m : lists) {
                        WorkItemInfo info = new WorkItemInfo();
                        // The rows list license name, license type and borrower in that order,
                        // each as a new ContentItem.
                        List<ContentItem> items = new ArrayList<>();
                        ContentItem item1 = new ContentItem();
                        item1.setName("证照名称");
                        item1.setValue(m.getLicensename());
                        items.add(item1);

                        item1 = new ContentItem();
                        item1.setName("证照类型");
                        item1.setValue(m.getLicensetype());
                        items.add(item1);

                        item1 = new ContentItem();
                        item1.setName("借用人");
                        item1.setValue(m.getBorrower());
                        items.add(item1);


                        info.setItems(items);
                        // The subject shows whether the license is still out: a record whose
                        // isIsReturn is false gets the label marking it as not returned.
                        if (!m.isIsReturn())
                            info.setSubject("证照借用(未退还)");
                        else
                            info.setSubject("证照借用");
                        info.setSender(name);
                        info.setSendTime(item.getDate());
                        info.setEntityID(2272284);
                        info.setKID(m.getID());
                        info.setEntity(m);
                        info.setLastID(item.getTemporaryID());
                        info.setIsCommunicate(item.getIsCommunicate());
                        info.setReadOnly(item.getReadOnly());
                        info.setEmployeeID(employeeID);
                        info.setGroupType(item.getGroupType());
                        info.setDeptName(item.getDeptName());
                        info.setSexID(item.getSexID());
                        GolabEntityList.add(info);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 绑定 日志
     *
     * @param item
     */
    private void bindLogs(MyWorkItem item) {
        // Parses the item as Journals and builds one entry per journal, with EntityID 2272249 and
        // the journal ID as KID.
        Journals logs = null;
        try {
            String xml = item.toString();
            Log.i("GetWorkDataListAsync",xml);
            if (TextUtils.isEmpty(xml))
                return;
            logs = XmlHelper.deJournalSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (logs != null) {
            List<Journal> lists = logs.getList();
            if (lists != null && lists.size() > 0) {
                for (Journal m : lists) {
                    WorkItemInfo info = new WorkItemInfo();

                    ContentItem item1;

                    // Subject and detail rows are set only when the journal has at least one item,
                    // and only the first journal item is used. Otherwise the entry is still added,
                    // but without a subject or rows.
                    LogItems logItems = m.getLogItems();
                    if (logItems != null) {
                        List<JournalItem> journalItems = logItems.getItems();
                        if (journalItems != null && journalItems.size() > 0) {
                            info.setSubject(journalItems.get(0).getItem());
                            List<ContentItem> items = new ArrayList<>();
                            item1 = new ContentItem();
                            // The plan-code row is always present. The progress, handled-matter
                            // and result rows are added only when their values are non-empty.
                            item1.setName("计划编码");
                            item1.setValue(m.getProgramname());
                            items.add(item1);

                            if (!TextUtils.isEmpty(m.getProgress())) {
                                item1 = new ContentItem();
                                item1.setName("完成进度");
                                item1.setValue(m.getProgress());
                                items.add(item1);
                            }
                            if (!TextUtils.isEmpty(journalItems.get(0).getItem())) {
                                item1 = new ContentItem();
                                item1.setName("处理事项");
                                item1.setValue(journalItems.get(0).getItem());
                                items.add(item1);
                            }
                            if (!TextUtils.isEmpty(journalItems.get(0).getResult())) {
                                item1 = new ContentItem();
                                item1.setName("处理结果");
                                item1.setValue(journalItems.get(0).getResult());
                                items.add(item1);
                            }
                            info.setItems(items);
                        }
                    }
                    // 人员信息
                    SelfInfoDb infoDb = new SelfInfoDb();
                    PersonalData personalData = infoDb.getPersonalData();
                    DatabaseManager.getInstance().closeDatabase();
                    String name = "";
                    if (!TextUtils.isEmpty(personalData.getName()))
                        name = personalData.getName();

                    int employeeID = personalData.getEmployeeID();

                    info.setSender(m.getEmployee());
                    info.setEmployeeID(employeeID);
                    info.setSendTime(item.getDate());
                    info.setEntityID(2272249);
                    info.setKID(m.getID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * Parses the item as OvertimeApplys. Each application becomes an entry with a fixed subject,
     * its reason as body, an empty sender, EntityID 2270783 and its ID as KID.
     */
    private void bindOverTime(MyWorkItem item) {
        OvertimeApplys applys = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            applys = XmlHelper.deOvertimeApplySerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (applys != null) {
            List<OvertimeApply> lists = applys.getList();
            if (lists != null && lists.size() > 0) {
                for (OvertimeApply m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject("加班申请单");
                    info.setContent(m.getApplyreason());
                    info.setSender("");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270783);
                    info.setKID(m.getID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    // 绑定休假申请
    private void bindVacation(MyWorkItem item) {
        // Parses the item as VacationApplies. Each application becomes an entry with a fixed
        // subject, its description as body, an empty sender, EntityID 2270774 and its ID as KID.
        VacationApplies vacations = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            vacations = XmlHelper.deVacationApplySerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vacations != null) {
            List<VacationApply> lists = vacations.getList();
            if (lists != null && lists.size() > 0) {
                for (VacationApply m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject("休假申请单");
                    info.setContent(m.getDescription());
                    info.setSender("");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270774);
                    info.setKID(m.getID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * Parses the item as TiaoXius. Each record becomes an entry with a fixed subject,
     * getWhyTiaoXiu as body, an empty sender, EntityID 2270785 and getTiaoxiuID as KID.
     */
    private void bindTiaoXiu(MyWorkItem item) {
        TiaoXius tiaoxius = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            tiaoxius = XmlHelper.deTiaoXiusSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tiaoxius != null) {
            List<TiaoXiu> lists = tiaoxius.getTiaoXius();
            if (lists != null && lists.size() > 0) {
                for (TiaoXiu m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject("调休申请单");
                    info.setContent(m.getWhyTiaoXiu());
                    info.setSender("");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2270785);
                    info.setKID(m.getTiaoxiuID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * Parses the item as TravelApplies. Each application becomes an entry with a fixed subject,
     * its reason as body, an empty sender, EntityID 2271138 and its apply ID as KID.
     */
    private void bindTravel(MyWorkItem item) {
        TravelApplies travels = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            travels = XmlHelper.deTravelAppliesSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (travels != null) {
            List<TravelApply> lists = travels.getTravelApplies();
            if (lists != null && lists.size() > 0) {
                for (TravelApply m : lists) {
                    WorkItemInfo info = new WorkItemInfo();
                    info.setSubject("出差申请单");
                    info.setContent(m.getReason());
                    info.setSender("");
                    info.setSendTime(item.getDate());
                    info.setEntityID(2271138);
                    info.setKID(m.getTravelApplyID());
                    info.setEntity(m);
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    GolabEntityList.add(info);
                }
            }
        }
    }

    /**
     * Handles every content type not given its own parser. The item is parsed as UnDealed, and
     * each Undeal record becomes one entry whose detail rows come from an XML fragment inside the
     * record's content.
     */
    private void bindUnDeal(MyWorkItem item) {
        UnDealed items = null;
        try {
            String xml = item.toString();
            if (TextUtils.isEmpty(xml))
                return;
            items = XmlHelper.deUnDealedSerialize(xml);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items != null) {


            List<Undeal> lists = items.getUndeal();
            if (lists != null && lists.size() > 0) {
                for (Undeal m : lists) {
                    WorkItemInfo info = new WorkItemInfo();

                    info.setSubject(m.getSubject());

                    String itemStr = m.getContent();
                    // Records with empty content get no rows, but they are still added.
                    if (!TextUtils.isEmpty(itemStr)) {
                        // 内容片段缺少 xml 声明，补上后再反序列化
                        itemStr = "<?xml version='1.0' encoding='utf_8'?>" + itemStr;
                        Log.i("GetWorkDataListAsync", itemStr);
                        // A failure here drops only the detail rows; the entry itself is still
                        // built and appended.
                        try {
                            Items list = XmlHelper.deItemsSerialize(itemStr);
                            if (list != null) {
                                info.setItems(list.getContentitems());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    info.setSender(m.getSender());
                    info.setSendTime(item.getDate());
                    // EntityID is the item's content type, so every type routed here, including
                    // unlisted ones, keeps its own number.
                    info.setEntityID(item.getContentType());
                    info.setKID(m.getKID());
                    info.setSourceID(m.getSourceID());
                    info.setMsgID(m.getMsgID());
                    info.setEntity(m);
                    info.setEmployeeID(m.getEmployeeID());
                    info.setExtendData(m.getExtendData());
                    info.setLastID(item.getTemporaryID());
                    info.setIsCommunicate(item.getIsCommunicate());
                    info.setReadOnly(item.getReadOnly());
                    // Only this method sets IsQD, CanAlterContact, importance, the suspension
                    // fields, source ID, message ID, extend data and bill number; the other bind
                    // methods do not set them.
                    info.setIsQD(item.getIsQD());
                    info.setCanAlterContact(item.getCanAlterContact());
                    info.setGroupType(item.getGroupType());
                    info.setDeptName(item.getDeptName());
                    info.setSexID(item.getSexID());
                    info.setImportance(m.getImportance());
                    info.setSuspended(m.getSuspended());
                    info.setSuspendReason(m.getSuspendReason());
                    info.setBillNo(m.getBillNo());
                    GolabEntityList.add(info);
                }
            }
        }
    }

}
