package jeezscreens;

import static jeez.pms.jobs.TodoJobsTest.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.Community;
import jeez.pms.bean.DispatchEntity;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.bean.FlowInfoDetails;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.Room;
import jeez.pms.bean.SortModel;
import jeez.pms.bean.TradeRecordBean;
import jeez.pms.bean.VacationItem;
import jeez.pms.chat.activity.ChangeChatNameActivity;
import jeez.pms.chat.activity.CreateGroupActivity2;
import jeez.pms.chat.activity.CreateGroupActivity3;
import jeez.pms.chat.activity.DeleteMemberActivity;
import jeez.pms.chat.activity.GroupinformationActivity;
import jeez.pms.chat.activity.ShowPictureActivity;
import jeez.pms.mobilesys.DeptWorkerActivity;
import jeez.pms.mobilesys.EmployeeMapActivity;
import jeez.pms.mobilesys.FlowInfoDetailActivity;
import jeez.pms.mobilesys.GetTypeActivity;
import jeez.pms.mobilesys.MeetingRoomResourcesActivity;
import jeez.pms.mobilesys.Payment.CollectionInfoActivity;
import jeez.pms.mobilesys.PhoneListActivity;
import jeez.pms.mobilesys.RoomCustmerCommunitygActivity;
import jeez.pms.mobilesys.SelectExternalRecipientActivity;
import jeez.pms.mobilesys.SelectedServiceLargeTypeActivity;
import jeez.pms.mobilesys.addressbook.ProtestBillDetailActivity;
import jeez.pms.mobilesys.businessmanage.CustomerTraceListActivity;
import jeez.pms.mobilesys.dispatch.BuildingSelectActivity;
import jeez.pms.mobilesys.dispatch.CommunitySelectActivity;
import jeez.pms.mobilesys.dispatch.DispatchHelper;
import jeez.pms.mobilesys.dispatch.DispatchMatterActivity;
import jeez.pms.mobilesys.dispatch.DispatchTypeActivity;
import jeez.pms.mobilesys.dispatch.OrgSelectActivity;
import jeez.pms.mobilesys.dispatch.RoomSelectActivity;
import jeez.pms.mobilesys.expressdelivery.SellectBuildingActivity;
import jeez.pms.mobilesys.expressdelivery.SellectCommunityActivity;
import jeez.pms.mobilesys.expressdelivery.SellectRoomActivity;
import jeez.pms.mobilesys.jztuya.InsertWordActivity;
import jeez.pms.mobilesys.vacationapply.AddVacationItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jeez.pms.jobs.TodoJobsTest;
import standin.pms.PmsServer;

