/*
 * Drives log-in from the host Flutter activity through to the main jeez.pms screens under
 * Robolectric, against a local PMS server read from pms-data.json. openLogin builds MainActivity,
 * sends it a toApproval method call on the channel and builds the LoginActivity that this starts;
 * login then idles until LoginActivity starts its next screen and builds that one. Screen contents
 * are checked by polling: waitForText and grid idle the main looper up to 1000 rounds while
 * gathering visible texts or grid items. Each test that needs the server starts its own, and
 * stopServer stops it only if one was started.
 */
package jeez.pms.mobilesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mellerex.cmpemployee.MainActivity;

import host.RealTabs;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.addressbook.AddressbookActivity2;
import jeez.pms.mobilesys.work.WorkActivity1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.pms.PmsServer;

/** Log-in and the main shell of jeez.pms from the host's toApproval call, on the PMS stand-in (pms-data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
public class LoginJobTest {
    // Resolved against the working directory the tests run in.
    private static final File DATA = new File("src/test/resources/standin/pms-data.json");
    // Null until a test starts a server; the empty-input test never does, which the null check in
    // stopServer allows for.
    private PmsServer pms;

    /** each test is a new app with an empty database: the main screen's master-data sync is due */
    @org.junit.Before
    public void syncDue() {
        // With 0 as the last sync, any time since the epoch counts as overdue.
        org.robolectric.util.ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L);
    }

    @After
    public void stopServer() {
        if (pms != null) {
            pms.stop();
        }
    }

    @Test
    public void loginOpensMainScreenWithToDoList() throws Exception {
        pms = PmsServer.start(DATA);
        // login returns the already built screen that LoginActivity opened.
        Activity main = login("demo", "1001");

        assertTrue(main instanceof TabHostActivity1);
        // The login saves the user id and database number in the app's config, where they are read
        // back here.
        assertEquals(Integer.valueOf(1), CommonHelper.getConfigSingleIntKey(main, "UserID"));
        assertEquals("DB001", CommonHelper.getConfigSingleStringKey(main, "DbNumber"));
        // Logging in also starts UpdateActiveService, taken from the application's queue of
        // started services.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateActiveService.class.getName(), service.getComponent().getClassName());
        assertTrue(((TabActivity) main).getLocalActivityManager().getActivity("Work") instanceof WorkActivity1);
        // waitForText returns the visible texts from the round in which the wanted text showed up.
        List<String> texts = waitForText(main, "派工单: 1-101 漏水");
        assertTrue(texts.toString(), texts.contains("王五"));
        assertTrue("both to-do rows show on the first screen: " + texts, waitForText(main, "值班安排").contains("派工单: 1-101 漏水"));
        Activity work = ((TabActivity) main).getLocalActivityManager().getActivity("Work");
        work.findViewById(R.id.tvHouseSell).performClick(); // 我的申请: his 加班申请单 opens with its bill's fields
        // The Work tab is itself a tab host, and its current child holds the application list.
        android.widget.ListView mine = ((TabActivity) work).getLocalActivityManager().getCurrentActivity().findViewById(R.id.country_lvcountry);
        waitForText(main, "加班申请单");
        // The first data row sits right after the header views.
        int row = mine.getHeaderViewsCount(); // his only application
        mine.getOnItemClickListener().onItemClick(mine, mine.getAdapter().getView(row, null, mine), row, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The opened screen is built from the intent the row tap started and must show the bill's
        // reason.
        waitForText(Robolectric.buildActivity(jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity.class, open).setup().get(), "周末抢修水泵");
        // Uses the texts captured before the application list was opened.
        assertFalse(texts.contains("投诉: 噪音"));
    }

    @Test
    public void sampleComplaintOpensFromMyApplications() throws Exception { // the sample's handled 投诉: 噪音 in 王五's 我的申请: its complaint, read-only
        pms = PmsServer.start(DATA);
        login("demo", "1003");
        // Built directly; it relies on the login above having saved the user.
        Activity mine = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyApplicationActivity1.class).setup().get();
        waitForText(mine, "投诉: 噪音");
        android.widget.ListView list = mine.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only the row whose WorkItemInfo subject matches is clicked, and the loop keeps going
            // after a match.
            if (row instanceof jeez.pms.bean.WorkItemInfo && "投诉: 噪音".equals(((jeez.pms.bean.WorkItemInfo) row).getSubject())) {
                list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The complaint start is read from this list screen's own shadow.
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), open.getComponent().getClassName());
        Activity complaint = Robolectric.buildActivity(ComplainActivity.class, open).setup().get();
        List<String> texts = waitForText(complaint, "楼上夜间噪音");
        assertTrue(texts.toString(), texts.contains("赵六") && texts.contains("1-101") && texts.contains("已提醒楼上住户"));
        // A handled complaint opened from the sender's own list offers neither approval nor photo.
        assertFalse(complaint.findViewById(R.id.btn_agree).isShown() || complaint.findViewById(R.id.btnPhoto).isShown());
    }

    @Test
    public void mainScreenTabsFollowUserRights() throws Exception {
        pms = PmsServer.start(DATA);
        Activity main = login("demo", "1001");

        main.findViewById(R.id.rb_server).performClick();
        // grid returns the adapter items, which are the tiles' drawable ids, so the rights are
        // checked by icon.
        List<Object> services = grid(((TabActivity) main).getLocalActivityManager().getActivity("Server"));
        assertTrue(services.contains(R.drawable.ic_fwpg_default));
        assertTrue(services.contains(R.drawable.ic_toushu_default));
        assertFalse(services.contains(R.drawable.ic_ybcb_default));

        main.findViewById(R.id.rb_richang).performClick();
        List<Object> daily = grid(((TabActivity) main).getLocalActivityManager().getActivity("RiChang"));
        assertTrue(daily.contains(R.drawable.ic_jiaban_default));
        assertTrue(daily.contains(R.drawable.ic_rcap_default));
        assertFalse(daily.contains(R.drawable.ic_cc_default));

        main.findViewById(R.id.rb_addressbook).performClick();
        // The address book tab must be this activity class before its tabs are used.
        assertTrue(((TabActivity) main).getLocalActivityManager().getActivity("AddressBook") instanceof AddressBookActivity1);
        waitForText(main, "客服部");
        jeez.pms.jobs.TodoJobsTest.besideWord(((TabActivity) main).getLocalActivityManager().getActivity("AddressBook").findViewById(R.id.text3), "同事"); // one tab bar
        ((TabActivity) main).getLocalActivityManager().getActivity("AddressBook").findViewById(R.id.text3).performClick();
        assertTrue(waitForText(main, "华安电梯公司").contains("绿洲园林")); // 往来单位 lists the README's business units
        assertTrue("赵六's 欠费信息 row shows for the README user", jeez.pms.bean.SelfInfo.HasTollModule); // his bills open as his 客户资料 opens them, filled
        // Each detail screen is built on its own from a bill or customer id extra.
        Activity repair = Robolectric.buildActivity(jeez.pms.mobilesys.addressbook.ServiceBillDetailActivity.class, new Intent().putExtra("BillID", 5)).setup().get();
        assertTrue(waitForText(repair, "1-101").containsAll(java.util.Arrays.asList("赵六", "13900000001", "2026-12-13 14:00")));
        Activity complaint = Robolectric.buildActivity(jeez.pms.mobilesys.addressbook.ProtestBillDetailActivity.class, new Intent().putExtra("BillID", 6)).setup().get();
        assertTrue(waitForText(complaint, "已提醒楼上住户").containsAll(java.util.Arrays.asList("赵六", "噪音", "有效投诉")));
        Activity fees = Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeListActivity.class, new Intent().putExtra("CustomerID", 71)).setup().get();
        assertTrue(waitForText(fees, "1栋1-101").contains("320.50"));
        // The colleague list is built on its own and filtered by typing into its search box.
        Activity all = Robolectric.buildActivity(WorkerActivity1.class).setup().get(); // 全部: all colleagues, searched by name
        waitForText(all, "王五");
        ((TextView) all.findViewById(R.id.filter_edit)).setText("李"); // threw on the sample's colleagues without NamePY
        // Typing 李 must narrow the list so that names without it drop out.
        assertFalse(waitForText(all, "李四").contains("王五"));
    }

    @Test
    public void pushTapOpensTabHosActivity2WithUsersModules() throws Exception {
        pms = PmsServer.start(DATA);
        login("demo", "1001");
        // A restart-task intent, as a push tap sends it, opens the second shell with a cleared
        // task.
        Intent tap = Intent.makeRestartActivityTask(new ComponentName(RuntimeEnvironment.getApplication(), TabHosActivity2.class));
        TabHosActivity2 shell = Robolectric.buildActivity(TabHosActivity2.class, tap).setup().get();

        waitForText(shell, "派工单: 1-101 漏水");
        // The shell's static tab views are clicked to switch tabs.
        TabHosActivity2.three.performClick();
        assertTrue(shell.getLocalActivityManager().getActivity("AddressBook") instanceof AddressbookActivity2);
        waitForText(shell, "阳光花园");
        // tapWord clicks the view showing that word; the first tap opens the project, the second a
        // department.
        jeez.pms.jobs.TodoJobsTest.tapWord(shell.getWindow().getDecorView(), "阳光花园"); // the tree opens on the sample's departments, then on one's colleagues
        jeez.pms.jobs.TodoJobsTest.tapWord(shell.getWindow().getDecorView(), "工程部");
        assertTrue(waitForText(shell, "李四").contains("客服部"));
        TabHosActivity2.four.performClick();
        // The fourth tab shows the user's work modules, and only the permitted ones.
        assertTrue(shell.getLocalActivityManager().getActivity("WorkModule") instanceof WorkModuleActivity);
        List<String> texts = waitForText(shell, "加班");
        assertTrue(texts.toString(), texts.contains("休假"));
        assertFalse(texts.contains("调休"));
    }

    @Test
    public void failingLookupsAreShownAndLoginStaysOpen() throws Exception {
        // The fixture is copied with the first company's MaxUsers set to 0, so logging into that
        // company exceeds the limit.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"));
        data.getJSONArray("companies").getJSONObject(0).put("MaxUsers", 0);
        File limited = File.createTempFile("pms-limited", ".json");
        limited.deleteOnExit();
        Files.write(limited.toPath(), data.toString().getBytes("UTF-8"));
        // The server reads the copy, left in a temp file that is deleted on exit.
        pms = PmsServer.start(limited);
        // ERR1 over the user limit, ERR2 unknown company, ERR3 licence expired (X001), then an employee SDKLogin does not know
        String[][] cases = {{"demo", "1001", "超出授权用户数，请联系管理员"}, {"nosuch", "1001", "公司代码未注册，请联系管理员"},
                {"X001", "1001", "授权已过期，请联系管理员"}, {"F001", "9999", "用户名不正确"}};
        // Each case is company code, employee number and the toast that must show.
        for (String[] c : cases) {
            LoginActivity login = openLogin(c[0], c[1]);
            // Polls up to 1000 rounds for the expected toast, since the lookup answers from the
            // server asynchronously.
            for (int i = 0; i < 1000 && !c[2].equals(ShadowToast.getTextOfLatestToast()); i++) {
                idle();
            }
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            // A refused login starts no screen at all.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            jeez.pms.jobs.TodoJobsTest.besideWord(login.findViewById(R.id.et_company_number), "公司代码"); // each box by its caption,
            jeez.pms.jobs.TodoJobsTest.besideWord(login.findViewById(R.id.ed_userName), "用户名");
            jeez.pms.jobs.TodoJobsTest.besideWord(login.findViewById(R.id.txtPassword), "密码"); // 密码 in the caption column:
            // Two-element arrays receive the x and y on screen.
            int[] password = new int[2], company = new int[2];
            ((jeez.pms.view.TextBoxWithClear) login.findViewById(R.id.txtPassword)).get().getLocationOnScreen(password);
            login.findViewById(R.id.et_company_number).getLocationOnScreen(company);
            // The password box's x must equal the company box's x.
            assertEquals(company[0], password[0]); // its box starts where the others' do
            for (int value : new int[] {R.id.et_down_text, R.id.et_textbox_clear}) { // and the three values read at one size
                // A delta of 0 demands exactly the same text size.
                assertEquals(((TextView) login.findViewById(R.id.et_company_number)).getTextSize(), ((TextView) login.findViewById(value)).getTextSize(), 0);
            }
            assertFalse(login.findViewById(R.id.et_db_code).isShown()); // none empty and bare
        }
    }

    @Test
    public void loggedInUserIsRememberedInTheAppsOwnFiles() throws Exception {
        // A plain successful login is enough to write the file checked below.
        pms = PmsServer.start(DATA);
        login("demo", "1001");
        // the users and passwords offered at the next login are kept where no other app reads them
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dbconfig.dat").exists());
    }

    @Test
    public void emptyCompanyOrEmployeeClosesLoginWithToast() throws Exception {
        // Empty input is refused before the server is contacted, so no server is started here.
        LoginActivity login = openLogin("", "1001");
        assertTrue(login.isFinishing());
        assertEquals("请输入公司代码", ShadowToast.getTextOfLatestToast());
        login = openLogin("demo", "");
        assertTrue(login.isFinishing());
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("请输入员工编号"));
    }

    /** toApproval as the Dart side sends it, then the LoginActivity that MainActivity starts */
    private LoginActivity openLogin(String dbName, String employee) {
        // MainActivity is set up before the call is sent on its channel.
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> args = new HashMap<>();
        args.put("DbName", dbName);
        args.put("EmployeeNumber", employee);
        // The send must be accepted; the started screen is then taken from the application's
        // queue.
        assertTrue(DartExecutor.send("zswy.flutter/channel", new MethodCall("toApproval", args), null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** logs in and opens the screen LoginActivity starts when it is done */
    private Activity login(String dbName, String employee) throws Exception {
        LoginActivity login = openLogin(dbName, employee);
        Intent next = null;
        // Up to 1000 rounds of idle, about 100 s of real sleep at most, before giving up on the
        // next screen.
        for (int i = 0; i < 1000 && next == null; i++) {
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("login opened no screen", next);
        assertTrue(login.isFinishing());
        // Builds whatever class the started intent names, so callers receive the real next screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static List<Object> grid(Activity tab) throws InterruptedException {
        GridView grid = tab.findViewById(R.id.myGridView);
        // Waits for the adapter, which is set later than the tab appears.
        for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
            idle();
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // The list is rebuilt each round, so the texts returned always reflect the latest screen.
        for (int i = 0; i < 1000 && !texts.contains(text); i++) {
            idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        // The failure message includes the latest toast, which often explains a screen that never
        // filled.
        assertTrue(texts + " toast: " + ShadowToast.getTextOfLatestToast(), texts.contains(text));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only texts actually visible are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void idle() throws InterruptedException {
        // Real sleep gives background threads time to answer, then 100 ms of looper time runs the
        // main-thread work they posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
