/*
 * Drives the app's to-do, approval, application, push, master-data sync and presence screens under
 * Robolectric against a local PMS server loaded from a JSON data set, then checks both what the
 * screens show and the rows the server recorded. Each test starts a fresh server in startServer,
 * retrying while an earlier run still holds its address. Afterwards stopServer drains the
 * AsyncTask serial executor and the main looper before stopping the server, so late callbacks do
 * not land in the next test. Tests log in with an employee number, build the screen under test,
 * poll with waitFor while idling the looper, and follow started intents into the next screen.
 * Server rows are read and changed through server.service().rows(...), so tests both seed items
 * and assert Done, Opinion, Result or forwarded rows.
 */
package jeez.pms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jeez.pms.bean.WorkItemInfo;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.LoginActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.announces.AnnounceDetailsActivity;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.emails.EmailDetailsActivity;
import jeez.pms.mobilesys.message.SendMessageActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.PostRemind.PostRemindActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.umpush.MyUmPushService;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.shortcutbadger.ShortcutBadger;
import jeez.pms.view.OpinionsView;
import standin.pms.PmsServer;

/** To-do list, approvals, applications, push, sync and presence against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {
    /**
     * The current test's server. Some tests stop it and assign a server built from another data
     * set, and stopServer then stops whichever one is current.
     */
    private PmsServer server;

    /**
     * Runs before each test. The lastSync stamp is set before any screen is built, so no screen
     * created later in the test starts a master-data sync unless a test resets the stamp itself.
     */
    @Before
    public void startServer() throws Exception {
        // screens sync master data at most every 10 minutes; only the sync test lets them
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // This data set holds the work items, employees, companies and lookups the to-do tests
        // read and change. Each test starts its own server from it.
        server = startServer("src/test/resources/jeez/todo-pms.json");
    }

    /** The PMS stand-in with the data file, once another run has let go of its address. */
    public static PmsServer startServer(String data) throws Exception {
        // Retries every 500 ms. The counter is only checked after a BindException, so the loop
        // gives up on the 302nd failed try, after 301 sleeps or about 150 s, and rethrows that
        // exception.
        for (int i = 0; ; i++) {
            try {
                // Any exception other than BindException, such as an unreadable data set,
                // propagates at once without a retry.
                return PmsServer.start(new File(data));
            } catch (java.net.BindException e) {
                if (i > 300) throw e;
                Thread.sleep(500); // another run holds the stand-in's address
            }
        }
    }

    /**
     * Drains first, so no background task is still sending requests when the server stops.
     */
    @After
    public void stopServer() throws Exception {
        drainTasks();
        server.stop();
    }

    /** the screens' background tasks end here, not in the next test (a late toast or sync there breaks it) */
    static void drainTasks() throws Exception {
        // An empty task whose only job is to mark a place at the end of the queue.
        java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this task has run,
        // every AsyncTask queued before it has finished its background work.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained);
        // Blocks the test thread for up to 60 s. A TimeoutException here fails the test from
        // @After.
        drained.get(60, java.util.concurrent.TimeUnit.SECONDS);
        // Runs the onPostExecute callbacks and toasts those tasks posted to the main looper, so
        // they happen inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ helpers

    /** Idles the main looper (with real time for the workers, up to a minute on a busy machine) until the check holds. */
    public static void waitFor(Callable<Boolean> check) throws Exception {
        // Each round advances the main looper's clock by 50 ms, running whatever falls due, then
        // sleeps 20 ms of real time so worker threads can progress. 1000 rounds give 50 s of
        // looper time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (check.call()) return;
            Thread.sleep(20);
        }
        // One last check, so a condition that became true during the final sleep still passes. On
        // failure the message carries the latest toast, which is where the screens report errors.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), check.call());
    }

    /** Logs in as the host app does (company code + employee number) and returns the screen login opens. */
    public static Intent login(String employeeNumber) throws Exception {
        // getNextStartedActivity pops one intent per call, so this loop empties the queue of
        // earlier starts. Without it, the wait below could return a screen started by a previous
        // login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { } // forget earlier starts
        // The extras carry the company code and the employee number.
        Intent in = new Intent().putExtra("DbName", "demo").putExtra("EmployeeNumber", employeeNumber);
        // setup() runs the activity through create, start and resume, so its login request is
        // under way once this returns.
        final Activity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        // A one-slot array, so the lambda can hand back the intent it popped.
        final Intent[] next = new Intent[1];
        try {
            // Service starts are skipped by the class-name suffix, so only an activity start ends
            // the wait. Services popped here are consumed, but service starts are kept in a
            // separate queue.
            waitFor(() -> (next[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null
                    && next[0].getComponent() != null && !next[0].getComponent().getClassName().endsWith("Service"));
        } catch (AssertionError e) {
            // Rewraps the timeout with the latest toast and the last popped intent, which is null
            // when nothing started.
            throw new AssertionError("login: " + ShadowToast.getTextOfLatestToast() + " / " + next[0], e);
        }
        return next[0];
    }

    /**
     * Scans the server's work rows for the matching MsgID and returns that row, or null. Tests put
     * fields into it before login and read Done, Opinion or Result from it afterwards.
     */
    JSONObject work(int msgId) {
        for (JSONObject w : server.service().rows("work")) {
            if (w.optInt("MsgID") == msgId) return w;
        }
        return null;
    }

    /**
     * Keeps only WorkItemInfo items, skipping adapter entries of other types. A list with no
     * adapter yields an empty result rather than an exception.
     */
    static List<WorkItemInfo> rows(ListView list) {
        List<WorkItemInfo> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof WorkItemInfo) out.add((WorkItemInfo) o);
        }
        return out;
    }

    /**
     * The index is into the filtered rows, not the adapter, and tap adds the header count back. It
     * returns -1 when the subject is absent, which tests use to prove an item left the list. With
     * duplicate subjects, the first one wins.
     */
    static int indexOf(ListView list, String subject) {
        List<WorkItemInfo> r = rows(list);
        for (int i = 0; i < r.size(); i++) {
            if (subject.equals(r.get(i).getSubject())) return i;
        }
        return -1;
    }

    /** Taps a row of an XListView the way the list does (row view, position after the header). */
    static void tap(ListView list, int row) {
        // Adapter positions include header views. For example, row 2 under one header is position
        // 3, and that value is passed as both the position and the id.
        int pos = row + list.getHeaderViewsCount();
        // Asks the adapter for a new row view, passing no view to recycle.
        View v = list.getAdapter().getView(pos, null, list);
        // Calls the item-click listener directly instead of clicking the list.
        list.getOnItemClickListener().onItemClick(list, v, pos, pos);
    }

    /** the shown text view with the word, or null */
    static TextView withText(View v, String word) {
        // The cast holds because, with tappable false, shown only ever returns the TextView whose
        // text matched.
        return (TextView) shown(v, word, false);
    }

    /** the first shown view with the word (or, tappable, the control holding it) */
    private static View shown(View v, String word, boolean tappable) {
        // isShown is false when this view or any ancestor is hidden or detached, so a hidden
        // subtree is never searched.
        if (!v.isShown()) return null;
        // Requires an exact match on the whole text, so a label that contains the word among other
        // text does not count.
        if (v instanceof TextView && word.equals(((TextView) v).getText().toString())) {
            View c = v;
            while (tappable && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            // When nothing up the chain is clickable, the label is passed over and the search
            // continues into its children.
            if (!tappable || c.isClickable()) return c;
        }
        // Depth-first search over the children in order, so the first match in layout order wins.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View t = shown(((android.view.ViewGroup) v).getChildAt(i), word, tappable);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps what a user sees with the word (the word's view or the control holding it), a finger high. */
    public static void tapWord(View root, String word) {
        // Idles first, so pending layout and posted work settle before the height is read.
        shadowOf(Looper.getMainLooper()).idle();
        View v = shown(root, word, true);
        assertNotNull(word + " shows", v);
        // Heights are in pixels, and dividing by density gives dp. For example, 96 px at density 2
        // is 48 dp, which passes the 40 dp minimum.
        float dp = v.getResources().getDisplayMetrics().density;
        assertTrue(word + " is " + v.getHeight() / dp + " dp high", v.getHeight() >= 40 * dp);
        // performClick returns false when no click listener handled the click, and that fails the
        // test.
        assertTrue(word + " taps", v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The word shows on the control's line: the caption of a field, the field a picker sets. */
    public static void besideWord(View control, String word) {
        // Idles so positions reflect the latest layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the whole window from the control's root, so the word may sit in a sibling view
        // on the same row.
        TextView t = withText(control.getRootView(), word);
        assertNotNull(word + " shows", t);
        int[] c = new int[2], w = new int[2];
        control.getLocationOnScreen(c);
        t.getLocationOnScreen(w);
        // Only the vertical position is checked: the word's midpoint must fall strictly between
        // the control's top and bottom edges. For example, a word at y=100 that is 40 px high has
        // its midpoint at 120, and a control at y=90 that is 60 px high spans 90 to 150, so it
        // passes.
        int mid = w[1] + t.getHeight() / 2;
        assertTrue(word + " on its control's line", control.isShown() && mid > c[1] && mid < c[1] + control.getHeight());
    }

    /** The colour at a point of the view (fractions of its size) as it draws itself on the light window (native graphics). */
    public static int drawnAt(View v, float fx, float fy) {
        // The view must already be laid out with a non-zero size, or createBitmap throws.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // A white fill first, so translucent backgrounds are composed over a light window.
        b.eraseColor(android.graphics.Color.WHITE);
        v.draw(new android.graphics.Canvas(b));
        // Fractions become pixel coordinates by truncation. For example, fx .99 on a 720 px wide
        // view reads column 712, just inside the right edge.
        return b.getPixel((int) (v.getWidth() * fx), (int) (v.getHeight() * fy));
    }

    /** WCAG contrast ratio of two colours (4.5 reads as body text) */
    public static double contrast(int a, int b) {
        // Adds 0.05 to each relative luminance and divides the larger by the smaller, so the order
        // of the arguments does not matter. Black on white gives 1.05 / 0.05 = 21, and two
        // identical colours give 1.
        double x = luminance(a) + .05, y = luminance(b) + .05;
        return Math.max(x, y) / Math.min(x, y);
    }

    /**
     * sRGB relative luminance. Each channel is scaled to 0–1, linearised (divided by 12.92 at or
     * below 0.03928, otherwise by the 2.4 power curve) and weighted. Alpha is ignored, which is
     * why callers composite a text colour over its background first.
     */
    private static double luminance(int c) {
        double l = 0;
        int[] rgb = {android.graphics.Color.red(c), android.graphics.Color.green(c), android.graphics.Color.blue(c)};
        // The weights sum to 1, so white gives luminance 1 and black gives 0. Green weighs the
        // most.
        double[] k = {.2126, .7152, .0722};
        for (int i = 0; i < 3; i++) {
            double s = rgb[i] / 255.0;
            l += k[i] * (s <= .03928 ? s / 12.92 : Math.pow((s + .055) / 1.055, 2.4));
        }
        return l;
    }

    /**
     * Waits until the list holds at least one work item. A screen whose list stays empty times out
     * here, so the empty-list test waits on its dialog instead.
     */
    static ListView todo(Activity myWork) throws Exception {
        final ListView list = (ListView) myWork.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null && !rows(list).isEmpty());
        return list;
    }

    /**
     * Pops the next intent the activity started, checks that it targets the expected class, and
     * builds the screen from that same intent so its extras reach it.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // ------------------------------------------------------------------ `jeez.pms.common.DatabaseManager`

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void todoListShowsEachKindAndOpensItsScreen() throws Exception {
        // Seeds item 1 as important and item 2 as suspended before login, so the list fetched
        // afterwards carries both markers.
        work(1).put("Importance", 1);
        work(2).put("Suspended", 1);
        login("1002");
        // The test builds the list screen itself, whatever screen login opened.
        Activity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView list = todo(myWork);
        for (String urgentThenSuspended : new String[] {"休假申请单", "加班申请单"}) { // the marker is its word's picture (紧急, 挂起)
            // Builds each marked row from the adapter and expects its watermark image to hold a
            // bitmap.
            View row = list.getAdapter().getView(indexOf(list, urgentThenSuspended) + list.getHeaderViewsCount(), null, list);
            assertTrue(((android.widget.ImageView) row.findViewById(R.id.watermark)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        }
        for (int i = 0; i < rows(list).size(); i++) { // the kind's tint lies behind the row's lines and kind word, which read on it: no empty bar
            android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            // Measures at exactly 720 px wide with an unbounded height, then lays the row out at
            // its measured size. A row built outside the list has no size otherwise, and drawnAt
            // and getLeft need one.
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 720, row.getMeasuredHeight());
            TextView kind = row.findViewById(R.id.tv_undeal_item_type);
            View item = row.findViewById(R.id.ll_undeal_item);
            // Both the kind label and the content block must be direct children of the tinted item
            // container.
            assertTrue(kind.getParent() == item && row.findViewById(R.id.ll_content).getParent() == item);
            // Samples the item at its right edge, at mid-height, where only the tint shows, and
            // requires 4.5:1 against the gray font colour.
            assertTrue(contrast(myWork.getResources().getColor(R.color.gray_font), drawnAt(item, .99f, .5f)) >= 4.5);
            // The gap must be at least 4 dp, which is 8 px at density 2.
            assertTrue(row.findViewById(R.id.tv_sendtime).getLeft() - row.findViewById(R.id.tv_subject).getRight() >= 4 * row.getResources().getDisplayMetrics().density); // a gap between subject and date
            // Only visible kind labels are checked.
            if (kind.getVisibility() == View.VISIBLE) {
                // Samples the chip 5% in from its left edge, at mid-height, where the chip colour
                // shows.
                int chip = drawnAt(kind, .05f, .5f);
                // compositeColors lays the possibly translucent text colour over the chip colour,
                // because luminance ignores alpha.
                assertTrue(kind.getText() + " reads", contrast(androidx.core.graphics.ColorUtils.compositeColors(kind.getCurrentTextColor(), chip), chip) >= 4.5);
            }
        }
        // Each pair gives a subject in the data set and the screen class that its row must open.
        String[][] expected = {{"值班安排", EmailDetailsActivity.class.getName()},
                {"停水通知", AnnounceDetailsActivity.class.getName()}, {"短信", SendMessageActivity.class.getName()},
                {"消防检查", NewCalendarActivity.class.getName()}, {"休假申请单", FlowInfoActivity.class.getName()},
                {"加班申请单", OvertimeApplyActivity.class.getName()}, {"岗位提醒", PostRemindActivity.class.getName()}};
        for (String[] e : expected) {
            int row = indexOf(list, e[0]);
            assertTrue(e[0] + " listed", row >= 0);
            tap(list, row);
            // Pops the intent this tap started, so each round checks its own tap only.
            Intent next = shadowOf(myWork).getNextStartedActivity();
            assertEquals(e[0], e[1], next.getComponent().getClassName());
            // Builds the named class from the same intent, so the screen receives the row's
            // extras.
            Activity screen = Robolectric.buildActivity(Class.forName(e[1]).asSubclass(Activity.class), next).setup().get();
            // Half a second of looper time lets the screen's load callbacks run. A screen that
            // closed itself over missing or bad extras would be finishing by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(e[0] + " screen stays open", screen.isFinishing());
        }
    }

    // ------------------------------------------------------------------ `jeez.pms.bean.ResponseResult`

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void approvedInFlowInfoLeavesTheTodoListAndShowsInTheSendersApplications() throws Exception {
        login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView list = todo(myWork);
        tap(list, indexOf(list, "休假申请单"));
        Intent started = shadowOf(myWork).getNextStartedActivity();
        // Built from the intent the tap started, so it opens the same item.
        final FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, started).setup().get();
        final TextView title = (TextView) flow.findViewById(R.id.titlestring);
        // The title is set once the bill has loaded from the server.
        waitFor(() -> "休假申请单".equals(title.getText().toString()));
        // Stores each view's top on screen. Strictly increasing values mean the views stack from
        // top to bottom in this order.
        int[] y = new int[4], at = new int[2]; // the bill's fields, the opinions, the opinion box, then 同意
        for (int i = 0; i < 4; i++) {
            flow.findViewById(new int[] {R.id.ll_text, R.id.ov_flow, R.id.et_sug, R.id.btn_agree}[i]).getLocationOnScreen(at);
            y[i] = at[1];
        }
        assertTrue(java.util.Arrays.toString(y), y[0] < y[1] && y[1] < y[2] && y[2] < y[3]);
        TextView reason = withText(flow.findViewById(R.id.ll_text), "回老家探亲"); // a value he can't change still reads
        // The read-only value must reach 4.5:1 once its text colour is laid over white.
        assertTrue(contrast(androidx.core.graphics.ColorUtils.compositeColors(reason.getCurrentTextColor(), android.graphics.Color.WHITE), android.graphics.Color.WHITE) >= 4.5);
        // The first child of ly_detail0 is the first detail group, and tv_detailZ is its name
        // label.
        View group = ((android.view.ViewGroup) flow.findViewById(R.id.ly_detail0)).getChildAt(0), name = group.findViewById(R.id.tv_detailZ);
        assertEquals("休假明细 (1)", ((TextView) name).getText().toString()); // a detail group's name comes above its lines
        // Compares positions within the shared parent, so the name must come before the list of
        // lines.
        assertTrue(((android.view.ViewGroup) name.getParent()).indexOfChild(name) < ((android.view.ViewGroup) name.getParent()).indexOfChild(group.findViewById(R.id.mlv_details)));
        assertTrue(((TextView) group.findViewById(R.id.tv_tips)).length() > 0); // its lines open to be changed, and its tip says so
        // The groups are hidden only for this search, then shown again so the later steps see the
        // page as it was laid out.
        flow.findViewById(R.id.ly_detail0).setVisibility(View.GONE); // no 明细 but the groups': the page's own folds ll_detailtext, never filled
        assertNull(withText(flow.getWindow().getDecorView(), "明细"));
        flow.findViewById(R.id.ly_detail0).setVisibility(View.VISIBLE);
        // listIn finds the list inside the opinions view, and its first child is the first
        // approval record.
        View step = listIn(opinions(flow, R.id.ov_flow)).getChildAt(0); // an approval record reads as one block, its status a dot beside it
        float d = flow.getResources().getDisplayMetrics().density;
        // Caps a record at 100 dp high and its status view at 16 dp wide.
        assertTrue(step.getHeight() / d + " dp", step.getHeight() <= 100 * d && step.findViewById(R.id.tv_statu).getWidth() <= 16 * d);

        ((EditText) flow.findViewById(R.id.et_sug)).setText("同意休假");
        // Agreeing with an opinion filled in closes the screen once the server accepts it.
        flow.findViewById(R.id.btn_agree).performClick();
        waitFor(flow::isFinishing);
        // RESULT_CODE is the code the list screen is given back to refresh on.
        assertEquals(FlowInfoActivity.RESULT_CODE, shadowOf(flow).getResultCode());
        assertTrue(work(1).optBoolean("Done"));
        assertEquals("同意休假", work(1).optString("Opinion"));

        // Robolectric does not deliver results on its own, so the test hands the flow screen's
        // result to the list screen, paired with the original request intent.
        shadowOf(myWork).receiveResult(started, FlowInfoActivity.RESULT_CODE, shadowOf(flow).getResultIntent());
        final ListView after = list;
        // The approved item must be gone while the other one stays, which shows the list reloaded
        // rather than emptied.
        waitFor(() -> indexOf(after, "休假申请单") < 0 && indexOf(after, "加班申请单") >= 0);

        // The applicant logs in to find the bill among his applications.
        login("1001");
        Activity mine = Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
        ListView apps = todo(mine);
        assertTrue(indexOf(apps, "休假申请单") >= 0);
        // 返回 is a button of the title row, and a row one compact line (avatar beside subject, time, sender)
        float dp = apps.getResources().getDisplayMetrics().density;
        // A back button wider than 64 dp fails.
        assertTrue(mine.findViewById(R.id.bt_back).getWidth() <= 64 * dp);
        View row = withText(mine.getWindow().getDecorView(), "休假申请单");
        assertNotNull("休假申请单 shows on the first screen", row);
        while (row.getParent() != apps) row = (View) row.getParent();
        // One compact row is at most 120 dp high.
        assertTrue(row.getHeight() / dp + " dp", row.getHeight() <= 120 * dp);
    }

    /**
     * Agreeing on the 加班 bill goes through the handler picker, the bill moves on to user 3, and
     * the applicant later sees the approver's opinion once.
     */
    @Test
    public void billScreenAsksForTheNextHandlerAndKeepsTheOpinion() throws Exception {
        login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView list = todo(myWork);
        tap(list, indexOf(list, "加班申请单"));
        final OvertimeApplyActivity bill = open(myWork, OvertimeApplyActivity.class);
        // The dealer box fills once the bill has loaded and names the current handler.
        waitFor(() -> String.valueOf(((jeez.pms.view.TextBox) bill.findViewById(R.id.tv_overtime_dealer)).getText()).contains("李四"));
        assertFalse(bill.findViewById(R.id.btn_photo).isShown()); // the approver has one 拍照, his own
        int[] order = {R.id.et_reason, R.id.av_overtime, R.id.tv_overtime_dealer, R.id.et_sug, R.id.btn_agree};
        // Each consecutive pair of views goes to InspectionJobsTest.under, in the order the note
        // gives.
        for (int i = 1; i < order.length; i++) InspectionJobsTest.under(bill, order[i - 1], order[i]); // fields, attachments, opinion, 同意
        // The opinion box is still empty at this point.
        bill.findViewById(R.id.btn_disagree).performClick(); // 不同意 without an opinion is refused
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());

        ((EditText) bill.findViewById(R.id.et_sug)).setText("加班属实");
        bill.findViewById(R.id.btn_agree).performClick();
        // Agreeing here does not close the screen at once. The bill first starts the worker
        // picker, so the test polls for that start.
        final Intent[] pick = new Intent[1];
        waitFor(() -> (pick[0] = shadowOf(bill).getNextStartedActivity()) != null);
        assertEquals(WorkerSelectActivity.class.getName(), pick[0].getComponent().getClassName());
        // key lists the candidate user IDs. The forwarded row checked later goes to user 3.
        assertEquals("1,3", pick[0].getStringExtra("key"));
        // the picker lists the workflow's users (the sync brings the users down), 王五 is ticked
        final Activity picker = Robolectric.buildActivity(WorkerSelectActivity.class, pick[0]).setup().get();
        final ListView users = (ListView) picker.findViewById(R.id.country_lvcountry);
        final List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            // Keeps only SortModel entries and rebuilds the list of names on each round, so a
            // half-loaded adapter is never counted twice.
            for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getCount(); i++) {
                Object o = users.getAdapter().getItem(i);
                if (o instanceof jeez.pms.bean.SortModel) names.add(((jeez.pms.bean.SortModel) o).getName());
            }
            return !names.isEmpty();
        });
        // The order matters: 王五 comes first, so tap(users, 0) picks him.
        assertEquals(java.util.Arrays.asList("王五", "张三"), names);
        tap(users, 0);
        // tv_edit confirms the choice and closes the picker.
        picker.findViewById(R.id.tv_edit).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's own result code and data back to the bill, paired with the request
        // intent.
        shadowOf(bill).receiveResult(pick[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(bill::isFinishing);

        assertTrue(work(2).optBoolean("Done"));
        assertEquals("加班属实", work(2).optString("Opinion"));
        boolean forwarded = false;
        for (JSONObject w : server.service().rows("work")) {
            // An open row for the same KID, addressed to user 3, proves the flow moved on.
            forwarded |= w.optInt("KID") == 2 && w.optInt("ReceiverUserID") == 3 && !w.optBoolean("Done");
        }
        assertTrue("goes on to 王五", forwarded);

        login("1001");
        Activity mine = Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
        ListView apps = todo(mine);
        // The original item and the forwarded one belong to the same bill, yet the bill must be
        // listed once.
        assertEquals(1, rows(apps).stream().filter(r -> "加班申请单".equals(r.getSubject())).count()); // listed once, not again for 王五's item
        tap(apps, indexOf(apps, "加班申请单"));
        final OvertimeApplyActivity view = open(mine, OvertimeApplyActivity.class);
        // Type 3 is what the applications list passes, as it does to the flow screen in the
        // applications test.
        assertEquals(3, view.getIntent().getIntExtra("Type", 0));
        final OpinionsView opinions = (OpinionsView) view.findViewById(R.id.ov_overtime);
        // Waits for the records to load. The first record holds 李四's opinion.
        waitFor(() -> opinions.mDataSouce != null && !opinions.mDataSouce.isEmpty());
        assertEquals("加班属实", opinions.mDataSouce.get(0).getOpinion());
        assertEquals("李四", opinions.mDataSouce.get(0).getPerson());
        InspectionJobsTest.under(view, R.id.ov_overtime, R.id.tv_cehui); // 撤回 under 当前处理人 and the records
    }

    /**
     * Ticks made in the picker must not survive leaving it without confirming.
     */
    @Test
    public void handlerPickerLeftWithoutConfirmingForgetsItsTicks() throws Exception {
        login("1002");
        // Both pickers are built from this one intent, so only state the app keeps between them
        // could carry a tick across.
        Intent pick = new Intent().putExtra("param", "more").putExtra("key", "1,3").putExtra("title", "选择职员");
        Activity first = Robolectric.buildActivity(WorkerSelectActivity.class, pick).setup().get();
        // Position 1 after the headers is 张三.
        tap(pickerUsers(first), 1); // 张三, then 返回 without 完成
        first.findViewById(R.id.bt_back).performClick();
        Activity again = Robolectric.buildActivity(WorkerSelectActivity.class, pick).setup().get();
        pickerUsers(again); // nobody ticked, then 完成
        again.findViewById(R.id.tv_edit).performClick();
        assertTrue(again.isFinishing());
        // A null result intent means the caller receives no handler.
        assertNull("no handler was picked", shadowOf(again).getResultIntent());
    }

    /** the handler picker's list once it shows 王五 and 张三 */
    private static ListView pickerUsers(Activity picker) throws Exception {
        // Waits for more than three adapter entries. Fewer than that means the list is still
        // loading.
        final ListView users = (ListView) picker.findViewById(R.id.country_lvcountry);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 3);
        return users;
    }

    @Test
    public void rejectNeedsAnOpinionIsKeptAndAHandledItemShowsTheServersText() throws Exception {
        login("1002");
        // Opens item 1 directly with the extras a to-do row sends. Keeping the intent lets the
        // screen be rebuilt identically after the item is handled.
        Intent in = new Intent().putExtra("msgId", 1).putExtra("entityId", 2270774).putExtra("KID", 1)
                .putExtra("SourceID", "1").putExtra("type", 1).putExtra("flag", 0);
        final FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, in).setup().get();
        final TextView title = (TextView) flow.findViewById(R.id.titlestring);
        waitFor(() -> "休假申请单".equals(title.getText().toString()));
        // A height of 0 means the view under the title row takes no space.
        assertEquals(0, flow.findViewById(R.id.textview).getHeight()); // no empty line under the title row
        // The first field's edit box must have bottom padding, which lifts its text off the
        // underline.
        assertTrue(((jeez.pms.view.FlowInfoBox) ((android.view.ViewGroup) flow.findViewById(R.id.ll_text)).getChildAt(0)).getEditText().getPaddingBottom() > 0); // 事由 stands above its underline
        // The opinion box is still empty, so 不同意 is refused.
        flow.findViewById(R.id.btn_disagree).performClick();
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        ((EditText) flow.findViewById(R.id.et_sug)).setText("天数太多");
        flow.findViewById(R.id.btn_disagree).performClick();
        waitFor(flow::isFinishing);
        assertTrue(work(1).optBoolean("Done"));
        // Rejecting marks the item Done but not Approved.
        assertFalse(work(1).optBoolean("Approved"));
        assertEquals("天数太多", work(1).optString("Opinion"));

        // Rebuilt from the same intent after the item has already been handled.
        final FlowInfoActivity again = Robolectric.buildActivity(FlowInfoActivity.class, in).setup().get();
        waitFor(() -> "休假申请单".equals(((TextView) again.findViewById(R.id.titlestring)).getText().toString()));
        ((EditText) again.findViewById(R.id.et_sug)).setText("再驳回");
        again.findViewById(R.id.btn_disagree).performClick();
        // The server's own message is shown as a toast, and the screen stays open so the user can
        // read it.
        waitFor(() -> "待办不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
    @Test
    public void emptyTodoListSaysSoAndAServerErrorIsShown() throws Exception {
        // Employee 1003 has no work items in this data set.
        login("1003");
        Activity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // An empty list is reported in a dialog, not a toast, so the wait looks for the text
        // inside the latest dialog's window.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AddressBookJobsTest.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有找到数据！"));

        // An account-set number the server does not know. commit writes synchronously, so the
        // screen built next reads it.
        myWork.getSharedPreferences("Config", 0).edit().putString("DbNumber", "DB404").commit();
        // A second list screen, built after the change, sends its request with the unknown number.
        Robolectric.buildActivity(MyWorkActivity.class).setup();
        waitFor(() -> "服务器账套管理配置未设置".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ Track my own applications (我的申请) and per-type bill lists; Withdraw (撤回) my application

    @Test
    public void myApplicationsListMyBillsPerTypeAndCanBeWithdrawn() throws Exception {
        login("1001");
        MyApplicationActivity1 mine = Robolectric.buildActivity(MyApplicationActivity1.class).setup().get();
        ListView apps = todo(mine);
        assertTrue(indexOf(apps, "休假申请单") >= 0 && indexOf(apps, "加班申请单") >= 0);
        tap(apps, indexOf(apps, "休假申请单"));
        Intent flow = shadowOf(mine).getNextStartedActivity();
        assertEquals(FlowInfoActivity.class.getName(), flow.getComponent().getClassName());
        // Type 3 opens the flow screen in the applicant's view.
        assertEquals(3, flow.getIntExtra("type", 0));

        // The per-type list is chosen by the bill's entity ID.
        Intent perType = new Intent().putExtra("EntityID", 2270783).putExtra("Title", "加班列表");
        Activity overtime = Robolectric.buildActivity(MyApplicationActivity.class, perType).setup().get();
        ListView list = todo(overtime);
        // Exactly one overtime bill belongs to this applicant.
        assertEquals(1, rows(list).size());
        assertEquals("加班申请单", rows(list).get(0).getSubject());

        // A long press is what offers withdrawal. The position adds the headers, as tap does.
        int row = indexOf(apps, "岗位提醒") + apps.getHeaderViewsCount();
        View v = apps.getAdapter().getView(row, null, apps);
        apps.getOnItemLongClickListener().onItemLongClick(apps, v, row, row);
        // The positive button of the confirmation dialog confirms the withdrawal.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "撤回成功".equals(ShadowToast.getTextOfLatestToast()));
        // Item 3 is the 岗位提醒 row.
        assertTrue(work(3).optBoolean("Withdrawn"));

        login("1002");
        ListView todo = todo(Robolectric.buildActivity(MyWorkActivity.class).setup().get());
        // Once withdrawn, the item no longer shows in the approver's to-do list.
        assertEquals(-1, indexOf(todo, "岗位提醒"));
    }

    /** An earlier run left 张三's picture in /sdcard/Jeez-cache: the main screen and my applications show it
     *  (native graphics, as the launcher runs the app: decoding a file needs java.io opened to Robolectric). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureCachedByAnEarlierRunShowsOnTheMainScreenAndInMyApplications() throws Exception {
        // an account set of this test's own, so that no other run reads this picture
        server.service().rows("companies").get(0).put("DbName", "DB035");
        File cached = new File("/sdcard/Jeez-cache/DB03511.jpg");   // <DbNumber><EmployeeID>.jpg
        // Creates the cache folder if it does not exist yet.
        cached.getParentFile().mkdirs();
        // A blank 120×120 JPEG is enough, because the checks only ask that a bitmap was decoded.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cached)) {
            android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        try {
            login("1001");
            Activity main = Robolectric.buildActivity(jeez.pms.mobilesys.TabHosActivity2.class).setup().get();
            // The avatar on the main screen must have been decoded from the cached picture.
            assertTrue(((android.widget.ImageView) main.findViewById(R.id.imhead1)).getDrawable()
                    instanceof android.graphics.drawable.BitmapDrawable);

            ListView apps = todo(Robolectric.buildActivity(MyApplicationActivity1.class).setup().get());
            int row = indexOf(apps, "休假申请单") + apps.getHeaderViewsCount();
            View v = apps.getAdapter().getView(row, null, apps);
            // The same picture shows as the avatar on the application's row.
            assertTrue(((android.widget.ImageView) v.findViewById(R.id.iv_header)).getDrawable()
                    instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            // Deletes the picture whether or not the checks passed.
            cached.delete();
        }
    }

    // ------------------------------------------------------------------ See items I have approved (我的审批)

    @Test
    public void myApprovalsListWhatIHandledAndOpenItReadOnly() throws Exception {
        login("1002");
        Activity approvals = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyApprovalActivity.class).setup().get();
        final ListView list = (ListView) approvals.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Exactly one handled item for employee 1002 in this data set.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).contains("调休申请单"));
        // Clicks through the list's shadow, which calls the item-click listener.
        shadowOf(list).performItemClick(0); // in its own screen, as a done item (Type 2), with its bill's fields
        final Activity tiaoxiu = open(approvals, jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity.class);
        assertEquals(2, tiaoxiu.getIntent().getIntExtra("Type", 0));
        // A date field of the bill appears once its fields have loaded.
        waitFor(() -> withText(tiaoxiu.getWindow().getDecorView(), "2026-12-11 09:00") != null);

        // a dispatch and a complaint he handled open in their own screens with their fields and his record, and no decision
        server.stop();
        server = startServer("src/test/resources/jeez/fees/fees-pms.json");
        login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // FeesJobsTest.tapAndOpen taps the named row and opens the screen it starts.
        final DispatchInfoActivity dispatch = FeesJobsTest.tapAndOpen(myWork, FeesJobsTest.todo(myWork), "服务派工", DispatchInfoActivity.class);
        waitFor(() -> withText(dispatch.getWindow().getDecorView(), "厨房水管漏水") != null);
        // Agreeing without an opinion is accepted on the dispatch screen.
        dispatch.findViewById(R.id.btn_agree).performClick();
        final ComplainActivity complaint = FeesJobsTest.tapAndOpen(myWork, FeesJobsTest.todo(myWork), "客户投诉", ComplainActivity.class);
        // A single wait for both conditions: the dispatch must have closed and the complaint's
        // fields must have loaded.
        waitFor(() -> dispatch.isFinishing() && withText(complaint.getWindow().getDecorView(), "电梯异响") != null);
        complaint.findViewById(R.id.btn_agree).performClick();
        waitFor(complaint::isFinishing);
        Activity done = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyApprovalActivity.class).setup().get();
        final ListView handled = (ListView) done.findViewById(R.id.lv_list);
        // Both handled items must be listed before either one is opened.
        waitFor(() -> handled.getAdapter() != null && handled.getAdapter().getCount() == 2);
        Object[][] bills = {{DispatchInfoActivity.class, "厨房水管漏水", R.id.ov_bill}, {ComplainActivity.class, "电梯异响", R.id.ov_complain}};
        for (final Object[] b : bills) { // newest first: the dispatch, then the complaint
            // Position is chosen by array identity: the first pair opens position 0 and the second
            // opens position 1.
            shadowOf(handled).performItemClick(b == bills[0] ? 0 : 1);
            final Activity bill = open(done, ((Class<?>) b[0]).asSubclass(Activity.class));
            waitFor(() -> withText(bill.getWindow().getDecorView(), (String) b[1]) != null); // its fields,
            // b[2] is the id of the opinions view on that screen, and the first record is the one
            // read.
            jeez.pms.bean.Opinion record = opinions(bill, (Integer) b[2]).mDataSouce.get(0); // its record
            assertEquals("李四 同意", record.getPerson() + " " + record.getResult());
            // Neither decision button shows on an item that has already been handled.
            assertFalse(bill.findViewById(R.id.btn_agree).isShown() || bill.findViewById(R.id.btn_disagree).isShown());
        }
    }

    // ------------------------------------------------------------------ Answer a post reminder (岗位提醒)

    @Test
    public void postReminderIsAnsweredAndLeavesTheTodoList() throws Exception {
        login("1002");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView list = todo(myWork);
        tap(list, indexOf(list, "岗位提醒"));
        Intent started = shadowOf(myWork).getNextStartedActivity();
        final PostRemindActivity remind = Robolectric.buildActivity(PostRemindActivity.class, started).setup().get();
        // Reads the box's text fresh on every call, so the wait sees text that arrives after
        // loading.
        final TextBoxText position = () -> String.valueOf(((jeez.pms.view.TextBox) remind.findViewById(R.id.et_post_position)).getText());
        waitFor(() -> "消防通道是否畅通".equals(position.get()));
        besideWord(remind.findViewById(R.id.et_post_position), "题目");
        besideWord(remind.findViewById(R.id.bt_back), "岗位提醒"); // the title shares the back button's row

        ((android.widget.RadioButton) remind.findViewById(R.id.rbt_yes)).setChecked(true);
        remind.findViewById(R.id.btn_post_Save).performClick();
        waitFor(remind::isFinishing);
        // Result code 2 is what this screen returns after saving, and it is handed on to the list
        // below.
        assertEquals(2, shadowOf(remind).getResultCode());
        assertTrue(work(3).optBoolean("Done"));
        // The answer is stored on the row as the string "true".
        assertEquals("true", work(3).optString("YesOrNo"));
        assertEquals("GP0003", work(3).optString("billNO"));

        // Delivered with no data, since only the code matters to the list.
        shadowOf(myWork).receiveResult(started, 2, null);
        final ListView after = list;
        waitFor(() -> indexOf(after, "岗位提醒") < 0 && indexOf(after, "休假申请单") >= 0);
    }

    /**
     * A text supplier taking no arguments, used by the post-reminder test.
     */
    interface TextBoxText {
        String get();
    }
    // ------------------------------------------------------------------ `jeez.pms.mobilesys.R` (+ res/, manifest)

    @Test
    public void pushMessageSetsTheBadgePostsANotificationWhoseTapOpensTheMainScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        login("1002");
        // Login must have registered with the push service, leaving a non-empty channel ID.
        assertFalse("registered with Umeng", android.text.TextUtils.isEmpty(jeez.pms.bean.SelfInfo.PushChannelID));

        // The push agent must route messages to the app's own intent service.
        Class<?> service = com.umeng.message.PushAgent.getInstance(app).getPushIntentServiceClass();
        assertEquals(MyUmPushService.class, service);
        // The push payload has a title and text under body, and a type and Count under extra.
        Intent push = new Intent().putExtra("body", "{\"msg_id\":\"m1\",\"body\":{\"title\":\"新待办\","
                + "\"text\":\"加班申请单待审批\"},\"extra\":{\"type\":1,\"Count\":3}}");
        // onHandleIntent is protected, so it is called reflectively on a created service instead
        // of through startService.
        MyUmPushService s = Robolectric.buildIntentService(MyUmPushService.class, push).create().get();
        ReflectionHelpers.callInstanceMethod(s, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, push));

        // The Config preferences must carry the flag that new items are waiting.
        assertTrue(app.getSharedPreferences("Config", 0).getBoolean("haveNewUndeal", false));
        Intent badge = null;
        // Keeps the last badge broadcast if there are several.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (ShortcutBadger.INTENT_ACTION.equals(b.getAction())) badge = b;
        }
        assertNotNull("badge set", badge);
        assertEquals(1, badge.getIntExtra(ShortcutBadger.INTENT_EXTRA_BADGE_COUNT, 0));

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification, whose text is the message's text.
        assertEquals(1, posted.size());
        assertEquals("加班申请单待审批", shadowOf(posted.get(0)).getContentText().toString());
        // The saved intent is the one the notification's PendingIntent wraps.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(jeez.pms.mobilesys.TabHosActivity2.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        // Building the main screen from that intent must leave it open.
        Activity main = Robolectric.buildActivity(jeez.pms.mobilesys.TabHosActivity2.class, tap).setup().get();
        assertFalse(main.isFinishing());
    }

    /**
     * Returns the server's records rows with the given Kind. 'Active' rows are presence reports.
     */
    List<JSONObject> records(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : server.service().rows("records")) {
            if (kind.equals(r.optString("Kind"))) out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ `jeez.pms.mobilesys.BaseActivity`

    @Test
    public void masterDataIsDownloadedWhenTheServersRefreshTimeChanges() throws Exception {
        login("1002");
        final List<Object> done = new ArrayList<>();
        // Empties the local sync stamps and the employee table, so the first sync has to download.
        new jeez.pms.common.SyncDb("2").deleteAll();
        new jeez.pms.common.EmployeeDb().deleteAll();
        // The database is closed so the screen reopens it fresh.
        jeez.pms.common.DatabaseManager.getInstance().closeDatabase();
        // Set to now, so building the screen does not start a sync of its own before the listeners
        // are attached.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ((jeez.pms.mobilesys.BaseActivity) myWork).OkListenerSource.addListener((s, e) -> done.add(Boolean.TRUE.equals(e) ? "downloaded" : "unchanged"));
        ((jeez.pms.mobilesys.BaseActivity) myWork).FailedListenerSource.addListener((s, e) -> done.add("failed: " + e));
        // 0 lets the next Sync call pass the at-most-every-10-minutes gate.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        myWork.Sync(myWork, myWork, 2);
        // Exactly one listener event per sync. OkListenerSource with TRUE means a download,
        // OkListenerSource with any other value means unchanged, and FailedListenerSource means a
        // failure.
        waitFor(() -> done.size() == 1);
        assertEquals("downloaded", done.get(0));
        // The data set has three employees.
        assertEquals(3, employees());

        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        // A new employee added on the server without touching its RefreshTime.
        JSONObject newcomer = new JSONObject().put("EmployeeID", 14).put("Name", "赵八").put("Number", "1004").put("DeptID", 21);
        ((JSONObject) ReflectionHelpers.getField(server.service(), "data")).getJSONArray("employees").put(newcomer);
        myWork.Sync(myWork, myWork, 2);
        waitFor(() -> done.size() == 2);
        // The refresh time is unchanged, so the app skips the download and the local table keeps
        // three employees.
        assertEquals("same refresh time, nothing downloaded", "unchanged", done.get(1));
        assertEquals(3, employees());

        // Finds the lookup row of Kind RefreshTime, whose Value holds the server's refresh stamps
        // as JSON text.
        JSONObject times = null;
        for (JSONObject l : server.service().rows("lookups")) {
            if ("RefreshTime".equals(l.optString("Kind"))) times = l;
        }
        // Raises InsertTime from 5 to 6. The pattern allows an optional space after the colon.
        times.put("Value", times.getString("Value").replaceFirst("\"InsertTime\": ?5", "\"InsertTime\":6"));
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        myWork.Sync(myWork, myWork, 2);
        waitFor(() -> done.size() == 3);
        assertEquals("downloaded", done.get(2));
        // The changed stamp triggers a download that brings in the new employee, so four.
        assertEquals(4, employees());
    }

    /**
     * Counts the rows, then closes the database so the next screen or sync opens it again instead
     * of sharing this handle.
     */
    static int employees() {
        int n = new jeez.pms.common.EmployeeDb().query().size();
        jeez.pms.common.DatabaseManager.getInstance().closeDatabase();
        return n;
    }

    // ------------------------------------------------------------------ `jeez.pms.common.ServiceHelper`

    @Test
    public void presenceIsReportedAtLoginAndOnExit() throws Exception {
        // Employee 1001 lands on TabHostActivity1.
        Intent main = login("1001");
        assertEquals(jeez.pms.mobilesys.TabHostActivity1.class.getName(), main.getComponent().getClassName());
        // Login also started the presence service. Service starts are popped from their own queue,
        // not the activity one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(jeez.pms.mobilesys.UpdateActiveService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and startId 1 runs the report.
        Robolectric.buildService(jeez.pms.mobilesys.UpdateActiveService.class, started).create().startCommand(0, 1);
        waitFor(() -> records("Active").size() == 1);
        // The report carries the client ID c-1 and a login flag of "true".
        assertEquals("c-1", records("Active").get(0).optString("ClientID"));
        assertEquals("true", records("Active").get(0).optString("isLogin"));

        android.app.TabActivity tabs = (android.app.TabActivity) Robolectric.buildActivity(jeez.pms.mobilesys.TabHostActivity1.class, main).setup().get();
        // The tab's content activity, when one was started.
        Activity work = tabs.getLocalActivityManager().getCurrentActivity();
        if (work == null) { // Robolectric does not start a tab's content activity: the Work tab's
            assertEquals("Work", tabs.getTabHost().getCurrentTabTag());
            work = Robolectric.buildActivity(jeez.pms.mobilesys.work.WorkActivity1.class).setup().get();
        }
        // One ACTION_DOWN back event, sent twice below.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        work.dispatchKeyEvent(back);
        // The first back press only shows the exit hint.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The second press exits, which sends the logout report.
        work.dispatchKeyEvent(back);
        waitFor(() -> records("Active").size() == 2);
        assertEquals("false", records("Active").get(1).optString("isLogin"));
        // The service's static flag is cleared on exit.
        assertFalse(jeez.pms.mobilesys.UpdateActiveService.isStart);
        assertTrue(work.isFinishing());
    }
    // ------------------------------------------------------------------ `jeez.pms.common.MyEventListener`

    @Test
    public void batchApprovalHandlesEveryTickedItemAndAsksForUsersWhereNeeded() throws Exception {
        login("1002");
        // The main screen holds the action bar with 更多, and MyWorkActivity holds the list.
        final jeez.pms.mobilesys.TabHosActivity2 main = Robolectric.buildActivity(jeez.pms.mobilesys.TabHosActivity2.class).setup().get();
        final MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get(); // the Work tab's screen
        final ListView list = todo(myWork);
        View bar = main.getWindow().getDecorView();
        View more = main.findViewById(R.id.rl_otherwork);
        // 更多 must be shown and at least 40 dp high.
        assertTrue("更多 shows", more.isShown() && more.getHeight() >= 40 * more.getResources().getDisplayMetrics().density);
        more.performClick();
        // 批量审批 in the 更多 dialog switches the list into batch mode.
        tapWord(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量审批");
        // In batch mode a tap ticks a row instead of opening it, and 短信 cannot be ticked.
        tap(list, indexOf(list, "短信"));
        assertEquals("该单据不可以批量审批", ShadowToast.getTextOfLatestToast());
        // Nothing is ticked yet, so 同意 is refused.
        tapWord(bar, "同意");
        assertEquals("请选择需要审批的单据", ShadowToast.getTextOfLatestToast());

        tap(list, indexOf(list, "休假申请单"));
        tap(list, indexOf(list, "加班申请单"));
        tapWord(bar, "同意");
        final Intent[] pick = new Intent[1];
        // The wait ends either when both items are done without a picker or when a start is
        // popped. The assertion below requires the picker.
        waitFor(() -> work(1).optBoolean("Done") && work(2).optBoolean("Done")
                || (pick[0] = shadowOf(myWork).getNextStartedActivity()) != null);
        assertNotNull("加班 asks for the next handler", pick[0]);
        assertEquals(WorkerSelectActivity.class.getName(), pick[0].getComponent().getClassName());
        assertEquals("1,3", pick[0].getStringExtra("key"));
        // Hands back 王五 (id 3) as the picker's result, with result code 1.
        shadowOf(myWork).receiveResult(pick[0], 1, new Intent().putExtra("id", "3").putExtra("name", "王五"));
        waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(work(1).optBoolean("Done") && work(2).optBoolean("Done"));
        // The ticked items leave the list while 短信 stays.
        waitFor(() -> indexOf(list, "休假申请单") < 0 && indexOf(list, "加班申请单") < 0 && indexOf(list, "短信") >= 0);
    }

    // ------------------------------------------------------------------ `jeez.pms.common.ListenerSource`; `jeez.pms.chat.utils.CommonUtils`

    static OpinionsView opinions(final Activity flow, int id) throws Exception {
        final OpinionsView ov = (OpinionsView) flow.findViewById(id);
        waitFor(() -> ov.mDataSouce != null && !ov.mDataSouce.isEmpty());
        return ov;
    }

    /**
     * Depth-first search that includes v itself, returning the first ListView found, or null when
     * there is none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Opens item msgId of KID 1 directly. communicate sets IsCommunicate, where 0 means a normal
     * approval.
     */
    static FlowInfoActivity flowInfo(int msgId, int communicate) throws Exception {
        Intent in = new Intent().putExtra("msgId", msgId).putExtra("entityId", 2270774).putExtra("KID", 1)
                .putExtra("SourceID", "1").putExtra("type", 1).putExtra("flag", 0).putExtra("IsCommunicate", communicate);
        final FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, in).setup().get();
        final TextView title = (TextView) flow.findViewById(R.id.titlestring);
        // Returns only once the bill has loaded and set its title.
        waitFor(() -> "休假申请单".equals(title.getText().toString()));
        return flow;
    }

    @Test
    public void approverAsksTheApplicantWhoAnswersFromHisTodoList() throws Exception {
        login("1002");
        final FlowInfoActivity flow = flowInfo(1, 0);
        // Waits for the records, so the screen has fully loaded before the approver asks.
        opinions(flow, R.id.ov_flow);
        // btnCommunicate starts the ask screen.
        flow.findViewById(R.id.btnCommunicate).performClick();
        Intent ask = shadowOf(flow).getNextStartedActivity();
        final Activity talk = Robolectric.buildActivity(jeez.pms.mobilesys.CommunicateByEmailActivity.class, ask).setup().get();
        talk.findViewById(R.id.btnSendEmail).performClick();
        // Sending without anyone selected is refused.
        assertEquals("请选择沟通对象", ShadowToast.getTextOfLatestToast());
        besideWord(talk.findViewById(R.id.mCheckBox), "全选");
        // Ticks 全选, selecting every candidate.
        talk.findViewById(R.id.mCheckBox).performClick();
        ((EditText) talk.findViewById(R.id.etContent)).setText("为何休三天？");
        talk.findViewById(R.id.btnSendEmail).performClick();
        waitFor(talk::isFinishing);
        // The ask screen returns "finish" in its Activity extra.
        assertEquals("finish", shadowOf(talk).getResultIntent().getStringExtra("Activity"));
        assertFalse("the item itself stays open", work(1).optBoolean("Done"));

        login("1001");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ListView list = todo(myWork);
        int row = indexOf(list, "休假申请单");
        // The applicant's row is flagged as a question.
        assertEquals(1, rows(list).get(row).getIsCommunicate());
        tap(list, row);
        Intent started = shadowOf(myWork).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("IsCommunicate", 0));
        final FlowInfoActivity reply = Robolectric.buildActivity(FlowInfoActivity.class, started).setup().get();
        Button button = (Button) reply.findViewById(R.id.btnCommunicate);
        // In reply mode the same button reads 回复.
        assertEquals("回复", button.getText().toString());
        ((EditText) reply.findViewById(R.id.et_sug)).setText("家中有事");
        button.performClick();
        waitFor(reply::isFinishing);
        // The reply's item is looked up by the msgId its row passed, which need not be 1.
        JSONObject answered = work(started.getIntExtra("msgId", 0));
        assertTrue(answered.optBoolean("Done"));
        assertEquals("家中有事", answered.optString("content"));

        server.stop(); // the README's sample: 张三's dispatch lists 王五, who sent it, to ask (沟通) or send it back to (打回)
        // The sample data set, in which 张三's dispatch has 王五 as its sender.
        server = startServer("src/test/resources/standin/pms-data.json");
        login("1001");
        Activity bill = Robolectric.buildActivity(jeez.pms.mobilesys.DispatchInfoActivity.class, new Intent()
                .putExtra("MsgID", 2).putExtra("KID", 5).putExtra("SourceID", "5").putExtra("Type", 1)).setup().get();
        // The first record names 王五.
        assertEquals("王五", opinions(bill, R.id.ov_bill).mDataSouce.get(0).getPerson());
    }

    /** long-presses the flow screen's first step, picks 打回, gives the reason and confirms; waits for the screen to close */
    static void sendBack(FlowInfoActivity flow, String why) throws Exception {
        // Long-pressing the first step opens a menu dialog, and btn_message in it leads on to the
        // reason dialog.
        ListView steps = listIn(opinions(flow, R.id.ov_flow));
        steps.getOnItemLongClickListener().onItemLongClick(steps, steps.getAdapter().getView(0, null, steps), 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_message).performClick();
        // Waits for the second dialog, since the latest dialog only changes once it shows.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.et_opinion) != null);
        android.app.Dialog reason = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(withText(reason.getWindow().getDecorView(), "打回意见")); // the reason's box by its caption, above 确定
        int[] box = new int[2], ok = new int[2];
        reason.findViewById(R.id.et_opinion).getLocationOnScreen(box);
        reason.findViewById(R.id.tv_confirm).getLocationOnScreen(ok);
        // The reason box must sit above 确定.
        assertTrue(box[1] < ok[1]);
        ((EditText) reason.findViewById(R.id.et_opinion)).setText(why);
        reason.findViewById(R.id.tv_confirm).performClick();
        waitFor(flow::isFinishing);
    }

    @Test
    public void approverSendsTheItemBackToAnEarlierStep() throws Exception {
        login("1002");
        final FlowInfoActivity flow = flowInfo(1, 0);
        sendBack(flow, "缺少证明");
        assertEquals("打回成功", ShadowToast.getTextOfLatestToast());
        // Result code 2 is returned after a send-back.
        assertEquals(2, shadowOf(flow).getResultCode());
        assertEquals("打回", work(1).optString("Result"));
        boolean back = false;
        for (JSONObject w : server.service().rows("work")) {
            // A new open row of KID 1 addressed to user 1 proves the item went back.
            back |= w.optInt("KID") == 1 && w.optInt("ReceiverUserID") == 1 && !w.optBoolean("Done");
        }
        assertTrue("back with 张三", back);

        // Reopens the item after it was sent back.
        final FlowInfoActivity again = flowInfo(1, 0);
        ListView steps = listIn(opinions(again, R.id.ov_flow));
        steps.getOnItemLongClickListener().onItemLongClick(steps, steps.getAdapter().getView(0, null, steps), 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_message).performClick();
        // The step's record no longer exists, so the server's message is shown and the screen
        // stays open.
        waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
