package jeezscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import jeez.pms.bean.Material;
import jeez.pms.bean.Room;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.WorkLogItem;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DbHelper;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.TabHostActivity1;
import jeez.pms.mobilesys.MaterialActivity;
import jeez.pms.mobilesys.MeetRoomSelectActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.ScanCodeResultActivity;
import jeez.pms.mobilesys.undertakecheck.DetailTextActivity;
import jeez.pms.mobilesys.undertakecheck.SelectSeverityLevelActivity;
import jeez.pms.mobilesys.worklog.AddWorkLogItemActivity;
import standin.pms.PmsServer;

/** The pickers and small screens, opened with the extras their callers give, against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreensTest {
    private static PmsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The fixture path is resolved against the working directory, so the tests must run from
        // the project root.
        server = PmsServer.start(new File("src/test/resources/standin/jeezscreens-pms.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test, because Robolectric gives each test a fresh application and
     * therefore empty preferences.
     */
    @Before
    public void login() {
        Context cxt = RuntimeEnvironment.getApplication();
        DatabaseManager.initializeInstance(new DbHelper(cxt));
        // commit() writes synchronously, so the values are stored before the activity is built in
        // the test body.
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("Url", PmsServer.SERVICE_URL)
                .putString("DbNumber", "DB001").putInt("UserID", 1).commit();
    }

    /** Idles the main looper until the list shows at least n rows (the list loads on a worker). */
    private static ListView waitRows(Activity activity, int n) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // Polls for at most 200 rounds of 25 ms, about five seconds. A missing adapter counts as
        // zero rows.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < n); i++) {
            // Idling runs the tasks posted to the main looper, which is how a worker's result can
            // reach the list. The sleep gives the worker thread time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(list.getAdapter());
        // The failure message includes the latest toast, so a load error reported by the screen
        // shows up in the assertion.
        assertTrue("rows shown: " + list.getAdapter().getCount() + ", last message: " + ShadowToast.getTextOfLatestToast(),
                list.getAdapter().getCount() >= n);
        return list;
    }

    @Test
    public void meetingRoomPickerReturnsTheTappedRoom() throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(MeetRoomSelectActivity.class).setup().get();
        // Waits for two rows because the test reads and taps index 1.
        ListView list = waitRows(activity, 2);
        assertEquals("二号会议室", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals("二号会议室", shadow.getResultIntent().getStringExtra("meetroomname"));
        // The id 6 has to match what the fixture gives the second room.
        assertEquals(6, shadow.getResultIntent().getIntExtra("meetroomid", 0));
    }

    @Test
    public void materialPickerReturnsTheTickedMaterials() throws Exception {
        Activity activity = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        ListView list = waitRows(activity, 2);

        // Confirming before any row is ticked has to leave the picker open.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertFalse("nothing ticked yet", activity.isFinishing());

        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.tv_confirm).performClick();

        // getSerializableExtra returns Serializable, so an unchecked cast to the list type is
        // needed.
        @SuppressWarnings("unchecked")
        List<Material> picked = (List<Material>) shadowOf(activity).getResultIntent().getSerializableExtra("material");
        assertEquals(1, picked.size());
        assertEquals("水龙头", picked.get(0).getName());
    }

    @Test
    public void severityPickerKeepsTheCheckItemPositions() throws Exception {
        // The positions are nonzero so that a missing extra, which getIntExtra reads as the
        // default 0, would fail the echo checks below.
        Intent intent = new Intent().putExtra("groupPosition", 2).putExtra("childPosition", 3);
        Activity activity = Robolectric.buildActivity(SelectSeverityLevelActivity.class, intent).setup().get();
        ListView list = waitRows(activity, 2);

        shadowOf(list).performItemClick(1);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("严重", ((SeverityLevel) data.getSerializableExtra("SeverityLevel")).getName());
        assertEquals(2, data.getIntExtra("groupPosition", 0));
        assertEquals(3, data.getIntExtra("childPosition", 0));
    }

    @Test
    public void workLogItemIsReturnedAndNeedsAnEvent() {
        Activity activity = Robolectric.buildActivity(AddWorkLogItemActivity.class).setup().get();
        activity.findViewById(R.id.bt_save).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("请填写工作事项", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_event)).setText("巡查 A&B 栋");
        ((EditText) activity.findViewById(R.id.et_location)).setText("A栋");
        // The event text contains '&', which checks that it comes back exactly as typed.
        activity.findViewById(R.id.bt_save).performClick();

        assertEquals(2, shadowOf(activity).getResultCode());
        WorkLogItem item = (WorkLogItem) shadowOf(activity).getResultIntent().getSerializableExtra("worklogItem");
        assertEquals("巡查 A&B 栋", item.getEvent());
        assertEquals("A栋", item.getLocation());
    }

    @Test
    public void detailTextReturnsTheEditedDescription() {
        Intent intent = new Intent().putExtra("title", "补充说明").putExtra("editable", true).putExtra("text", "渗水")
                .putExtra("groupPosition", 1).putExtra("childPosition", 4).putExtra("TextMaxLength", 500);
        Activity activity = Robolectric.buildActivity(DetailTextActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_text)).append("，墙角发霉");
        activity.findViewById(R.id.tv_confirm).performClick();

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("渗水，墙角发霉", data.getStringExtra("notqualdes"));
        assertEquals(1, data.getIntExtra("groupPosition", 0));
        assertEquals(4, data.getIntExtra("childPosition", 0));
    }

    @Test
    public void readOnlyDetailTextCannotBeSaved() {
        Intent intent = new Intent().putExtra("title", "国家标准").putExtra("editable", false).putExtra("text", "GB 50300");
        Activity activity = Robolectric.buildActivity(DetailTextActivity.class, intent).setup().get();
        assertEquals("GB 50300", ((EditText) activity.findViewById(R.id.et_text)).getText().toString());
        // With editable false the confirm control is hidden, so no result can be set.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tv_confirm).getVisibility());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void doorResultShowsTheServersMessage() {
        // Result code 0 with a message: the first row should show the failure heading and the
        // second row the server's message.
        Intent intent = new Intent().putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0)
                .putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_MSG, "无开门权限");
        Activity activity = Robolectric.buildActivity(ScanCodeResultActivity.class, intent).setup().get();
        android.widget.LinearLayout rows = (android.widget.LinearLayout) activity.findViewById(R.id.ll_rows);
        assertEquals("开门失败", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("无开门权限", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void newDispatchIsSentWithItsRoomAndWork() throws Exception {
        Activity activity = Robolectric.buildActivity(DispatchInfoActivity.class).setup().get();
        // Saving with no room chosen must stop at a toast.
        activity.findViewById(R.id.bt_save).performClick();
        assertEquals("请选择房间或客户", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.et_room).performClick();
        // Tapping the room field starts the picker, and getNextStartedActivity takes that intent
        // so its result can be fed back.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, DispatchInfoActivity.RoomOrCustomer);
        Room room = new Room();
        room.setID(301);
        room.setNumber("A-1-101");
        room.setBuildID(41);
        // Feeds back result code 1 with a Room, as the picker does. The field should then show the
        // room number.
        shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("room", room));
        assertEquals("A-1-101", ((EditText) activity.findViewById(R.id.et_room)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_content)).setText("厨房水管漏水");
        ((EditText) activity.findViewById(R.id.et_labourcost)).setText("30");
        // The labour cost of 30 is shown as a double, so the total reads 30.0.
        assertEquals("合计：30.0元", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());

        activity.findViewById(R.id.bt_save).performClick();
        // The save goes to the server off the main thread. The loop waits up to about five seconds
        // for the screen to finish. Timing out is not asserted here; the result-code check below
        // catches it.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(2, shadowOf(activity).getResultCode());
        boolean stored = false;
        for (org.json.JSONObject bill : server.service().rows("bills")) {
            // A bill counts only if it holds both the content and the room number. The |= keeps
            // the flag true once any bill matches.
            stored |= bill.toString().contains("厨房水管漏水") && bill.toString().contains("A-1-101");
        }
        assertTrue("the stand-in holds the dispatch", stored);
    }

    @Test
    public void mainTabsSwitchBetweenTheFourScreens() {
        TabHostActivity1 activity = Robolectric.buildActivity(TabHostActivity1.class).setup().get();
        // The screen opens on the work tab, and each radio button below switches to its own tab
        // tag.
        assertEquals(TabHostActivity1.TAB_Work, activity.getTabHost().getCurrentTabTag());

        activity.findViewById(R.id.rb_server).performClick();
        assertEquals(TabHostActivity1.TAB_Server, activity.getTabHost().getCurrentTabTag());
        activity.findViewById(R.id.rb_addressbook).performClick();
        assertEquals(TabHostActivity1.TAB_AddressBook, activity.getTabHost().getCurrentTabTag());
        activity.findViewById(R.id.rb_richang).performClick();
        assertEquals(TabHostActivity1.TAB_RiChang, activity.getTabHost().getCurrentTabTag());
    }
}
