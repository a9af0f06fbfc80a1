/*
 * Robolectric tests drive the app's fee, complaint, service-dispatch, merchant-record, parcel,
 * decoration-inspection, sales-lead and scanning screens from end to end against a local PmsServer
 * loaded from a JSON data file. Each test checks both what the screens show and the rows the
 * server stored. startServer starts a fresh server before each test and stopServer stops it
 * afterwards; dispatchData swaps in a second data file partway through a test. A multi-screen flow
 * is replayed one hop at a time: each screen is built with Robolectric.buildActivity from the
 * Intent the previous screen started, which next() and tapAndOpen() take off the shadow activity.
 * The bill, work and parcel helpers search the server's row lists for what a submit left behind.
 * Static state shared between tests (record, DispatchHelper.dispatchEntity, BaseActivity.lastSync)
 * is set explicitly by each test that depends on it.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.login;
import static jeez.pms.jobs.TodoJobsTest.waitFor;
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
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RoomCustmerOrgActivity;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/** Fees, complaints, dispatch, parcels, scanning, doors) against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeesJobsTest {
    /**
     * The running PmsServer for the current test. dispatchData replaces it, so helpers always read
     * it through this field rather than keeping their own reference.
     */
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // Stamps BaseActivity.lastSync with the current time before any screen opens. Tests whose
        // screen must run its sync set it back to 0 first, as their own comments note.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Every test begins on the fees data file; only the dispatch-chain tests call dispatchData
        // to switch to another one.
        start("fees-pms.json");
    }

    private void start(String data) throws Exception {
        server = TodoJobsTest.startServer("src/test/resources/jeez/fees/" + data);
    }

    @After
    public void stopServer() {
        // Stops whichever server the field holds at the end, including one started by
        // dispatchData, so the next test's startServer begins again from its file.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers (as in TodoJobsTest)

    static ListView todo(Activity myWork) throws Exception {
        // Looks the list up by id on the given work screen. The wait ends only once a row whose
        // subject is 客户投诉 appears, which serves as the sign that the to-do rows have loaded, even
        // in tests that then tap a different subject.
        final ListView list = (ListView) myWork.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null && indexOf(list, "客户投诉") >= 0);
        return list;
    }

    static int indexOf(ListView list, String subject) {
        // Counts only WorkItemInfo items in row, so other items the adapter returns, such as
        // header rows, are skipped. The result is a position among work items, and tapAndOpen adds
        // the header count back. Example: with one header and the subject on the third work item,
        // this returns 2 and tapAndOpen taps position 3. Returns -1 when there is no adapter or no
        // match.
        for (int i = 0, row = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (!(o instanceof WorkItemInfo)) continue;
            if (subject.equals(((WorkItemInfo) o).getSubject())) return row;
            row++;
        }
        return -1;
    }

    /** Taps a to-do row and builds the screen it starts. */
    static <T extends Activity> T tapAndOpen(Activity myWork, ListView list, String subject, Class<T> type) {
        // ListView numbers rows with its header views first, so the work-item index plus
        // getHeaderViewsCount gives the adapter position of the row to tap.
        int pos = indexOf(list, subject) + list.getHeaderViewsCount();
        View v = list.getAdapter().getView(pos, null, list);
        // Calls the click listener directly with a freshly built row and passes pos as the id too.
        // The screen reacts by starting its next activity, which the shadow records instead of
        // launching.
        list.getOnItemClickListener().onItemClick(list, v, pos, pos);
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once; null here means the tap started nothing.
        Intent next = shadowOf(myWork).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the target screen from that very intent, so it receives the extras the list put
        // on it; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Returns the first bills row of the given entity type other than the two to-do bills, or null
     * when the server has none yet. Tests use the null case to show that a refused submit stored
     * nothing.
     */
    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId && b.optInt("ID") != 5 && b.optInt("ID") != 6) return b; // 5, 6: the bills in the to-do list
        }
        return null;
    }

    /**
     * Returns the first work row with that MsgID, or null. Tests read its Done and Opinion fields
     * to check what 同意 stored.
     */
    private JSONObject work(int msgId) {
        for (JSONObject w : server.service().rows("work")) {
            if (w.optInt("MsgID") == msgId) return w;
        }
        return null;
    }

    // ------------------------------------------------------------------ See a customer's arrears and collect payment (scan-to-pay / pay QR)

    private jeez.pms.mobilesys.fees.FeeListActivity fees(int customerId) throws Exception {
        // Logs in first so the screen built below runs as user 1001.
        login("1001");
        // The client code is derived from the id: 71 gives "K00" + 1 = "K001", and 72 gives
        // "K002".
        Intent in = new Intent().putExtra("CustomerID", customerId).putExtra("ClientCode", "K00" + (customerId - 70));
        return Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeListActivity.class, in).setup().get();
    }

    @Test
    public void arrearsArePaidWithThePayersScannedCode() throws Exception {
        // Customer 71 owes 320.50 in total across bills SF1101 and SF1201, as the assertions
        // further down show. This wait compares only the prefix, so it holds whether the total is
        // written 320.5 or 320.50.
        final jeez.pms.mobilesys.fees.FeeListActivity screen = fees(71);
        final android.widget.TextView total = (android.widget.TextView) screen.findViewById(R.id.txt_totalmoney);
        waitFor(() -> total.getText().toString().startsWith("320.5"));
        Thread.sleep(300); // the can-pay answer
        // This condition is already true, so the call returns at once. Together with the sleep
        // above, it keeps the scan button from being tapped before the can-pay answer has come in.
        waitFor(() -> true);

        // iv_getEr1 starts the scanner. The test never runs CaptureActivity here; it answers the
        // request directly through receiveResult with the bar_code extra a scanner would return.
        screen.findViewById(R.id.iv_getEr1).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The payer's code handed back here reaches the server as the payment's AuthCode, which
        // the assertions below read back.
        shadowOf(screen).receiveResult(scan, 0, new Intent().putExtra("bar_code", "134567890123456789"));
        waitFor(() -> !server.service().rows("payments").isEmpty());
        JSONObject paid = server.service().rows("payments").get(0);
        assertEquals("134567890123456789", paid.optString("AuthCode"));
        // Both bills go into a single payment, their numbers joined by a comma.
        assertEquals("SF1101,SF1201", paid.optString("BillNOs"));
        assertEquals(71, paid.optInt("CustomerID"));
        // The payment's answer ends in a dialog. Only that a dialog shows is checked, not its
        // text.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerWithoutArrearsCannotStartAPayment() throws Exception {
        // Customer 72 has no arrears. The wait catches the screen's loading dialog, so the click
        // below comes after loading has started.
        final jeez.pms.mobilesys.fees.FeeListActivity screen = fees(72);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        TodoJobsTest.drainTasks(); // the screen's answers (the dialog above is its loading one), none left for the next test
        // The toast comes straight from the click, with no scanner started and no payment row
        // stored, so the amount check happens on the phone before any request is made.
        screen.findViewById(R.id.iv_getEr1).performClick();
        assertEquals("欠费金额大于 0 才需缴费", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.service().rows("payments").isEmpty());
    }

    /** The main screen's scan of the customer's code, the customer screen it opens, and what the tap on a section row starts. */
    private Intent customerSection(int section) throws Exception {
        // Starts from the main screen's scan of KH-K001; scan logs in as 1001 itself.
        // CustomerInfoActivity2 is then built from the intent that scan started.
        Intent opened = next(scan("KH-K001"));
        final jeez.pms.mobilesys.CustomerInfoActivity2 info =
                Robolectric.buildActivity(jeez.pms.mobilesys.CustomerInfoActivity2.class, opened).setup().get();
        final ListView sections = (ListView) info.findViewById(R.id.pinnedListView);
        final int heads = sections.getHeaderViewsCount();
        // At least six rows past the headers must be present before a row can be tapped, because
        // section is added to heads to find it. Section 0 is the arrears row and section 1 the
        // prepayment row in the tests below.
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() >= heads + 6
                && rowText(sections, heads + 1).contains("50.00元")); // the prepayment row with GetPreAndForePayAmount's amount
        View row = sections.getAdapter().getView(heads + section, null, sections);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_group).getVisibility()); // the arrears row needs the toll module (user 1001 has it)
        // performItemClick sends the tap through the list's own listener. next(info) then returns
        // the intent that tap started, and the caller builds its screen from it.
        sections.performItemClick(row, heads + section, 0);
        return next(info);
    }

    /**
     * Static so the static helper customerBills can hand the screen back. Each call overwrites it,
     * and tests read its pinnedListView right after the call that set it.
     */
    private static Activity record; // the 客户资料 customerBills opened last

    /** 赵六's 客户资料 (as the address book opens him) with section 4 (报修单) or 5 (客户反馈单) opened: its name and count, then its first bill */
    private static String customerBills(int section) throws Exception {
        // Opens CustomerInfoActivity2 the way the address book does, from a SortModel whose id is
        // 71, rather than from a scan.
        jeez.pms.bean.SortModel zhao = new jeez.pms.bean.SortModel();
        zhao.setId(71);
        record = Robolectric.buildActivity(jeez.pms.mobilesys.CustomerInfoActivity2.class, new Intent().putExtra("sortmodel", zhao)).setup().get();
        final ListView sections = (ListView) record.findViewById(R.id.pinnedListView);
        final int heads = sections.getHeaderViewsCount();
        // Waits for the six section rows before tapping one, since a section row is found as heads
        // + section.
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() >= heads + 6);
        sections.performItemClick(sections.getAdapter().getView(heads + section, null, sections), heads + section, 0);
        // Tapping a section expands it, so the row count rises above heads + 6; that rise is the
        // sign that the section's bills have arrived.
        waitFor(() -> sections.getAdapter().getCount() > heads + 6);
        // Returns the section row's text followed by the first row under it. For example, a
        // section holding one bill gives its caption and "(1)" and then that bill's texts, which
        // is why callers search for the caption and count side by side.
        return rowText(sections, heads + section) + rowText(sections, heads + section + 1);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a child that is on screen, so it
     * also works for rows scrolled out of view.
     */
    private static String rowText(ListView list, int row) {
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(row, null, list), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView, including EditText
     * and Button subclasses, each followed by '|'. Hidden views are included, unlike in shows().
     * Example: a row holding "报修单" and "(1)" gives "报修单|(1)|".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            texts(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** whether the screen shows a text that contains s */
    private static boolean shows(View v, String s) {
        // A TextView counts only if its text contains s and isShown() is true. isShown() requires
        // the view and every ancestor to be visible and attached, so GONE or INVISIBLE text never
        // matches. The search stops at the first hit.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(s) && v.isShown()) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    private static boolean shows(Activity a, String s) {
        // Starts from the decor view so that both the title bar and the content are searched.
        return shows(a.getWindow().getDecorView(), s);
    }

    /** the text of a QR code picture */
    private static String decode(android.graphics.Bitmap b) throws Exception {
        // Copies the bitmap's pixels into an ARGB int array with a row stride of w, then passes
        // them to ZXing's QRCodeReader through a luminance source and a HybridBinarizer. A picture
        // with no readable code makes decode throw, which fails the test.
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** the message of the result dialog shown last, or null */
    private static String dialogMessage() {
        // Returns null when there is no dialog, when the latest one is closed, or when it has no
        // tv_dialog_message view, as with a loading dialog; only a result dialog yields text.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView t = d == null || !d.isShowing() ? null : (android.widget.TextView) d.findViewById(R.id.tv_dialog_message);
        return t == null ? null : t.getText().toString();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void arrearsArePaidByThePayerScanningTheShownPayCode() throws Exception {
        // customerSection(0) taps the arrears row, which for user 1001 opens FeeListActivity with
        // the customer's extras.
        Intent in = customerSection(0);
        assertEquals(jeez.pms.mobilesys.fees.FeeListActivity.class.getName(), in.getComponent().getClassName());
        final jeez.pms.mobilesys.fees.FeeListActivity screen = Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeListActivity.class, in).setup().get();
        final android.widget.TextView total = (android.widget.TextView) screen.findViewById(R.id.txt_totalmoney);
        final ListView bills = (ListView) screen.findViewById(R.id.gridview);
        // Expects exactly "320.50", with two decimals, whereas the scan-to-pay test checked only
        // the prefix.
        waitFor(() -> total.getText().toString().equals("320.50") && bills.getAdapter() != null);
        // Each caption is checked with shows(), so it must be visible as well as present.
        for (String w : new String[] {"总计：", "欠费金额：", "滞纳金："}) assertTrue(w, shows(screen, w));
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "欠费信息"); // the title shares the back button's row
        // The house text fills in only after loading. The wait comes before besideWord so that the
        // caption check has a value to sit beside.
        waitFor(() -> "1栋1-101".equals(((android.widget.TextView) screen.findViewById(R.id.txt_House)).getText().toString()));
        TodoJobsTest.besideWord(screen.findViewById(R.id.txt_House), "房间"); // the customer's house reads beside its caption
        // Drawables inflated from the same resource share one ConstantState, so comparing them
        // shows which picture the toggle displays, here R.drawable.xia.
        assertTrue("the bill-detail toggle shows its word", screen.getDrawable(R.drawable.xia).getConstantState()
                == ((android.widget.ImageView) screen.findViewById(R.id.imagebutton)).getDrawable().getConstantState());
        // Row 0 is a month header, and its texts are joined with '|' by rowText.
        assertTrue(rowText(bills, 0), rowText(bills, 0).contains("|2026/11|")); // the header names its month
        bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, 0); // the November header: its bill only
        // After that tap the total covers one month: 320.50 − 160.25 = 160.25 remains for the
        // other month.
        assertEquals("160.25", total.getText().toString());
        bills.performItemClick(bills.getAdapter().getView(2, null, bills), 2, 0); // and December's: the late fees add up in yuan and fen
        assertEquals("20.50", ((android.widget.TextView) screen.findViewById(R.id.txt_money1)).getText().toString());
        // A second tap on the same header undoes the first, so the selection is back to SF1101
        // alone. The pay code below confirms this with ￥160.25 and that single bill number.
        bills.performItemClick(bills.getAdapter().getView(2, null, bills), 2, 0);

        // iv_putEr1 asks the server for a pay code. The popup field is set only once the answer
        // arrives, which is why the test waits on the private field popuWindow.
        screen.findViewById(R.id.iv_putEr1).performClick();
        waitFor(() -> ReflectionHelpers.getField(screen, "popuWindow") != null);
        final android.widget.PopupWindow popup = ReflectionHelpers.getField(screen, "popuWindow");
        assertTrue(popup.isShowing());
        // The popup's amount, with its currency sign, matches the total of the selected bills.
        assertEquals("￥160.25", ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_put_code_amount)).getText().toString());
        android.widget.ImageView qr = (android.widget.ImageView) popup.getContentView().findViewById(R.id.iv_put_code);
        // Reads the QR bitmap back into text. It must equal the PayCode the server stored for that
        // order, so the picture really carries the server's code.
        String code = decode(((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap());
        // The first paycodes row is the order this tap created, carrying the selected bill and the
        // customer's code.
        JSONObject order = server.service().rows("paycodes").get(0);
        assertEquals("SF1101", order.optString("BillNOs"));
        assertEquals("K001", order.optString("ClientCode"));
        assertEquals(order.optString("PayCode"), code);

        for (int i = 0; i < 100; i++) { // ten seconds of polls while the payer has not paid
            // Each turn, idleFor advances the main looper's clock by 100 ms and runs the screen's
            // timed status polls, while the short real sleep leaves time for the server thread to
            // answer them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // After all these polls the popup is still open, with no result dialog and no payment: an
        // unpaid code must not end the wait.
        assertTrue(popup.isShowing());
        assertNull(dialogMessage());
        assertTrue(server.service().rows("payments").isEmpty());

        java.net.HttpURLConnection phone = (java.net.HttpURLConnection) new java.net.URL(code).openConnection(); // the payer opens the code
        // The code is a URL the test server answers. A 200 here means the server now counts the
        // order as paid, which the assertion on payments below confirms.
        assertEquals(200, phone.getResponseCode());
        phone.disconnect();
        // The success dialog appears in place of the pay-code popup, which is closed.
        waitFor(() -> "支付成功".equals(dialogMessage()));
        assertFalse(popup.isShowing());
        assertEquals("SF1101", server.service().rows("payments").get(0).optString("BillNOs"));

        // btn_dialog_right confirms the dialog, and the screen then reloads its bill list.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        waitFor(() -> bills.getAdapter().getCount() == 2); // the December header and its bill are left
        assertEquals("160.25", total.getText().toString());
        // Item 1 is the bill under the header at item 0, and it is SF1201, the one left unpaid.
        assertEquals("SF1201", ((jeez.pms.bean.ArrearageBean) bills.getAdapter().getItem(1)).getBillNo());
    }

    @Test
    public void payCodeWithoutTheCustomersCodeIsRefused() throws Exception {
        login("1001");
        Intent in = new Intent().putExtra("CustomerID", 71); // no ClientCode: the community pay is not opened
        final jeez.pms.mobilesys.fees.FeeListActivity screen = Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeListActivity.class, in).setup().get();
        final android.widget.TextView total = (android.widget.TextView) screen.findViewById(R.id.txt_totalmoney);
        // Waits for the loaded total before tapping, so that the refusal comes from the missing
        // client code and not from an empty list.
        waitFor(() -> total.getText().toString().equals("320.50"));
        screen.findViewById(R.id.iv_putEr1).performClick();
        assertEquals("未开通社区缴费，暂无法使用本功能", ShadowToast.getTextOfLatestToast());
        // popuWindow stays null and no paycodes row exists: the check happens on the phone, before
        // any request.
        assertNull(ReflectionHelpers.getField(screen, "popuWindow"));
        assertTrue(server.service().rows("paycodes").isEmpty());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void prepaymentRowOpensTheCustomersPrepaidAmounts() throws Exception {
        // customerSection(1) taps the prepayment row.
        Intent in = customerSection(1);
        assertEquals(jeez.pms.mobilesys.fees.FeeBeforeActivity.class.getName(), in.getComponent().getClassName());
        // The intent passes on both the customer id and the client code the customer screen holds.
        assertEquals(71, in.getIntExtra("CustomerID", 0));
        assertEquals("K001", in.getStringExtra("ClientCode"));
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeBeforeActivity.class, in).setup().get();
        // FeeBeforeActivity shows each amount after its caption, so shows() can match caption and
        // value as one string.
        waitFor(() -> shows(screen, "预收款：50.00元"));
        assertTrue(shows(screen, "预存款：100.00元"));
        assertTrue(shows(screen, "客户编号：K001"));
    }

    // ------------------------------------------------------------------ Dispatch a service job (服务派工) — view/handle a dispatch bill

    @Test
    public void dispatchFromTheTodoListShowsItsWorkAndIsHandled() throws Exception {
        // User 1002 is the one whose to-do list holds the 服务派工 item.
        login("1002");
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        // tapAndOpen checks that the started screen is DispatchInfoActivity and builds it from the
        // intent.
        final jeez.pms.mobilesys.DispatchInfoActivity screen = tapAndOpen(myWork, todo(myWork), "服务派工", jeez.pms.mobilesys.DispatchInfoActivity.class);
        final android.widget.EditText content = (android.widget.EditText) screen.findViewById(R.id.et_content);
        // The content arrives from the server after the screen starts, so the assertions below
        // wait for it first.
        waitFor(() -> "厨房水管漏水".equals(content.getText().toString()));
        assertEquals("1-101", ((android.widget.EditText) screen.findViewById(R.id.et_room)).getText().toString());
        // The total is written with one decimal place and the 元 unit.
        assertEquals("合计：50.0元", ((android.widget.TextView) screen.findViewById(R.id.tv_total)).getText().toString());

        ((android.widget.EditText) screen.findViewById(R.id.et_explain)).setText("已更换水管");
        ((android.widget.EditText) screen.findViewById(R.id.et_sug)).setText("完工");
        // btn_agree submits the explanation and the opinion. The screen finishes once the server
        // has accepted them.
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        // The to-do's work row 6 is now Done, and its Opinion holds the et_sug text.
        assertTrue(work(6).optBoolean("Done"));
        assertEquals("完工", work(6).optString("Opinion"));
        // The bill detail screen, opened by BillID 6, reads back what was stored.
        final Activity detail = Robolectric.buildActivity(jeez.pms.mobilesys.addressbook.ServiceBillDetailActivity.class, new Intent().putExtra("BillID", 6)).setup().get();
        waitFor(() -> "已更换水管".equals(((TextBox) detail.findViewById(R.id.et_dealexplain)).getText().toString())); // the bill reads back his 处理说明
        login("1001"); // and the data file's bill reopens with it for 张三 from 我的申请
        Activity mine = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyApplicationActivity1.class).setup().get();
        final Activity back = tapAndOpen(mine, todo(mine), "服务派工", jeez.pms.mobilesys.DispatchInfoActivity.class);
        // The explanation typed by the handler shows in et_explain when the bill is reopened.
        waitFor(() -> "已更换水管".equals(((android.widget.EditText) back.findViewById(R.id.et_explain)).getText().toString()));
    }

    // ------------------------------------------------------------------ Review fee-collection records and bind a merchant number (物业缴费)

    @Test
    public void collectionRecordsOfTheBoundMerchantAreListedAndANewNumberIsBound() throws Exception {
        // User 1001 is the account whose bound merchant number the list shows as M1001 once
        // loaded.
        login("1001");
        Activity list = Robolectric.buildActivity(jeez.pms.mobilesys.Payment.CollectionListActivity.class).setup().get();
        final android.widget.TextView number = (android.widget.TextView) list.findViewById(R.id.txt_Number);
        final ListView records = (ListView) list.findViewById(R.id.lv_collection);
        // The count includes header and footer views, so two records need 2 plus those extra rows.
        waitFor(() -> "M1001".equals(number.getText().toString()) && records.getAdapter() != null
                && records.getAdapter().getCount() >= 2 + records.getHeaderViewsCount() + records.getFooterViewsCount());
        int first = records.getHeaderViewsCount();
        // getGlobalVisibleRect returning true means the list is on screen; a last visible position
        // beyond first means more than one record row is laid out in view.
        assertTrue(records.getGlobalVisibleRect(new android.graphics.Rect()) && records.getLastVisiblePosition() > first); // both records show
        View row = records.getAdapter().getView(first, null, records);
        assertEquals("T0001", ((android.widget.TextView) row.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("赵六", ((android.widget.TextView) row.findViewById(R.id.tv_item_sub)).getText().toString());
        assertEquals("160.25", ((android.widget.TextView) row.findViewById(R.id.tv_item_right)).getText().toString());
        records.getOnItemClickListener().onItemClick(records, row, first, first);
        Activity info = TodoJobsTest.open(list, jeez.pms.mobilesys.Payment.CollectionInfoActivity.class);
        android.widget.LinearLayout rows = (android.widget.LinearLayout) info.findViewById(R.id.ll_rows);
        // The first line of ll_rows carries the order number after its caption.
        assertEquals("订单号：T0001", ((android.widget.TextView) rows.getChildAt(0)).getText().toString());

        // The Type 1 extra opens the bind screen.
        final Activity bind = Robolectric.buildActivity(jeez.pms.mobilesys.Payment.BoundMerchantNumberActivity.class,
                new Intent().putExtra("Type", 1)).setup().get();
        TodoJobsTest.besideWord(bind.findViewById(R.id.bt_back), "绑定商户号");
        // Saving with an empty number leaves the screen open.
        bind.findViewById(R.id.btn_Save).performClick();
        assertFalse(bind.isFinishing());
        ((TextBox) bind.findViewById(R.id.et_number)).getEditText().setText("M2002");
        // With M2002 typed in, the save reaches the server and the screen finishes.
        bind.findViewById(R.id.btn_Save).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        boolean bound = false;
        // Some records row must carry the new merchant number; |= keeps the flag true once it has
        // been set.
        for (JSONObject r : server.service().rows("records")) bound |= "M2002".equals(r.optString("MerchantNo"));
        assertTrue(bound);
    }

    // ------------------------------------------------------------------ Register and handle a customer complaint (客户投诉)

    @Test
    public void newComplaintIsSubmittedWithThePickedCustomer() throws Exception {
        login("1001");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L); // the screen's sync brings the complaint types
        // Built with an empty intent, the screen opens as a new complaint.
        final ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, new Intent()).setup().get();
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "客户投诉"); // the title shares the back button's row
        final android.widget.Spinner kinds = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_complainType)).getSp();
        // Two complaint types are present once the screen's sync has stored them.
        waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 2);
        // Calls the listener as a tap would, with position and id 1, and then calls setSelection
        // so that the spinner's shown item matches the choice the screen stored.
        kinds.getOnItemSelectedListener().onItemSelected(kinds, kinds.getAdapter().getView(1, null, kinds), 1, 1);
        kinds.setSelection(1); // 卫生
        for (int id : new int[] {R.id.dl_property, R.id.dl_importance}) { // 投诉性质 and 重要程度 offer the server's choices: 无效投诉, 重要
            final android.widget.Spinner s = ((jeez.pms.view.DropdownList3) screen.findViewById(id)).getSp();
            // Each list offers three entries, and index 2, the third, is chosen as a tap would
            // choose it.
            waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() == 3);
            s.getOnItemSelectedListener().onItemSelected(s, s.getAdapter().getView(2, null, s), 2, 2);
        }
        TodoJobsTest.besideWord(((jeez.pms.view.DropdownList3) screen.findViewById(R.id.dl_property)).getEt(), "投诉性质"); // each value once, by its caption
        TodoJobsTest.besideWord(((jeez.pms.view.DropdownList3) screen.findViewById(R.id.dl_importance)).getEt(), "重要程度");

        // Checks that the 投诉人 button reads beside its caption.
        TodoJobsTest.besideWord(screen.findViewById(R.id.imgbtn_customer), "投诉人");
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "客户投诉");
        // The customer picker is RoomCustmerOrgActivity. It is answered with result code 1 and a
        // CustomerInfo in the "customer" extra.
        screen.findViewById(R.id.imgbtn_customer).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomCustmerOrgActivity.class.getName(), pick.getComponent().getClassName());
        CustomerInfo c = new CustomerInfo();
        c.setName("赵六");
        c.setCode("K001");
        c.setMobilephone("13900000001");
        shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("customer", c));
        ((TextBox) screen.findViewById(R.id.et_comContent)).getEditText().setText("楼上装修噪音");
        ((TextBox) screen.findViewById(R.id.et_comRemark)).getEditText().setText("夜间施工");
        // Keeps the date the screen filled in, so the detail screen can be checked against it
        // later.
        String when = ((TextBox) screen.findViewById(R.id.et_complainDate)).getEditText().getText().toString();
        assertFalse(screen.findViewById(R.id.cbox_dealed).isShown()); // 已处理 is the handler's
        assertFalse(screen.findViewById(R.id.tv_complain_dealer).isShown()); // 当前处理人 shows once the server names one

        // btn_complainSave sends the new complaint.
        screen.findViewById(R.id.btn_complainSave).performClick();
        waitFor(screen::isFinishing);
        // On a successful save the screen finishes with result code 2.
        assertEquals(2, shadowOf(screen).getResultCode());
        // bill(510) finds the stored complaint bill.
        JSONObject saved = bill(510);
        assertNotNull(saved);
        assertTrue(saved.toString(), saved.toString().contains("楼上装修噪音"));
        assertTrue(saved.toString(), saved.toString().contains("K001"));
        // TypeID 2 and the name 卫生 come from the second type; PropertyID and ImportanceID 2 come
        // from the picks at index 2.
        assertEquals(saved.toString(), 2, saved.getJSONObject("Complain").optInt("TypeID"));
        assertEquals("卫生", saved.getJSONObject("Complain").optString("TypeName"));
        assertEquals(2, saved.getJSONObject("Complain").optInt("PropertyID"));
        assertEquals(2, saved.getJSONObject("Complain").optInt("ImportanceID"));
        assertTrue(customerBills(5).contains("|处理中|")); // listed with its state from the start, named by the data file (whose complaint names none)
        // 李四, the manager, opens it from his to-do list filled, under its type
        login("1002");
        // The manager's to-do list, opened as user 1002, holds the new complaint.
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        final ComplainActivity handle = tapAndOpen(myWork, todo(myWork), "客户投诉", ComplainActivity.class);
        final TextBox content = (TextBox) handle.findViewById(R.id.et_comContent);
        final android.widget.Spinner kind = ((jeez.pms.view.DropdownList) handle.findViewById(R.id.sp_complainType)).getSp();
        // While handling, the type spinner offers only the bill's own type, so its count is 1.
        waitFor(() -> "楼上装修噪音".equals(content.getEditText().getText().toString()) && kind.getAdapter().getCount() == 1);
        assertEquals("卫生", String.valueOf(kind.getSelectedItem()));
        waitFor(() -> "无效投诉 重要".equals(natureAndImportance(handle))); // the 投诉性质 and 重要程度 张三 chose
        // he handles it: the handling fields show, and 同意 stores his result
        for (int field : new int[] {R.id.et_comDealDate, R.id.et_comOpinion, R.id.et_comProcess, R.id.et_comHouse, R.id.et_comPhone, R.id.cbox_dealed}) {
            // Uses the resource entry name as the assertion message, so a failure names the hidden
            // field.
            assertTrue(handle.getResources().getResourceEntryName(field), handle.findViewById(field).isShown());
        }
        InspectionJobsTest.under(handle, R.id.et_comRemark, R.id.et_comDealDate); // the complaint, then its handling,
        InspectionJobsTest.under(handle, R.id.ll_dealed, R.id.et_sug); // then the opinion box with 同意
        ((TextBox) handle.findViewById(R.id.et_comDealDate)).getEditText().setText("2026-12-16 15:30");
        ((TextBox) handle.findViewById(R.id.et_comOpinion)).getEditText().setText("已与装修户协商");
        ((TextBox) handle.findViewById(R.id.et_comProcess)).getEditText().setText("限定施工时段");
        // Ticks 已处理 before submitting.
        handle.findViewById(R.id.cbox_dealed).performClick();
        handle.findViewById(R.id.btn_disagree).performClick(); // a rejection needs an opinion
        // The handling fields are filled but et_sug is empty, so this refusal shows that 不同意
        // requires the approval opinion.
        assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
        // 同意 is accepted with et_sug left empty.
        handle.findViewById(R.id.btn_agree).performClick();
        waitFor(handle::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // 张三 reopens it from 我的申请 and reads the handling
        login("1001");
        Activity mine = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyApplicationActivity1.class).setup().get();
        final ComplainActivity back = tapAndOpen(mine, todo(mine), "客户投诉", ComplainActivity.class);
        final TextBox opinion = (TextBox) back.findViewById(R.id.et_comOpinion);
        // Waits until the opinion is both shown and filled with the handler's text.
        waitFor(() -> opinion.isShown() && "已与装修户协商".equals(opinion.getEditText().getText().toString()));
        assertEquals("限定施工时段", ((TextBox) back.findViewById(R.id.et_comProcess)).getEditText().getText().toString());
        // Composites the text colour over white first, so that a partly transparent grey is judged
        // as it is drawn; the ratio must be at least 4.5 to 1.
        int shown = androidx.core.graphics.ColorUtils.compositeColors(opinion.getEditText().getCurrentTextColor(), android.graphics.Color.WHITE);
        assertTrue(TodoJobsTest.contrast(shown, android.graphics.Color.WHITE) >= 4.5); // the handling reads, though he can't change it
        assertEquals("2026-12-16 15:30", ((TextBox) back.findViewById(R.id.et_comDealDate)).getEditText().getText().toString());
        // The 已处理 box must be shown and checked, as the handler left it.
        assertTrue(back.findViewById(R.id.cbox_dealed).isShown() && ((android.widget.CheckBox) back.findViewById(R.id.cbox_dealed)).isChecked());
        waitFor(() -> "无效投诉 重要".equals(natureAndImportance(back)));
        String listed = customerBills(5); // 赵六's 客户反馈单 counts and lists it, handled as 已处理
        assertTrue(listed, listed.contains("客户反馈单|(1)|") && listed.contains("楼上装修噪音") && listed.contains("|已处理|"));
        // record is the CustomerInfoActivity2 that customerBills built last. Section 5's row is at
        // heads + 5, so its first bill is at heads + 6.
        ListView sections = (ListView) record.findViewById(R.id.pinnedListView);
        sections.performItemClick(null, sections.getHeaderViewsCount() + 6, 0); // the complaint opens with what 张三 entered
        // next(record) returns the detail intent that the tap started.
        final Activity detail = Robolectric.buildActivity(jeez.pms.mobilesys.addressbook.ProtestBillDetailActivity.class, next(record)).setup().get();
        waitFor(() -> "楼上装修噪音".equals(((TextBox) detail.findViewById(R.id.et_comContent)).getText().toString()));
        // The expected values are listed in the same order as the boxes array. Each box, including
        // the type control, is read as a TextBox.
        String[] sent = {"卫生", when, "13900000001", "夜间施工"};
        int[] boxes = {R.id.sp_complainType, R.id.et_complainDate, R.id.et_comPhone, R.id.et_comRemark};
        // Pairs sent[i] with boxes[i] by index.
        for (int i = 0; i < sent.length; i++) assertEquals(sent[i], ((TextBox) detail.findViewById(boxes[i])).getText().toString());
        assertTrue(((android.widget.CheckBox) detail.findViewById(R.id.cbox_dealed)).isChecked()); // 已处理, as 李四 ticked it
    }

    /** what the complaint's 投诉性质 and 重要程度 show */
    private static String natureAndImportance(Activity a) {
        // Reads each spinner's selected view rather than its selected item, so it checks the text
        // actually drawn. A missing or non-TextView view adds an empty string, and trim removes
        // the outer spaces. Example: "无效投诉" and "重要" give "无效投诉 重要"; if only "重要" is drawn, the
        // result is "重要".
        String s = "";
        for (int id : new int[] {R.id.dl_property, R.id.dl_importance}) {
            View v = ((jeez.pms.view.DropdownList3) a.findViewById(id)).getSp().getSelectedView();
            s += (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "") + " ";
        }
        return s.trim();
    }

    @Test
    public void complaintFromTheTodoListIsHandledAndLeavesTheList() throws Exception {
        // User 1002 handles the complaint in the to-do list.
        login("1002");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L); // a new complaint's sync stores the complaint types first
        // This throwaway new-complaint screen is built only for its sync. The complaint that is
        // handled is opened afterwards from the to-do list.
        final android.widget.Spinner stored = ((jeez.pms.view.DropdownList) Robolectric.buildActivity(ComplainActivity.class, new Intent()).setup().get().findViewById(R.id.sp_complainType)).getSp();
        waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 2);
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        final ComplainActivity screen = tapAndOpen(myWork, todo(myWork), "客户投诉", ComplainActivity.class);
        final TextBox content = (TextBox) screen.findViewById(R.id.et_comContent);
        final android.widget.Spinner kinds = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_complainType)).getSp();
        // Waits for the bill's content and for the single type the handled bill offers.
        waitFor(() -> "电梯异响".equals(content.getEditText().getText().toString()) && kinds.getAdapter().getCount() == 1);
        assertEquals("噪音", String.valueOf(kinds.getSelectedItem())); // the bill's own type, its TypeID kept

        ((TextBox) screen.findViewById(R.id.et_comDealDate)).getEditText().setText("2026-12-15 10:00");
        ((TextBox) screen.findViewById(R.id.et_comOpinion)).getEditText().setText("已更换导轮");
        ((TextBox) screen.findViewById(R.id.et_comProcess)).getEditText().setText("每月巡检电梯");
        ((android.widget.EditText) screen.findViewById(R.id.et_sug)).setText("已处理");
        // 同意 submits. The assertions below find work row 5 done, with the et_sug text as its
        // opinion.
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        JSONObject w = work(5);
        assertTrue(w.toString(), w.optBoolean("Done"));
        assertEquals("已处理", w.optString("Opinion"));
    }

    @Test
    public void complaintWithoutCustomerOrContentIsNotSent() throws Exception {
        login("1001");
        // A new complaint with neither a customer nor any content.
        ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.btn_complainSave).performClick();
        // The save leaves the screen open, and bill(510) stays null because nothing reached the
        // server.
        assertFalse(screen.isFinishing());
        assertNull(bill(510));
    }

    // ------------------------------------------------------------------ Raise a service dispatch from an inspection finding (its last step)

    @Test
    public void dispatchRaisedFromAFindingIsSubmittedFromItsLastStep() throws Exception {
        login("1001");
        // The entity carries the house, customer, matter, contact and service types that the
        // earlier dispatch steps fill in.
        jeez.pms.bean.DispatchEntity entity = new jeez.pms.bean.DispatchEntity();
        entity.setHouseID(61);
        entity.setHouseNumber("1-101");
        entity.set_CustomerID(71);
        entity.set_CustomerName("赵六");
        entity.set_DealCase("巡检发现消防栓漏水");
        entity.setContactPhone("13900000001");
        entity.set_LargeTypeName("公共设施");
        entity.set_TypeName("消防维修");
        entity.setAppointmenttime("2026-12-18 09:00");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = entity; // as the matter step leaves it
        // DispatchActivity takes its data from the static entity; its intent here is empty.
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        final android.widget.Spinner how = ((jeez.pms.view.DropdownListView) screen.findViewById(R.id.dlv_repairType)).getSp();
        // Three repair ways are offered; index 2 is picked.
        waitFor(() -> how.getAdapter() != null && how.getAdapter().getCount() == 3);
        how.getOnItemSelectedListener().onItemSelected(how, how.getAdapter().getView(2, null, how), 2, 2); // 巡检发现, as a tap on the row
        screen.findViewById(R.id.bt_submit).performClick();
        // bill(506) is the dispatch bill the submit stores.
        waitFor(() -> bill(506) != null);
        assertTrue(bill(506).toString(), bill(506).toString().contains("巡检发现消防栓漏水"));
        assertTrue(bill(506).toString(), bill(506).toString().contains("1-101"));
        String listed = customerBills(4); // 赵六's 报修单 counts and lists it
        assertTrue(listed, listed.contains("报修单|(1)|") && listed.contains("巡检发现消防栓漏水") && listed.contains("|处理中|")); // in its state from the start
        ListView sections = (ListView) record.findViewById(R.id.pinnedListView);
        sections.performItemClick(null, sections.getHeaderViewsCount() + 5, 0); // the bill opens with what was sent
        // Builds the bill detail from the intent that the tap on its row started.
        final Activity bill = Robolectric.buildActivity(jeez.pms.mobilesys.addressbook.ServiceBillDetailActivity.class, next(record)).setup().get();
        waitFor(() -> "巡检发现消防栓漏水".equals(((TextBox) bill.findViewById(R.id.et_dealcase)).getText().toString()));
        assertEquals("赵六", ((jeez.pms.view.AutoCompleteTextBox) bill.findViewById(R.id.auto_customer)).getAuto().getText().toString());
        String[] sent = {"13900000001", "2026-12-18 09:00", "公共设施", "消防维修", "巡检发现"};
        int[] shown = {R.id.et_phone, R.id.et_appointmenttime, R.id.sp_type1, R.id.sp_type, R.id.tb_repair_type};
        // Compares each value sent with the box that shows it, pairing them by index.
        for (int i = 0; i < sent.length; i++) assertEquals(sent[i], ((TextBox) bill.findViewById(shown[i])).getText().toString());
        assertEquals("PG" + bill(506).optInt("ID"), ((TextBox) bill.findViewById(R.id.et_BillNo)).getText().toString()); // the number the server gave it
        android.widget.ImageView fold = bill.findViewById(R.id.iv_accessory); // the attachments fold under their header, whose arrow says so
        // Comparing ConstantState shows that the header's arrow is ic_shixin_jiantou_you while the
        // attachments are folded.
        assertTrue(bill.getDrawable(R.drawable.ic_shixin_jiantou_you).getConstantState() == fold.getDrawable().getConstantState());
        // The attachment view stays hidden until the header is tapped; after the tap, under()
        // checks that it lies below the header.
        assertFalse(bill.findViewById(R.id.av_dispatch).isShown());
        bill.findViewById(R.id.ll_accessory).performClick();
        InspectionJobsTest.under(bill, R.id.ll_accessory, R.id.av_dispatch);
    }

    @Test
    public void dispatchLastStepWithoutTheEarlierStepsSaysSo() throws Exception {
        login("1001");
        // With no entity the screen refuses as it starts, showing a toast, and setup() still
        // completes.
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = null;
        Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        assertEquals("出错了,请返回上一步", ShadowToast.getTextOfLatestToast());
    }

    // the attachment grid, bound again to another list, shows that list
    @Test
    public void dispatchAttachmentGridShowsTheListBoundLast() throws Exception {
        login("1001");
        // An empty entity is enough for the screen to start.
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = new jeez.pms.bean.DispatchEntity();
        Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        jeez.pms.view.AccessoryGridView grid = screen.findViewById(R.id.agv_accessory);
        java.util.List<jeez.pms.bean.Accessory> two = new java.util.ArrayList<>();
        for (String name : new String[] {"a.pdf", "b.pdf"}) {
            jeez.pms.bean.Accessory accessory = new jeez.pms.bean.Accessory();
            accessory.setFileName(name);
            accessory.setFileType("pdf");
            two.add(accessory);
        }
        // Binds the two-item list to the grid that the screen already bound on start.
        grid.bind(two, false);
        // The inner grid's adapter now holds the two files just bound.
        assertEquals(2, ((android.widget.GridView) grid.findViewById(R.id.gv_accessory)).getAdapter().getCount());
        // Resets the static entity so later tests do not inherit it.
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = null;
    }

    // ------------------------------------------------------------------ Raise a service dispatch from an inspection finding (the whole chain)

    /** the stand-in restarted with the dispatch chain's data: a scanned inspection point, orgs, rooms, service types */
    private void dispatchData() throws Exception {
        // Stops the server that startServer started and starts one on dispatch-pms.json;
        // stopServer later stops this new one.
        server.stop();
        server = null;
        start("dispatch-pms.json");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = null; // no dispatch of an earlier test
    }

    /** waits for a grid or list to hold count rows, taps row and returns the screen that starts */
    private static Intent pickRow(Activity screen, final android.widget.AbsListView grid, final int count, int row) throws Exception {
        // Waits for an exact row count, so a list that loaded a different number of rows never
        // satisfies it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        // Converts 200 dp to pixels by density: at density 1.0 the grid must be at least 200 px
        // tall, and at 2.0 at least 400 px.
        assertTrue("the grid fills the screen", grid.getHeight() >= 200 * grid.getResources().getDisplayMetrics().density);
        // Taps the row with the row as its id too, then returns the intent that the tap started.
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        return next(screen);
    }

    /** the handler, from the worker picker's answer, with a share in percent */
    private static void pickHandler(Activity dispatch, String share) {
        // tv_add_emp must start WorkerSelectActivity.
        dispatch.findViewById(R.id.tv_add_emp).performClick();
        Intent pick = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.WorkerSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is answered with result code 1, worker id "11" as a String, and a name.
        shadowOf(dispatch).receiveResult(pick, 1, new Intent().putExtra("id", "11").putExtra("name", "张三"));
        // The share is typed into the weight field of the first handler row the adapter builds.
        ListView handlers = (ListView) dispatch.findViewById(R.id.lv_emp);
        ((android.widget.EditText) handlers.getAdapter().getView(0, null, handlers).findViewById(R.id.et_emp_weight)).setText(share);
    }

    /** the first material of the material picker, with a count */
    private static void pickMaterial(Activity dispatch, String count) throws Exception {
        // The material picker is actually built here rather than answered by hand, so its own
        // result code and intent are forwarded back to the dispatch.
        dispatch.findViewById(R.id.tv_matetial_add).performClick();
        Intent pick = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.MaterialActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(jeez.pms.mobilesys.MaterialActivity.class, pick).setup().get();
        final ListView materials = (ListView) picker.findViewById(R.id.lv_list);
        // The picker lists two materials; the first is tapped and confirmed.
        waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getCount() == 2);
        materials.performItemClick(materials.getAdapter().getView(0, null, materials), 0, 0);
        picker.findViewById(R.id.tv_confirm).performClick();
        // Hands the picker's result to the dispatch screen as the answer to its request.
        shadowOf(dispatch).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The count is typed into the first material row the adapter builds.
        ListView used = (ListView) dispatch.findViewById(R.id.lv_material);
        ((android.widget.TextView) used.getAdapter().getView(0, null, used).findViewById(R.id.tv_material_count)).setText(count);
    }

    /**
     * Casts every item to LargeType and returns the adapter index of the one with the given name,
     * or -1 when there is no adapter or no match.
     */
    private static int largeTypeRow(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((jeez.pms.bean.LargeType) list.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void dispatchRaisedFromAnInspectedItemGoesThroughEveryStepAndIsSubmitted() throws Exception {
        // Switches to the dispatch data file, which holds the inspection points, orgs, rooms and
        // service types.
        dispatchData();
        // Scanning XJ-P002 opens the inspection point's items.
        Intent in = next(scan("XJ-P002"));
        final jeez.pms.mobilesys.inspection.InspectionPointItemActivity point =
                Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionPointItemActivity.class, in).setup().get();
        TodoJobsTest.besideWord(point.findViewById(R.id.tv_edit), "地下室巡检线"); // 基本信息 stands in the title row
        ListView items = (ListView) point.findViewById(R.id.lvInspectionItems);
        // The first inspection item gets a description, which travels through every later step.
        View item = items.getAdapter().getView(0, null, items);
        ((android.widget.EditText) item.findViewById(R.id.et_description)).setText("消防泵压力不足");
        // btn_Dispatch starts the first step of the dispatch chain.
        item.findViewById(R.id.btn_Dispatch).performClick();
        in = shadowOf(point).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.dispatch.OrgSelectActivity.class.getName(), in.getComponent().getClassName()); // the point has no room

        // Each pickRow below checks a grid's row count, taps a row, and passes the next intent
        // along, carrying OrgID 31, then CommunityID 41, then BuildingID 51.
        Activity orgs = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.OrgSelectActivity.class, in).setup().get();
        in = pickRow(orgs, (android.widget.GridView) orgs.findViewById(R.id.gv_org), 1, 0);
        assertEquals(31, in.getIntExtra("OrgID", 0));
        Activity communities = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.CommunitySelectActivity.class, in).setup().get();
        in = pickRow(communities, (android.widget.GridView) communities.findViewById(R.id.gv_community), 1, 0);
        assertEquals(41, in.getIntExtra("CommunityID", 0));
        Activity buildings = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.BuildingSelectActivity.class, in).setup().get();
        in = pickRow(buildings, (android.widget.GridView) buildings.findViewById(R.id.gv_building), 1, 0);
        assertEquals(51, in.getIntExtra("BuildingID", 0));
        Activity rooms = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.RoomSelectActivity.class, in).setup().get();
        in = pickRow(rooms, (android.widget.GridView) rooms.findViewById(R.id.gv_room), 2, 0);
        // The rooms step hands over to the service-type screen with the Room, the item's
        // Description and its ItemID.
        assertEquals(jeez.pms.mobilesys.dispatch.DispatchTypeActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("1-101", ((jeez.pms.bean.Room) in.getSerializableExtra("Room")).getNumber());
        assertEquals("消防泵压力不足", in.getStringExtra("Description"));
        assertEquals(11, in.getIntExtra("ItemID", 0));

        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L); // the type screen's sync brings the service types
        Activity types = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchTypeActivity.class, in).setup().get();
        final ListView largeTypes = (ListView) types.findViewById(R.id.lv_dispatch_type);
        // Waits until the service types from the sync include 公共设施.
        waitFor(() -> largeTypeRow(largeTypes, "公共设施") >= 0);
        TodoJobsTest.besideWord(types.findViewById(R.id.bt_back), "选择服务类别"); // each step's title shares its back button's row
        // The type grid is nested inside the large-type row, so that row is built and the grid's
        // first type tapped.
        android.widget.GridView typeGrid = (android.widget.GridView) largeTypes.getAdapter()
                .getView(largeTypeRow(largeTypes, "公共设施"), null, largeTypes).findViewById(R.id.gv_dispatch_type);
        typeGrid.performItemClick(typeGrid.getAdapter().getView(0, null, typeGrid), 0, 0);
        in = next(types);

        // The matter screen opens with the item's description already filled in.
        Activity matter = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchMatterActivity.class, in).setup().get();
        android.widget.EditText what = (android.widget.EditText) matter.findViewById(R.id.et_matter);
        assertEquals("消防泵压力不足", what.getText().toString());
        TodoJobsTest.besideWord(matter.findViewById(R.id.iv_appointmenttime), "预约时间");
        TodoJobsTest.besideWord(matter.findViewById(R.id.bt_back), "派工事项");
        TodoJobsTest.besideWord(what, "要求事项");
        assertNotNull("the attachment add cell carries a word", TodoJobsTest.withText(matter.findViewById(R.id.agv_accessory), "添加"));
        // Next without an appointment time gives a toast and starts nothing.
        matter.findViewById(R.id.bt_next).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        ((TextBox) matter.findViewById(R.id.tb_appointmenttime)).getEditText().setText("2026-12-18 09:00");
        // A matter of spaces only counts as empty: a toast, and no screen started.
        what.setText("  ");
        matter.findViewById(R.id.bt_next).performClick();
        assertEquals("请填写要求事项", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(matter).getNextStartedActivity());
        // With both fields filled, Next opens the dispatch screen.
        what.setText("消防泵压力不足，需检修");
        matter.findViewById(R.id.bt_next).performClick();
        in = next(matter);

        final jeez.pms.mobilesys.dispatch.DispatchActivity dispatch =
                Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, in).setup().get();
        assertEquals("1-101", ((TextBox) dispatch.findViewById(R.id.tb_house)).getText().toString());
        assertEquals("赵六", ((TextBox) dispatch.findViewById(R.id.tb_customer)).getText().toString());
        // The service type shown is the first type under 公共设施.
        assertEquals("消防设施维修", ((TextBox) dispatch.findViewById(R.id.tb_service_type)).getText().toString());
        TodoJobsTest.besideWord(dispatch.findViewById(R.id.imgbtn_dispatchdate), "派工日期");
        TodoJobsTest.besideWord(dispatch.findViewById(R.id.bt_back), "服务派工");
        // A single handler takes the full 100 per cent.
        pickHandler(dispatch, "100");

        // One material with a count of 2.
        pickMaterial(dispatch, "2");
        TodoJobsTest.besideWord(dispatch.findViewById(R.id.et_matter), "要求事项"); // the fields, then the materials and handlers, then attachments
        InspectionJobsTest.under(dispatch, R.id.et_matter, R.id.lv_material);
        InspectionJobsTest.under(dispatch, R.id.lv_emp, R.id.agv_accessory);
        // getChildAt(0) is the row laid out on screen, not a fresh view, so its visibility checks
        // reflect what is drawn.
        View handler = ((ListView) dispatch.findViewById(R.id.lv_emp)).getChildAt(0);
        TodoJobsTest.besideWord(handler.findViewById(R.id.et_emp_weight), "比例(%)"); // the share by its caption; work times only on acceptance
        assertFalse(handler.findViewById(R.id.tb_begin_time).isShown());

        final android.widget.Spinner level = ((jeez.pms.view.DropdownListView) dispatch.findViewById(R.id.dlv_levelType)).getSp();
        // The level list offers three entries; index 2 is selected and passed to the listener with
        // the adapter's id.
        waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 3);
        level.setSelection(2);
        level.getOnItemSelectedListener().onItemSelected(level, level.getAdapter().getView(2, null, level), 2, level.getAdapter().getItemId(2));

        // Submitting stores bill 506 and finishes the screen.
        dispatch.findViewById(R.id.bt_submit).performClick();
        waitFor(dispatch::isFinishing);
        JSONObject sent = bill(506);
        assertEquals(61, sent.optInt("HouseID"));
        assertEquals(71, sent.optInt("_CustomerID"));
        assertEquals(21, sent.optInt("_TypeID"));
        assertEquals(2, sent.optInt("LevelID"));
        assertEquals(11, sent.optInt("ItemID"));
        // ScanBillID 301 ties the dispatch to the scanned inspection point.
        assertEquals(301, sent.optInt("ScanBillID"));
        assertEquals("消防泵压力不足，需检修", sent.optString("_DealCase"));
        // The appointment time, the material and the handler appear somewhere in the stored bill.
        for (String s : new String[] {"2026-12-18 09:00", "灯管", "张三"}) {
            assertTrue(sent.toString(), sent.toString().contains(s));
        }
        // Each step screen has been finished by the time the dispatch is submitted.
        for (Activity a : new Activity[] {orgs, communities, buildings, rooms, types, matter}) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void findingAtAKnownRoomGoesStraightToTheServiceTypeWithTheRoomsCustomer() throws Exception {
        dispatchData();
        // Point XJ-P004 has a room, unlike XJ-P002.
        Intent in = next(scan("XJ-P004"));
        final jeez.pms.mobilesys.inspection.InspectionPointItemActivity point =
                Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionPointItemActivity.class, in).setup().get();
        ListView items = (ListView) point.findViewById(R.id.lvInspectionItems);
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_Dispatch).performClick();
        in = shadowOf(point).getNextStartedActivity();
        // The chain goes straight to the service-type screen, skipping the org, community,
        // building and room steps.
        assertEquals(jeez.pms.mobilesys.dispatch.DispatchTypeActivity.class.getName(), in.getComponent().getClassName());

        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        Activity types = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchTypeActivity.class, in).setup().get();
        // This entry hides the bottom button bar of the type screen.
        assertEquals(View.GONE, types.findViewById(R.id.ll_bottom_button).getVisibility());
        final ListView largeTypes = (ListView) types.findViewById(R.id.lv_dispatch_type);
        // Waits both for the 水电 types and for the room's customer lookup to fill the static entity
        // with customer 71.
        waitFor(() -> largeTypeRow(largeTypes, "水电") >= 0 && jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity.get_CustomerID() == 71);
        android.widget.GridView typeGrid = (android.widget.GridView) largeTypes.getAdapter()
                .getView(largeTypeRow(largeTypes, "水电"), null, largeTypes).findViewById(R.id.gv_dispatch_type);
        typeGrid.performItemClick(typeGrid.getAdapter().getView(0, null, typeGrid), 0, 0);
        in = next(types);

        Activity matter = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchMatterActivity.class, in).setup().get();
        ((TextBox) matter.findViewById(R.id.tb_appointmenttime)).getEditText().setText("2026-12-18 14:00");
        ((android.widget.EditText) matter.findViewById(R.id.et_matter)).setText("厨房地漏返水");
        matter.findViewById(R.id.bt_next).performClick();
        in = next(matter);
        Activity dispatch = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, in).setup().get();
        assertEquals("1-101", ((TextBox) dispatch.findViewById(R.id.tb_house)).getText().toString());
        assertEquals("赵六", ((TextBox) dispatch.findViewById(R.id.tb_customer)).getText().toString());
        // The first type under 水电 is 水管维修, and the matter typed is carried through.
        assertEquals("水管维修", ((TextBox) dispatch.findViewById(R.id.tb_service_type)).getText().toString());
        assertEquals("厨房地漏返水", ((android.widget.EditText) dispatch.findViewById(R.id.et_matter)).getText().toString());
    }

    @Test
    public void roomWithoutACustomerCannotBeDispatched() throws Exception {
        dispatchData();
        login("1001");
        // Opens the room grid directly, with the building, community and org ids the earlier steps
        // would pass.
        Activity rooms = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.RoomSelectActivity.class,
                new Intent().putExtra("BuildingID", 51).putExtra("CommunityID", 41).putExtra("OrgID", 31)).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) rooms.findViewById(R.id.gv_room);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // 1-102
        // A room without a customer gives a toast and starts nothing.
        assertEquals("当前房间没有对应客户，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rooms).getNextStartedActivity());

        jeez.pms.bean.InspectionDispatch finding = new jeez.pms.bean.InspectionDispatch(); // a point at that room, as the inspection screen gives it
        // The finding points at house 62, 1-102, set through the setters as they stand.
        finding.setHouse(62);
        finding.setHouseID("1-102");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        Activity types = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchTypeActivity.class,
                new Intent().putExtra("Inspection", finding)).setup().get();
        final ListView largeTypes = (ListView) types.findViewById(R.id.lv_dispatch_type);
        waitFor(() -> largeTypeRow(largeTypes, "水电") >= 0); // after the customer lookup, which finds nobody
        android.widget.GridView typeGrid = (android.widget.GridView) largeTypes.getAdapter()
                .getView(largeTypeRow(largeTypes, "水电"), null, largeTypes).findViewById(R.id.gv_dispatch_type);
        typeGrid.performItemClick(typeGrid.getAdapter().getView(0, null, typeGrid), 0, 0);
        // Idles the main looper so that the toast posted by the tap is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有客户信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(types).getNextStartedActivity());
    }

    @Test
    public void dispatchWaitsForFullHandlerSharesMaterialCountsAndAConfirmedOpenDispatch() throws Exception {
        dispatchData();
        login("1001");
        jeez.pms.bean.DispatchEntity entity = new jeez.pms.bean.DispatchEntity();
        entity.setHouseID(62);
        entity.setHouseNumber("1-102");
        entity.set_CustomerID(72); // has dispatches not yet done
        entity.set_CustomerName("钱七");
        entity.set_DealCase("楼道灯不亮");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = entity; // as the matter step leaves it
        // The dispatch screen starts from the static entity of a customer with open dispatches.
        final Activity dispatch = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        // A 60 per cent share alone gives a toast at submit time.
        pickHandler(dispatch, "60");
        dispatch.findViewById(R.id.bt_submit).performClick();
        assertEquals("所添加的职员分配比例之和必须为100%", ShadowToast.getTextOfLatestToast());
        // Raising the share to 100 passes that check; an empty material count then fails the next
        // one.
        ListView handlers = (ListView) dispatch.findViewById(R.id.lv_emp);
        ((android.widget.EditText) handlers.getAdapter().getView(0, null, handlers).findViewById(R.id.et_emp_weight)).setText("100");
        pickMaterial(dispatch, "");
        dispatch.findViewById(R.id.bt_submit).performClick();
        assertEquals("所添加的物料档案数量不能为0", ShadowToast.getTextOfLatestToast());

        // A count of 1 passes as well.
        ListView used = (ListView) dispatch.findViewById(R.id.lv_material);
        ((android.widget.TextView) used.getAdapter().getView(0, null, used).findViewById(R.id.tv_material_count)).setText("1");
        // Now the submit asks whether to continue, because the customer has dispatches that are
        // not yet done.
        dispatch.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "该客户还有未处理完的派工单,是否继续提交".equals(dialogMessage()));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick(); // 取消
        // Cancelling stores nothing and leaves the screen open.
        assertNull(bill(506));
        assertFalse(dispatch.isFinishing());

        // A second submit asks again; this time it is confirmed.
        dispatch.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "该客户还有未处理完的派工单,是否继续提交".equals(dialogMessage()));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick(); // 确定
        waitFor(dispatch::isFinishing);
        // The confirmed bill is stored for customer 72.
        assertEquals(72, bill(506).optInt("_CustomerID"));
    }

    // handlers shown as stored (type 1, not in update mode) keep the amount stored with their share
    @Test
    public void storedHandlerAmountIsShownAsStored() throws Exception {
        jeez.pms.bean.ServiceEmployee emp = new jeez.pms.bean.ServiceEmployee();
        emp.setName("张三");
        emp.setWeight("50");
        emp.setAmount(120); // stored when the dispatch's amount was 240
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the adapter with a row type of 1 and a dispatch amount of 200, then builds its
        // first row with no parent.
        View row = new jeez.pms.adapter.ServiceEmployeeAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(emp)),
                1, 200, null, false, 0).getView(0, null, null);
        // At a 50 per cent share, 200 would give 100, yet the row shows the stored "120.0", and
        // the bean still holds 120.
        assertEquals("120.0", ((android.widget.TextView) row.findViewById(R.id.tv_emp_amount)).getText().toString());
        assertEquals(120, emp.getAmount(), 0);
    }

    // a share or count begun with its point (".5") is no number yet: the screen stays and asks again
    @Test
    public void aShareOrCountOfAPointAloneLeavesTheDispatchOpen() throws Exception {
        dispatchData();
        login("1001");
        jeez.pms.bean.DispatchEntity entity = new jeez.pms.bean.DispatchEntity();
        entity.setHouseID(62);
        entity.setHouseNumber("1-102");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = entity;
        final Activity dispatch = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        // The share is a single point.
        pickHandler(dispatch, ".");
        // The count is a single point too.
        pickMaterial(dispatch, ".");
        dispatch.findViewById(R.id.bt_submit).performClick();
        // The material-count toast appears and the screen stays open, so neither value is taken as
        // a number.
        assertEquals("所添加的物料档案数量不能为0", ShadowToast.getTextOfLatestToast());
        assertFalse(dispatch.isFinishing());
    }

    // ------------------------------------------------------------------ Take in and hand over parcels (快递代收 / 录入 / 签收)

    /** a parcel for 赵六 entered as the entering screen (scanned waybill number) does it */
    private void enterParcel(String number) throws Exception {
        // Wraps the waybill number in the DeliveryNum extra that the scan would put on the
        // entering screen's intent.
        enterParcel(new Intent().putExtra("DeliveryNum", number));
    }

    /**
     * Builds the entering screen, fills in the receiver and phone, saves, and waits for it to
     * finish.
     */
    private void enterParcel(Intent intent) throws Exception {
        final Activity entering = Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryEnteringActivity.class,
                intent).setup().get();
        TodoJobsTest.besideWord(entering.findViewById(R.id.bt_back), "快递录入");
        ((TextBox) entering.findViewById(R.id.receiver)).setText("赵六");
        ((TextBox) entering.findViewById(R.id.phone)).setText("13900000001");
        entering.findViewById(R.id.btn_save).performClick();
        waitFor(entering::isFinishing);
        // A successful save finishes the entering screen with result code 2.
        assertEquals(2, shadowOf(entering).getResultCode());
    }

    /**
     * Returns the express row with that waybill number, or null.
     */
    private JSONObject parcel(String number) {
        for (JSONObject p : server.service().rows("express")) {
            if (number.equals(p.optString("ExpressNo"))) return p;
        }
        return null;
    }

    /** the parcel list (快递代收) once it shows its rows */
    private jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity parcels() throws Exception {
        // Waits until the list holds more rows than its header and footer views, meaning at least
        // one parcel row has loaded.
        final jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity list =
                Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity.class).setup().get();
        final android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.lv_express);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        return list;
    }

    @Test
    public void parcelIsEnteredListedAndItsScanOpensTheHandOver() throws Exception {
        login("1001");
        Activity first = Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity.class).setup().get();
        Intent entering = scan(first, "SF100200"); // a new waybill: the entering screen
        assertEquals(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryEnteringActivity.class.getName(), entering.getComponent().getClassName());
        assertEquals("SF100200", entering.getStringExtra("DeliveryNum"));
        // Enters the parcel through the intent the scan produced.
        enterParcel(entering);
        // The first express row is the parcel just entered.
        JSONObject parcel = server.service().rows("express").get(0);
        assertEquals("SF100200", parcel.optString("ExpressNo"));
        assertEquals("赵六", parcel.optString("Reciever"));

        // Scanning the same number on a freshly loaded list now opens the hand-over screen
        // instead.
        Intent sign = scan(parcels(), "SF100200");
        assertEquals(jeez.pms.mobilesys.expressdelivery.ExpressDeliverySignActivity.class.getName(), sign.getComponent().getClassName());
        // The sign screen receives the stored parcel as an ExpressInfo extra.
        assertEquals("赵六", ((jeez.pms.bean.ExpressInfo) sign.getSerializableExtra("ExpressInfo")).getReciever());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void parcelIsHandedOverWithTheReceiversSignature() throws Exception {
        login("1001");
        // Enters a parcel first so that the list has a row to hand over.
        enterParcel("SF100300");
        final jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity list = parcels();
        final ListView lv = (ListView) list.findViewById(R.id.lv_express);
        assertEquals(lv.getAdapter().getCount() - 1, lv.getLastVisiblePosition()); // the parcel row and 查看更多 show
        assertTrue(list.findViewById(R.id.bt_tlist).isShown()); // one 扫码 in the title bar: the one the code shows (ib_edit opens the same scanner)
        assertFalse(list.findViewById(R.id.ib_edit).isShown());
        int row = lv.getHeaderViewsCount();
        // Formats the date with Locale.US so the digits are ASCII whatever the default locale; the
        // row must show the entry date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(rowText(lv, row), rowText(lv, row).contains("未签收") && rowText(lv, row).contains(today));
        // Taps the parcel row; next() returns the sign screen's intent.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        Intent open = next(list);
        final jeez.pms.mobilesys.expressdelivery.ExpressDeliverySignActivity sign =
                Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliverySignActivity.class, open).setup().get();
        TodoJobsTest.besideWord(sign.findViewById(R.id.bt_back), "快递签收");
        // The signature area layoutll is visible.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.layoutll).getVisibility());
        assertEquals("赵六", ((TextBox) sign.findViewById(R.id.sign_person)).getText().toString());

        sign.findViewById(R.id.btn_save).performClick(); // no signature yet
        assertEquals("请签收人签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        // btn_photo opens a menu dialog whose btn_message reads 签名.
        sign.findViewById(R.id.btn_photo).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button signature = (android.widget.Button) menu.findViewById(R.id.btn_message);
        assertEquals("签名", signature.getText().toString());
        signature.performClick();
        Intent padIntent = shadowOf(sign).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.TuyaActivity1.class.getName(), padIntent.getComponent().getClassName());
        final jeez.pms.mobilesys.TuyaActivity1 pad = Robolectric.buildActivity(jeez.pms.mobilesys.TuyaActivity1.class, padIntent).setup().get();
        // Idles the looper so the drawing pad is laid out before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        View paper = pad.findViewById(R.id.tuyaview);
        // Three events make one stroke: down at (20,40), a move to (60,50) 20 ms later, and up at
        // (100,45) at 40 ms, all with the same down time t.
        long t = android.os.SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 40, 0));
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 60, 50, 0));
        paper.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 45, 0));
        // Saving the pad finishes it with result code 1 and a tuyaurl pointing to a non-empty
        // file.
        pad.findViewById(R.id.bt_save).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(1, shadowOf(pad).getResultCode());
        String drawn = shadowOf(pad).getResultIntent().getStringExtra("tuyaurl");
        assertTrue(drawn, new File(drawn).length() > 0);
        // Hands the pad's result to the sign screen.
        shadowOf(sign).receiveResult(padIntent, 1, shadowOf(pad).getResultIntent());

        // With a signature attached, the save now goes through.
        sign.findViewById(R.id.btn_save).performClick();
        waitFor(sign::isFinishing);
        assertEquals(2, shadowOf(sign).getResultCode());
        JSONObject signed = parcel("SF100300");
        assertEquals("赵六", signed.optString("SignName"));
        assertFalse(signed.optString("SignTime").isEmpty());
        // The file name after the last '/' must appear among the parcel's Accessories.
        String name = drawn.substring(drawn.lastIndexOf('/') + 1);
        assertTrue(signed.toString(), signed.optJSONObject("Accessories").toString().contains(name));
        // There is still one express row: the hand-over updated the parcel rather than adding a
        // new one.
        assertEquals(1, server.service().rows("express").size());

        // Result code 2 with no data makes the list reload.
        shadowOf(list).receiveResult(open, 2, null); // the list reloads
        waitFor(() -> lv.getAdapter().getCount() > row && rowText(lv, row).contains("已签收"));
        assertTrue(rowText(lv, row).contains(signed.optString("SignTime")));
        android.widget.TextView status = lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_status); // 已签收 reads on its tag
        // Reads the tag's fill colour from its GradientDrawable and requires a contrast of at
        // least 4.5 to 1 with the status text.
        int tag = ((android.graphics.drawable.GradientDrawable) status.getBackground()).getColor().getDefaultColor();
        assertTrue(TodoJobsTest.contrast(status.getCurrentTextColor(), tag) >= 4.5);
    }

    @Test
    public void parcelWithoutReceiverIsNotEntered() throws Exception {
        login("1001");
        Activity entering = Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryEnteringActivity.class,
                new Intent().putExtra("DeliveryNum", "SF100201")).setup().get();
                TodoJobsTest.besideWord(entering.findViewById(R.id.imgbtn_room), "房间");
        // Saving with no receiver entered.
        entering.findViewById(R.id.btn_save).performClick();
        // The sleep and the already-true wait give a save time to reach the server, so empty
        // express rows show that none was sent.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(entering.isFinishing());
        assertTrue(server.service().rows("express").isEmpty());
    }

    // ------------------------------------------------------------------ Inspect a decoration (装修巡查)

    @Test
    public void decorationInspectionOfAPickedRoomIsSent() throws Exception {
        login("1001");
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity.class, new Intent()).setup().get();
        TodoJobsTest.besideWord(screen.findViewById(R.id.imgbt_room), "房间");
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "装修巡查");
        jeez.pms.view.MyTextView customer = screen.findViewById(R.id.et_customer); // a read-only value sits under its caption
        // The caption's bottom edge must not be lower than the value's top edge.
        assertTrue(TodoJobsTest.withText(customer, "客户").getBottom() <= customer.getEditText().getTop());
        // Sending before a room is picked gives a toast.
        screen.findViewById(R.id.bt_Send).performClick();
        assertEquals("您选择的房间没有装修巡查明细，请重新选择", ShadowToast.getTextOfLatestToast());

        // The room picker is asked with isDecorateRoom set, and is answered with RESULT_OK and
        // room 61.
        screen.findViewById(R.id.imgbt_room).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.SelectRoomActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isDecorateRoom", false));
        jeez.pms.bean.Room room = new jeez.pms.bean.Room();
        room.setID(61);
        room.setNumber("1-101");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("room", room));
        final android.widget.ListView items = (android.widget.ListView) screen.findViewById(R.id.lv_decorateitem);
        // The picked room brings two decoration items.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        InspectionJobsTest.under(screen, R.id.et_instruction, R.id.lv_decorateitem); // the fields, the items, attachments, then 提交/列表
        InspectionJobsTest.under(screen, R.id.lv_decorateitem, R.id.av_decorateinspect);
        InspectionJobsTest.under(screen, R.id.av_decorateinspect, R.id.ll_bt);
        assertEquals("赵六", customer.getText().toString()); // the room's fitment fills the values, which read
        // Composites the value's colour over white before checking the 4.5 to 1 contrast.
        assertTrue(TodoJobsTest.contrast(androidx.core.graphics.ColorUtils.compositeColors(customer.getEditText().getCurrentTextColor(), android.graphics.Color.WHITE), android.graphics.Color.WHITE) >= 4.5);

        ((TextBox) screen.findViewById(R.id.et_instruction)).setText("现场未见违规");
        // Sends the inspection with its instruction filled in.
        screen.findViewById(R.id.bt_Send).performClick();
        waitFor(screen::isFinishing);
        // Bill 2273125 holds the instruction and one of the room's items, 拆改承重墙.
        JSONObject sent = bill(2273125);
        assertNotNull(sent);
        assertTrue(sent.toString(), sent.toString().contains("现场未见违规"));
        assertTrue(sent.toString(), sent.toString().contains("拆改承重墙"));
    }

    // ------------------------------------------------------------------ Manage a sales lead / business opportunity (商机管理)

    @Test
    public void salesLeadNeedsItsSourceLevelAndStatusAndIsSent() throws Exception {
        login("1001");
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.businessmanage.BusinessManageActivity.class, new Intent()).setup().get();
        final jeez.pms.view.DropdownListView status = (jeez.pms.view.DropdownListView) screen.findViewById(R.id.dlv_cust_status);
        // Waits for the status list's three entries before checking the layout.
        waitFor(() -> status.getSp().getAdapter() != null && status.getSp().getAdapter().getCount() == 3);
        InspectionJobsTest.under(screen, R.id.dlv_sex, R.id.av_bussinessmanage); // the fields, then attachments and 提交
        InspectionJobsTest.under(screen, R.id.dlv_sex, R.id.ll_bt);
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "商机管理"); // the title shares the back button's row
        assertFalse("no 当前处理人 on a new lead", screen.findViewById(R.id.tv_work_dealer).isShown());
        assertNotNull("the fields a read-only lead locks", screen.findViewById(R.id.ll_content).findViewById(R.id.dlv_sex));

        // The customer picker is SelectCustomerActivity, answered with result code 1.
        screen.findViewById(R.id.imgbt_customer).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.SelectCustomerActivity.class.getName(), pick.getComponent().getClassName());
        CustomerInfo c = new CustomerInfo();
        c.setID(71);
        c.setName("赵六");
        c.setMobilephone("13900000001");
        c.setEmail("zhao@example.com");
        shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("customer", c));

        // Sending before a source is chosen gives a toast.
        screen.findViewById(R.id.bt_Send).performClick();
        assertEquals("请选择客户来源", ShadowToast.getTextOfLatestToast());
        assertNotNull(TodoJobsTest.withText(screen.getWindow().getDecorView(), "客户来源")); // each list says what it is
        // The text 测试 appears nowhere on the screen.
        assertNull(TodoJobsTest.withText(screen.getWindow().getDecorView(), "测试"));
        // Index 1 is picked in the source, level and status lists, each through setSelection plus
        // the listener call.
        for (int id : new int[] {R.id.dlv_cust_from, R.id.dlv_cust_level, R.id.dlv_cust_status}) {
            android.widget.Spinner sp = ((jeez.pms.view.DropdownListView) screen.findViewById(id)).getSp();
            sp.setSelection(1);
            sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(1, null, sp), 1, sp.getAdapter().getItemId(1)); // as a tap on the row
        }
        screen.findViewById(R.id.imgbt_room).performClick(); // two rooms of the lead
        java.util.ArrayList<jeez.pms.bean.SortModel> rooms = new java.util.ArrayList<>();
        // The room names are derived as "1-" + (id + 40): 61 gives "1-101" and 62 gives "1-102".
        for (int id : new int[] {61, 62}) { rooms.add(new jeez.pms.bean.SortModel()); rooms.get(rooms.size() - 1).setId(id); rooms.get(rooms.size() - 1).setName("1-" + (id + 40)); }
        // The room picker is answered with the whole list in the "room" extra.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1, new Intent().putExtra("room", rooms));
        screen.findViewById(R.id.bt_Send).performClick();
        waitFor(screen::isFinishing);
        // Bill 2270362 is the lead that was sent.
        JSONObject lead = bill(2270362);
        assertNotNull(lead);
        assertTrue(lead.toString(), lead.toString().contains("赵六"));
        assertTrue(lead.toString(), lead.toString().contains("13900000001"));

        // Reopens the lead read-only, with its id as both KID and SourceID and Type 2.
        final Activity read = Robolectric.buildActivity(jeez.pms.mobilesys.businessmanage.BusinessManageActivity.class, new Intent()
                .putExtra("KID", lead.getInt("ID")).putExtra("SourceID", lead.getString("ID")).putExtra("Type", 2)).setup().get();
        waitFor(() -> "赵六".equals(((jeez.pms.view.AutoCompleteTextBox) read.findViewById(R.id.auto_customer)).getAuto().getText().toString()));
        assertTrue("当前处理人 on a sent lead", read.findViewById(R.id.tv_work_dealer).isShown());
        assertEquals("1-101;1-102;", ((jeez.pms.view.AutoCompleteTextBox) read.findViewById(R.id.auto_room)).getAuto().getText().toString()); // its rooms read back
        android.widget.TextView picked = ((jeez.pms.view.AutoCompleteTextBox) read.findViewById(R.id.auto_customer)).getAuto(); // the picked customer reads, though typing is off
        assertTrue(TodoJobsTest.contrast(androidx.core.graphics.ColorUtils.compositeColors(picked.getCurrentTextColor(), android.graphics.Color.WHITE), android.graphics.Color.WHITE) >= 4.5);
        // Setting ApiVersion to 40400 in the Config preferences makes the next screen built follow
        // that server version.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putInt("ApiVersion", 40400).commit();
        Activity older = Robolectric.buildActivity(jeez.pms.mobilesys.businessmanage.BusinessManageActivity.class, new Intent()).setup().get();
        assertFalse("an older server has no 性别 and the like", older.findViewById(R.id.dlv_sex).isShown());
    }

    @Test
    public void salesLeadListsLoadPastAnEmptyOne() throws Exception {
        login("1001");
        for (JSONObject r : server.service().rows("lookups")) if (r.optInt("EntityID") == 2270538) r.put("EntityID", 0); // no 拜访方式 on the server
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.businessmanage.BusinessManageActivity.class, new Intent()).setup().get();
        final jeez.pms.view.DropdownListView relation = (jeez.pms.view.DropdownListView) screen.findViewById(R.id.dlv_relation);
        waitFor(() -> relation.getSp().getAdapter() != null && relation.getSp().getAdapter().getCount() == 2); // the lists after it still load
        // The loading dialog is closed even though one list came back empty.
        assertFalse("the loading dialog goes", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ Scan a QR/bar code to look something up; Open a door by scanning its QR code (扫码开门)

    /** The main screen's scan button, the app's scanner reading a QR code picture of text, and its answer handed back. */
    static jeez.pms.mobilesys.TabHosActivity2 scan(String text) throws Exception {
        // Logs in as 1001 inside the helper, so every caller of scan runs as that user.
        login("1001");
        jeez.pms.mobilesys.TabHosActivity2 main = Robolectric.buildActivity(jeez.pms.mobilesys.TabHosActivity2.class).setup().get();
        // the scan button of the title bar shows on the work-module tab
        TodoJobsTest.tapWord(main.getWindow().getDecorView(), "工作");
        // 扫一扫 must start CaptureActivity.
        TodoJobsTest.tapWord(main.getWindow().getDecorView(), "扫一扫");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Encodes the text as a 240 by 240 matrix and paints each module black or white.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) bitmap.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
        }
        // Saves the picture as a PNG in a temporary file, whose path is handed to the scanner.
        File file = File.createTempFile("code", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner is built from the main screen's own intent plus the picture's path.
        final Activity capture = Robolectric.buildActivity(com.google.Zxing.CaptureActivity.class,
                new Intent(scan).putExtra("path", file.getAbsolutePath())).setup().get();
        // Once the scanner finishes, its result code and intent are handed back to the main
        // screen.
        waitFor(capture::isFinishing);
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Callers pass the returned main screen to next() to get the screen the scan opened.
        return main;
    }

    /** the screen a scan of the waybill code on the parcel list opens */
    private static Intent scan(Activity list, String code) throws Exception {
        // bt_tlist starts the scanner, which is answered directly with result code 0 and the code
        // in bar_code.
        list.findViewById(R.id.bt_tlist).performClick();
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(list).receiveResult(scan, 0, new Intent().putExtra("bar_code", code));
        return next(list);
    }

    /**
     * Uses a one-element array because the lambda may capture only effectively final variables.
     * Each poll takes an intent off the queue, and a poll that finds nothing leaves the queue
     * empty.
     */
    private static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scannedCustomerCodeOpensTheCustomer() throws Exception {
        // A customer code opens CustomerInfoActivity2 with the customer in a ScanEntity.
        Intent opened = next(scan("KH-K001"));
        assertEquals(jeez.pms.mobilesys.CustomerInfoActivity2.class.getName(), opened.getComponent().getClassName());
        jeez.pms.bean.ScanEntity entity = (jeez.pms.bean.ScanEntity) opened.getSerializableExtra("ScanEntity");
        assertEquals(71, entity.getCustomerID());
        assertEquals("赵六", entity.getCustomerName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void unknownScannedCodeSaysNothingWasFound() throws Exception {
        // A code that the server's lookups do not hold gives the not-found toast.
        scan("KH-K999");
        waitFor(() -> "未找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scannedCodeOfAKindWithoutAPageSaysNothingWasFound() throws Exception {
        // Changes KH-K001's code type to 6 before scanning, so the app gets a kind it has no
        // screen for.
        for (JSONObject r : server.service().rows("lookups")) {
            if ("KH-K001".equals(r.optString("Code"))) r.put("CodeType", 6);
        }
        scan("KH-K001");
        waitFor(() -> "未找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scannedDoorCodeOpensTheDoorAndShowsTheResult() throws Exception {
        // A door code opens ScanCodeResultActivity with result code 1.
        Intent result = next(scan("ScanSelOpenDoor://IPAddr=door.example&Port=61050&DoorNumber=25196153948592462&CodeTime=603146433"));
        assertEquals(jeez.pms.mobilesys.ScanCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra(jeez.pms.mobilesys.ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, -1));
        JSONObject open = null;
        // Keeps the last OpenDoor record found.
        for (JSONObject r : server.service().rows("records")) {
            if ("OpenDoor".equals(r.optString("Kind"))) open = r;
        }
        assertNotNull(open);
        assertEquals("25196153948592462", open.optString("DoorNumber"));
        // The door request is stored with PeopleType "3".
        assertEquals("3", open.optString("PeopleType"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void doorCodeWithoutItsDoorNumberIsRefusedOnThePhone() throws Exception {
        // Without DoorNumber the phone shows 参数错误, and no OpenDoor record reaches the server.
        scan("ScanSelOpenDoor://IPAddr=door.example&Port=61050&CodeTime=603146433");
        waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        for (JSONObject r : server.service().rows("records")) assertFalse("OpenDoor".equals(r.optString("Kind")));
    }
}