/** Screens no other test opens with the extras their callers give, started that way under a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = host.RealTabs.Manager.class) // SelectExternalRecipientActivity embeds its pickers
public class CallerExtrasTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // BaseActivity's static lastSync is set through reflection to the current time in
        // milliseconds, before the server starts and before any activity is built.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // startServer is given the path of the JSON data file, relative to the directory the tests
        // run in.
        server = TodoJobsTest.startServer("src/test/resources/standin/pms-data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An intent for type with extras given as name, value pairs, put as the caller puts them. */
    private static Object[] screen(Class<? extends Activity> type, Object... extras) {
        // Reads extras as key, value pairs. Each key must be a String, and an odd count reads past
        // the end and throws. Integer, Boolean, String and int[] values get their own typed put.
        // Any other value must be Serializable, such as an ArrayList from list or a bean, or the
        // cast throws. For example, "id", 2, "title", "维修" gives putInt("id", 2) and
        // putString("title", "维修").
        Bundle b = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            String k = (String) extras[i];
            Object v = extras[i + 1];
            if (v instanceof Integer) b.putInt(k, (Integer) v);
            else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
            else if (v instanceof String) b.putString(k, (String) v);
            else if (v instanceof int[]) b.putIntArray(k, (int[]) v);
            else b.putSerializable(k, (Serializable) v);
        }
        // A two-element row carries no setup step.
        return new Object[]{type, b};
    }

    /**
     * The returned ArrayList is Serializable, so screen stores it with putSerializable.
     */
    private static ArrayList<Object> list(Object... items) {
        ArrayList<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }

    /**
     * The id and the employee id are set to the same number.
     */
    private static SortModel member(int id, String name) {
        SortModel m = new SortModel();
        m.setId(id);
        m.setEmployeeid(id);
        m.setName(name);
        return m;
    }

    /**
     * Fresh beans are built on each call and shared between the rows below. The same photo is in
     * both the AccList list and the dispatch's image list.
     */
    private static Object[][] table() {
        InspectionDispatch insp = new InspectionDispatch();
        insp.setHouse(0);
        insp.setScanBillID(4);
        // There are two inspections: insp with house 0 and a scan bill id, and inspRoom with house
        // 61 and a house id string.
        InspectionDispatch inspRoom = new InspectionDispatch();
        inspRoom.setHouse(61);
        inspRoom.setHouseID("1-101");
        Accessory photo = new Accessory();
        photo.setAccessoriesID(8);
        photo.setFileName("漏水.jpg");
        photo.setFileType("jpg");
        photo.setFilePath("/sdcard/Jeez-cache/漏水.jpg");
        ArrayList<Object> acc = list(photo);
        DispatchEntity dispatch = new DispatchEntity(); // what DispatchTypeActivity hands to DispatchMatterActivity
        dispatch.set_DealCase("漏水");
        dispatch.setItemID(2);
        dispatch.setAppointmenttime("2026-12-18 09:00");
        dispatch.set_Image(new ArrayList<>(java.util.Collections.singletonList(photo)));
        Community community = new Community();
        // Community's ID and Name are written as fields by reflection; no setters are called for
        // them here.
        ReflectionHelpers.setField(community, "ID", 41);
        ReflectionHelpers.setField(community, "Name", "一期");
        Room room = new Room();
        room.setID(61);
        FlowInfoContentValue value = new FlowInfoContentValue();
        value.setColID("FName");
        value.setTital("名称");
        value.setInfoText("甲");
        value.setDataType("#25");
        value.setCanEdit("1");
        FlowInfoDetails details = new FlowInfoDetails();
        details.setID("1");
        details.setEntityID("2270774");
        // DetailList is also set by reflection. It holds the single value that is passed to
        // GetTypeActivity as well.
        ReflectionHelpers.setField(details, "DetailList", new ArrayList<>(java.util.Collections.singletonList(value)));
        VacationItem vacation = new VacationItem();
        vacation.setLeaveitemid(1);
        vacation.setLeaveitem("年假");
        vacation.setStarttime("2026-12-17 09:00");
        vacation.setEndtime("2026-12-17 18:00");
        vacation.setLeavedays("1");
        // Most rows come from screen. The DispatchMatterActivity row is written by hand with an
        // empty Bundle and a third element: a Runnable that puts the dispatch entity into
        // DispatchHelper's static field.
        return new Object[][]{
                // chat: GroupinformationActivity / CreateGroupActivity1 / ChatActivity
                screen(ChangeChatNameActivity.class, "frompage", 1, "groupId", 5, "groupName", "项目组"),
                screen(CreateGroupActivity2.class, "MemberIds", new int[]{11, 12}, "fromPage", 1, "groupID", 5),
                screen(CreateGroupActivity2.class, "fromPage", 0, "name", "项目组", "againadd", new int[]{12}),
                screen(CreateGroupActivity3.class, "all", true, "fromPage", 1, "MemberIds", new int[]{11, 12}, "groupID", 5,
                        "Reserved", list(member(13, "王五"))),
                screen(CreateGroupActivity3.class, "fromPage", 0, "MemberIds", new int[]{11}, "deptname", "工程部", "id", 21,
                        "type", 1, "all", false, "groupID", 0),
                screen(DeleteMemberActivity.class, "MemberIds", new int[]{11, 12}, "fromPage", 1, "groupID", 5,
                        "isSelectedMember", list(member(11, "张三"))),
                screen(DeleteMemberActivity.class, "isSelecteddeleMember", list(member(11, "张三")), "fromPage", 0),
                screen(GroupinformationActivity.class, "GroupID", 5, "GroupName", "项目组", "isForbid", false),
                screen(ShowPictureActivity.class, "ImageUri", "/sdcard/Jeez-cache/p.jpg", "isLoad", false),
                screen(ShowPictureActivity.class, "messageid", 7, "messagetype", 2, "ImageUri", "/sdcard/Jeez-cache/t.jpg", "isLoad", true),
                // pickers and detail screens
                screen(RoomCustmerCommunitygActivity.class, "orgId", 0, "communityId", 0, "CheckExamine", 1, "search", "search"),
                screen(RoomCustmerCommunitygActivity.class, "orgId", 31, "communityId", 0, "CheckExamine", 1),
                screen(DeptWorkerActivity.class, "deptname", "工程部", "id", 21, "type", 1),
                screen(EmployeeMapActivity.class, "OutID", 3, "EmployeeID", 12, "Type", 1),
                screen(FlowInfoDetailActivity.class, "DetailsList", list(details), "Position", 0, "ViewId", 1, "TitleName", "明细"),
                screen(GetTypeActivity.class, "ViewId", 1, "FlowInfoContentValue", value, "ViewType", 5),
                screen(MeetingRoomResourcesActivity.class, "meetingroom", "一号会议室", "applytime", "2026-12-17"),
                screen(CollectionInfoActivity.class, "item", new TradeRecordBean()),
                screen(PhoneListActivity.class, "type", 1, "kid", 3),
                screen(SelectExternalRecipientActivity.class, "param", "邮件外部收件人"),
                screen(SelectExternalRecipientActivity.class, "param", "短信外部收件人"),
                screen(SelectedServiceLargeTypeActivity.class, "id", 2, "title", "维修"),
                screen(ProtestBillDetailActivity.class, "BillID", 9, "StatusID", 1),
                screen(CustomerTraceListActivity.class, "MsgID", 1, "KID", 3, "SourceID", "S3", "Type", 3, "content", "跟踪"),
                // dispatch from an inspection item
                screen(OrgSelectActivity.class, "Inspection", insp, "IsItem", true, "ItemID", 2, "AccList", acc, "Description", "漏水"),
                screen(DispatchTypeActivity.class, "Inspection", inspRoom, "IsItem", true, "ItemID", 2, "AccList", acc, "Description", "漏水"),
                screen(DispatchTypeActivity.class, "HouseID", "1-101", "HouseID_ID", "61"),
                {DispatchMatterActivity.class, new Bundle(), (Runnable) () -> DispatchHelper.dispatchEntity = dispatch},
                screen(CommunitySelectActivity.class, "Inspection", insp, "CommunityList", list(community), "OrgID", 31,
                        "Description", "漏水", "IsItem", true, "ItemID", 2, "AccList", acc),
                screen(BuildingSelectActivity.class, "Inspection", insp, "CommunityID", 41, "OrgID", 31),
                screen(RoomSelectActivity.class, "Inspection", insp, "BuildingID", 51, "CommunityID", 41, "OrgID", 31),
                screen(RoomSelectActivity.class, "Inspection", insp, "roomList", list(room), "CommunityID", 41, "OrgID", 31, "SearchStr", "101"),
                // express delivery pickers
                screen(SellectCommunityActivity.class, "CommunityList", list(community), "OrgID", 31),
                screen(SellectCommunityActivity.class, "OrgID", 31, "Position", 0),
                screen(SellectBuildingActivity.class, "CommunityID", 41, "OrgID", 31),
                screen(SellectRoomActivity.class, "BuildingID", 51),
                // doodle and vacation items
                screen(InsertWordActivity.class, "isUpdate", false, "img_path", "/sdcard/Jeez-cache/tuya.png"),
                screen(AddVacationItemActivity.class, "vacationItem", vacation),
        };
    }

    /** Each screen, started with its callers' extras, sets its layout and finds its views as the types it casts them to. */
    @Test
    public void screensStartedWithCallerExtrasLayOutWithoutResourceFaults() throws Exception {
        login("1001");
        List<String> faults = new ArrayList<>();
        List<String> notLaidOut = new ArrayList<>();
        for (Object[] row : table()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            // Only the hand-written row has a third element, so only it runs a step. That step
            // runs before its intent and activity exist.
            if (row.length > 2) ((Runnable) row[2]).run();
            // putExtras copies the row's Bundle into the intent, with the application as the
            // intent's context.
            Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type).putExtras((Bundle) row[1]);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, in);
            // The report name adds the sorted extra keys, e.g. "DispatchTypeActivity[HouseID,
            // HouseID_ID]", so two rows for one class stay apart.
            String name = type.getSimpleName() + new java.util.TreeSet<>(((Bundle) row[1]).keySet());
            try {
                // Driving the lifecycle through visible runs onStart, onPostCreate and onResume
                // and attaches the window, not only onCreate.
                c.create().start().postCreate(null).resume().visible();
                // Each of the six rounds advances the main looper clock by 50 ms, running what is
                // due, then sleeps 30 ms of real time so other threads can post results. In all
                // that is 300 ms of looper time and at least 180 ms of wall time.
                for (int i = 0; i < 6; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(30);
                }
            } catch (Throwable e) {
                // A throwable fails the test only if resourceFault counts it. Any other is
                // printed, and the loop goes on to the next row.
                if (jeez.pms.res.JeezResourcesTest.resourceFault(e)) faults.add(name + ": " + e);
                else System.out.println("not a resource fault, " + name + ": " + e);
            }
            // The activity is read even when a lifecycle step threw, so a screen that set its
            // content before failing still passes this check.
            ViewGroup content = c.get().getWindow().getDecorView().findViewById(android.R.id.content);
            if (content == null || content.getChildCount() == 0) notLaidOut.add(name);
        }
        assertEquals(faults.toString(), 0, faults.size());
        // Each message lists the named rows, so one run reports every failing screen at once.
        assertEquals(notLaidOut.toString(), 0, notLaidOut.size());
    }
}
