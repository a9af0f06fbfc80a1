package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RiChangActivity;
import jeez.pms.mobilesys.attendance.AttendanceActivity;
import jeez.pms.mobilesys.gps.JeezGPSService;
import jeez.pms.mobilesys.outwork.StartOutWorkActivity;
import jeez.pms.mobilesys.tiaoban.AddTiaoBanItemActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/**
 * Shift swap, out-of-office work with its GPS track, mobile attendance. Data:
 * src/test/resources/jeez/hr/field-pms.json (1001 张三 reports to 1002 李四).
 */
@RunWith(RobolectricTestRunner.class)
public class FieldHrJobsTest {
    /**
     * The server started before each test; bill() and rows() read the collections it has stored,
     * so assertions see exactly what the screens sent.
     */
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // Writes the current time into BaseActivity's private static lastSync by reflection;
        // static state can outlive a single test, so it is set again before each one.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Cleared so that the out-work tests' later checks that the flag became true prove the
        // screen set it, rather than passing on a value left by an earlier test.
        JeezGPSService.StopSercvice = false;
        // Each test gets a server freshly loaded from the same data file, so rows written by one
        // test never show up in another.
        server = TodoJobsTest.startServer("src/test/resources/jeez/hr/field-pms.json");
    }

    @After
    public void stopServer() {
        // Stopping here lets the next test's startServer begin from a clean server.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** lets the given real time pass, the main looper running meanwhile */
    static void pause(long millis) throws Exception {
        // The deadline is fixed once. Each pass advances the main looper's clock by 20 ms and then
        // sleeps 20 ms of real time, so background threads make progress and the callbacks they
        // post to the main thread still run; pause(1000) takes about 50 passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** the device's position, as the location stand-in reads it */
    private static void at(double latitude, double longitude) {
        // A GPS-provider fix built from the given coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time so it reads as a fresh position rather than an
        // old one.
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // Hands the fix to the shadow LocationManager, which makes it the current position for
        // anything on the device that asks for one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** taps the tile of the icon on the daily-office tab of the main screen, which opens the module */
    private static <T extends Activity> T tile(int icon, Class<T> screen) throws Exception {
        // setup() takes the grid screen through create, start and resume, so its views exist
        // before the broadcast.
        Activity grid = Robolectric.buildActivity(RiChangActivity.class).setup().get();
        grid.sendBroadcast(new Intent("richang")); // as the main screen does on opening the tab
        // Runs the receiver the broadcast reached, which fills the grid's adapter.
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = (GridView) grid.findViewById(R.id.myGridView);
        // Stays -1 when the adapter is null or no tile matches; in that case the assertion below
        // fails with the icon id in its message.
        int pos = -1;
        for (int i = 0; tiles.getAdapter() != null && i < tiles.getAdapter().getCount(); i++) {
            // Tiles are matched by their view tag, compared as a string with the icon's resource
            // id; if several matched, the last one would win.
            if (String.valueOf(icon).equals(String.valueOf(tiles.getAdapter().getView(i, null, tiles).getTag()))) pos = i;
        }
        assertTrue("tile " + icon, pos >= 0);
        // The position is passed both as the position and as the row id.
        tiles.performItemClick(tiles.getAdapter().getView(pos, null, tiles), pos, pos);
        final Activity from = grid;
        // The tile may start its screen asynchronously, so this polls until an activity start is
        // recorded on the grid.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return MailFixture.next(grid, screen);
    }

    /**
     * Reads a private field by reflection. T is unchecked, so expecting the wrong type fails only
     * at the caller's use, with a ClassCastException.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static String text(TextBox box) {
        return box.getEditText().getText().toString();
    }

    /** picks the date in the date dialog the screen has just shown */
    private static void pickDate(int year, int month, int day) {
        // Takes whatever dialog was shown last; if the screen showed another kind of dialog, the
        // cast throws.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull("date dialog shown", d);
        // DatePickerDialog counts months from zero, so a call with month 12 sets month index 11.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the date listener would not have run, and the screen's date field
        // would still be empty when checked.
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    /**
     * A linear scan that returns the first bill whose EntityID matches, or null. optInt yields 0
     * when the key is missing, so an entityId of 0 would also match bills without one.
     */
    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId) return b;
        }
        return null;
    }

    /**
     * Both sides are compared as strings, so an int value of 7 matches a stored 7 or "7". A row
     * missing the field gives "" and matches only a value whose string form is "".
     */
    private List<JSONObject> rows(String collection, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : server.service().rows(collection)) {
            if (String.valueOf(value).equals(r.optString(field))) out.add(r);
        }
        return out;
    }

    /** what the map stand-in holds: its overlays (markers, polylines, circles) */
    private static List<Object> overlays(BaiduMap map) {
        // Returns a copy of the map's private overlay list, so callers iterate a snapshot even
        // while the screen keeps drawing.
        return new ArrayList<>(ReflectionHelpers.<List<Object>>getField(map, "overlays"));
    }

    /** the points of the polylines on the map, each line as its list of points */
    private static List<List<LatLng>> lines(BaiduMap map) {
        List<List<LatLng>> out = new ArrayList<>();
        for (Object o : overlays(map)) {
            // Only overlays whose private options are PolylineOptions count as lines; markers and
            // circles are skipped.
            Object options = ReflectionHelpers.getField(o, "options");
            if (options instanceof com.baidu.mapapi.map.PolylineOptions) {
                out.add(ReflectionHelpers.<List<LatLng>>getField(options, "points"));
            }
        }
        return out;
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so the string compares with what the screens show
        // whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ------------------------------------------------------------------ shift swap

    // the applicant adds a swap line (the shift of the day from GetPreWorkClass, the new one from
    // GetLastWorkClass) and submits; the manager finds it in the to-do list and agrees
    @Test
    public void shiftSwapIsSubmittedWithItsLineAndApprovedByTheManager() throws Exception {
        TodoJobsTest.login("1001");
        // The tile is found by its icon, not by its position, so the test does not depend on the
        // order of the grid.
        final NewTiaoBanActivity a = tile(R.drawable.ic_tbsq_default, NewTiaoBanActivity.class);
        assertEquals("调班申请", ((TextView) a.findViewById(R.id.titlestring)).getText().toString());
        // The applicant's name and today's date come prefilled from the logged-in user.
        assertEquals("张三", ((EditText) field(a, "et_employee")).getText().toString());
        assertEquals(today(), ((EditText) field(a, "et_date")).getText().toString());

        a.findViewById(R.id.tv_additem).performClick();
        // The request intent is kept so that the line screen's result can be delivered back
        // against it further down.
        Intent add = shadowOf(a).peekNextStartedActivity();
        final AddTiaoBanItemActivity item = MailFixture.next(a, AddTiaoBanItemActivity.class);
        TodoJobsTest.besideWord(item.findViewById(R.id.bt_back), "添加事项");
        TodoJobsTest.besideWord(item.findViewById(R.id.tv_edit), "添加事项"); // 完成 stands in the title row
        final Spinner after = field(item, "sp_after");
        // The shift choices load asynchronously; three entries must be present before selection
        // index 2 below can exist.
        waitFor(() -> after.getAdapter() != null && after.getAdapter().getCount() == 3);
        assertEquals("张三", ((TextView) field(item, "auto_employee")).getText().toString());
        // This box is filled by the screen itself, from the server, once a date has been chosen.
        final TextBox before = field(item, "et_before");

        // the day to swap: the date dialog, then (3 s later) the shift of that day
        TodoJobsTest.besideWord(item.findViewById(R.id.imgbt_beforetime), "调班前日期"); // the date picker on its field's line
        item.findViewById(R.id.imgbt_beforetime).performClick();
        pickDate(2026, 12, 21);
        assertEquals("2026-12-21", ((EditText) field(item, "et_beforetime")).getText().toString());
        // The shift of the chosen day arrives later from the server, so this polls until its name
        // shows.
        waitFor(() -> "早班".equals(text(before)));
        // the day and shift to swap to
        item.findViewById(R.id.imgbt_aftertime).performClick();
        pickDate(2026, 12, 23);
        // Index 2 is the third shift offered; the stored line below records that shift with
        // AfterID "3".
        after.setSelection(2);
        // Delivers the selection callback, so the line screen has recorded the choice before it is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextBox) field(item, "et_remark")).getEditText().setText("与李四互换");
        // The title-row button saves the line; after it the screen must be finishing with its
        // result code set.
        item.findViewById(R.id.tv_edit).performClick();
        assertTrue(item.isFinishing());
        assertEquals(AddTiaoBanItemActivity.resultcode, shadowOf(item).getResultCode());
        // Robolectric does not pass results back on its own. This hands the line screen's result
        // to the swap screen, whose result handling adds the line row.
        shadowOf(a).receiveResult(add, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());

        LinearLayout lines = field(a, "ll_items");
        // Exactly one line, rendered as employee, first date and shift, an arrow, then the second
        // date and shift.
        assertEquals(1, lines.getChildCount());
        assertEquals("张三  2026-12-21 早班 → 2026-12-23 晚班", ((TextView) lines.getChildAt(0)).getText().toString());
        ((EditText) field(a, "et_reason")).setText("家中有事");
        // Asserting absence first means the wait below proves that this save created the bill.
        assertNull(bill(2272484));
        a.findViewById(R.id.bt_save).performClick();
        // The save runs asynchronously, so the test waits for both the stored bill and the screen
        // closing.
        waitFor(() -> bill(2272484) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2272484);
        assertEquals("家中有事", b.getString("Reason"));
        // Login 1001 is stored under EmployeeID "11", the same value the tracker test passes as
        // its EmployeeID extra.
        assertEquals("11", b.getString("EmployeeID"));
        // The single line is stored as a nested object under TiaoBanItems, not as an array.
        JSONObject line = b.getJSONObject("TiaoBanItems").getJSONObject("TiaoBanItem");
        assertEquals("2026-12-21", line.getString("BeforeDate"));
        assertEquals("早班", line.getString("Before"));
        assertEquals("1", line.getString("BeforeID"));
        assertEquals("2026-12-23", line.getString("AfterDate"));
        assertEquals("晚班", line.getString("After"));
        assertEquals("3", line.getString("AfterID"));
        assertEquals("与李四互换", line.getString("Remark"));
        assertEquals("31", line.getString("OrgID"));

        // the manager: the to-do row opens the bill with its line, and agrees
        TodoJobsTest.login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView todo = TodoJobsTest.todo(myWork);
        int row = TodoJobsTest.indexOf(todo, "调班申请");
        assertTrue("in 李四's to-do list", row >= 0);
        while (shadowOf(myWork).getNextStartedActivity() != null) ; // only what the tap starts
        TodoJobsTest.tap(todo, row);
        final NewTiaoBanActivity open = TodoJobsTest.open(myWork, NewTiaoBanActivity.class);
        // A screen opened from the to-do list carries Type 1; the tile opening sets none, which
        // reads as the default 0.
        assertEquals(1, open.getIntent().getIntExtra("Type", 0));
        final LinearLayout shown = field(open, "ll_items");
        // In this mode the line is loaded from the server, so the test waits for its row.
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals("张三  2026-12-21 早班 → 2026-12-23 晚班", ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals("家中有事", ((EditText) field(open, "et_reason")).getText().toString());
        assertEquals("当前处理人：李四", ((TextView) open.findViewById(R.id.tv_dealer)).getText().toString());

        ((EditText) open.findViewById(R.id.et_sug)).setText("同意调班");
        open.findViewById(R.id.btn_agree).performClick();
        waitFor(open::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // The to-do row is found by ExtendData, which is "entity,billID"; for example, bill ID 5
        // gives "2272484,5". get(0) throws if no such row exists.
        JSONObject w = rows("work", "ExtendData", "2272484," + b.getInt("ID")).get(0);
        assertTrue(w.optBoolean("Done"));
        assertEquals("同意调班", w.optString("Opinion"));
    }

    // the line screen's checks: both dates are needed
    @Test
    public void shiftSwapLineNeedsBothDates() throws Exception {
        TodoJobsTest.login("1001");
        // Built directly with no intent, so it is a new line for the logged-in user.
        final AddTiaoBanItemActivity item = Robolectric.buildActivity(AddTiaoBanItemActivity.class).setup().get();
        ((EditText) field(item, "et_beforetime")).setText("");
        item.findViewById(R.id.tv_edit).performClick();
        // The two dates are checked in order: the first date's message comes first, and the second
        // date's message appears only once the first is filled.
        assertEquals("请录入调班前日期", ShadowToast.getTextOfLatestToast());
        ((EditText) field(item, "et_beforetime")).setText("2026-12-21");
        item.findViewById(R.id.tv_edit).performClick();
        assertEquals("请录入调班后日期", ShadowToast.getTextOfLatestToast());
        // Neither rejected save closed the screen.
        assertFalse(item.isFinishing());

        // a bill without lines is not sent
        NewTiaoBanActivity a = tile(R.drawable.ic_tbsq_default, NewTiaoBanActivity.class);
        a.findViewById(R.id.bt_save).performClick();
        // Saving with no lines is refused at once, with a toast.
        assertEquals("请添加调班明细", ShadowToast.getTextOfLatestToast());
        // Lets anything the click posted run, so the null check below would catch a late send.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bill(2272484));
    }

    // a line of another employee, opened again, keeps that employee's organization
    @Test
    public void editedShiftSwapLineKeepsItsEmployeesOrganization() throws Exception {
        TodoJobsTest.login("1001");
        // The line belongs to employee 13 of organization 32, not to the logged-in user.
        jeez.pms.bean.TiaoBanItem line = new jeez.pms.bean.TiaoBanItem();
        line.setEmployeeID(13);
        line.setEmployeeName("王五");
        line.setBeforeDate("2026-12-21");
        line.setAfterDate("2026-12-23");
        line.setOrgID(32);
        line.setOrgName("碧水湾");
        // The existing line arrives as a Serializable under "tiaobanItem", the same key the result
        // uses.
        AddTiaoBanItemActivity item = Robolectric.buildActivity(AddTiaoBanItemActivity.class,
                new Intent().putExtra("tiaobanItem", line)).setup().get();
        // Saving without any edits; the result intent carries the line back.
        item.findViewById(R.id.tv_edit).performClick();
        jeez.pms.bean.TiaoBanItem back = (jeez.pms.bean.TiaoBanItem) shadowOf(item).getResultIntent().getSerializableExtra("tiaobanItem");
        // The organization is kept from the line, rather than replaced by the logged-in user's own
        // organization (31 in the first test).
        assertEquals(32, back.getOrgID());
        assertEquals("碧水湾", back.getOrgName());
    }

    // a suggestion tapped for the line, "number(name)", makes that employee and organization the line's
    @Test
    public void shiftSwapLineTakesTheTappedSuggestionsEmployee() throws Exception {
        TodoJobsTest.login("1001");
        jeez.pms.bean.Employee wang = new jeez.pms.bean.Employee();
        wang.setEmployeeID(13);
        wang.setName("王五");
        wang.setNumber("1003");
        wang.setDeptName("客服部");
        wang.setOrgID(32);
        // Seeds the local employee table that the suggestion adapter queries, then closes the
        // shared database handle before the next table is written and the screen opens.
        new jeez.pms.common.EmployeeDb().add(java.util.Collections.singletonList(wang));
        jeez.pms.common.DatabaseManager.getInstance().closeDatabase();
        jeez.pms.bean.Organize bishui = new jeez.pms.bean.Organize();
        bishui.setID(32);
        bishui.setName("碧水湾");
        // Organization 32 is seeded too, so the screen can resolve the employee's OrgID to a name.
        new jeez.pms.common.OrganizeDb().insertByPage(java.util.Collections.singletonList(bishui));
        jeez.pms.common.DatabaseManager.getInstance().closeDatabase();
        AddTiaoBanItemActivity item = Robolectric.buildActivity(AddTiaoBanItemActivity.class).setup().get();
        android.widget.AutoCompleteTextView auto = field(item, "auto_employee");
        // A separate adapter of the screen's suggestion type. Running its query on the test thread
        // and installing the cursor makes row 0 the seeded employee.
        android.widget.CursorAdapter suggestions = new jeez.pms.adapter.AutoCompleteEmployeeAdapter(item, 0, null, "Number", 0);
        suggestions.changeCursor(suggestions.runQueryOnBackgroundThread("王五"));
        // Calls the field's item listener directly with that row's view; the parent is null
        // because the listener is reached without the dropdown.
        auto.getOnItemClickListener().onItemClick(null, suggestions.getView(0, null, null), 0, 0); // the row "1003(王五)"
        ((EditText) field(item, "et_aftertime")).setText("2026-12-23");
        item.findViewById(R.id.tv_edit).performClick();
        jeez.pms.bean.TiaoBanItem back = (jeez.pms.bean.TiaoBanItem) shadowOf(item).getResultIntent().getSerializableExtra("tiaobanItem");
        assertEquals("王五", back.getEmployeeName());
        assertEquals(13, back.getEmployeeID());
        assertEquals(32, back.getOrgID());
        // Both the organization's id and its name come from the tapped employee and the seeded
        // organization table.
        assertEquals("碧水湾", back.getOrgName());
    }

    // ------------------------------------------------------------------ out-of-office work

    // start (unit, address, reason at the current position), sign in on the way (the track list
    // from GetPositionInfoByID), end with the work log
    @Test
    public void outWorkIsStartedSignedInAndEndedWithItsLog() throws Exception {
        // The position is set before the screen opens, so its first location request finds a fix.
        at(22.5431, 114.0579);
        TodoJobsTest.login("1001");
        final StartOutWorkActivity a = tile(R.drawable.ic_waiqin_default, StartOutWorkActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the out-work screen sets the tracker's stop flag, which @Before cleared.
        assertTrue("the out-work screen stops a running tracker", JeezGPSService.StopSercvice);
        final View startButton = a.findViewById(R.id.rl_startbtn);
        // The start button appears only once the screen has a fix, held in mLocation.
        waitFor(() -> startButton.getVisibility() == View.VISIBLE && field(a, "mLocation") != null);

        a.findViewById(R.id.btn_start).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        ((EditText) field(a, "mInputOrg")).setText("万象城物业");
        ((EditText) field(a, "mInputAddress")).setText("宝安南路1881号");
        ((EditText) field(a, "mInputContent")).setText("电梯年检陪同");
        ((EditText) field(a, "mInputLinker")).setText("刘工");
        ((EditText) field(a, "mInputlinkPhone")).setText("13600000000");
        // Sends the start with the current fix; the stored bill gets the fix's latitude.
        info.findViewById(R.id.btn_outwork_ok).performClick();
        waitFor(() -> bill(2271154) != null && "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject b = bill(2271154);
        assertEquals("万象城物业", b.getString("Unit"));
        assertEquals("宝安南路1881号", b.getString("Address"));
        assertEquals("电梯年检陪同", b.getString("EventItem"));
        assertEquals("刘工", b.getString("Linker"));
        assertEquals("22.5431", b.getString("Latitude"));
        assertEquals("11", b.getString("EmployeeID"));
        // The screen keeps the new bill's ID in mOutWorkID; the sign-in and end steps below work
        // on that out-work.
        assertEquals(b.getInt("ID"), (int) ReflectionHelpers.<Integer>getField(a, "mOutWorkID"));
        assertEquals(View.GONE, startButton.getVisibility());
        // Once started, the start button gives way to the sign-in and end buttons.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sign_stop).getVisibility());
        assertEquals("万象城物业", ((TextView) a.findViewById(R.id.tv_out_unit)).getText().toString());
        TodoJobsTest.tapWord(a.getWindow().getDecorView(), "外出单位"); // the unit's details, each by its caption
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_out_place), "地址");
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_out_reason), "内容");
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_out_linker), "联系人");
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_out_linkphone), "联系电话");
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_startlocationtime), "开始时间:");

        // a moment later, sign in where one is: the point is sent and the track list shows it (the
        // screen clears and refills the list from each load, so the start's load must be over)
        pause(1000);
        a.findViewById(R.id.btn_signin).performClick();
        final ListView track = (ListView) a.findViewById(R.id.lv_track);
        // Both the toast and a non-empty track list are needed, since the list refills after the
        // sign-in is stored.
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()) && track.getAdapter().getCount() > 0);
        // Checks that the row is actually laid out and on screen, not merely present in the
        // adapter.
        assertTrue(track.getGlobalVisibleRect(new android.graphics.Rect()) && track.getChildCount() == 1); // the sign-in row shows
        assertEquals(1, track.getAdapter().getCount());
        assertEquals(View.VISIBLE, track.getVisibility());
        // The sign-in point is stored once, under the bill's ID as OutID.
        List<JSONObject> points = rows("locations", "OutID", b.getInt("ID"));
        assertEquals(1, points.size());
        assertEquals("0", points.get(0).getString("Type"));
        // A track row begins with today's date and includes the longitude, written after the word
        // shown here.
        assertTrue(String.valueOf(track.getAdapter().getItem(0)).startsWith(today()));
        assertFalse(String.valueOf(track.getAdapter().getItem(0)).contains("null")); // with the place the server names
        assertTrue(String.valueOf(track.getAdapter().getItem(0)), String.valueOf(track.getAdapter().getItem(0)).contains("东经114.0579"));

        // end: the work log is needed
        a.findViewById(R.id.btn_stop).performClick();
        Dialog log = ShadowDialog.getLatestDialog();
        log.findViewById(R.id.btn_outwork_ok).performClick();
        // An empty work log is refused, with a toast, and nothing is sent.
        assertEquals("请填写日志", ShadowToast.getTextOfLatestToast());
        ((EditText) log.findViewById(R.id.et_worklog)).setText("陪同完成年检，合格");
        log.findViewById(R.id.btn_outwork_ok).performClick();
        // Ended is compared as a string, so a boolean or a string "true" both pass.
        waitFor(() -> "true".equals(bill(2271154).optString("Ended")) && "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("陪同完成年检，合格", bill(2271154).getString("WorkLog"));
        assertEquals(View.VISIBLE, startButton.getVisibility()); // ready for the next one
        // The screen resets mOutWorkID to 0 and shows the start button again, ready for a new
        // out-work.
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(a, "mOutWorkID"));

        // his 我的申请 row and his 外勤列表 row (the list button) open it with what he entered
        while (shadowOf(a).getNextStartedActivity() != null) ;
        a.findViewById(R.id.btn_outwork_list).performClick();
        Activity list = MailFixture.next(a, MyApplicationActivity.class);
        // The same checks run twice: once from a freshly built applications screen and once from
        // the list the button opened; each must show what was entered.
        for (Activity from : new Activity[]{Robolectric.buildActivity(MyApplicationActivity1.class).setup().get(), list}) {
            ListView rows = TodoJobsTest.todo(from);
            TodoJobsTest.tap(rows, TodoJobsTest.indexOf(rows, "外勤"));
            StartOutWorkActivity again = TodoJobsTest.open(from, StartOutWorkActivity.class);
            assertEquals("万象城物业", ((TextView) field(again, "mOrg")).getText().toString());
            assertEquals("宝安南路1881号", ((TextView) field(again, "mAddress")).getText().toString());
            assertEquals("电梯年检陪同", ((TextView) field(again, "mContent")).getText().toString());
            assertEquals("陪同完成年检，合格", text((TextBox) again.findViewById(R.id.tb_worklog)));
            assertEquals("日期：" + today(), ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
        }
    }

    // without a position nothing is sent, and the start dialog needs unit, address and reason
    @Test
    public void outWorkNeedsItsFieldsAndAPosition() throws Exception {
        TodoJobsTest.login("1001");
        final StartOutWorkActivity a = tile(R.drawable.ic_waiqin_default, StartOutWorkActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_start).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The start dialog checks its fields in order (unit, then address, then reason) and names
        // the first one that is empty.
        info.findViewById(R.id.btn_outwork_ok).performClick();
        assertEquals("请输入单位", ShadowToast.getTextOfLatestToast());
        ((EditText) field(a, "mInputOrg")).setText("万象城物业");
        info.findViewById(R.id.btn_outwork_ok).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        ((EditText) field(a, "mInputAddress")).setText("宝安南路1881号");
        info.findViewById(R.id.btn_outwork_ok).performClick();
        assertEquals("请输入事由", ShadowToast.getTextOfLatestToast());
        ((EditText) field(a, "mInputContent")).setText("电梯年检陪同");
        // the device has no position: the location stand-in reports none
        ReflectionHelpers.setField(a, "mLocation", null);
        info.findViewById(R.id.btn_outwork_ok).performClick();
        assertEquals("定位失败，请重试", ShadowToast.getTextOfLatestToast());
        // Lets any posted work finish, so a late send would show up as a bill below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bill(2271154));

        // the list button: my out-works (MyApplicationActivity for 2271154), whose row opens one
        info.findViewById(R.id.btn_outwork_cancel).performClick();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        a.findViewById(R.id.btn_outwork_list).performClick();
        // The list button closes the out-work screen while it starts the list.
        assertTrue(a.isFinishing());
        Intent list = shadowOf(a).peekNextStartedActivity();
        assertEquals(2271154, list.getIntExtra("EntityID", 0));
        assertEquals("外勤列表", list.getStringExtra("Title"));
        MyApplicationActivity mine = MailFixture.next(a, MyApplicationActivity.class);
        ListView rows = TodoJobsTest.todo(mine);
        // Only the out-work already in the data file is listed, because the attempt above was
        // never sent.
        assertEquals(1, TodoJobsTest.rows(rows).size());
        TodoJobsTest.tap(rows, TodoJobsTest.indexOf(rows, "外勤"));
        StartOutWorkActivity old = TodoJobsTest.open(mine, StartOutWorkActivity.class);
        // That earlier out-work opens with its own stored unit.
        assertEquals("华润大厦", ((TextView) field(old, "mOrg")).getText().toString());
    }

    // the tracker an out-work starts (gps.JeezGPSService, extras as StartOutWorkActivity builds them)
    // sends each fix; opening the out-work screen stops it; my applications row 2271154 opens the
    // finished out-work with its log and the whole track on the map
    @Test
    public void trackerSendsTheOutWorksTrackAndMyApplicationsShowsIt() throws Exception {
        TodoJobsTest.login("1001");
        at(22.5460, 114.0612);
        // The same extras the out-work screen passes when it starts the tracker.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JeezGPSService.class)
                .putExtra("OutID", 7).putExtra("Type", 0).putExtra("EmployeeID", 11);
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        ServiceController<JeezGPSService> tracker = Robolectric.buildService(JeezGPSService.class, start).create().startCommand(0, 1);
        // Four rows: three already stored for out-work 7 plus the tracker's first fix.
        waitFor(() -> rows("locations", "OutID", 7).size() == 4);
        at(22.5470, 114.0620);
        // Moving the looper clock on by five minutes lets the tracker's next scheduled fix run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the next fix, one scan span on
        waitFor(() -> rows("locations", "OutID", 7).size() == 5);
        // Row index 4 is the fifth row, sent after the move; 22.5470 prints as "22.547" because
        // Double.toString drops the trailing zero.
        JSONObject last = rows("locations", "OutID", 7).get(4);
        assertEquals("22.547", last.getString("Latitude"));
        assertEquals("11", last.getString("EmployeeID"));
        assertEquals("0", last.getString("Type"));

        // my applications: the out-work row opens the finished out-work
        MyApplicationActivity1 mine = Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
        ListView apps = TodoJobsTest.todo(mine);
        int row = TodoJobsTest.indexOf(apps, "外勤");
        assertTrue("out-work row", row >= 0);
        TodoJobsTest.tap(apps, row);
        final StartOutWorkActivity a = TodoJobsTest.open(mine, StartOutWorkActivity.class);
        assertNotNull(a.getIntent().getSerializableExtra("OutWork"));
        // Opening the screen again sets the stop flag that the tracker reads.
        assertTrue(JeezGPSService.StopSercvice);
        // A finished out-work shows the panel with its log and times.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_outwork_over).getVisibility());
        assertEquals("华润大厦", ((TextView) field(a, "mOrg")).getText().toString());
        assertEquals("深南大道1号", ((TextView) field(a, "mAddress")).getText().toString());
        assertEquals("空调验收", ((TextView) field(a, "mContent")).getText().toString());
        assertEquals("验收完成，遗留两项整改", text((TextBox) a.findViewById(R.id.tb_worklog)));
        assertEquals("日期：2026-12-10", ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("11:30:00", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());

        // the track: the three points of the day and the two the tracker sent, start and end marked
        final BaiduMap map = ((MapView) field(a, "mMapView")).getMap();
        // The track is drawn asynchronously; the test waits until a polyline exists.
        waitFor(() -> !lines(map).isEmpty());
        // Takes the last polyline drawn, in case earlier ones were drawn before all the points had
        // arrived.
        List<LatLng> line = lines(map).get(lines(map).size() - 1);
        assertEquals(5, line.size());
        // The line runs from the first stored point to the tracker's last fix; all five points are
        // on it.
        assertEquals(22.5431, line.get(0).latitude, 1e-9);
        assertEquals(22.5470, line.get(4).latitude, 1e-9);
        int markers = 0;
        for (Object o : overlays(map)) {
            if (o instanceof Marker) markers++;
        }
        // Two markers: one at the start of the track and one at its end.
        assertEquals(2, markers);

        // the tracker stops at its next fix and sends nothing more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(shadowOf(tracker.get()).isStoppedBySelf());
        tracker.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying and idling adds no rows: still the five from before.
        assertEquals(5, rows("locations", "OutID", 7).size());
    }

    // ------------------------------------------------------------------ mobile attendance

    // clock in at the nearest attendance machine (GetTimeMachine), within 50 m of it
    @Test
    public void clockInAtTheNearestMachine() throws Exception {
        TodoJobsTest.login("1001");
        // Logging in stored UseMobileKaoQin = 1 in the Config preferences; the attendance checks
        // below depend on it.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).getInt("UseMobileKaoQin", 0));
        at(22.54315, 114.05795); // about 7 m from 东门考勤机, 880 m from 北区考勤机
        // started by nothing in the tree: opened as its own screen
        final AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        assertEquals("移动考勤", ((TextView) a.findViewById(R.id.titlestring)).getText().toString());
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "移动考勤"); // the title shares the back button's row
        // Both machines are within 1 km (about 7 m and about 880 m), so the screen's list of
        // nearby machines must reach two.
        final List<?> near = field(a, "oneKmList");
        waitFor(() -> near.size() == 2);
        a.findViewById(R.id.btn_signin).performClick();
        waitFor(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> clocked = rows("records", "Kind", "KaoQin");
        assertEquals(1, clocked.size());
        // The record names the nearest machine, machine 1, with its card number, and keeps the
        // latitude exactly as sent.
        assertEquals("1", clocked.get(0).getString("TimeMachineID"));
        assertEquals("KQ-001", clocked.get(0).getString("CardNumber"));
        assertEquals("22.54315", clocked.get(0).getString("Latitude"));
        // UserID is "1" here, unlike the EmployeeID "11" stored with bills.
        assertEquals("1", clocked.get(0).getString("UserID"));
        // the nearest machine is ringed with its 50 m circle
        final BaiduMap map = ((MapView) field(a, "mMapView")).getMap();
        // Scans the overlays for any whose options are a circle, which is the ring drawn around
        // the nearest machine.
        boolean circle = false;
        for (Object o : overlays(map)) {
            circle |= ReflectionHelpers.getField(o, "options") instanceof com.baidu.mapapi.map.CircleOptions;
        }
        assertTrue(circle);

        // 300 m away: not close enough to the nearest machine
        at(22.5458, 114.0579);
        // Two seconds of looper time let the new fix reach the screen before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.btn_signin).performClick();
        assertEquals("请在考勤机50米范围内打卡", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The refused clock-in stored nothing, so the count stays at one.
        assertEquals(1, rows("records", "Kind", "KaoQin").size());
        // Ends the screen before the test returns.
        a.finish();
    }

    // the 10 s refresh of the nearest machine draws on the main thread, not on the timer's own
    @Test
    public void nearestMachineIsRingedOnTheMainThread() throws Exception {
        TodoJobsTest.login("1001");
        at(22.54315, 114.05795);
        final AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        final List<?> near = field(a, "oneKmList");
        waitFor(() -> near.size() == 2);
        // The timer runs on its own thread and posts the drawing to the main looper, so nothing is
        // drawn before the looper runs.
        Thread.sleep(500); // the timer's first run is due after 100 ms; the main looper stands still meanwhile
        final BaiduMap map = ((MapView) field(a, "mMapView")).getMap();
        // Round 0 expects no circle because the posted drawing has not run yet; the idle then runs
        // it, so round 1 expects the circle.
        for (int round = 0; round < 2; round++) {
            boolean circle = false;
            for (Object o : overlays(map)) {
                circle |= ReflectionHelpers.getField(o, "options") instanceof com.baidu.mapapi.map.CircleOptions;
            }
            assertEquals(round == 1, circle);
            shadowOf(Looper.getMainLooper()).idle();
        }
        a.finish();
    }

    // no machine within 1 km
    @Test
    public void noClockInFarFromEveryMachine() throws Exception {
        TodoJobsTest.login("1001");
        at(22.5900, 114.0579); // 5 km north
        final AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // Waits for the full machine list of two to load, since at 5 km the nearby list stays
        // short of it.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(a, "list").size() == 2);
        a.findViewById(R.id.btn_signin).performClick();
        assertEquals("1000米范围内无可用的考勤机", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Being beyond 1 km of every machine stores no record.
        assertTrue(rows("records", "Kind", "KaoQin").isEmpty());
        a.finish();
    }

    // leaving the screen stops the location client and clears the map
    @Test
    public void leavingAttendanceStopsLocationAndMap() throws Exception {
        TodoJobsTest.login("1001");
        at(22.54315, 114.05795);
        // The controller is kept so that the screen can be driven through pause, stop and destroy.
        ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class).setup();
        final AttendanceActivity a = c.get();
        final List<?> near = field(a, "oneKmList");
        waitFor(() -> near.size() == 2);
        final BaiduMap map = ((MapView) field(a, "mMapView")).getMap();
        // Ends the screen in lifecycle order; the checks below then read its location client and
        // map after destroy.
        c.pause().stop().destroy();
        assertFalse(((com.baidu.location.LocationClient) field(a, "mLocationClient")).isStarted());
        // No overlays are left on the map after the screen has gone.
        assertTrue(overlays(map).isEmpty());
    }
}
