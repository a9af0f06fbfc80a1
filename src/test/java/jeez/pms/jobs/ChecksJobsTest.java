/*
 * Runs the check-type bills of the app end to end under Robolectric, against a local PMS server
 * loaded from a JSON fixture, and then asserts on the server's "bills" and "work" rows. Each flow
 * logs in as the writer (1001), opens a screen the way the app opens it, and fills views directly
 * or through reflection. It then saves, logs in again as the approver (1002) to read the bill back
 * and approve it, and finally reopens it from the writer's applications. The static helpers chain
 * together: login, tile and openRow trigger a start and hand it to open. open consumes the next
 * started screen intent, and waitFor idles the main looper between polls. A new server per test
 * and the static BaseActivity.lastSync set in @Before keep tests apart; a test resets lastSync to
 * 0 only where it wants master data synced.
 */
package jeez.pms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.RealTabs;
import jeez.pms.adapter.CheckExamineItemsAdapter;
import jeez.pms.bean.ExamineItems;
import jeez.pms.bean.JournalItem;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.bean.WorkLogItem;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.LoginActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.TabHostActivity1;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.journal.AddItemActiviy;
import jeez.pms.mobilesys.journal.ProgramCodeActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.planmanage.AddPlanCompletionActivity;
import jeez.pms.mobilesys.undertakecheck.DetailTextActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity2;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.mobilesys.worklog.AddWorkLogItemActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox4;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/**
 * The checks (work check, assessment check, plan completion, work log, daily
 * journal) against the PMS stand-in (src/test/resources/jeez/checks/checks-pms.json): each bill is
 * started where the app starts it, saved, read back by the next handler and taken through the
 * approval flow. 张三 (1001) writes, 李四 (1002) approves, 王五 (1003) is the next handler a step
 * can be sent on to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
public class ChecksJobsTest {
    // Created fresh for every test in @Before; bills and work read its "bills" and "work" rows
    // through service(), so every count asserted starts from the fixture's contents.
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // master data is synced only where a test lets a screen do it
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", System.currentTimeMillis());
        // The returned server is kept in the field so the row helpers and @After can reach it; the
        // lastSync write above happens first, so the screens opened later see a recent sync time.
        server = TodoJobsTest.startServer("src/test/resources/jeez/checks/checks-pms.json");
    }

    @After
    public void stopServer() {
        // JUnit runs @After also when a test fails, so each test's server is stopped before the
        // next test starts its own.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** idles the main looper (with real time for the workers) until the check holds */
    static void waitFor(String what, Callable<Boolean> check) throws Exception {
        // Polls up to 400 times. Each round advances the main looper by 50 ms of virtual time,
        // running tasks posted from background threads, then really sleeps 20 ms so those threads
        // can progress. That gives about 20 s of looper time and at least 8 s of wall time before
        // giving up.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Boolean.TRUE.equals treats a null answer from the check as not yet true instead of
            // throwing.
            if (Boolean.TRUE.equals(check.call())) return;
            Thread.sleep(20);
        }
        // The check is run once more after the last round, and the failure message carries the
        // latest toast, which is where the app reports a rejected save or a server error.
        assertTrue("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast(), check.call());
    }

    /** the next screen (not service) the app was asked to start, or null */
    static Intent nextScreen() {
        // Pops started intents off the application's queue, so every intent it skips is gone for
        // good. Intents without a component and those whose class name ends in "Service" are
        // passed over. A bare call with the result ignored therefore clears all earlier starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && !i.getComponent().getClassName().endsWith("Service")) return i;
        }
        return null;
    }

    /** waits for the app to start a screen of that type and builds it from the intent */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor("a " + type.getSimpleName(), () -> (next[0] = nextScreen()) != null);
        // Only the first screen started is compared; if the app started some other screen first,
        // the test fails here instead of searching on.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the new activity through create, start, post-create, resume and visible,
        // so its views and listeners exist when it is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** logs in as the host app does (company code + employee number); returns the main screen it opens */
    static TabActivity login(String employeeNumber) throws Exception {
        nextScreen(); // forget earlier starts
        // The same two extras the host passes: the company database name and the employee number;
        // switching users is done by calling login again with another number.
        Intent in = new Intent().putExtra("DbName", "demo").putExtra("EmployeeNumber", employeeNumber);
        Robolectric.buildActivity(LoginActivity.class, in).setup();
        // The cast holds because open asserts the started class is TabHostActivity1, which the
        // code uses as a TabActivity.
        return (TabActivity) open(TabHostActivity1.class);
    }

    /**
     * on a module tab of the main screen (service or daily office), taps the tile of that icon (the
     * tab hands it to CommonHelper.AutoLogin) and returns the screen it opens
     */
    static <T extends Activity> T tile(TabActivity main, int tab, String tag, int icon, Class<T> screen) throws Exception {
        nextScreen(); // forget earlier starts
        // Clicking the tab's button makes the tab host create the tab's activity, which is then
        // fetched from the LocalActivityManager by the same tag constant.
        main.findViewById(tab).performClick();
        Activity grid = main.getLocalActivityManager().getActivity(tag);
        final GridView tiles = grid.findViewById(R.id.myGridView);
        // The grid's adapter is set once the module list is ready, so the search below only runs
        // on a filled grid.
        waitFor("the module grid", () -> tiles.getAdapter() != null);
        int pos = -1;
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // Grid items are compared to the boxed drawable id with equals, so the adapter's items
            // must be Integer ids; if two tiles match, the last one wins.
            if (Integer.valueOf(icon).equals(tiles.getAdapter().getItem(i))) pos = i;
        }
        assertTrue("tile " + icon + " shown", pos >= 0);
        // A fresh item view is made with getView(pos, null, …) for the click, since the grid in an
        // unlaid-out test window may have no child at that position.
        tiles.performItemClick(tiles.getAdapter().getView(pos, null, tiles), pos, pos);
        return open(screen);
    }

    /** in a to-do or applications list, taps the row of that subject and returns the bill screen it opens */
    static <T extends Activity> T openRow(Activity listScreen, String subject, Class<T> screen) throws Exception {
        final ListView list = listScreen.findViewById(R.id.country_lvcountry);
        final int[] row = {-1};
        // Rows arrive from the server in the background, so the search repeats inside waitFor.
        // row[0] keeps the last index whose subject matches, and stays -1 until one does.
        waitFor("the row " + subject, () -> {
            List<WorkItemInfo> r = TodoJobsTest.rows(list);
            for (int i = 0; i < r.size(); i++) {
                if (subject.equals(r.get(i).getSubject())) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Clears starts made while the list loaded, so open sees only the bill screen started by
        // the click.
        nextScreen();
        // Positions given to a ListView's listener count header views, so a data index of 0 under
        // one header becomes position 1.
        int pos = row[0] + list.getHeaderViewsCount();
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        return open(screen);
    }

    /** the to-do list of the user logged in */
    static Activity todo() {
        // Built without extras; which user's items it lists depends on the login done just before.
        return Robolectric.buildActivity(MyWorkActivity.class).setup().get();
    }

    /** the user's own applications */
    static Activity applications() {
        return Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
    }

    /** the bills of a module the stand-in holds */
    List<JSONObject> bills(int entityId) {
        // optInt returns 0 when a row has no EntityID, so such rows never match any module id used
        // here.
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId) out.add(b);
        }
        return out;
    }

    /** the to-do items of a bill */
    List<JSONObject> work(Object kid, int entityId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : server.service().rows("work")) {
            // A to-do row belongs to a bill when its ExtendData is "<entityId>,<kid>". For
            // example, work(1, 2274370) picks rows whose ExtendData is "2274370,1". kid is joined
            // through its string form, so an ID read with JSONObject.get must print the way the
            // server wrote it.
            if (w.optString("ExtendData").equals(entityId + "," + kid)) out.add(w);
        }
        return out;
    }

    static OpinionsView opinions(Activity a, int id) throws Exception {
        final OpinionsView ov = a.findViewById(id);
        // The list is filled in the background; waiting for a non-empty data source lets callers
        // index into it right away.
        waitFor("the opinions", () -> ov.mDataSouce != null && !ov.mDataSouce.isEmpty());
        return ov;
    }

    static void select(final Spinner sp, int position) throws Exception {
        sp.setSelection(position);
        // setSelection may apply only after a layout pass, so the helper waits until the spinner
        // reports the requested position.
        waitFor("selection " + position, () -> sp.getSelectedItemPosition() == position);
    }

    static String text(Activity a, String field) {
        // Reads a view field of the activity by name. The cast throws ClassCastException if that
        // field is not a TextView, but EditText fields pass because EditText extends TextView.
        return ((TextView) ReflectionHelpers.getField(a, field)).getText().toString();
    }

    // ------------------------------------------------------------------ Carry out a work check (工作检查)

    @Test
    public void workCheckFromTheServiceGridIsApprovedAndReadBack() throws Exception {
        TabActivity main = login("1001");
        // The reset comes after login, so login's own screens skip the sync and only the check
        // screen runs it.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the check screen brings the organizations and cases
        final CheckWorkActivity check = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_gzjc_default, CheckWorkActivity.class);
        TodoJobsTest.besideWord(check.findViewById(R.id.bt_back), "工作检查"); // the title shares the back button's row
        assertFalse(check.findViewById(R.id.tv_work_dealer).isShown()); // a new bill names no 当前处理人
        TodoJobsTest.besideWord(check.findViewById(R.id.imgbtn_workdate), "检查日期");
        final Spinner orgs = ReflectionHelpers.getField(check, "spOrg");
        // Exactly two organizations are expected. Index 1 is chosen, and the bill is later saved
        // with OrgNumber "ORG02" and OrgName "翠湖苑", which ties the index to that entry.
        waitFor("the organizations", () -> orgs.getAdapter() != null && orgs.getAdapter().getCount() == 2);
        select(orgs, 1);
        select((Spinner) ReflectionHelpers.getField(check, "spType"), 1);
        final Spinner cases = ReflectionHelpers.getField(check, "spCheckCase");
        // Picking case index 1 is what fills et_checkcase with the case text asserted next, so the
        // selection must settle before the text is read.
        waitFor("the check cases", () -> cases.getAdapter() != null && cases.getAdapter().getCount() == 2);
        select(cases, 1);
        assertEquals("电梯维保记录缺失", text(check, "et_checkcase"));
        ((EditText) ReflectionHelpers.getField(check, "etMemo")).setText("3号梯");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lift.jpg"); // with a photo of the lift
        // The file holds only text bytes under a .jpg name; the flow attaches the file by path and
        // later counts one accessory on the approver's screen.
        java.nio.file.Files.write(photo.toPath(), "3号梯".getBytes("UTF-8"));
        ((jeez.pms.view.AccessoryView) check.findViewById(R.id.av_checkwork)).updateAccessoryView(photo.getPath());
        InspectionJobsTest.under(check, R.id.et_remark, R.id.av_checkwork); // the fields, the attachments, then 保存
        InspectionJobsTest.under(check, R.id.av_checkwork, R.id.btn_checkSave);
        // Saving finishes the screen on success; waiting on isFinishing covers the server round
        // trip before the toast and the rows are checked.
        check.findViewById(R.id.btn_checkSave).performClick();
        waitFor("the check saved", () -> check.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Exactly one bill exists for the module id after one save, which shows a single submit
        // produced a single row.
        assertEquals(1, bills(2270077).size());
        JSONObject saved = bills(2270077).get(0).getJSONObject("CheckWork");
        assertEquals("ORG02", saved.getString("OrgNumber"));
        assertEquals("翠湖苑", saved.getString("OrgName"));
        assertEquals("1", saved.getString("Type"));
        assertEquals("电梯维保记录缺失", saved.getString("Case"));
        assertEquals("3号梯", saved.getString("Memo"));
        // The bill's ID is kept as read, so work(id, …) rebuilds the same ExtendData key the
        // server stored.
        Object id = bills(2270077).get(0).get("ID");
        // The new to-do item is addressed to receiver user ID 2, the user whose to-do list the
        // next login opens.
        assertEquals(2, work(id, 2270077).get(0).getInt("ReceiverUserID"));

        // 李四 opens it from his to-do list, reads it back, writes the result and agrees
        login("1002");
        // The approver opens the bill from his own to-do list, reached by its subject; he does not
        // go through the grid.
        final CheckWorkActivity approve = openRow(todo(), "工作检查", CheckWorkActivity.class);
        waitFor("the check read back", () -> "电梯维保记录缺失".equals(text(approve, "et_checkcase")));
        assertEquals("3号梯", text(approve, "etMemo"));
        // The explicit type witness on getField lets size() be called on the private accessories
        // list; a count of 1 means the attached file came back with the bill.
        waitFor("the photo read back", () -> ReflectionHelpers.<List<jeez.pms.bean.Accessory>>getField(approve, "accessories").size() == 1);
        InspectionJobsTest.under(approve, R.id.et_remark, R.id.layoutll); // the opinion box under the fields
        ((EditText) ReflectionHelpers.getField(approve, "et_result")).setText("已通知维保单位");
        ((EditText) approve.findViewById(R.id.et_sug)).setText("情况属实");
        // Agreeing sends the opinion in et_sug and the result field together; the work row is
        // marked Done with that opinion, and the bill's CheckWork gets the Result.
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor("the check approved", approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = work(id, 2270077).get(0);
        assertTrue(item.getBoolean("Done"));
        assertEquals("情况属实", item.getString("Opinion"));
        assertEquals("已通知维保单位", bills(2270077).get(0).getJSONObject("CheckWork").getString("Result"));

        // 张三 sees it in his applications, with the result and 李四's opinion
        login("1001");
        final CheckWorkActivity mine = openRow(applications(), "工作检查", CheckWorkActivity.class);
        // A bill opened from the applications list carries Type 3 in its intent, unlike one opened
        // from the to-do list.
        assertEquals(3, mine.getIntent().getIntExtra("Type", 0));
        OpinionsView ov = opinions(mine, R.id.ov_checkwork);
        // The approver's record is expected at index 1 of the opinions, with an earlier record at
        // index 0.
        assertEquals("情况属实", ov.mDataSouce.get(1).getOpinion());
        assertEquals("李四", ov.mDataSouce.get(1).getPerson());
        waitFor("the result read back", () -> "已通知维保单位".equals(text(mine, "et_result")));
        assertTrue(mine.findViewById(R.id.et_result).isShown()); // 结果 shows: the bill is under handling
        String[] chose = {"翠湖苑", "设施设备"}; // his 检查组 and 检查类型, though 李四's form names no organization
        Spinner[] shown = {ReflectionHelpers.getField(mine, "spOrg"), ReflectionHelpers.getField(mine, "spType")};
        // The selected items are ContentValue objects, so their display text is compared; both
        // spinners show the writer's choices even on the applications view.
        for (int i = 0; i < 2; i++) assertEquals(chose[i], ((jeez.pms.bean.ContentValue) shown[i].getSelectedItem()).getText());
    }

    // ------------------------------------------------------------------ Carry out an assessment check (考核检查)

    /** the shown child row (group g, child c) of the assessment screen's item list */
    static View itemRow(CheckExamineActivity a, int g, int c) {
        // ItemsAdapter is a static field, so it belongs to whichever assessment screen last set
        // it. getChildView is called with a null convert view, which builds a fresh row from the
        // adapter's current data on each call.
        CheckExamineItemsAdapter items = ReflectionHelpers.getStaticField(CheckExamineActivity.class, "ItemsAdapter");
        ExpandableListView list = a.findViewById(R.id.elv_item);
        return items.getChildView(g, c, false, null, list);
    }

    /** taps a text of an item row and types it on the text screen the row opens (requests 1301–1310) */
    static void itemText(CheckExamineActivity a, int g, int c, int field, String text) throws Exception {
        // Clicking a field of the fresh row must start the text screen right away;
        // getNextStartedActivity is read without waiting.
        itemRow(a, g, c).findViewById(field).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailTextActivity.class.getName(), asked.getComponent().getClassName());
        // The text screen is built from the intent the assessment asked for, so it receives the
        // request extras that the assessment put in it.
        DetailTextActivity screen = Robolectric.buildActivity(DetailTextActivity.class, asked).setup().get();
        ((EditText) screen.findViewById(R.id.et_text)).setText(text);
        screen.findViewById(R.id.tv_confirm).performClick();
        assertTrue(screen.isFinishing());
        // The two activities are built separately, so the test hands the finished screen's result
        // code and intent back to the asking screen itself.
        shadowOf(a).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** a photo from the gallery, past the doodle editor, on the item's picture screen */
    static void itemPhoto(CheckExamineActivity a, int g, int c) throws Exception {
        itemRow(a, g, c).findViewById(R.id.rl_addaccessories).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureActivity2.class.getName(), asked.getComponent().getClassName());
        // The picture screen is opened with type 3 here; the read-only check at the end of the
        // assessment test relies on the same screen.
        assertEquals(3, asked.getIntExtra("type", 0));
        PictureActivity2 pictures = Robolectric.buildActivity(PictureActivity2.class, asked).setup().get();
        TodoJobsTest.besideWord(pictures.findViewById(R.id.bt_back), "图片"); // the title shares the back button's row
        TodoJobsTest.besideWord(pictures.findViewById(R.id.tv_edit), "图片"); // 完成 stands in the title row
        pictures.findViewById(R.id.iv_photo).performClick();
        // The latest dialog is the source chooser opened by tapping the photo; its btn_phone
        // button leads to the gallery request whose code is checked next.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_phone).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(31, gallery.requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "corridor.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A real 40×30 bitmap compressed as JPEG at quality 90 gives a decodable image file
            // for the picture screen to load and pass on.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering the gallery request with a file URI makes the picture screen start the doodle
        // editor, checked next to receive the same path.
        shadowOf(pictures).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent edit = shadowOf(pictures).getNextStartedActivity();
        assertEquals(ImageTuyaActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("path"));
        // the doodle editor (ATT kit) answers as it does when the photo is kept as it is: result 1, the picture under "url"
        shadowOf(pictures).receiveResult(edit, 1, new Intent().putExtra("position", 0).putExtra("url", photo.getPath()));
        // tv_edit finishes the picture screen with its result, which is then passed back to the
        // assessment screen like any other child result.
        pictures.findViewById(R.id.tv_edit).performClick();
        assertTrue(pictures.isFinishing());
        shadowOf(a).receiveResult(asked, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    }

    /** picks the organization to check on the picker the object button opens; returns the item list of its check types */
    static CheckExamineItemsAdapter pickOrganization(CheckExamineActivity exam, String name) throws Exception {
        exam.findViewById(R.id.imgbtn_exaObj).performClick();
        Intent pick = shadowOf(exam).getNextStartedActivity();
        assertEquals(SelectDeptAndOrgActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told by its "param" extra which list to show; this value also opens it in
        // the typing test below.
        assertEquals("选择组织机构", pick.getStringExtra("param"));
        SelectDeptAndOrgActivity orgs = Robolectric.buildActivity(SelectDeptAndOrgActivity.class, pick).setup().get();
        final ListView orgList = orgs.findViewById(R.id.country_lvcountry);
        waitFor("the organizations", () -> orgList.getAdapter() != null
                && orgList.getAdapter().getCount() - orgList.getHeaderViewsCount() - orgList.getFooterViewsCount() == 2);
        int row = -1;
        for (int i = orgList.getHeaderViewsCount(); i < orgList.getAdapter().getCount() - orgList.getFooterViewsCount(); i++) {
            // getName is called by reflection on each data item, and the scan runs over data
            // positions only so headers and footers are never read as items.
            if (name.equals(ReflectionHelpers.callInstanceMethod(orgList.getAdapter().getItem(i), "getName"))) row = i;
        }
        assertTrue(name + " listed", row >= 0);
        orgList.getOnItemClickListener().onItemClick(orgList, orgList.getAdapter().getView(row, null, orgList), row, row);
        // The picker's result is passed back by hand; the object field then shows the picked name.
        shadowOf(exam).receiveResult(pick, shadowOf(orgs).getResultCode(), shadowOf(orgs).getResultIntent());
        assertEquals(name, text(exam, "et_exaObj"));
        final CheckExamineItemsAdapter[] items = new CheckExamineItemsAdapter[1];
        waitFor("the check types of " + name, () -> (items[0] = ReflectionHelpers.getStaticField(CheckExamineActivity.class, "ItemsAdapter")) != null
                && items[0].getGroupCount() == 1 && items[0].getChildrenCount(0) == 2);
        return items[0];
    }

    @Test
    public void organizationPickerTakesTypingBeforeItsListArrives() throws Exception {
        login("1001");
        // Holding the service object's monitor keeps the list request from being served for the
        // length of the block, so typing and searching happen before any organization arrives.
        synchronized (server.service()) { // the list is still on its way
            SelectDeptAndOrgActivity orgs = Robolectric.buildActivity(SelectDeptAndOrgActivity.class,
                    new Intent().putExtra("param", "选择组织机构")).setup().get();
            ((EditText) orgs.findViewById(R.id.filter_edit)).setText("总");
            orgs.findViewById(R.id.search_button).performClick();
            // The search with no list loaded must leave the picker open; the assertion runs inside
            // the block, before the monitor is released.
            assertFalse(orgs.isFinishing());
        }
    }

    @Test
    public void assessmentCheckWithItemTextsAndPhotoIsApprovedAndReadBack() throws Exception {
        // Here the reset comes before login, so the sync begun at start is the one the check
        // screen depends on.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the start's sync brings the natures, contents and descriptions
        TabActivity main = login("1001");
        final CheckExamineActivity exam;
        synchronized (server.service()) { // the screen opens while that sync waits at the server; it is answered when the sync ends
            exam = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_khjc_default, CheckExamineActivity.class);
        }
        TodoJobsTest.besideWord(exam.findViewById(R.id.bt_back), "考核检查");
        assertFalse(exam.findViewById(R.id.tv_examine_dealer).isShown());
        final Spinner reform = ReflectionHelpers.getField(exam, "spAlterNature");
        // Three reform types are expected; index 1 is later saved as ReformType "1".
        waitFor("the reform types", () -> reform.getAdapter() != null && reform.getAdapter().getCount() == 3);
        select(reform, 1);
        final Spinner nature = ReflectionHelpers.getField(exam, "spNature");
        waitFor("the natures", () -> nature.getAdapter() != null && nature.getAdapter().getCount() == 3); // a blank, 日常检查, 专项检查
        // Index 2 is later saved as InvestiCheckPyID "2", so the spinner index and the saved id
        // line up.
        select(nature, 2);

        // the object: an organization, picked from GetOrgList; its check types come from GetCheckTypeByOrg
        final CheckExamineItemsAdapter[] items = {pickOrganization(exam, "阳光花园")};
        TodoJobsTest.besideWord(exam.findViewById(R.id.imgbtn_exaObj), "检查对象");
        assertEquals("环境卫生", ((ExamineItems) items[0].getGroup(0)).getParentItemName());
        // The total starts as the sum of the loaded items' points, 15.00, before any deduction.
        assertEquals("15.00", ((EditText) ReflectionHelpers.getStaticField(CheckExamineActivity.class, "etTotalPoints")).getText().toString());

        // the first item: what was found, the defect, a deduction and a photo
        itemText(exam, 0, 0, R.id.rl_CheckSituation, "三楼楼道堆放纸箱");
        ExpandableListView groups = exam.findViewById(R.id.elv_item);
        // Clicking group 0 expands it; the looper is then idled so the expanded child rows are
        // laid out and the picker button can be found in the list.
        groups.performItemClick(groups.getChildAt(0), 0, 0); // opens 环境卫生
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TodoJobsTest.besideWord(groups.findViewById(R.id.im_NoPassList), "不合格描述"); // the picker on its line, named
        itemRow(exam, 0, 0).findViewById(R.id.im_NoPassList).performClick(); // the descriptions of 楼道清洁
        // The descriptions come up as a list in the latest AlertDialog; two entries are expected,
        // and position 1 is chosen.
        ListView descs = ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals(2, descs.getAdapter().getCount());
        descs.performItemClick(descs.getAdapter().getView(1, null, descs), 1, 1); // 消防通道被占
        ((TextBox) itemRow(exam, 0, 0).findViewById(R.id.etDeductPoint)).getEditText().setText("2");
        // Typing a deduction of 2 recomputes the total at once: 15.00 − 2 = 13.00, formatted to
        // two places.
        assertEquals("13.00", ((EditText) ReflectionHelpers.getStaticField(CheckExamineActivity.class, "etTotalPoints")).getText().toString());
        itemPhoto(exam, 0, 0);
        // After itemPhoto returns its result, the row's accessory label changes to show that the
        // item has a picture.
        assertEquals("有图片", ((TextView) itemRow(exam, 0, 0).findViewById(R.id.tv_accessories)).getText().toString());
        ((EditText) ReflectionHelpers.getField(exam, "etRemark")).setText("月度检查");
        InspectionJobsTest.under(exam, R.id.cbox_noPass, R.id.elv_item); // the fields, the items, the attachments, then 保存
        InspectionJobsTest.under(exam, R.id.elv_item, R.id.av_examine);
        InspectionJobsTest.under(exam, R.id.av_examine, R.id.btn_exaSave);
        exam.findViewById(R.id.btn_exaSave).performClick();
        waitFor("the assessment saved", exam::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        assertEquals(1, bills(2271976).size());
        JSONObject bill = bills(2271976).get(0);
        JSONObject saved = bill.getJSONObject("Examine");
        assertEquals("阳光花园", saved.getString("AxamineObject"));
        // The saved field named AxamineName holds the number ORG01 while AxamineObject holds the
        // name, as these asserts record.
        assertEquals("ORG01", saved.getString("AxamineName"));
        assertEquals("1", saved.getString("ReformType"));
        assertEquals("2", saved.getString("InvestiCheckPyID")); // 专项检查
        assertEquals("月度检查", saved.getString("Memo"));
        // The item lines sit two levels down under Details.ExamineItem. Both children of the one
        // group are sent, the untouched second one included, so the array length is 2.
        JSONArray lines = saved.getJSONObject("Details").getJSONObject("ExamineItem").getJSONArray("ExamineItem");
        assertEquals(2, lines.length());
        JSONObject first = lines.getJSONObject(0);
        assertEquals("楼道清洁", first.getString("Item"));
        assertEquals("51", first.getString("CheckContID"));
        assertEquals("三楼楼道堆放纸箱", first.getString("CheckContent"));
        assertEquals("消防通道被占", first.getString("NoPassDes"));
        // The typed "2" comes back as "2.0", so the deduction passes through a floating-point
        // value before it is sent.
        assertEquals("2.0", first.getString("DeductPoint"));
        // With a single accessory the Accessory node is one object and not an array; a second
        // photo would change the shape this line reads.
        JSONObject photo = first.getJSONObject("Accessories").getJSONObject("AccessoryList").getJSONObject("Accessory");
        assertTrue(photo.getString("FileName").endsWith(".jpg"));
        // A non-empty FileData shows the image bytes are sent inside the bill itself, not only its
        // name.
        assertFalse("the photo's content goes with the bill", photo.getString("FileData").isEmpty());
        Object id = bill.get("ID");

        // 李四 reads it back from his to-do list and agrees
        login("1002");
        final CheckExamineActivity approve = openRow(todo(), "考核检查", CheckExamineActivity.class);
        waitFor("the assessment read back", () -> "阳光花园".equals(text(approve, "et_exaObj")));
        assertEquals("月度检查", text(approve, "etRemark"));
        assertEquals("阳光花园", text(approve, "etOrg")); // the organization of the object checked
        // isShown is false when the add button or any of its parents is not visible.
        assertFalse(approve.findViewById(R.id.iv_AddCheck).isShown()); // no 添加 where the items are fixed
        final Spinner reformed = ReflectionHelpers.getField(approve, "spAlterNature");
        // The spinners are filled and then set from the bill in the background, so each stored
        // index is awaited separately.
        waitFor("its 整改性质 as chosen", () -> reformed.getSelectedItemPosition() == 1);
        final Spinner natured = ReflectionHelpers.getField(approve, "spNature");
        waitFor("its 检查性质 as chosen", () -> natured.getSelectedItemPosition() == 2);
        View line = itemRow(approve, 0, 0);
        assertEquals("三楼楼道堆放纸箱", ((TextView) line.findViewById(R.id.tv_CheckSituation)).getText().toString());
        assertEquals("消防通道被占", ((TextView) line.findViewById(R.id.tv_NoPassList)).getText().toString());
        assertEquals("有图片", ((TextView) line.findViewById(R.id.tv_accessories)).getText().toString());
        // The total read back is the saved 13.00, so the approver's screen reflects the deduction
        // and not the fresh 15.00.
        assertEquals("13.00", ((EditText) ReflectionHelpers.getStaticField(CheckExamineActivity.class, "etTotalPoints")).getText().toString());
        InspectionJobsTest.under(approve, R.id.elv_item, R.id.layoutll); // the opinion box under the items
        ((EditText) approve.findViewById(R.id.et_sug)).setText("请限期整改");
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor("the assessment approved", approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // Agreeing marks the bill's first to-do row Done and stores the opinion typed in et_sug.
        assertTrue(work(id, 2271976).get(0).getBoolean("Done"));
        assertEquals("请限期整改", work(id, 2271976).get(0).getString("Opinion"));

        // 张三 opens it from his applications: read only, with 李四's opinion
        login("1001");
        final CheckExamineActivity mine = openRow(applications(), "考核检查", CheckExamineActivity.class);
        assertEquals("请限期整改", opinions(mine, R.id.ov_examine).mDataSouce.get(1).getOpinion());
        waitFor("the assessment read back", () -> "阳光花园".equals(text(mine, "et_exaObj")));
        // Opening from the applications list sets the screen's ReadOnly field to 1.
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(mine, "ReadOnly"));
        itemRow(mine, 0, 0).findViewById(R.id.rl_addaccessories).performClick(); // the photo, to look at: no 完成
        // The picture screen opened from a read-only assessment hides tv_edit, so the photo can be
        // viewed but not changed.
        assertFalse(Robolectric.buildActivity(PictureActivity2.class, shadowOf(mine).getNextStartedActivity()).setup().get().findViewById(R.id.tv_edit).isShown());
    }

    // ------------------------------------------------------------------ Report plan completion (计划管理)

    static String box(Activity a, int id) {
        // String.valueOf turns a null text into the string "null" instead of throwing.
        return String.valueOf(((TextBox4) a.findViewById(id)).getText());
    }

    // Native graphics mode makes views draw real pixels, which the contrast check near the end of
    // this test samples.
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void planCompletionIsApprovedOnToTheNextHandlerWhoReadsItBack() throws Exception {
        // 李四 opens 张三's completion report from his to-do list
        login("1002");
        // This bill comes from the fixture and not from a save in the test; its intent carries KID
        // 1, which is why work(1, …) finds its rows.
        final AddPlanCompletionActivity plan = openRow(todo(), "计划完成情况", AddPlanCompletionActivity.class);
        TodoJobsTest.besideWord(plan.findViewById(R.id.bt_back), "计划完成情况");
        assertEquals(1, plan.getIntent().getIntExtra("KID", 0));
        waitFor("the report read back", () -> "阳光花园外墙翻新".equals(box(plan, R.id.plan_name)));
        assertEquals("WC0001", box(plan, R.id.bill_num));
        assertEquals("张三", box(plan, R.id.employee));
        assertEquals("2026-12-01", box(plan, R.id.start_date));
        final ViewGroup tasks = plan.findViewById(R.id.lv_details);
        // Task rows are added as child views of lv_details, not through an adapter, so the count
        // of children is the number of tasks.
        waitFor("the task row", () -> tasks.getChildCount() == 1);
        assertEquals("任务完成明细(1)", ((TextView) plan.findViewById(R.id.tv_detail_title)).getText().toString());
        View task = tasks.getChildAt(0);
        assertEquals("T01  搭脚手架", ((TextView) task.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("60", ((EditText) task.findViewById(R.id.et_task_pecent)).getText().toString());
        // The task row shows the last reported progress, 20%; the rule test below shows a value no
        // higher than that is refused.
        assertTrue(((TextView) task.findViewById(R.id.tv_task_pre)).getText().toString().startsWith("上次进度 20%"));
        TodoJobsTest.besideWord(task.findViewById(R.id.et_task_pecent), "本次进度"); // each task value named on its line
        assertFalse("no 回复 outside a communication", plan.findViewById(R.id.btnCommunicate).isShown());
        assertFalse("no approval records yet", plan.findViewById(R.id.ov_plan).isShown());
        waitFor("the handler named", () -> plan.findViewById(R.id.tv_plan_dealer).isShown());
        InspectionJobsTest.under(plan, R.id.av_plan, R.id.tv_plan_dealer); // 当前处理人 under the attachments, over the opinion box
        InspectionJobsTest.under(plan, R.id.tv_plan_dealer, R.id.et_sug);

        // he corrects the progress, agrees, and the workflow has him pick the next handler
        ((EditText) task.findViewById(R.id.et_task_pecent)).setText("70");
        ((EditText) task.findViewById(R.id.et_task_info)).setText("东立面搭完，西立面过半");
        ((TextBox4) plan.findViewById(R.id.mark)).getEditText().setText("进度核实");
        ((EditText) plan.findViewById(R.id.et_sug)).setText("进度正常");
        // Agreeing does not send at once: the workflow first asks for the next handler through
        // WorkerSelectActivity.
        plan.findViewById(R.id.btn_agree).performClick();
        final Intent[] pick = new Intent[1];
        waitFor("the handler picker", () -> (pick[0] = shadowOf(plan).getNextStartedActivity()) != null);
        assertEquals(WorkerSelectActivity.class.getName(), pick[0].getComponent().getClassName());
        assertEquals("more", pick[0].getStringExtra("param"));
        assertEquals("13", pick[0].getStringExtra("key"));
        // The picker's answer is given directly with result code 1, the id "13" the request
        // offered under "key", and a display name.
        shadowOf(plan).receiveResult(pick[0], 1, new Intent().putExtra("id", "13").putExtra("name", "王五"));
        waitFor("the report approved", plan::isFinishing);
        // The plan screen finishes with result code 2 once the approval and the handler choice are
        // sent.
        assertEquals(2, shadowOf(plan).getResultCode());

        JSONObject item = work(1, 2274370).get(0);
        assertTrue(item.getBoolean("Done"));
        assertEquals("进度正常", item.getString("Opinion"));
        JSONObject next = null;
        for (JSONObject w : work(1, 2274370)) {
            // The next step is the to-do row addressed to user 3 that is not yet done; the loop
            // keeps the last such row.
            if (w.getInt("ReceiverUserID") == 3 && !w.optBoolean("Done")) next = w;
        }
        assertNotNull("goes on to 王五", next);
        JSONObject saved = bills(2274370).get(0);
        assertEquals("1", saved.getString("Type"));
        JSONObject report = saved.getJSONObject("PlanCompletion");
        assertEquals("进度核实", report.getString("Description"));
        // The detail sits under two nested PlanCompletionDetails nodes; with one task,
        // PlanCompletionDetail is a single object.
        JSONObject line = report.getJSONObject("PlanCompletionDetails").getJSONObject("PlanCompletionDetails").getJSONObject("PlanCompletionDetail");
        // The corrected 70 is saved in place of the 60 read back, together with the new completion
        // text.
        assertEquals("70", line.getString("CurrentPecent"));
        assertEquals("东立面搭完，西立面过半", line.getString("CurrentCompleteInfo"));

        // 王五 reads the corrected report back, with 李四's opinion
        login("1003");
        final AddPlanCompletionActivity again = openRow(todo(), "计划完成情况", AddPlanCompletionActivity.class);
        final ViewGroup rows = again.findViewById(R.id.lv_details);
        waitFor("the corrected task", () -> rows.getChildCount() == 1
                && "70".equals(((EditText) rows.getChildAt(0).findViewById(R.id.et_task_pecent)).getText().toString()));
        assertEquals("进度核实", box(again, R.id.mark));
        EditText note = ((TextBox4) again.findViewById(R.id.mark)).getEditText(); // 备注 reads on its box
        // The note's text colour is compared with the pixel drawn at 90% of its width and half its
        // height; 4.5:1 is the WCAG AA minimum for normal text.
        assertTrue(TodoJobsTest.contrast(note.getCurrentTextColor(), TodoJobsTest.drawnAt(note, .9f, .5f)) >= 4.5);
        OpinionsView ov = opinions(again, R.id.ov_plan);
        // On this bill the approver's record is the first entry of the opinions, index 0.
        assertEquals("进度正常", ov.mDataSouce.get(0).getOpinion());
        assertEquals("李四", ov.mDataSouce.get(0).getPerson());
    }

    // ------------------------------------------------------------------ Write a work log (工作日志)

    /** adds a work-log item on the item screen the log opens (request 1, result 2 "worklogItem") */
    static void logItem(WorkLogActivity log, int button, String event, String result, String location) throws Exception {
        // button is the id of the add control to click; the tests pass tv_detailZAdd, since
        // bt_additem is hidden on a new log.
        log.findViewById(button).performClick();
        Intent asked = shadowOf(log).getNextStartedActivity();
        assertEquals(AddWorkLogItemActivity.class.getName(), asked.getComponent().getClassName());
        AddWorkLogItemActivity item = Robolectric.buildActivity(AddWorkLogItemActivity.class, asked).setup().get();
        ((EditText) item.findViewById(R.id.et_time)).setText("2026-12-16 10:00");
        ((EditText) item.findViewById(R.id.et_event)).setText(event);
        ((EditText) item.findViewById(R.id.et_result)).setText(result);
        ((EditText) item.findViewById(R.id.et_location)).setText(location);
        // Saving finishes the item screen, and its result is passed back to the log screen by
        // hand.
        item.findViewById(R.id.bt_save).performClick();
        assertTrue(item.isFinishing());
        shadowOf(log).receiveResult(asked, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
    }

    @Test
    public void workLogWithItemsIsApprovedAndReadBack() throws Exception {
        TabActivity main = login("1001");
        final WorkLogActivity log = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_gzrz_default, WorkLogActivity.class);
        TodoJobsTest.besideWord(log.findViewById(R.id.bt_back), "工作日志");
        assertFalse(log.findViewById(R.id.tv_work_dealer).isShown());
        // The employee field is filled from the logged-in user before anything is typed.
        assertEquals("张三", text(log, "auto_employee"));
        assertFalse(log.findViewById(R.id.ov_journal).isShown()); // 审批意见 shows on a log with opinions
        TodoJobsTest.besideWord(log.findViewById(R.id.imgbt_time), "时间"); // the date picker on its field's line
        ((EditText) ReflectionHelpers.getField(log, "et_time")).setText("2026-12-16");
        ((TextBox) ReflectionHelpers.getField(log, "et_content")).setText("地下车库巡查");
        assertFalse(log.findViewById(R.id.bt_additem).isShown()); // 添加明细 shows once, under 明细
        logItem(log, R.id.tv_detailZAdd, "更换3号灯管", "已亮", "B1");
        logItem(log, R.id.tv_detailZAdd, "疏通排水沟", "排水正常", "B2");
        // The heading counts the items added so far: two calls of logItem give 2.
        assertEquals("事项明细（2）", ((TextView) log.findViewById(R.id.tv_detailZ)).getText().toString());
        // Idling lets the list lay out its rows, so getChildAt(0) is the first item's view.
        shadowOf(Looper.getMainLooper()).idle();
        TodoJobsTest.besideWord(((ListView) log.findViewById(R.id.lv_additem)).getChildAt(0).findViewById(R.id.tv_location), "地点"); // each value by its caption
        InspectionJobsTest.under(log, R.id.et_content, R.id.ly_detailZ); // the fields, the items, the attachments, then 保存
        InspectionJobsTest.under(log, R.id.tv_detailZAdd, R.id.av_journal);
        InspectionJobsTest.under(log, R.id.av_journal, R.id.ll_bt);
        log.findViewById(R.id.btn_Save).performClick();
        waitFor("the log saved", log::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        assertEquals(1, bills(2270950).size());
        JSONObject saved = bills(2270950).get(0);
        assertEquals("11", saved.getString("EmployeeID"));
        assertEquals("2026-12-16", saved.getString("Time"));
        assertEquals("地下车库巡查", saved.getString("Content"));
        // Items are saved as an array under List.WorkLogItem, in the order they were added.
        JSONArray items = saved.getJSONObject("List").getJSONArray("WorkLogItem");
        assertEquals(2, items.length());
        assertEquals("更换3号灯管", items.getJSONObject(0).getString("Event"));
        assertEquals("B2", items.getJSONObject(1).getString("Location"));
        Object id = saved.get("ID");

        // 李四 reads it back from his to-do list and agrees
        login("1002");
        final WorkLogActivity approve = openRow(todo(), "工作日志", WorkLogActivity.class);
        // The content is a TextBox field, not a TextView, so it is read with its own getText
        // instead of the text helper.
        waitFor("the log read back", () -> "地下车库巡查".equals(((TextBox) ReflectionHelpers.getField(approve, "et_content")).getText().toString()));
        assertEquals("张三", text(approve, "auto_employee"));
        assertEquals("2026-12-16", text(approve, "et_time"));
        assertEquals("事项明细（2）", ((TextView) approve.findViewById(R.id.tv_detailZ)).getText().toString());
        ListView lines = approve.findViewById(R.id.lv_additem);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("疏通排水沟", ((WorkLogItem) lines.getAdapter().getItem(1)).getEvent());
        InspectionJobsTest.under(approve, R.id.ly_detail, R.id.layoutll); // the opinion box under the items
        ((EditText) approve.findViewById(R.id.et_sug)).setText("已阅");
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor("the log approved", approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(work(id, 2270950).get(0).getBoolean("Done"));
        assertEquals("已阅", work(id, 2270950).get(0).getString("Opinion"));
        // Approving keeps both items on the bill.
        assertEquals(2, bills(2270950).get(0).getJSONObject("List").getJSONArray("WorkLogItem").length());

        // 张三 opens it from his applications, read back with 李四's opinion
        login("1001");
        final WorkLogActivity mine = openRow(applications(), "工作日志", WorkLogActivity.class);
        assertEquals("已阅", opinions(mine, R.id.ov_journal).mDataSouce.get(1).getOpinion());
        assertTrue(mine.findViewById(R.id.ov_journal).isShown());
        waitFor("the log read back", () -> "地下车库巡查".equals(((TextBox) ReflectionHelpers.getField(mine, "et_content")).getText().toString()));
    }

    // ------------------------------------------------------------------ Write a daily journal (日志)

    static int employees() {
        // Counts the employees in the local database and closes the database after each query,
        // since waitFor calls this again and again.
        int n = new EmployeeDb().query().size();
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }

    @Test
    public void dailyJournalWithItemAndPlanCodeIsApprovedAndReadBack() throws Exception {
        TabActivity main = login("1001");
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the employees the journal names come with the sync
        final SendJournalActivity journal = tile(main, R.id.rb_richang, TabHostActivity1.TAB_RiChang, R.drawable.ic_rz_default, SendJournalActivity.class);
        // The sync started by opening the journal must bring three employees before the employee
        // fields can be relied on.
        waitFor("the employees synced", () -> employees() == 3);
        TodoJobsTest.besideWord(journal.findViewById(R.id.bt_back), "日志");
        assertEquals("1001(张三)", text(journal, "auto_employee"));
        assertFalse(journal.findViewById(R.id.btn_journal_delete).isShown()); // a new journal has nothing to delete

        // the plan code, picked from GetProgramCode
        TodoJobsTest.besideWord(journal.findViewById(R.id.imgbt_programcode), "计划编号"); // the picker on its field's line, named as its check names it
        journal.findViewById(R.id.imgbt_programcode).performClick();
        Intent asked = shadowOf(journal).getNextStartedActivity();
        assertEquals(ProgramCodeActivity.class.getName(), asked.getComponent().getClassName());
        ProgramCodeActivity codes = Robolectric.buildActivity(ProgramCodeActivity.class, asked).setup().get();
        final ListView codeList = codes.findViewById(R.id.lv_list);
        waitFor("the plan codes", () -> codeList.getAdapter() != null && codeList.getAdapter().getCount() == 2);
        assertEquals("P2026-01  阳光花园外墙翻新", codeList.getAdapter().getItem(0));
        // Clicking the first code makes the code screen set result code 3; that code and its
        // intent are passed on to the journal.
        shadowOf(codeList).performItemClick(0);
        assertEquals(3, shadowOf(codes).getResultCode());
        shadowOf(journal).receiveResult(asked, 3, shadowOf(codes).getResultIntent());
        // Picking a code fills the field with the plan's name; the code and the plan id (7) go
        // into the saved bill.
        assertEquals("阳光花园外墙翻新", text(journal, "auto_programcode"));

        ((EditText) ReflectionHelpers.getField(journal, "et_time")).setText("2026-12-16 17:30");
        ((EditText) ReflectionHelpers.getField(journal, "et_progress")).setText("60");
        ((EditText) ReflectionHelpers.getField(journal, "et_remark")).setText("东立面完工");

        // one item, on the item screen
        assertFalse(journal.findViewById(R.id.bt_additem).isShown()); // 添加明细 shows once, under 明细
        journal.findViewById(R.id.tv_detailZAdd).performClick();
        asked = shadowOf(journal).getNextStartedActivity();
        assertEquals(AddItemActiviy.class.getName(), asked.getComponent().getClassName());
        AddItemActiviy item = Robolectric.buildActivity(AddItemActiviy.class, asked).setup().get();
        TodoJobsTest.besideWord(item.findViewById(R.id.bt_back), "添加事项");
        TodoJobsTest.besideWord(item.findViewById(R.id.imgbt_employee), "员工");
        ((TextBox) item.findViewById(R.id.et_item)).setText("搭设脚手架");
        ((AutoCompleteTextBox) item.findViewById(R.id.auto_employee)).getAuto().setText("1001(张三)");
        ((TextBox) item.findViewById(R.id.et_description)).setText("东立面 6 层");
        ((TextBox) item.findViewById(R.id.et_result)).setText("验收合格");
        // tv_edit saves the item and finishes the item screen with its result.
        item.findViewById(R.id.tv_edit).performClick();
        assertTrue(item.isFinishing());
        shadowOf(journal).receiveResult(asked, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        assertEquals("事项明细（1）", ((TextView) journal.findViewById(R.id.tv_detailZ)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the first row of lv_additem is laid out, so its tv_result can be found.
        TodoJobsTest.besideWord(((ListView) journal.findViewById(R.id.lv_additem)).getChildAt(0).findViewById(R.id.tv_result), "结果"); // each value by its caption
        InspectionJobsTest.under(journal, R.id.et_remark, R.id.ly_detailZ); // the fields, the items, the attachments, then 保存
        InspectionJobsTest.under(journal, R.id.tv_detailZAdd, R.id.av_journal);
        InspectionJobsTest.under(journal, R.id.av_journal, R.id.ll_bt);

        journal.findViewById(R.id.btn_Save).performClick();
        waitFor("the journal saved", journal::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bills(2272249).size());
        JSONObject saved = bills(2272249).get(0);
        assertEquals("张三", saved.getString("Employee"));
        assertEquals("11", saved.getString("EmployeeId"));
        assertEquals("P2026-01", saved.getString("Programcode"));
        assertEquals("7", saved.getString("ProgramId"));
        assertEquals("阳光花园外墙翻新", saved.getString("Programname"));
        assertEquals("60", saved.getString("Progress"));
        assertEquals("2026-12-16 17:30", saved.getString("Time"));
        // With one item the JournalItem node is a single object; the item's employee id matches
        // the writer's, 11.
        JSONObject line = saved.getJSONObject("Items").getJSONObject("JournalItem");
        assertEquals("搭设脚手架", line.getString("Item"));
        assertEquals("11", line.getString("EmployeeId"));
        assertEquals("验收合格", line.getString("Result"));
        Object id = saved.get("ID");

        // 李四 reads it back from his to-do list and agrees
        login("1002");
        final SendJournalActivity approve = openRow(todo(), "日志", SendJournalActivity.class);
        waitFor("the journal read back", () -> "阳光花园外墙翻新".equals(text(approve, "auto_programcode")));
        assertEquals("1001(张三)", text(approve, "auto_employee"));
        assertEquals("60", text(approve, "et_progress"));
        assertEquals("东立面完工", text(approve, "et_remark"));
        assertEquals("事项明细（1）", ((TextView) approve.findViewById(R.id.tv_detailZ)).getText().toString());
        ListView lines = approve.findViewById(R.id.lv_additem);
        assertEquals("搭设脚手架", ((JournalItem) lines.getAdapter().getItem(0)).getItem());
        InspectionJobsTest.under(approve, R.id.ly_detail, R.id.layoutll); // the opinion box under the items
        ((EditText) approve.findViewById(R.id.et_sug)).setText("辛苦了");
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor("the journal approved", approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(work(id, 2272249).get(0).getBoolean("Done"));
        assertEquals("辛苦了", work(id, 2272249).get(0).getString("Opinion"));
        // Approval leaves the plan id on the bill as first saved.
        assertEquals("7", bills(2272249).get(0).getString("ProgramId"));

        // 张三 opens it from his applications, read back with 李四's opinion
        login("1001");
        final SendJournalActivity mine = openRow(applications(), "日志", SendJournalActivity.class);
        assertEquals("辛苦了", opinions(mine, R.id.ov_journal).mDataSouce.get(1).getOpinion());
        waitFor("the journal read back", () -> "60".equals(text(mine, "et_progress")));
    }

    @Test
    public void journalProgressTypedFromADecimalPointIsKept() throws Exception {
        TabActivity main = login("1001");
        SendJournalActivity journal = tile(main, R.id.rb_richang, TabHostActivity1.TAB_RiChang, R.drawable.ic_rz_default, SendJournalActivity.class);
        EditText progress = (EditText) ReflectionHelpers.getField(journal, "et_progress");
        // A lone decimal point followed by a digit must stay as typed, so any filter on the field
        // has to accept a leading ".".
        progress.setText(".");
        progress.append("5");
        assertEquals(".5", progress.getText().toString());
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    // each screen checks its bill before anything is sent
    @Test
    public void billsMissingARequiredFieldAreNotSent() throws Exception {
        TabActivity main = login("1001");
        CheckWorkActivity check = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_gzjc_default, CheckWorkActivity.class);
        // With nothing filled in, the check screen refuses to send and toasts that the check case
        // is empty.
        check.findViewById(R.id.btn_checkSave).performClick();
        assertEquals("检查情况不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ReflectionHelpers.getField(check, "et_checkcase")).setText("   ");
        // Whitespace alone is refused with the same message, so the field is trimmed before the
        // check.
        check.findViewById(R.id.btn_checkSave).performClick();
        assertEquals("检查情况不能为空", ShadowToast.getTextOfLatestToast());

        CheckExamineActivity exam = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_khjc_default, CheckExamineActivity.class);
        exam.findViewById(R.id.btn_exaSave).performClick();
        assertEquals("请选择受检对象", ShadowToast.getTextOfLatestToast());

        WorkLogActivity log = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_gzrz_default, WorkLogActivity.class);
        log.findViewById(R.id.btn_Save).performClick();
        assertEquals("请录入日志内容", ShadowToast.getTextOfLatestToast());

        SendJournalActivity journal = tile(main, R.id.rb_richang, TabHostActivity1.TAB_RiChang, R.drawable.ic_rz_default, SendJournalActivity.class);
        journal.findViewById(R.id.btn_Save).performClick();
        assertEquals("请选择计划编号", ShadowToast.getTextOfLatestToast());
        // Setting proId by reflection passes the plan-code check, so the next rule, that at least
        // one item is needed, can be seen.
        ReflectionHelpers.setField(journal, "proId", 7); // as a picked plan code leaves it
        journal.findViewById(R.id.btn_Save).performClick();
        assertEquals("请添加日志事项", ShadowToast.getTextOfLatestToast());

        // Idling 500 ms gives any request that was sent anyway time to reach the server before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int module : new int[]{2270077, 2271976, 2270950, 2272249}) {
            assertTrue("nothing saved for " + module, bills(module).isEmpty());
        }
        // The work table still holds only the fixture's two rows, so none of the refused saves
        // created a to-do item.
        assertEquals(2, server.service().rows("work").size());
    }

    // a task's progress must go beyond the last report; the item stays in the to-do list until it does
    @Test
    public void planProgressMustGrowBeyondTheLastReport() throws Exception {
        login("1002");
        final AddPlanCompletionActivity plan = openRow(todo(), "计划完成情况", AddPlanCompletionActivity.class);
        final ViewGroup tasks = plan.findViewById(R.id.lv_details);
        waitFor("the task row", () -> tasks.getChildCount() == 1);
        ((EditText) tasks.getChildAt(0).findViewById(R.id.et_task_pecent)).setText("20");
        plan.findViewById(R.id.btn_agree).performClick();
        final Intent[] pick = new Intent[1];
        waitFor("the handler picker", () -> (pick[0] = shadowOf(plan).getNextStartedActivity()) != null);
        // The progress rule is applied only after the handler is chosen, so the refusal shows up
        // after this answer.
        shadowOf(plan).receiveResult(pick[0], 1, new Intent().putExtra("id", "13").putExtra("name", "王五"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("任务编号T01的本次完成进度必须大于上次完成进度", ShadowToast.getTextOfLatestToast());
        assertFalse(plan.isFinishing());
        // The to-do item stays open: optBoolean reads a missing Done as false.
        assertFalse(work(1, 2274370).get(0).optBoolean("Done"));

        ((EditText) tasks.getChildAt(0).findViewById(R.id.et_task_info)).setText("");
        ((EditText) tasks.getChildAt(0).findViewById(R.id.et_task_pecent)).setText("65");
        // Disagreeing checks the task rows too: 65 is greater than the last 20, so the remaining
        // fault is the emptied completion text.
        plan.findViewById(R.id.btn_disagree).performClick();
        assertEquals("任务编号T01的本次完成情况不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(work(1, 2274370).get(0).optBoolean("Done"));

        ((EditText) tasks.getChildAt(0).findViewById(R.id.et_task_info)).setText("已完成");
        plan.findViewById(R.id.btn_disagree).performClick(); // the rows pass; 不同意 still needs an opinion
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // None of the three refused tries marked the to-do item as handled.
        assertFalse(work(1, 2274370).get(0).optBoolean("Done"));
    }

    // disagreeing with an assessment needs an opinion; then the item is handled and goes on to no one
    @Test
    public void disagreeingWithAnAssessmentNeedsAnOpinionAndEndsItsFlow() throws Exception {
        TabActivity main = login("1001");
        final CheckExamineActivity exam = tile(main, R.id.rb_server, TabHostActivity1.TAB_Server, R.drawable.ic_khjc_default, CheckExamineActivity.class);
        pickOrganization(exam, "阳光花园");
        // A bill with only the object picked can be saved, since the required field is the object.
        exam.findViewById(R.id.btn_exaSave).performClick();
        waitFor("the assessment saved", exam::isFinishing);
        Object id = bills(2271976).get(0).get("ID");

        login("1002");
        final CheckExamineActivity approve = openRow(todo(), "考核检查", CheckExamineActivity.class);
        waitFor("the assessment read back", () -> "阳光花园".equals(text(approve, "et_exaObj")));
        approve.findViewById(R.id.btn_disagree).performClick();
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        // Idling 300 ms gives any request sent anyway time to arrive, so the Done check below is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(work(id, 2271976).get(0).optBoolean("Done"));

        ((EditText) approve.findViewById(R.id.et_sug)).setText("检查项未填写");
        approve.findViewById(R.id.btn_disagree).performClick();
        waitFor("the assessment handled", approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = work(id, 2271976).get(0);
        assertTrue(item.getBoolean("Done"));
        // A disagreement marks the item done but not approved.
        assertFalse(item.getBoolean("Approved"));
        // Only one work row exists for the bill, so no next step was created after the
        // disagreement.
        assertEquals(1, work(id, 2271976).size());

        login("1001");
        CheckExamineActivity mine = openRow(applications(), "考核检查", CheckExamineActivity.class);
        OpinionsView ov = opinions(mine, R.id.ov_examine);
        assertEquals("检查项未填写", ov.mDataSouce.get(1).getOpinion());
        // The approver's record carries both the opinion and the result text for a disagreement.
        assertEquals("不同意", ov.mDataSouce.get(1).getResult());
    }
}
