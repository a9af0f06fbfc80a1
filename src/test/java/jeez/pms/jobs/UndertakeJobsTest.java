package jeez.pms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jeez.pms.bean.Issue;
import jeez.pms.bean.ParentItem;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.RecheckDB;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.UndertakeCheckDb;
import jeez.pms.common.UndertakeCheckTempDb;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkModuleActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.undertakecheck.CheckProblemActivity;
import jeez.pms.mobilesys.undertakecheck.DetailTextActivity;
import jeez.pms.mobilesys.undertakecheck.LocalCheckNotCompleteActivity;
import jeez.pms.mobilesys.undertakecheck.LocalRecheckActivity;
import jeez.pms.mobilesys.undertakecheck.LocalUndertakeCheckStatusActivity;
import jeez.pms.mobilesys.undertakecheck.LocalUndertakecheckActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity;
import jeez.pms.mobilesys.undertakecheck.RecheckActivity;
import jeez.pms.mobilesys.undertakecheck.RecheckDetailActivity;
import jeez.pms.mobilesys.undertakecheck.SelectProbTypeActivity;
import jeez.pms.mobilesys.undertakecheck.SelectRecheckItemActivity;
import jeez.pms.mobilesys.undertakecheck.SelectSeverityLevelActivity;
import jeez.pms.mobilesys.undertakecheck.SelectSingleProbTypeActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeStatusShowActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/**
 * Against the PMS stand-in: an undertake-check bill with its problem,
 * type and severity pickers; the plan list and the offline check (downloaded, checked with no
 * server, then uploaded); re-checks of reported issues online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class UndertakeJobsTest {
    /**
     * Path of the JSON data the server is started from, both in setup and when the offline tests
     * bring the server back.
     */
    private static final File DATA = new File("src/test/resources/jeez/undertake/undertake-pms.json");
    /**
     * Replaced whenever a test restarts the server, so row() and stopServer() act on the latest
     * instance.
     */
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // screens sync master data at most every 10 minutes; the offline tests let them
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Started after lastSync is set, so every test begins with its own server on the data
        // file.
        server = TodoJobsTest.startServer(DATA.getPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject row(String coll, String field, Object value) {
        // Compares String.valueOf(value) with optString(field), so an int such as 31 matches a row
        // whose MsgID is the number 31 or the text "31"; the first matching row is returned.
        for (JSONObject r : server.service().rows(coll)) {
            if (String.valueOf(value).equals(r.optString(field))) return r;
        }
        // No row in that collection has the value.
        return null;
    }

    /** the screen the activity started last, of that type, set up */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Asserts that the next started screen is of this type, then builds it from that same
        // intent and runs its full start-up with setup().
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes the most recently started intent off the shadow's list, so each launch can be
        // checked once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // Fails the test when the launched component is a different screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** hands the finished screen's result back to the screen that started it with that intent */
    private static void answer(Activity from, Intent request, Activity done) {
        // The finished screen must have called finish(); its result is only delivered after that.
        assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
        // Delivers the done screen's result code and data to the starter's onActivityResult,
        // matched to the request made with that intent.
        shadowOf(from).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work a click posts (dialogs, started
        // screens) has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListAdapter items(UndertakeCheckActivity bill) {
        // Null until the bill screen has loaded its items and set the adapter; bill() waits on
        // exactly that.
        return ((ExpandableListView) bill.findViewById(R.id.elv_item)).getExpandableListAdapter();
    }

    /** the row of a check item as the list shows it now */
    private static View item(UndertakeCheckActivity bill, int group, int child) {
        ExpandableListView list = bill.findViewById(R.id.elv_item);
        // With a null convertView the adapter builds a fresh row from its data at this moment; a
        // row fetched earlier keeps its old state, which is why assertions fetch the row again
        // after each change.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** who holds the bill's to-do now */
    private static String dealer(UndertakeCheckActivity bill) {
        // Text of the 当前处理人 field; tests compare it with the expected handler's name.
        return String.valueOf(((TextBox) bill.findViewById(R.id.tv_work_dealer)).getText());
    }

    /** the bill screen once its check items are shown */
    private static UndertakeCheckActivity bill(Intent opened) throws Exception {
        // setup() only creates and resumes the screen; its check items arrive later.
        UndertakeCheckActivity bill = Robolectric.buildActivity(UndertakeCheckActivity.class, opened).setup().get();
        // Waits until the items adapter exists, so callers can use items() and item() straight
        // away.
        TodoJobsTest.waitFor(() -> items(bill) != null);
        return bill;
    }

    /** a photo taken in the picture screen: the camera writes the file, the editor hands it back */
    private static void takePhoto(PictureActivity pictures, String content) throws Exception {
        // Reports external storage as mounted before the photo icon is pressed, for the picture
        // screen's camera path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pictures.findViewById(R.id.iv_photo).performClick();
        // The photo icon opens a choice dialog; btn_mobilephone is the camera choice, and idle()
        // lets the capture intent be started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mobilephone).performClick();
        idle();
        Intent camera = shadowOf(pictures).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs, so the test writes the given text itself to the file the app named in
        // EXTRA_OUTPUT; these bytes come back base64-encoded in what the server receives.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), content.getBytes("UTF-8"));
        // RESULT_OK with no data: the app goes on with the file it asked for, which then goes to
        // the image editor.
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = started(pictures, ImageTuyaActivity.class);
        assertEquals(photo.getPath(), editor.getStringExtra("path"));
        // The editor's answer is result code 1 with "url" set to the photo's path, as if the image
        // was kept unchanged.
        shadowOf(pictures).receiveResult(editor, 1, new Intent().putExtra("url", photo.getPath()));
        // 完成 ends the picture screen with its photos as the result; answer() then checks that it
        // is finishing.
        pictures.findViewById(R.id.tv_edit).performClick();
    }

    /** the photos of an item through its picture screen */
    private static void photoOfItem(UndertakeCheckActivity bill, int child, String content) throws Exception {
        // The item row's attachment area opens a picture screen for that item alone.
        item(bill, 0, child).findViewById(R.id.rl_addaccessories).performClick();
        Intent asked = started(bill, PictureActivity.class);
        PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, asked).setup().get();
        takePhoto(pictures, content);
        answer(bill, asked, pictures);
    }

    /** picks a severity level in the picker the screen opened and hands it back */
    private static void pickLevel(Activity from, String name) throws Exception {
        Intent asked = started(from, SelectSeverityLevelActivity.class);
        SelectSeverityLevelActivity levels = Robolectric.buildActivity(SelectSeverityLevelActivity.class, asked).setup().get();
        ListView list = levels.findViewById(R.id.lv_list);
        // The level list is loaded before use; the test expects exactly two levels.
        TodoJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by prefix, so an entry whose text begins with the name is picked; every
            // matching row is clicked, not only the first.
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name)) shadowOf(list).performItemClick(i);
        }
        answer(from, asked, levels);
    }

    /** the undertake check of the work module's service grid */
    private static UndertakeCheckListActivity planList() throws Exception {
        WorkModuleActivity wm = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        GridView grid = wm.findViewById(R.id.serviceGridView);
        // Stays -1 when no cell matches, which the assertion below reports.
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are recognised by the tag holding the 承接查验 icon's drawable id; with no break,
            // the last matching cell wins.
            if (String.valueOf(R.drawable.ic_cjcy_default).equals(String.valueOf(grid.getAdapter().getView(i, null, grid).getTag()))) at = i;
        }
        assertTrue("承接查验 in the service grid", at >= 0);
        // Calls the grid's click handler directly, passing the position as the id too.
        wm.onItemClick(grid, grid.getAdapter().getView(at, null, grid), at, at);
        UndertakeCheckListActivity plans = open(wm, UndertakeCheckListActivity.class);
        TodoJobsTest.besideWord(plans.findViewById(R.id.bt_back), "查验计划"); // the title shares the back button's row
        ListView list = plans.findViewById(R.id.country_lvcountry);
        // Waits for the plans to load from the server.
        TodoJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return plans;
    }

    private static String line(ListView list, int position, int id) {
        // Builds a fresh row view with no convertView and reads one text from it.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** taps the check of that room in a status screen's building groups */
    private static void tapRoom(Activity status, String room) {
        // Status screens list one group per building, each group holding a row per room check.
        ListView groups = status.findViewById(R.id.undertake_check_listview);
        for (int g = 0; g < groups.getAdapter().getCount(); g++) {
            // Each group view is rebuilt from the adapter; its ll_group_items holds the room rows.
            ViewGroup checks = groups.getAdapter().getView(g, null, groups).findViewById(R.id.ll_group_items);
            for (int i = 0; i < checks.getChildCount(); i++) {
                if (room.equals(text(checks.getChildAt(i), R.id.tv_item_title))) {
                    // The first row whose title equals the room is clicked; idle() lets the
                    // started screen be queued.
                    checks.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        // No building group lists that room.
        throw new AssertionError(room + " not listed");
    }

    // ------------------------------------------------------------------ Handle an undertake-check (handover inspection) bill (承接查验)

    @Test
    public void aCheckFromTheTodoListIsSentWithAProblemItsTypeSeverityAndPhoto() throws Exception {
        // User 1001 holds to-do 31 for bill 1-101.
        TodoJobsTest.login("1001");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView todo = TodoJobsTest.todo(myWork);
        // Taps the to-do by its shown text rather than by a fixed position.
        TodoJobsTest.tap(todo, TodoJobsTest.indexOf(todo, "承接查验 1-101"));
        Intent opened = started(myWork, UndertakeCheckActivity.class);
        // MsgID is the to-do and KID the bill; later row() lookups use these same numbers (31 and
        // 501).
        assertEquals(31, opened.getIntExtra("MsgID", 0));
        assertEquals(501, opened.getIntExtra("KID", 0));
        UndertakeCheckActivity bill = bill(opened);
        // The handler's name is filled in after the bill loads, so the test waits for it.
        TodoJobsTest.waitFor(() -> "张三".equals(dealer(bill)));
        assertTrue(bill.findViewById(R.id.tv_work_dealer).isShown());
        TodoJobsTest.besideWord(bill.findViewById(R.id.bt_back), "承接查验"); // the title shares the back button's row
        TodoJobsTest.waitFor(() -> TodoJobsTest.withText(bill.getWindow().getDecorView(), "房号") != null);
        // getLocationOnScreen fills {x, y}; a smaller y means the 房号 label lies above the
        // check-time field.
        int[] room = new int[2], checkTime = new int[2];
        TodoJobsTest.withText(bill.getWindow().getDecorView(), "房号").getLocationOnScreen(room);
        bill.findViewById(R.id.tb_checktime).getLocationOnScreen(checkTime);
        assertTrue("the bill's 房号 heads its form", room[1] < checkTime[1]);
        assertEquals(View.VISIBLE, bill.findViewById(R.id.layoutll).getVisibility()); // the user holds the to-do: may check
        InspectionJobsTest.under(bill, R.id.elv_item, R.id.av_undertakecheck); // the items, then attachments and 拍照
        InspectionJobsTest.under(bill, R.id.av_undertakecheck, R.id.btnPhoto);
        // The bill's check time; the problem deadlines below are counted from it.
        assertEquals("2024-05-01", ((TextBox) bill.findViewById(R.id.tb_checktime)).getText().toString());
        TodoJobsTest.besideWord(bill.findViewById(R.id.iv_achecktime), "检查时间");
        // One group (土建) with two items, 墙面 and 地面, as the later toast "土建->地面" names them.
        assertEquals(1, items(bill).getGroupCount());
        assertEquals(2, items(bill).getChildrenCount(0));
        View wall = item(bill, 0, 0);
        assertEquals("墙面", text(wall, R.id.tv_title));
        assertEquals("(未查验)", text(wall, R.id.tv_check_status));

        // 墙面 fails: a problem with its type, severity and a photo
        wall.findViewById(R.id.tv_unqualified).performClick();
        ((ExpandableListView) bill.findViewById(R.id.elv_item)).expandGroup(0);
        TodoJobsTest.tapWord(bill.getWindow().getDecorView(), "添加问题"); // the add-problem icon carries a word
        Intent problemAsked = started(bill, CheckProblemActivity.class);
        CheckProblemActivity problem = Robolectric.buildActivity(CheckProblemActivity.class, problemAsked).setup().get();
        problem.findViewById(R.id.rl_QuesClassify).performClick();
        Intent typeAsked = started(problem, SelectSingleProbTypeActivity.class);
        // The item's allowed problem type ids go to the picker as "1,2"; 空鼓 at the top is type 1.
        assertEquals("1,2", typeAsked.getStringExtra("quests"));
        // the picker shows the stored types of the item after syncing them from the server
        SelectSingleProbTypeActivity types = Robolectric.buildActivity(SelectSingleProbTypeActivity.class, typeAsked).setup().get();
        TodoJobsTest.besideWord(types.findViewById(R.id.bt_back), "问题分类");
        XListView typeList = types.findViewById(R.id.country_lvcountry);
        // An XListView counts its header and footer views in the adapter, so this waits for
        // exactly two types.
        TodoJobsTest.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == typeList.getHeaderViewsCount()
                + typeList.getFooterViewsCount() + 2);
        // Picks 空鼓, which is sent below as IssueTypeId 1.
        TodoJobsTest.tap(typeList, 0);
        answer(problem, typeAsked, types);
        assertEquals("空鼓", text(problem, R.id.tv_QuesClassify));

        problem.findViewById(R.id.rl_severity_level).performClick();
        pickLevel(problem, "严重");
        assertEquals("严重", text(problem, R.id.tv_severity_level));
        assertEquals("2024-05-03", text(problem, R.id.tv_dead_line)); // check date + 2 days
        TodoJobsTest.besideWord(problem.findViewById(R.id.tv_dead_line), "整改期限");
        assertEquals("问题描述", String.valueOf(((EditText) problem.findViewById(R.id.et_pro_desc)).getHint()));

        ((EditText) problem.findViewById(R.id.et_pro_desc)).setText("客厅东墙空鼓");
        // Without a photo the problem screen refuses with a toast and stays open; the same button
        // after the photo returns the problem.
        problem.findViewById(R.id.tv_cehui).performClick();
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        problem.findViewById(R.id.rl_addaccessories).performClick();
        Intent photosAsked = started(problem, PictureActivity.class);
        PictureActivity photos = Robolectric.buildActivity(PictureActivity.class, photosAsked).setup().get();
        TodoJobsTest.besideWord(photos.findViewById(R.id.bt_back), "图片");
        TodoJobsTest.besideWord(photos.findViewById(R.id.tv_edit), "图片"); // 完成 stands in the title row
        takePhoto(photos, "wall-photo");
        answer(problem, photosAsked, photos);
        // The attachment field switches to 有图片 once a photo came back.
        assertEquals("有图片", text(problem, R.id.tv_accessories));
        problem.findViewById(R.id.tv_cehui).performClick();
        answer(bill, problemAsked, problem);
        // Returning the problem marks the item checked on the bill.
        assertEquals("(已查验)", text(item(bill, 0, 0), R.id.tv_check_status));

        // every item needs a conclusion before the bill goes on
        bill.findViewById(R.id.btn_agree).performClick();
        // Refused while 地面 has no conclusion; the server's to-do row shows that nothing was sent.
        assertEquals("土建->地面的验收结论未选择", ShadowToast.getTextOfLatestToast());
        assertFalse(row("work", "MsgID", 31).optBoolean("Done"));
        item(bill, 0, 1).findViewById(R.id.tv_qualified).performClick();
        ((EditText) bill.findViewById(R.id.et_sug)).setText("按计划整改");
        bill.findViewById(R.id.btn_agree).performClick();
        TodoJobsTest.waitFor(bill::isFinishing);
        // The bill finishes with result code 2 for the screen that opened it.
        assertEquals(2, shadowOf(bill).getResultCode());

        JSONObject todoItem = row("work", "MsgID", 31);
        assertTrue(todoItem.optBoolean("Done"));
        assertTrue(todoItem.optBoolean("Approved"));
        assertEquals("按计划整改", todoItem.optString("Opinion"));
        // The items come back under UndertakeCheckItems.UndertakeCheckItem, in the order the list
        // shows them.
        org.json.JSONArray sent = row("bills", "ID", 501).getJSONObject("UndertakeCheckItems").getJSONArray("UndertakeCheckItem");
        assertEquals("墙面", sent.getJSONObject(0).getString("CheckItemName"));
        // ConclusionID 2 is the unqualified answer given to 墙面; 地面, marked qualified, carries 1
        // below.
        assertEquals(2, sent.getJSONObject(0).getInt("ConclusionID"));
        // One problem is sent as a single nested Issue object rather than an array.
        JSONObject issue = sent.getJSONObject(0).getJSONObject("Issues").getJSONObject("Issues").getJSONObject("Issue");
        assertEquals("客厅东墙空鼓", issue.getString("IssueDesc"));
        assertEquals(1, issue.getInt("IssueTypeId"));
        // 严重 is level 2 here; 一般 in the next test is sent as 1.
        assertEquals(2, issue.getInt("SeverityLevelID"));
        assertEquals("2024-05-03", issue.getString("DeadLine"));
        JSONObject photo = issue.getJSONObject("Accessories").getJSONObject("AccessoryList").getJSONObject("Accessory");
        // Decoding FileData gives back the bytes takePhoto wrote into the camera file.
        assertEquals("wall-photo", new String(java.util.Base64.getDecoder().decode(photo.getString("FileData")), "UTF-8"));
        assertEquals("地面", sent.getJSONObject(1).getString("CheckItemName"));
        assertEquals(1, sent.getJSONObject(1).getInt("ConclusionID"));

        // 李四, who asked for the check, reopens it from 我的申请: its items read as checked
        TodoJobsTest.login("1002");
        Activity mine = Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
        ListView apps = TodoJobsTest.todo(mine);
        TodoJobsTest.tap(apps, TodoJobsTest.indexOf(apps, "承接查验 1-101"));
        UndertakeCheckActivity again = bill(started(mine, UndertakeCheckActivity.class));
        assertEquals("(已查验)", text(item(again, 0, 0), R.id.tv_check_status));
        // Reopened, the bill shows the conclusions that were sent: unqualified for 墙面, qualified
        // for 地面.
        assertTrue(((RadioButton) item(again, 0, 0).findViewById(R.id.tv_unqualified)).isChecked());
        assertTrue(((RadioButton) item(again, 0, 1).findViewById(R.id.tv_qualified)).isChecked());
        item(again, 0, 0).findViewById(R.id.rl_addaccessories).performClick(); // its photos, to look at: no 完成
        assertFalse(open(again, PictureActivity.class).findViewById(R.id.tv_edit).isShown());
    }

    @Test
    public void anItemsTypesSeverityTextAndPhotoGoBackWithARejection() throws Exception {
        TodoJobsTest.login("1001");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView todo = TodoJobsTest.todo(myWork);
        TodoJobsTest.tap(todo, TodoJobsTest.indexOf(todo, "承接查验 1-101"));
        UndertakeCheckActivity saved = bill(started(myWork, UndertakeCheckActivity.class)); // 保存到本机 keeps the check so far on the phone
        ((EditText) saved.findViewById(R.id.et_sug)).setText("明日再验");
        // 保存到本机 finishes the bill without sending anything.
        saved.findViewById(R.id.btn_save_local).performClick();
        assertTrue(saved.isFinishing());
        // The opinion is kept in the temporary store under user "1" and to-do "31".
        assertEquals("明日再验", new UndertakeCheckTempDb().queryUndertakeCheck("1", "31", null).getOpinion());
        // Releases the connection the query opened before the app uses the database again.
        DatabaseManager.getInstance().closeDatabase();
        TodoJobsTest.tap(todo, TodoJobsTest.indexOf(todo, "承接查验 1-101"));
        // The same to-do opened again, now with the saved check present.
        UndertakeCheckActivity bill = bill(started(myWork, UndertakeCheckActivity.class));
        View wall = item(bill, 0, 0);
        // The problem-type field is disabled until the item is marked unqualified.
        assertFalse("no problem type before the item fails", wall.findViewById(R.id.rl_QuesClassify).isEnabled());
        wall.findViewById(R.id.tv_unqualified).performClick();
        assertTrue(wall.findViewById(R.id.rl_QuesClassify).isEnabled());

        // problem types: those the item allows, several may be ticked
        wall.findViewById(R.id.rl_QuesClassify).performClick();
        Intent typesAsked = started(bill, SelectProbTypeActivity.class);
        SelectProbTypeActivity types = Robolectric.buildActivity(SelectProbTypeActivity.class, typesAsked).setup().get();
        ListView typeList = types.findViewById(R.id.lv_list);
        TodoJobsTest.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 2);
        assertEquals("空鼓", typeList.getAdapter().getItem(0));
        assertEquals("开裂", typeList.getAdapter().getItem(1));
        // Both rows are ticked, so both types come back, joined with a comma.
        shadowOf(typeList).performItemClick(0);
        shadowOf(typeList).performItemClick(1);
        types.findViewById(R.id.tv_confirm).performClick();
        answer(bill, typesAsked, types);
        assertEquals("空鼓,开裂", text(item(bill, 0, 0), R.id.tv_QuesClassify));

        // severity: its deadline counts from the check date
        item(bill, 0, 0).findViewById(R.id.rl_severity_level).performClick();
        pickLevel(bill, "一般");
        assertEquals("一般", text(item(bill, 0, 0), R.id.tv_severity_level));
        // 一般 gives a deadline seven days past the check time, where 严重 gave two.
        assertEquals("2024-05-08", text(item(bill, 0, 0), R.id.tv_dead_line));
        ExpandableListView shown = bill.findViewById(R.id.elv_item);          // the items as the user opens them
        // Expanding and idling lays the rows out; among the list's children, index 0 is the group
        // header and 1 the first item.
        shown.expandGroup(0);
        idle();
        TodoJobsTest.besideWord(shown.getChildAt(1).findViewById(R.id.tv_OperMethod), "操作方法");
        TodoJobsTest.besideWord(shown.getChildAt(1).findViewById(R.id.tv_dead_line), "整改期限");

        // the description is written in full in its own screen
        item(bill, 0, 0).findViewById(R.id.rl_NotQualDes).performClick();
        Intent textAsked = started(bill, DetailTextActivity.class);
        // The text screen is opened for editing, not just for reading.
        assertTrue(textAsked.getBooleanExtra("editable", false));
        DetailTextActivity detail = Robolectric.buildActivity(DetailTextActivity.class, textAsked).setup().get();
        ((EditText) detail.findViewById(R.id.et_text)).setText("墙角开裂，长约三十厘米，宽约两毫米");
        detail.findViewById(R.id.tv_confirm).performClick();
        answer(bill, textAsked, detail);
        // The row shows the first eleven characters followed by "..."; the full description is
        // what is sent.
        assertEquals("墙角开裂，长约三十厘米...", text(item(bill, 0, 0), R.id.tv_NotQualDes));

        // a rejection needs an opinion, a failed item its photo and every item a conclusion
        bill.findViewById(R.id.btn_disagree).performClick();
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        ((EditText) bill.findViewById(R.id.et_sug)).setText("墙面返工后再验");
        bill.findViewById(R.id.btn_disagree).performClick();
        // The failed 墙面 still lacks its photo, asked for here as its problem.
        assertEquals("请添加土建->墙面的问题", ShadowToast.getTextOfLatestToast());
        photoOfItem(bill, 0, "crack-photo");
        assertEquals("有图片", text(item(bill, 0, 0), R.id.tv_accessories));
        bill.findViewById(R.id.btn_disagree).performClick();
        assertEquals("土建->地面的验收结论未选择", ShadowToast.getTextOfLatestToast());
        item(bill, 0, 1).findViewById(R.id.tv_qualified).performClick();
        bill.findViewById(R.id.btn_disagree).performClick();
        // Rejection goes ahead once 地面 has a conclusion too.
        TodoJobsTest.waitFor(bill::isFinishing);

        JSONObject todoItem = row("work", "MsgID", 31);
        assertTrue(todoItem.optBoolean("Done"));
        // A rejection closes the to-do with Approved false and the opinion as the reason.
        assertFalse(todoItem.optBoolean("Approved"));
        assertEquals("墙面返工后再验", todoItem.optString("Opinion"));
        JSONObject wallSent = row("bills", "ID", 501).getJSONObject("UndertakeCheckItems").getJSONArray("UndertakeCheckItem").getJSONObject(0);
        assertEquals(2, wallSent.getInt("ConclusionID"));
        assertEquals("空鼓,开裂", wallSent.getString("QuesClassify"));
        // The several types are sent both as names and as their ids, in the order ticked.
        assertEquals("1,2", wallSent.getString("IssueTypeIds"));
        assertEquals(1, wallSent.getInt("SeverityLevelID"));
        assertEquals("2024-05-08", wallSent.getString("DeadLine"));
        assertEquals("墙角开裂，长约三十厘米，宽约两毫米", wallSent.getString("NotQualDes"));
        // Photos taken on the row itself go under ItemPhotos, not under an Issue.
        JSONObject photo = wallSent.getJSONObject("ItemPhotos").getJSONObject("Accessory");
        assertEquals("crack-photo", new String(java.util.Base64.getDecoder().decode(photo.getString("FileData")), "UTF-8"));
    }

    @Test
    public void aBillWithoutTheUsersTodoOpensReadOnly() throws Exception {
        TodoJobsTest.login("1002");
        // Opened straight from an intent by user 1002, who does not hold to-do 31.
        UndertakeCheckActivity bill = bill(new Intent(RuntimeEnvironment.getApplication(), UndertakeCheckActivity.class)
                .putExtra("MsgID", 31).putExtra("KID", 501).putExtra("SourceID", "501").putExtra("Type", 1));
        // The bill reports that this user may not approve it.
        TodoJobsTest.waitFor(() -> "您没有审批的权限".equals(ShadowToast.getTextOfLatestToast()));
        // The approval area is removed from the layout, not just disabled.
        assertEquals(View.GONE, bill.findViewById(R.id.layoutll).getVisibility());
        assertFalse("no 撤回", bill.findViewById(R.id.tv_cehui).isShown());
        assertFalse("no 保存到本机", bill.findViewById(R.id.btn_save_local).isShown());
        assertEquals("张三", dealer(bill));
    }

    // ------------------------------------------------------------------ Plan list and offline undertake-check (查验计划 / 离线查验)

    @Test
    public void planListShowsThePlansTheirChecksByBuildingAndOpensACheck() throws Exception {
        TodoJobsTest.login("1001");
        UndertakeCheckListActivity plans = planList();
        ListView list = plans.findViewById(R.id.country_lvcountry);
        // Two plans are listed, by name and plan number.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("阳光花园(CY-000)", line(list, 0, R.id.tvPlanName));
        assertEquals("阳光花园(CY-001)", line(list, 1, R.id.tvPlanName));
        assertEquals("2024-05-01~2024-05-31", line(list, 1, R.id.tvPlanDate));

        shadowOf(list).performItemClick(1);
        Intent showAsked = started(plans, UndertakeStatusShowActivity.class);
        // The second plan opens its status screen with BillID 71.
        assertEquals(71, showAsked.getIntExtra("BillID", 0));
        UndertakeStatusShowActivity status = Robolectric.buildActivity(UndertakeStatusShowActivity.class, showAsked).setup().get();
        TodoJobsTest.besideWord(status.findViewById(R.id.bt_back), "承接查验");
        ListView groups = status.findViewById(R.id.undertake_check_listview);
        TodoJobsTest.waitFor(() -> groups.getAdapter() != null);
        // The plan's checks are grouped by building; 1栋 holds two room checks.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("1栋", text(groups.getAdapter().getView(0, null, groups), R.id.tv_group_title));
        assertEquals(2, ((ViewGroup) groups.getAdapter().getView(0, null, groups).findViewById(R.id.ll_group_items)).getChildCount());
        assertEquals("2栋", text(groups.getAdapter().getView(1, null, groups), R.id.tv_group_title));

        // a check with the user's to-do is handled from here; the list comes back reloaded
        tapRoom(status, "1-102");
        Intent opened = started(status, UndertakeCheckActivity.class);
        // Room 1-102 carries to-do 32 for bill 502.
        assertEquals(32, opened.getIntExtra("MsgID", 0));
        assertEquals(502, opened.getIntExtra("KID", 0));
        UndertakeCheckActivity bill = bill(opened);
        TodoJobsTest.waitFor(() -> bill.findViewById(R.id.layoutll).getVisibility() == View.VISIBLE
                && "张三".equals(dealer(bill)));
        item(bill, 0, 0).findViewById(R.id.tv_qualified).performClick();
        item(bill, 0, 1).findViewById(R.id.tv_qualified).performClick();
        bill.findViewById(R.id.btn_agree).performClick();
        TodoJobsTest.waitFor(bill::isFinishing);
        assertTrue(row("work", "MsgID", 32).optBoolean("Done"));
        // Returning the finished bill makes the status screen reload; it still shows both
        // buildings.
        answer(status, opened, bill);
        TodoJobsTest.waitFor(() -> groups.getAdapter().getCount() == 2);

        // a check done already opens read-only
        tapRoom(status, "2-101");
        Intent done = started(status, UndertakeCheckActivity.class);
        // A room already checked opens with Type 2, and MsgID present but 0, not missing (missing
        // would read -1 here).
        assertEquals(2, done.getIntExtra("Type", 0));
        assertEquals(0, done.getIntExtra("MsgID", -1));
    }

    @Test
    public void aPlanIsDownloadedCheckedWithNoServerAndUploaded() throws Exception {
        TodoJobsTest.login("1001");
        UndertakeCheckListActivity plans = planList();
        plans.findViewById(R.id.tv_edit).performClick(); // 离线
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the problem types and levels come with the sync
        LocalUndertakecheckActivity local = open(plans, LocalUndertakecheckActivity.class);
        assertEquals("离线查验计划", text(local, R.id.titlestring));
        TodoJobsTest.besideWord(local.findViewById(R.id.bt_back), "离线查验计划");
        ListView localPlans = local.findViewById(R.id.listview);
        local.findViewById(R.id.btn_download).performClick();
        // The download lists only the plan not checked yet.
        TodoJobsTest.waitFor(() -> localPlans.getAdapter() != null && localPlans.getAdapter().getCount() == 1);
        assertEquals("阳光花园(CY-001)", line(localPlans, 0, R.id.tvPlanName)); // the plan not checked yet
        TodoJobsTest.waitFor(() -> {
            UndertakeBaseDataDb base = new UndertakeBaseDataDb();
            // The problem types and severity levels come with the sync: severity level 1 and three
            // problem types must be in the local base-data tables.
            boolean both = base.hasSeverityLevel(1) && base.queryProType(1).size() == 3;
            // Closed on every poll so the app can go on writing the database.
            DatabaseManager.getInstance().closeDatabase();
            return both;
        });

        // no server from here
        server.stop();
        // From here the plan, its rooms and the bill come from the local database only.
        shadowOf(localPlans).performItemClick(0);
        Intent statusAsked = started(local, LocalUndertakeCheckStatusActivity.class);
        // The local status screen gets the plan by CheckPlanID, the same 71 as online.
        assertEquals(71, statusAsked.getIntExtra("CheckPlanID", 0));
        LocalUndertakeCheckStatusActivity status = Robolectric.buildActivity(LocalUndertakeCheckStatusActivity.class, statusAsked).setup().get();
        TodoJobsTest.besideWord(status.findViewById(R.id.bt_back), "承接查验");
        ListView groups = status.findViewById(R.id.undertake_check_listview);
        TodoJobsTest.waitFor(() -> groups.getAdapter() != null);
        // Offline, the plan shows a single building.
        assertEquals(1, groups.getAdapter().getCount());
        tapRoom(status, "1-102");
        Intent opened = started(status, UndertakeCheckActivity.class);
        UndertakeCheckActivity bill = bill(opened);
        assertEquals("门窗", text(item(bill, 0, 1), R.id.tv_title));
        assertFalse("no 当前处理人 on a new check", bill.findViewById(R.id.tv_work_dealer).isShown());

        item(bill, 0, 0).findViewById(R.id.tv_unqualified).performClick();
        item(bill, 0, 0).findViewById(R.id.rl_QuesClassify).performClick();
        Intent typesAsked = started(bill, SelectProbTypeActivity.class);
        SelectProbTypeActivity types = Robolectric.buildActivity(SelectProbTypeActivity.class, typesAsked).setup().get();
        ListView typeList = types.findViewById(R.id.lv_list);
        TodoJobsTest.waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 2);
        // Picks 开裂, type 2, which is sent later as IssueTypeIds "2".
        shadowOf(typeList).performItemClick(1);
        types.findViewById(R.id.tv_confirm).performClick();
        answer(bill, typesAsked, types);
        item(bill, 0, 0).findViewById(R.id.rl_severity_level).performClick();
        pickLevel(bill, "严重");
        assertEquals("严重", text(item(bill, 0, 0), R.id.tv_severity_level));
        photoOfItem(bill, 0, "offline-photo");
        item(bill, 0, 1).findViewById(R.id.tv_qualified).performClick();
        ((EditText) bill.findViewById(R.id.et_sug)).setText("墙面开裂待整改");
        bill.findViewById(R.id.btn_agree).performClick();
        // Offline, agreeing opens a dialog whose first button offers 保存 instead of sending.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("保存", ((TextView) choice.findViewById(R.id.btn_phone)).getText().toString());
        choice.findViewById(R.id.btn_phone).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving finishes the bill just as sending does.
        assertTrue(bill.isFinishing());
        answer(status, opened, bill);

        // saved offline: kept in the local database, nothing sent
        UndertakeCheckDb db = new UndertakeCheckDb();
        // True while the user has a check saved here and not yet sent.
        assertTrue(db.queryUnsubmitByUserID("1"));
        // Looks the saved check up by user, to-do "32" and bill 502.
        UndertakeCheck kept = db.queryUndertakeCheck("1", "32", 502);
        // Rebuilds the item groups of the saved check from its stored items.
        List<ParentItem> parents = db.queryUnderItems("DB001", "1", "32", kept.getCheckItems());
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(kept.isIsAgree());
        assertEquals("墙面开裂待整改", kept.getOpinion());
        List<UndertakeCheckItem> keptItems = parents.get(0).getUndertakeCheckItems().getUndertakeCheckItems();
        assertEquals(2, keptItems.get(0).getConclusionID());
        assertEquals("开裂", keptItems.get(0).getQuesClassify());
        assertEquals(2, keptItems.get(0).getSeverityLevelID());
        assertEquals(1, keptItems.get(0).getItemPhotos().size());
        assertEquals(1, keptItems.get(1).getConclusionID());
        // The server's to-do 32 is still open: nothing went out while offline.
        assertFalse(row("work", "MsgID", 32).optBoolean("Done"));

        // back online the saved check is sent; the one not filled in is left for later
        server = TodoJobsTest.startServer(DATA.getPath());
        // The upload sends each saved check found in the local database.
        local.findViewById(R.id.btn_save).performClick();
        TodoJobsTest.waitFor(() -> ShadowToast.showedToast("处理成功"));
        JSONObject todoItem = row("work", "MsgID", 32);
        assertTrue(todoItem.optBoolean("Done"));
        assertEquals("墙面开裂待整改", todoItem.optString("Opinion"));
        // To-do 31 was never filled in offline, so it stays open on the server.
        assertFalse(row("work", "MsgID", 31).optBoolean("Done"));
        JSONObject wallSent = row("bills", "ID", 502).getJSONObject("UndertakeCheckItems").getJSONArray("UndertakeCheckItem").getJSONObject(0);
        assertEquals(2, wallSent.getInt("ConclusionID"));
        assertEquals("2", wallSent.getString("IssueTypeIds"));
        assertEquals("offline-photo", new String(java.util.Base64.getDecoder().decode(
                wallSent.getJSONObject("ItemPhotos").getJSONObject("Accessory").getString("FileData")), "UTF-8"));
        db = new UndertakeCheckDb();
        // Nothing saved is left unsent, but an unfinished check remains for the user.
        assertFalse(db.queryUnsubmitByUserID("1"));
        assertTrue(db.queryUncompleteByUserID("1"));
        DatabaseManager.getInstance().closeDatabase();
        // After the upload the screen opens the list of checks not completed; idle() lets that
        // start.
        idle();
        started(local, LocalCheckNotCompleteActivity.class);
    }

    // two checks saved offline and sent together: the next handler chosen for the first goes with the first only
    @Test
    public void aBatchSendsTheChosenHandlerWithItsOwnCheckOnly() throws Exception {
        TodoJobsTest.login("1001");
        UndertakeCheckListActivity plans = planList();
        plans.findViewById(R.id.tv_edit).performClick(); // 离线
        LocalUndertakecheckActivity local = open(plans, LocalUndertakecheckActivity.class);
        ListView localPlans = local.findViewById(R.id.listview);
        local.findViewById(R.id.btn_download).performClick();
        TodoJobsTest.waitFor(() -> localPlans.getAdapter() != null && localPlans.getAdapter().getCount() == 1);
        UndertakeCheckDb db = new UndertakeCheckDb();
        for (String msgID : new String[] {"31", "32"}) {
            // Stores a filled-in, agreed check for both to-dos straight into the local database,
            // skipping the bill screen.
            db.Update("1", msgID, new java.util.ArrayList<>(), true, "同意", new java.util.ArrayList<>(), true, 0, 0, "2026-12-18", 1);
        }
        DatabaseManager.getInstance().closeDatabase();
        row("work", "MsgID", 31).put("PickUsers", "2"); // 1-101 asks for its next handler, 1-102 does not
        local.findViewById(R.id.btn_save).performClick();
        // The upload stops to start the handler picker for to-do 31.
        TodoJobsTest.waitFor(() -> shadowOf(local).peekNextStartedActivity() != null);
        Intent picker = started(local, jeez.pms.mobilesys.WorkerSelectActivity.class);
        // The picker answers with result code 1 and ids and names, each ending with ";".
        shadowOf(local).receiveResult(picker, 1, new Intent().putExtra("id", "2;").putExtra("name", "李四;"));
        // The upload then finishes both checks.
        TodoJobsTest.waitFor(() -> ShadowToast.showedToast("处理成功"));
        assertTrue(row("work", "MsgID", 32).optBoolean("Done"));
        int toLi = 0;
        for (JSONObject w : server.service().rows("work")) {
            // Counts the open to-dos the upload created for user 2; each must belong to bill 501,
            // and there must be exactly one, so 1-102's upload carried no chosen handler.
            if (w.optInt("ReceiverUserID") == 2 && !w.optBoolean("Done")) {
                assertEquals(501, w.optInt("KID"));
                toLi++;
            }
        }
        assertEquals(1, toLi);
    }

    // ------------------------------------------------------------------ Re-check reported issues online/offline (复验)

    /** the re-check screen with the issues of check item 墙面 searched */
    private RecheckActivity recheckOfWalls(Intent asked) throws Exception {
        RecheckActivity recheck = Robolectric.buildActivity(RecheckActivity.class, asked).setup().get();
        TodoJobsTest.besideWord(recheck.findViewById(R.id.iv_check_item), "查验项目"); // the picker on its field's line
        recheck.findViewById(R.id.iv_check_item).performClick();
        // The check-item picker is opened from the field's icon.
        Intent itemsAsked = started(recheck, SelectRecheckItemActivity.class);
        SelectRecheckItemActivity picker = Robolectric.buildActivity(SelectRecheckItemActivity.class, itemsAsked).setup().get();
        ListView list = picker.findViewById(R.id.lv_list);
        // Two check items are offered, with 墙面 first.
        TodoJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("墙面", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        picker.findViewById(R.id.tv_confirm).performClick();
        answer(recheck, itemsAsked, picker);
        // Searches the issues of the chosen item; callers wait on the issue list themselves.
        recheck.findViewById(R.id.bt_search).performClick();
        return recheck;
    }

    @Test
    public void anIssueIsRecheckedOnlineAndLeavesTheList() throws Exception {
        TodoJobsTest.login("1001");
        UndertakeCheckListActivity plans = planList();
        assertEquals(View.VISIBLE, plans.findViewById(R.id.ll_bt).getVisibility()); // the company re-checks issues
        plans.findViewById(R.id.btn_recheck).performClick();
        RecheckActivity recheck = recheckOfWalls(started(plans, RecheckActivity.class));
        XListView issues = recheck.findViewById(R.id.lv_issue);
        TodoJobsTest.waitFor(() -> issues.getAdapter() != null
                && issues.getAdapter().getCount() == issues.getHeaderViewsCount() + issues.getFooterViewsCount() + 2);
        // The list is on screen and its last visible position lies past the first issue row, so
        // both issues can be seen.
        assertTrue(issues.getGlobalVisibleRect(new android.graphics.Rect()) && issues.getLastVisiblePosition() > issues.getHeaderViewsCount()); // both issue rows show

        TodoJobsTest.tap(issues, 0);
        Intent detailAsked = started(recheck, RecheckDetailActivity.class);
        // The first issue row opens its detail with IssueID 901.
        assertEquals(901, detailAsked.getIntExtra("IssueID", 0));
        RecheckDetailActivity detail = Robolectric.buildActivity(RecheckDetailActivity.class, detailAsked).setup().get();
        ViewGroup rows = detail.findViewById(R.id.ll_rows);
        TodoJobsTest.waitFor(() -> rows.getChildCount() > 0);
        // The detail rows come in a fixed order: description at 0, severity level at 2, the
        // editable opinion at 4.
        assertEquals("问题描述：客厅东墙空鼓", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("严重级别：严重", ((TextView) rows.getChildAt(2)).getText().toString());
        ((EditText) rows.getChildAt(4)).setText("已重新抹灰");
        ((ViewGroup) detail.findViewById(R.id.ll_buttons)).getChildAt(0).performClick(); // 合格
        TodoJobsTest.waitFor(detail::isFinishing);
        JSONObject rechecked = row("issues", "ID", 901);
        assertEquals(1, rechecked.getInt("ReConclusionID"));
        assertEquals("已重新抹灰", rechecked.getString("Opinion"));

        answer(recheck, detailAsked, detail);
        // Back on the list, the rechecked issue is gone and only 902 is left.
        TodoJobsTest.waitFor(() -> issues.getAdapter().getCount() == issues.getHeaderViewsCount() + issues.getFooterViewsCount() + 1);
        assertEquals(902, ((Issue) issues.getAdapter().getItem(issues.getHeaderViewsCount())).getIssueID());
    }

    @Test
    public void issuesAreDownloadedRecheckedWithNoServerAndUploaded() throws Exception {
        TodoJobsTest.login("1001");
        UndertakeCheckListActivity plans = planList();
        plans.findViewById(R.id.btn_recheck).performClick();
        RecheckActivity recheck = Robolectric.buildActivity(RecheckActivity.class, started(plans, RecheckActivity.class)).setup().get();
        recheck.findViewById(R.id.tv_cehui).performClick(); // 离线
        LocalRecheckActivity local = open(recheck, LocalRecheckActivity.class);
        local.findViewById(R.id.btn_download).performClick();
        // Downloading opens the re-check screen again, in download mode.
        Intent downloadAsked = started(local, RecheckActivity.class);
        assertTrue(downloadAsked.getBooleanExtra("download", false));
        RecheckActivity download = recheckOfWalls(downloadAsked);
        assertEquals("离线复验下载", text(download, R.id.titlestring));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick(); // overwrite what is kept: 是
        // Waits for the dialog to report 下载完成, then closes it with its right button.
        TodoJobsTest.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
            return message != null && "下载完成".equals(message.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        answer(local, downloadAsked, download);

        // no server from here: the kept issues are found by their number and rechecked
        server.stop();
        ((TextBox) local.findViewById(R.id.tb_issue_num)).getEditText().setText("WT-002");
        local.findViewById(R.id.bt_search).performClick();
        XListView issues = local.findViewById(R.id.lv_issue);
        TodoJobsTest.waitFor(() -> issues.getAdapter() != null
                && issues.getAdapter().getCount() == issues.getHeaderViewsCount() + issues.getFooterViewsCount() + 1);
        TodoJobsTest.tap(issues, 0);
        Intent detailAsked = started(local, RecheckDetailActivity.class);
        // The detail is told it works offline, so its answer is stored locally.
        assertTrue(detailAsked.getBooleanExtra("isOffLine", false));
        RecheckDetailActivity detail = Robolectric.buildActivity(RecheckDetailActivity.class, detailAsked).setup().get();
        ViewGroup rows = detail.findViewById(R.id.ll_rows);
        assertEquals("问题描述：卧室墙面裂缝", ((TextView) rows.getChildAt(0)).getText().toString());
        ((EditText) rows.getChildAt(4)).setText("裂缝仍在");
        ((ViewGroup) detail.findViewById(R.id.ll_buttons)).getChildAt(1).performClick(); // 不合格
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        answer(local, detailAsked, detail);

        RecheckDB db = new RecheckDB();
        // One kept recheck for user "1" and status 1, and that is issue 902.
        assertEquals(1, db.getRecheckIssue("1", 1).size());
        assertEquals(902, db.getRecheckIssue("1", 1).get(0).getID());
        DatabaseManager.getInstance().closeDatabase();
        // The server has no conclusion for 902 yet.
        assertFalse(row("issues", "ID", 902).has("ReConclusionID"));

        // back online the kept recheck is sent and leaves the local database
        server = TodoJobsTest.startServer(DATA.getPath());
        // The upload sends the kept rechecks.
        local.findViewById(R.id.btn_save).performClick();
        TodoJobsTest.waitFor(() -> ShadowToast.showedToast("提交完成"));
        JSONObject sent = row("issues", "ID", 902);
        assertEquals(2, sent.getInt("ReConclusionID"));
        assertEquals("裂缝仍在", sent.getString("Opinion"));
        db = new RecheckDB();
        // After sending, the recheck and the kept issue are both gone from the local database.
        assertTrue(db.getRecheckIssue("1", 1).isEmpty());
        assertNull(db.queryIssue("1", 902));
        DatabaseManager.getInstance().closeDatabase();
    }
}
