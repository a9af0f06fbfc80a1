package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.login;
import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import host.RealTabs;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.LegacyBaseItemBeam;
import jeez.pms.bean.LegacyProjectInfo;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.TabHostActivity1;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyCaseAreaActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyCaseItemActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyCaseUnitActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyProjectActivity;
import jeez.pms.mobilesys.work.MyWorkActivity;
import standin.pms.PmsServer;

/**
 * House warranty (房屋保修, module code 2271944), against the PMS stand-in
 * with src/test/resources/jeez/warranty/warranty-pms.json: a new bill from the service tab's tile
 * with its area, item and unit pickers, and a bill opened from the to-do list and approved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
public class WarrantyJobsTest {
    // Replaced before each test, so newest and the approval test scan only rows made by the
    // current test and the fixture.
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // Stamps the last master-data sync as now, so the sync counts as recently done;
        // LoginJobTest sets it to 0 to make the sync due instead.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Must come before any login in a test, since every screen here reads its data from this
        // server.
        server = TodoJobsTest.startServer("src/test/resources/jeez/warranty/warranty-pms.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static Intent next(Activity from) {
        // The shadow's queue is consumed: each call takes one started screen, so the call has to
        // follow the tap that started it, and a second call for the same start gets null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    /** the 房屋保修 tile of the main screen's service tab, and the bill screen it opens */
    private LegacyProjectActivity newBill() throws Exception {
        // login returns the intent of the screen that the login started; only a tab host is built
        // from it.
        Intent main = login("1001");
        assertEquals(TabHostActivity1.class.getName(), main.getComponent().getClassName());
        // setup runs create, start and resume, so the tab bar and its child activities exist
        // before the click.
        TabActivity tabs = (TabActivity) Robolectric.buildActivity(TabHostActivity1.class, main).setup().get();
        tabs.findViewById(R.id.rb_server).performClick();
        Activity service = tabs.getLocalActivityManager().getActivity("Server");
        final GridView grid = (GridView) service.findViewById(R.id.myGridView);
        // The tile adapter is filled later than setup, so the loop below would see no items
        // without this wait.
        waitFor(() -> grid.getAdapter() != null);
        // Tiles are matched by the drawable resource id the adapter returns as each item; -1 stays
        // when no item matches, and the last match wins.
        int tile = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Integer.valueOf(R.drawable.ic_fwbx_default).equals(grid.getAdapter().getItem(i))) tile = i;
        }
        assertTrue("no 房屋保修 tile", tile >= 0);
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        // Looked up on the application's shadow rather than on the service tab's activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LegacyProjectActivity.class.getName(), open.getComponent().getClassName());
        // getIntExtra's default of 0 means a missing KID extra also counts as a new bill.
        assertEquals(0, open.getIntExtra("KID", 0)); // a new bill
        return Robolectric.buildActivity(LegacyProjectActivity.class, open).setup().get();
    }

    /** builds the picker the screen started last, taps the row labelled text and hands its answer back */
    private static void pick(Activity screen, Class<? extends Activity> type, String text) throws Exception {
        // Consumes the start made by the tap just before, so each pick must follow exactly one
        // picker-opening tap.
        Intent in = next(screen);
        assertEquals(type.getName(), in.getComponent().getClassName());
        final Activity picker = Robolectric.buildActivity(type, in).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.lv_list);
        // Waits until rows have loaded, not just until the adapter is set, because an empty list
        // would fail the label search.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on String.valueOf(item), so it relies on each row item's toString giving its
            // visible label.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) row = i;
        }
        assertTrue(text + " not offered", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row tap must finish the picker; otherwise its result would never reach the screen.
        assertTrue(picker.isFinishing());
        // Delivers the picker's own result code and intent to the screen's result handler, just as
        // the framework does after finish.
        shadowOf(screen).receiveResult(in, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** a tap on a spinner's row */
    private static void choose(Spinner sp, int position) {
        sp.setSelection(position);
        // The listener is called directly so the screen reacts at once, rather than whenever the
        // looper delivers the selection.
        sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(position, null, sp), position, sp.getAdapter().getItemId(position));
    }

    /** a tap on the field of a problem row */
    private static void tapRow(LegacyProjectActivity screen, int row, int field) {
        ListView rows = (ListView) screen.findViewById(R.id.lv_addinfoitem);
        // Clicks inside a fresh row view from getView with no recycled view, so the row need not
        // be laid out or visible on screen.
        rows.getAdapter().getView(row, null, rows).findViewById(field).performClick();
    }

    /** a tap on the entry text of the list dialog shown last */
    private static void chooseInDialog(String text) {
        // Only the most recent dialog is searched, so this must follow the tap that opened the
        // list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (text.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached only when no entry's characters match text exactly.
        throw new AssertionError(text + " not offered");
    }

    private static String text(Activity a, String field) {
        // Reads the private field by name and casts it to TextView; a field of another type throws
        // ClassCastException.
        Object v = ReflectionHelpers.getField(a, field);
        return ((TextView) v).getText().toString();
    }

    private static java.util.List<LegacyProjectInfo> problems(LegacyProjectActivity screen) {
        // The screen's own live list of problem rows, so values set later by lookups show up on
        // the next read.
        return ReflectionHelpers.getField(screen, "Infos");
    }

    private JSONObject newest(int entityId) {
        JSONObject found = null;
        // Keeps the last matching bill in server order and skips the fixture's to-do bill; returns
        // null when the test saved nothing, as the missing-department test expects.
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId && b.optInt("ID") != 8) found = b; // 8: the bill of the to-do list
        }
        return found;
    }

    private static JSONArray list(Object o) {
        // The stored bill holds one row as a bare object and several as an array; wrapping makes
        // both into an array, so row 0 can be read either way.
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray().put(o);
    }

    // ------------------------------------------------------------------ Record a house-warranty / legacy-project issue (房屋保修)

    @Test
    public void newWarrantyBillWithItsAreaItemsAndUnitsIsSubmitted() throws Exception {
        final LegacyProjectActivity screen = newBill();
        assertEquals("房屋保修", ((TextView) screen.findViewById(R.id.titlestring)).getText().toString());
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "房屋保修"); // the title shares the back button's row
        assertFalse(screen.findViewById(R.id.btnPhoto).isShown()); // one 拍照: the approver's shows on a bill to approve
        final Spinner kind = ReflectionHelpers.getField(screen, "spKind");
        // The two kinds come from the server, so the count is polled before choosing index 1.
        waitFor(() -> kind.getAdapter() != null && kind.getAdapter().getCount() == 2); // GetBaseInfoForLegacy
        choose(kind, 1); // 两年保修
        assertNotNull(TodoJobsTest.withText(screen.getWindow().getDecorView(), "阶段保修"));
        // Each pair is a field id and its picker button id.
        for (int[] row : new int[][] {{R.id.auto_wheelman, R.id.imgbtn_wheelman}, {R.id.auto_complainroom, R.id.imgbtn_room},
                {R.id.auto_department, R.id.imgbtn_department}, {R.id.auto_areaEquipment, R.id.imgbtn_areaEquipment}}) {
            assertSame(screen.findViewById(row[0]).getParent(), screen.findViewById(row[1]).getParent()); // each 选择 beside its field
        }

        TodoJobsTest.besideWord(screen.findViewById(R.id.imgbtn_comdate), "保修时间"); // the date picker on its field's line
        screen.findViewById(R.id.imgbtn_comdate).performClick(); // 日期: another day, 设置
        // Lets the date dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2026, 2, 2);
        // The confirm button must be shown and have a width, so it can be tapped for real.
        assertTrue(date.getButton(AlertDialog.BUTTON_POSITIVE).isShown() && date.getButton(AlertDialog.BUTTON_POSITIVE).getWidth() > 0);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // updateDate takes a zero-based month, so (2026, 2, 2) is 2 March and reads back as
        // 2026-03-02.
        assertEquals("2026-03-02", text(screen, "etDate"));
        screen.findViewById(R.id.imgbtn_areaEquipment).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so pick can still take it next.
        assertEquals("公共区域", shadowOf(screen).peekNextStartedActivity().getStringExtra("param"));
        pick(screen, LegacyCaseAreaActivity.class, "1号楼地下车库"); // GetLegacyArea
        assertEquals("1号楼地下车库", text(screen, "auto_areaEquipment"));

        screen.findViewById(R.id.imgbtn_department).performClick();
        // The department picker is never built; its answer is handed back by hand with result code
        // 0.
        Intent dept = next(screen);
        assertEquals(SelectDeptAndOrgActivity.class.getName(), dept.getComponent().getClassName());
        assertEquals("选择部门", dept.getStringExtra("param"));
        ContentValue engineering = new ContentValue();
        engineering.setText("客服部");
        engineering.setValue(22);
        // Value 22 set here is what DepartmentID holds in the saved bill below.
        shadowOf(screen).receiveResult(dept, 0, new Intent().putExtra("SelectValue", engineering));

        screen.findViewById(R.id.imgbtn_wheelman).performClick();
        Intent worker = next(screen);
        assertEquals(WorkerSelectActivity.class.getName(), worker.getComponent().getClassName());
        Employee li = new Employee();
        li.setName("李四");
        li.setEmployeeID(12);
        // The worker picker's answer comes back with result code 1; employee id 12 becomes
        // EmpolyeeID in the saved bill.
        shadowOf(screen).receiveResult(worker, 1, new Intent().putExtra("employee", li));
        assertEquals("李四", text(screen, "autoCustomer"));
        ((EditText) ReflectionHelpers.getField(screen, "et_customer")).setText("孙八");
        ((EditText) ReflectionHelpers.getField(screen, "et_phone")).setText("13900000008");
        ((EditText) ReflectionHelpers.getField(screen, "et_remark")).setText("车库顶板渗水，门窗变形");

        screen.findViewById(R.id.btn_complainSave).performClick();
        // A bill with no problem rows is refused before anything is sent.
        assertEquals("请增加工程明细", ShadowToast.getTextOfLatestToast());

        // a problem whose item has one construction unit in this area: the unit comes by itself (GetConstructUnit)
        screen.findViewById(R.id.bt_addinfoitem).performClick();
        // Row 0 exists only after the add button's tap; im_add1 opens the item picker for that
        // row.
        tapRow(screen, 0, R.id.im_add1);
        pick(screen, LegacyCaseItemActivity.class, "防水"); // GetLegacyItem
        // The unit is filled in by a server lookup after the pick, hence the wait.
        waitFor(() -> "华建防水公司".equals(problems(screen).get(0).getUnit()));
        assertEquals("保修期内", ReflectionHelpers.getField(problems(screen).get(0), "SafeStatus")); // built 2025-06, 60 months
        // im_add6 opens the status list that chooseInDialog answers.
        tapRow(screen, 0, R.id.im_add6);
        chooseInDialog("未完成");

        // a problem whose item has two units here: the unit is picked (GetConstructUnit without an area)
        screen.findViewById(R.id.bt_addinfoitem).performClick();
        tapRow(screen, 1, R.id.im_add1);
        pick(screen, LegacyCaseItemActivity.class, "门窗");
        // No state change marks the end of this lookup, since the unit stays empty, so a fixed 20
        // rounds (1 s of looper time, 0.4 s of real sleep) let it finish before asserting.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("", problems(screen).get(1).getUnit());
        screen.findViewById(R.id.btn_complainSave).performClick();
        // A row without a unit blocks saving, which is why the unit has to be picked next.
        assertEquals("请选择明细中施工单位", ShadowToast.getTextOfLatestToast());
        tapRow(screen, 1, R.id.im_add2);
        pick(screen, LegacyCaseUnitActivity.class, "安居装饰");
        assertEquals("安居装饰", problems(screen).get(1).getUnit());
        tapRow(screen, 1, R.id.im_add6);
        chooseInDialog("已完成");
        // Picking 已完成 stamps the row with today's date in yyyy-MM-dd, compared after trimming.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, problems(screen).get(1).getCompletion_date().trim());
        shadowOf(Looper.getMainLooper()).idle(); // a filled row keeps its captions beside its values
        // getChildAt(0) is the first row on screen, laid out by the idle above.
        View filled = ((ListView) screen.findViewById(R.id.lv_addinfoitem)).getChildAt(0);
        TodoJobsTest.besideWord(filled.findViewById(R.id.im_add2), "责任单位");
        TodoJobsTest.besideWord(filled.findViewById(R.id.im_add6), "完成状态");
        assertEquals("工程明细", ((TextView) screen.findViewById(R.id.tv_info)).getText().toString()); // the rows under their caption, 添加信息 under them
        // under checks that the second view sits below the first.
        InspectionJobsTest.under(screen, R.id.tv_info, R.id.lv_addinfoitem);
        InspectionJobsTest.under(screen, R.id.lv_addinfoitem, R.id.bt_addinfoitem);

        screen.findViewById(R.id.btn_complainSave).performClick();
        // Saving talks to the server off the main thread, so the finish is polled for.
        waitFor(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = newest(2271944);
        assertNotNull(saved);
        JSONObject bill = saved.getJSONObject("LegacyBillbean");
        // The ids below are those the server's data gives the names picked above.
        assertEquals(2, bill.getInt("ModeID"));
        assertEquals(3, bill.getInt("AreaID"));
        assertEquals(22, bill.getInt("DepartmentID"));
        assertEquals(12, bill.getInt("EmpolyeeID"));
        assertEquals("车库顶板渗水，门窗变形", bill.getString("Description"));
        // The rows sit two Infos levels deep and go through list so one or several rows read
        // alike.
        JSONArray rows = list(bill.getJSONObject("Infos").getJSONObject("Infos").get("LegacyProjectInfo"));
        assertEquals(2, rows.length());
        assertEquals("防水", rows.getJSONObject(0).getString("Tital"));
        assertEquals(1, rows.getJSONObject(0).getInt("UnitID"));
        // Status ids follow the dialog choices: 未完成 gave 1 on row 0 and 已完成 gave 2 on row 1.
        assertEquals(1, rows.getJSONObject(0).getInt("Completion_statusID"));
        assertEquals("保修期内", rows.getJSONObject(0).getString("SafeStatus"));
        assertEquals("门窗", rows.getJSONObject(1).getString("Tital"));
        assertEquals(3, rows.getJSONObject(1).getInt("UnitID"));
        assertEquals(2, rows.getJSONObject(1).getInt("Completion_statusID"));
        assertEquals(today, rows.getJSONObject(1).getString("Completion_date").trim());

        JSONObject todo = null; // the bill waits for the manager of the sender
        for (JSONObject w : server.service().rows("work")) {
            // The to-do entry links back through ExtendData as module code and bill id; a bill
            // with ID 9 would be found as "2271944,9".
            if (("2271944," + saved.get("ID")).equals(w.optString("ExtendData"))) todo = w;
        }
        assertNotNull(todo);
        // Receiver user 2 is the sender's manager in this fixture.
        assertEquals(2, todo.getInt("ReceiverUserID"));

        // 李四, the manager, opens it from his to-do list as it was saved: names, 阶段保修 and both rows
        final LegacyProjectActivity opened = fromTodo(saved.getInt("ID"));
        waitFor(() -> "车库顶板渗水，门窗变形".equals(text(opened, "et_remark")));
        assertEquals("1号楼地下车库", text(opened, "auto_areaEquipment"));
        assertEquals("客服部", text(opened, "auto_department"));
        assertEquals("李四", text(opened, "autoCustomer"));
        // The kind spinner must reselect the saved kind, found through its item's name.
        assertEquals("两年保修", ((LegacyBaseItemBeam) ((Spinner) ReflectionHelpers.getField(opened, "spKind")).getSelectedItem()).getName());
        ListView shown = (ListView) opened.findViewById(R.id.lv_addinfoitem);
        assertEquals(2, shown.getAdapter().getCount());
        // texts ends every text with '|', so "防水|" only matches a text ending in that word, not a
        // longer item name that merely contains it.
        StringBuilder both = new StringBuilder();
        texts(shown.getAdapter().getView(0, null, shown), both);
        texts(shown.getAdapter().getView(1, null, shown), both);
        assertTrue(both.toString(), both.toString().contains("防水|") && both.toString().contains("华建防水公司")
                && both.toString().contains("门窗|") && both.toString().contains("安居装饰") && both.toString().contains("已完成"));
    }

    @Test
    public void newWarrantyBillShowsNoHandlingDateNorRowIdImages() throws Exception {
        // Nothing is picked or typed, so only what a new bill shows by default is checked.
        LegacyProjectActivity screen = newBill();
        for (String w : new String[] {"处理日期", "已处理", "联系电话", "处理意见", "处理过程", "当前处理人", "删除"}) {
            // withText returning null means no view on the screen has that text.
            assertNull(w, TodoJobsTest.withText(screen.getWindow().getDecorView(), w)); // the handler's part, which this form never shows, and a 删除 with nothing to delete
        }
        InspectionJobsTest.under(screen, R.id.et_comRemark, R.id.btn_complainSave); // 提交 after the fields
        // These ids belong to the row layouts, so none of them may appear in the form's own view
        // tree.
        for (int rowId : new int[] {R.id.im_add1, R.id.im_add2, R.id.im_add3, R.id.im_add5, R.id.im_add6, R.id.im_add7, R.id.im_add8, R.id.im_rateadd1, R.id.im_rateadd2}) {
            assertNull(screen.findViewById(rowId)); // ids of the problem and progress rows, no images of the form
        }
    }

    @Test
    public void warrantyBillWithoutDepartmentIsNotSent() throws Exception {
        final LegacyProjectActivity screen = newBill();
        final Spinner kind = ReflectionHelpers.getField(screen, "spKind");
        waitFor(() -> kind.getAdapter() != null && kind.getAdapter().getCount() == 2);
        // Index 0 is picked so the kind is set and only the missing department blocks saving.
        choose(kind, 0);
        screen.findViewById(R.id.btn_complainSave).performClick();
        assertEquals("请选择跟进部门", ShadowToast.getTextOfLatestToast());
        // The screen stays open on a refused save.
        assertFalse(screen.isFinishing());
        // newest returning null shows no bill reached the server.
        assertNull(newest(2271944));
    }

    /** 李四 logs in, taps the to-do row of bill kid and gets its screen */
    private static LegacyProjectActivity fromTodo(int kid) throws Exception {
        // The intent returned by login is not used; the to-do screen is built on its own.
        login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        final ListView todo = (ListView) myWork.findViewById(R.id.country_lvcountry);
        // indexOf is polled because the to-do rows load from the server after setup.
        waitFor(() -> FeesJobsTest.indexOf(todo, "房屋保修") >= 0);
        // The index from indexOf has the list's header count added, since ListView positions count
        // headers before the rows.
        int pos = FeesJobsTest.indexOf(todo, "房屋保修") + todo.getHeaderViewsCount(); // the newest first
        // The click listener is called directly with a freshly built row view, so the row need not
        // be on screen.
        todo.getOnItemClickListener().onItemClick(todo, todo.getAdapter().getView(pos, null, todo), pos, pos);
        Intent open = next(myWork);
        assertEquals(LegacyProjectActivity.class.getName(), open.getComponent().getClassName());
        // The row must open this very bill, which checks that the newest-first order put it at the
        // found position.
        assertEquals(kid, open.getIntExtra("KID", 0));
        return Robolectric.buildActivity(LegacyProjectActivity.class, open).setup().get();
    }

    @Test
    public void warrantyBillFromTheTodoListShowsItsProblemsAndIsApproved() throws Exception {
        // Bill 8 is the fixture's bill waiting in the to-do list.
        final LegacyProjectActivity screen = fromTodo(8);

        waitFor(() -> "屋面女儿墙开裂渗水".equals(text(screen, "et_remark"))); // GetWorkFlowNowDealMan's bill
        assertEquals("2号楼屋面", text(screen, "auto_areaEquipment"));
        assertEquals("工程部", text(screen, "auto_department"));
        assertEquals("张三", text(screen, "autoCustomer"));
        ListView rows = (ListView) screen.findViewById(R.id.lv_addinfoitem);
        // The fixture's bill has one problem row.
        assertEquals(1, rows.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        texts(rows.getAdapter().getView(0, null, rows), shown);
        assertTrue(shown.toString(), shown.toString().contains("防水") && shown.toString().contains("华建防水公司")
                && shown.toString().contains("未完成") && shown.toString().contains("紧急"));

        ((EditText) screen.findViewById(R.id.et_sug)).setText("同意，安排维修");
        // Approval goes to the server and finishes the screen when done.
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultCode());
        JSONObject w = null;
        for (JSONObject x : server.service().rows("work")) {
            // The approved work item is the one whose MsgID is the bill id, 8.
            if (x.optInt("MsgID") == 8) w = x;
        }
        // Done and the typed opinion are both stored on that work item.
        assertTrue(w.toString(), w.optBoolean("Done"));
        assertEquals("同意，安排维修", w.optString("Opinion"));
    }

    // Walks the tree depth first and appends every TextView's text with a '|' after it, empty and
    // hidden ones included, unlike collect in LoginJobTest.
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
