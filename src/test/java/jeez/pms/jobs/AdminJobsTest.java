/*
 * Robolectric tests that drive the book borrow, licence return, expense claim and travel claim
 * screens against a local PmsServer loaded from a JSON fixture, then read the server's stored
 * "bills" and "work" rows to check what each screen sent. startServer gives every test a fresh
 * server and a login as the applicant (1001), and stopServer stops it afterwards. Screens that
 * open a picker or an item screen are followed through started intents: child builds the opened
 * activity and keeps its intent, and answer hands that activity's result back to the opener.
 * Approval steps log in as the manager (1002) and open the item from the to-do list through row.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.HrJobsTest.login;
import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import jeez.pms.bean.WorkItemInfo;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RiChangActivity;
import jeez.pms.mobilesys.baoxiaodan.AddBaoXiaoDanItemActivity;
import jeez.pms.mobilesys.baoxiaodan.AddTravelBillItemActivity;
import jeez.pms.mobilesys.baoxiaodan.FeiyongBaoxiaodanActivity;
import jeez.pms.mobilesys.baoxiaodan.TravelBillActivity;
import jeez.pms.mobilesys.bookborrow.BookBorrowActivity;
import jeez.pms.mobilesys.bookborrow.BookSelectActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/** Book borrowing, licence return, expense and travel expense claims; 张三 (1001) applies. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // The static lastSync is set through reflection to the current time, so every test begins
        // with a sync that reads as just done.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Each test class loads its own fixture; the entity IDs passed to bill below are the ones
        // this fixture's bills are stored under.
        server = TodoJobsTest.startServer("src/test/resources/jeez/admin/admin-pms.json");
        // Most tests start as the applicant; the approval steps switch to the manager later with
        // another login.
        login("1001");
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next startServer begins from the fixture again and not
        // from rows an earlier test stored.
        server.stop();
    }

    /** taps the tile of the daily-office grid of the main screen */
    private static <T extends Activity> T tile(int icon, Class<T> screen) throws Exception {
        // The grid is filled only after the "richang" broadcast has been delivered, which the
        // looper idle below lets run.
        Activity grid = Robolectric.buildActivity(RiChangActivity.class).setup().get();
        grid.sendBroadcast(new Intent("richang"));
        shadowOf(Looper.getMainLooper()).idle();
        GridView office = (GridView) grid.findViewById(R.id.myGridView);
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            View v = office.getAdapter().getView(i, null, office);
            // Tags are compared as strings, so a tile matches whether its tag holds the icon as an
            // Integer or as text.
            if (String.valueOf(icon).equals(String.valueOf(v.getTag()))) {
                office.performItemClick(v, i, i);
                return MailFixture.next(grid, screen);
            }
        }
        // Reached only when no tile carries the icon, for example after a change to the grid's
        // tile set.
        throw new AssertionError("no tile " + icon);
    }

    /** the picker or item screen the activity opened, its answer handed back */
    private static <T extends Activity> T child(Activity from, Class<T> type, Intent[] started) {
        // peek leaves the intent queued, so MailFixture.next can still take it; the caller keeps
        // the intent because receiveResult in answer needs the same request the screen started.
        started[0] = shadowOf(from).peekNextStartedActivity();
        return MailFixture.next(from, type);
    }

    private static void answer(Activity to, Intent started, Activity child) {
        // The child's result code and result intent are delivered against the original request,
        // and the idle lets the work that onActivityResult posts run before the test goes on.
        shadowOf(to).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextBox) a.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Selects a spinner row only once its adapter is settled, so a late GetBaseInfo answer cannot
     * replace the adapter and lose the choice.
     */
    private static void choose(final Spinner s, int count, int pos) throws Exception {
        final Object[] last = {null};
        final int[] same = {0};
        waitFor(() -> { // loaded, and no second answer of GetBaseInfo still to reset it
            Object now = s.getAdapter();
            // The counter grows only while the same non-null adapter with exactly count rows is
            // seen again; a replaced adapter or another count sets it back to 0, so 15 unchanged
            // polls in a row are needed.
            same[0] = now != null && now == last[0] && s.getAdapter().getCount() == count ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 15;
        });
        s.setSelection(pos, false); // as a tap does: the listener hears of it after layout, with the row's view
        // Five 50 ms idles give the layout pass and the selection listener time to run, as they
        // would after a real tap.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** the row of the to-do list (MyWorkActivity) or of my applications (MyApplicationActivity1) with the subject, opened */
    private static <T extends Activity> T row(Class<? extends Activity> list, String subject, Class<T> screen) throws Exception {
        // Builds the list screen and waits until a WorkItemInfo row with the given subject
        // appears, then clicks it through the list's own listener.
        final Activity a = Robolectric.buildActivity(list).setup().get();
        final ListView rows = (ListView) a.findViewById(R.id.country_lvcountry);
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Object o = rows.getAdapter().getItem(i);
                // The loop does not stop at a match, so when several rows share the subject the
                // last one is opened.
                if (o instanceof WorkItemInfo && subject.equals(((WorkItemInfo) o).getSubject())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The listener is called directly with a freshly built row view, because the list is not
        // laid out on screen for performItemClick.
        rows.getOnItemClickListener().onItemClick(rows, rows.getAdapter().getView(at[0], null, rows), at[0], at[0]);
        return MailFixture.next(a, screen);
    }

    /**
     * Linear search of the stored bills by EntityID; it returns null until the screen's send has
     * reached the server, which the waitFor conditions rely on.
     */
    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId) return b;
        }
        return null;
    }

    // 66: borrow a book picked from GetOABook, with its return date
    @Test
    public void borrowBook() throws Exception {
        // Built directly rather than from the grid, since only the borrow form and its picker are
        // tested here.
        final BookBorrowActivity a = Robolectric.buildActivity(BookBorrowActivity.class).setup().get();
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "图书借用归还"); // the title shares the back button's row
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_goodsname), "图书名称"); // the picker on its field's line
        a.findViewById(R.id.imgbt_goodsname).performClick();
        Intent[] pick = new Intent[1];
        // The picker opened by the book button; its intent is kept in pick for the answer later.
        BookSelectActivity books = child(a, BookSelectActivity.class, pick);
        final ListView list = (ListView) books.findViewById(R.id.lv_list);
        // The fixture offers exactly one book, so the wait also checks that GetOABook's answer has
        // been listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        answer(a, pick[0], books);
        type(a, R.id.et_goodsnumber, "1");
        type(a, R.id.et_returndate, "2027-01-15");
        a.findViewById(R.id.bt_Send).performClick();
        // Both conditions are needed: the bill stored under entity 875 and the form closing after
        // its success message.
        waitFor(() -> bill(875) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("物业管理条例", bill(875).getString("Goodsname"));
        assertEquals("8", bill(875).getString("GoodsId"));
        assertEquals("张三", bill(875).getString("Borrower"));
        assertEquals("2027-01-15", bill(875).getString("Returndate"));

        while (shadowOf(a.getApplication()).getNextStartedActivity() != null) ; // so login waits for its own screen
        login("1002"); // 李四, the manager, finds it in his to-do list and agrees
        final BookBorrowActivity deal = row(MyWorkActivity.class, "图书借用", BookBorrowActivity.class);
        // The book name is read from the private field, since the approver's screen fills it after
        // loading the bill.
        final EditText book = ReflectionHelpers.getField(deal, "auto_goodsname");
        waitFor(() -> "物业管理条例".equals(book.getText().toString()));
        InspectionJobsTest.under(deal, R.id.et_returndate, R.id.layoutll); // the opinion box under the fields
        assertFalse(deal.findViewById(R.id.bt_Send).isShown()); // the approver agrees; he doesn't send the borrow again
        ((EditText) deal.findViewById(R.id.et_sug)).setText("按时归还");
        deal.findViewById(R.id.btn_agree).performClick();
        waitFor(deal::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // The second work row is read as the one this approval wrote; its KID must equal the
        // bill's ID for the opinion to belong to this borrow.
        JSONObject w = server.service().rows("work").get(1);
        assertEquals(bill(875).getString("ID"), w.getString("KID"));
        assertTrue(w.getBoolean("Approved"));
        assertEquals("按时归还", w.getString("Opinion"));
    }

    // 68: return the licence of an unreturned borrow from my applications
    @Test
    public void returnLicence() throws Exception {
        // The applicant opens the unreturned borrow from his applications, and it opens as a
        // return form already filled from that borrow.
        final LicenseReturnActivity a = row(MyApplicationActivity1.class, "证照借用(未退还)", LicenseReturnActivity.class);
        assertEquals("营业执照", ((EditText) ReflectionHelpers.getField(a, "auto_licensename")).getText().toString());
        assertEquals("李四", ((EditText) ReflectionHelpers.getField(a, "auto_recipient")).getText().toString());
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_returnperson), "退还人");
        type(a, R.id.et_remark, "原件完好");
        InspectionJobsTest.under(a, R.id.et_remark, R.id.av_licenseborrow); // the fields, then the attachments
        a.findViewById(R.id.bt_Send).performClick();
        // The return is stored as a bill of its own, under entity 2272285.
        waitFor(() -> bill(2272285) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2272285);
        assertEquals("营业执照", b.getString("Licensename"));
        assertEquals("张三", b.getString("Returnperson"));
        assertEquals("客服部", b.getString("Receivedept"));
        assertEquals("31", b.getString("Licenseid"));
        assertEquals("原件完好", b.getString("Remark"));
        row(MyApplicationActivity1.class, "证照借用", LicenseBorrowActivity.class); // returned, 我的申请 no longer lists it as 未退还
        login("1002"); // 李四 agrees to the return; the borrow it names still reads returned
        final LicenseReturnActivity deal = row(MyWorkActivity.class, "证照退还", LicenseReturnActivity.class);
        waitFor(() -> "营业执照".equals(((EditText) ReflectionHelpers.getField(deal, "auto_licensename")).getText().toString()));
        deal.findViewById(R.id.btn_agree).performClick();
        waitFor(deal::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // Back as the applicant, the borrow must still open as a plain borrow, so the approval of
        // the return leaves it returned.
        login("1001");
        row(MyApplicationActivity1.class, "证照借用", LicenseBorrowActivity.class);
    }

    // 69: an expense claim with one item; the item's bank account comes from GetEmployeeBankInfo
    @Test
    public void claimExpenses() throws Exception {
        // Opened from the daily-office grid as a user would, not built directly.
        final FeiyongBaoxiaodanActivity a = tile(R.drawable.ic_fybx_default, FeiyongBaoxiaodanActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "费用报销单");
        TodoJobsTest.besideWord(a.findViewById(R.id.ivBorrowDate), "借款日期");
        View name = ((jeez.pms.view.AutoCompleteTextBox) a.findViewById(R.id.auto_employee)).getAuto(), typed = ReflectionHelpers.getField(a, "etBorrowMoneyNum");
        // Compares the space below each view's text baseline: the employee name's must be at least
        // that of the typed amount.
        assertTrue(name.getHeight() - name.getBaseline() >= typed.getHeight() - typed.getBaseline()); // 张三 stands above his box's line, as a typed value does
        // Both spinners have two rows and row 1 is chosen; the saved bill shows these as
        // CurrencyID and SettleTypeID 2.
        choose((Spinner) ReflectionHelpers.getField(a, "spMoneyType"), 2, 1);
        choose((Spinner) ReflectionHelpers.getField(a, "spPayType"), 2, 1);
        // The repayment checkbox is the form's last field, so the details line must lie below it.
        addItem(a, R.id.cbRepayment);
        Intent[] add = new Intent[1];
        final AddBaoXiaoDanItemActivity item = child(a, AddBaoXiaoDanItemActivity.class, add);
        TodoJobsTest.besideWord(item.findViewById(R.id.bt_back), "报销单明细");
        TodoJobsTest.besideWord(item.findViewById(R.id.tv_edit), "报销单明细"); // 完成 stands in the title row
        TodoJobsTest.besideWord(item.findViewById(R.id.imgbt_employee), "员工");
        // Row 0 of the bill types, which is stored as 交通费 below.
        choose((Spinner) ReflectionHelpers.getField(item, "spBillType"), 2, 0);
        final EditText bankNo = ReflectionHelpers.getField(item, "etBankNo");
        // The bank number is filled in from GetEmployeeBankInfo once the item screen has loaded;
        // the bank name is checked only after saving.
        waitFor(() -> "6217000011112222".equals(bankNo.getText().toString()));
        type(item, R.id.etMoneyNum, "120.5");
        type(item, R.id.etFeeDescribe, "打车");
        // 完成 closes the item screen with its result, which answer delivers to the claim.
        item.findViewById(R.id.tv_edit).performClick();
        answer(a, add[0], item);
        a.findViewById(R.id.bt_save).performClick();
        waitFor(() -> bill(2271876) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2271876);
        assertEquals("2", b.getString("CurrencyID"));
        assertEquals("2", b.getString("SettleTypeID"));
        assertEquals("11", b.getString("EmployeeID"));
        // With one item, ItemList holds the item as a single object under BaoXiaoDanItem.
        JSONObject line = b.getJSONObject("ItemList").getJSONObject("BaoXiaoDanItem");
        assertEquals("交通费", line.getString("BillTypeName"));
        assertEquals("建设银行", line.getString("BankName"));
        assertEquals("120.5", line.getString("Amount"));
        assertEquals("打车", line.getString("FeeDesc"));
        login("1002"); // 李四 opens it from his to-do: its fields, and its item under 报销明细
        // The manager's to-do opens the claim in the generic flow screen, not in the claim form.
        final Activity check = row(MyWorkActivity.class, "费用报销单", jeez.pms.mobilesys.FlowInfoActivity.class);
        // Waits for both a header label and the details heading with its count of 1, so the fields
        // and the item list have both loaded.
        waitFor(() -> TodoJobsTest.withText(check.getWindow().getDecorView(), "报销日期") != null && TodoJobsTest.withText(check.getWindow().getDecorView(), "报销明细 (1)") != null);
        TodoJobsTest.tapWord(check.getWindow().getDecorView(), "明细");
        // The item's content appears only after 明细 has been tapped open.
        waitFor(() -> check.findViewById(R.id.tv_content) != null && ((android.widget.TextView) check.findViewById(R.id.tv_content)).getText().toString().contains("费用说明:打车"));
    }

    /** 明细's line stands under the claim's last field, and its 添加明细, shown once, is tapped */
    private static void addItem(Activity a, int lastField) {
        // The idle lets layout finish, so the screen positions compared below are final.
        shadowOf(Looper.getMainLooper()).idle();
        int[] detail = new int[2], field = new int[2];
        a.findViewById(R.id.ly_detailZ).getLocationOnScreen(detail);
        a.findViewById(lastField).getLocationOnScreen(field);
        // A larger y on screen means the details row is drawn below the last field.
        assertTrue(detail[1] > field[1]);
        // The bt_additem button stays hidden; the 添加明细 tapped below is found by its text, so only
        // one such control shows.
        assertFalse(a.findViewById(R.id.bt_additem).isShown());
        TodoJobsTest.tapWord(a.getWindow().getDecorView(), "添加明细");
    }

    // 70: a travel expense claim; the totals are summed from the items
    @Test
    public void claimTravelExpenses() throws Exception {
        final TravelBillActivity a = tile(R.drawable.ic_clfbx_default, TravelBillActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "差旅费报销单");
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_employee), "员工");
        // Row 0 of the currency spinner, saved as CurrencyID 1.
        choose((Spinner) ReflectionHelpers.getField(a, "spMoneyType"), 2, 0);
        addItem(a, R.id.spMoneyType);
        Intent[] add = new Intent[1];
        AddTravelBillItemActivity item = child(a, AddTravelBillItemActivity.class, add);
        TodoJobsTest.besideWord(item.findViewById(R.id.bt_back), "日常差旅费明细");
        TodoJobsTest.besideWord(item.findViewById(R.id.tv_edit), "日常差旅费明细"); // 完成 stands in the title row
        TodoJobsTest.besideWord(item.findViewById(R.id.ivEndTime), "到达时间");
        type(item, R.id.etBeginLocation, "深圳");
        type(item, R.id.etEndLocation, "上海");
        // The three fees of this item add up to 300 + 200 + 50 = 550.
        type(item, R.id.etTransFee, "300");
        type(item, R.id.etStayFee, "200");
        type(item, R.id.etOtherFee, "50");
        item.findViewById(R.id.tv_edit).performClick();
        answer(a, add[0], item);
        // A second item with a transport fee of 99 raises the total to 649 until it is deleted.
        TodoJobsTest.tapWord(a.getWindow().getDecorView(), "添加明细"); // a second line, added by mistake and deleted (删除): the totals follow
        AddTravelBillItemActivity extra = child(a, AddTravelBillItemActivity.class, add);
        type(extra, R.id.etTransFee, "99");
        extra.findViewById(R.id.tv_edit).performClick();
        answer(a, add[0], extra);
        // Position 1 is the second item, the one to delete.
        final android.widget.AdapterView.AdapterContextMenuInfo second = new android.widget.AdapterView.AdapterContextMenuInfo(null, 1, 1);
        // A proxy MenuItem answers only what onContextItemSelected needs: item ID 1 and the menu
        // info for position 1; any other method returns null.
        a.onContextItemSelected((android.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {android.view.MenuItem.class},
                (p, m, x) -> "getItemId".equals(m.getName()) ? (Object) 1 : "getMenuInfo".equals(m.getName()) ? second : null));
        // The deletion waits for 确定 in its confirmation dialog.
        TodoJobsTest.tapWord(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // After the deletion the total is 649 - 99 = 550, shown with two decimals.
        assertEquals("550.00", ((EditText) ReflectionHelpers.getField(a, "etCancelTotalMoney")).getText().toString());
        type(a, R.id.etTravelReason, "项目验收");
        a.findViewById(R.id.bt_save).performClick();
        waitFor(() -> bill(2272019) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2272019);
        // The server stores the totals as decimal numbers, so they read 550.0 rather than the
        // screen's 550.00.
        assertEquals("550.0", b.getString("Amount"));
        assertEquals("550.0", b.getString("CatchAmount"));
        assertEquals("1", b.getString("CurrencyID"));
        assertEquals("项目验收", b.getString("TravelReason"));
        assertEquals("上海", b.getJSONObject("ItemList").getJSONObject("ChaiLvFeiBillItem").getString("EndLocation"));
    }

    // 70: a borrowed amount begun with its decimal point leaves the claim open, and its totals follow once it is a number
    @Test
    public void travelClaimTakesABorrowedAmountBegunWithItsPoint() throws Exception {
        TravelBillActivity a = tile(R.drawable.ic_clfbx_default, TravelBillActivity.class);
        // A lone point is typed first, as a user begins the amount, and the screen must not fail
        // on it.
        type(a, R.id.etBorrowMoney, ".");
        type(a, R.id.etBorrowMoney, ".5");
        assertFalse(a.isFinishing());
        // With no items the total is 0, so the whole 0.5 borrowed shows in the back-money field,
        // with two decimals.
        assertEquals("0.50", ((EditText) ReflectionHelpers.getField(a, "etBackMoney")).getText().toString());
    }

    // 69, 70: on 明细's line the picture says what a tap there does: 收起 the items, then 展开 them
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void claimsSayWhatTappingTheirDetailsDoes() throws Exception {
        for (Activity a : new Activity[] {tile(R.drawable.ic_fybx_default, FeiyongBaoxiaodanActivity.class), tile(R.drawable.ic_clfbx_default, TravelBillActivity.class)}) {
            android.widget.ImageView toggle = a.findViewById(R.id.iv_detailZ);
            TodoJobsTest.besideWord(toggle, "明细");
            assertTrue(shows(toggle, R.drawable.jeez_w_collapse));
            // The toggle's grandparent is taken as the form that holds the details header and the
            // item list.
            android.view.ViewGroup form = (android.view.ViewGroup) toggle.getParent().getParent(); // the items come under 明细's line and its count
            // The item list must come right after the details count view among the form's
            // children.
            assertEquals(form.indexOfChild(a.findViewById(R.id.tv_detailZ)) + 1, form.indexOfChild(a.findViewById(R.id.lv_additem)));
            TodoJobsTest.tapWord(a.getWindow().getDecorView(), "明细");
            assertFalse(a.findViewById(R.id.lv_additem).isShown());
            // After the tap the picture changes to the expand icon, telling that a further tap
            // opens the items again.
            assertTrue(shows(toggle, R.drawable.jeez_w_expand));
        }
    }

    /**
     * True when the view's bitmap has the same pixels as the given drawable's; both drawables must
     * be BitmapDrawables, or the casts fail.
     */
    static boolean shows(android.widget.ImageView v, int png) {
        return ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap().sameAs(((android.graphics.drawable.BitmapDrawable) v.getContext().getDrawable(png)).getBitmap());
    }

    // a refused request: the screen shows the server's message, stays open and nothing is stored
    @Test
    public void refusedReturnShowsTheServersMessage() throws Exception {
        final LicenseReturnActivity a = row(MyApplicationActivity1.class, "证照借用(未退还)", LicenseReturnActivity.class);
        // An account number written to the Config preferences, which the server answers with a
        // refusal message.
        a.getSharedPreferences("Config", 0).edit().putString("DbNumber", "DB404").commit();
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> "服务器账套管理配置未设置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
        // The refused return must leave no bill under its entity.
        assertNull(bill(2272285));
    }

    // the checks before sending: nothing reaches the server while the book or the claim's items are missing
    @Test
    public void requestsMissingAFieldAreNotSent() throws Exception {
        BookBorrowActivity book = Robolectric.buildActivity(BookBorrowActivity.class).setup().get();
        book.findViewById(R.id.bt_Send).performClick();
        // The first check is that a book was chosen.
        assertEquals("请先选择物品", ShadowToast.getTextOfLatestToast());

        FeiyongBaoxiaodanActivity claim = tile(R.drawable.ic_fybx_default, FeiyongBaoxiaodanActivity.class);
        claim.findViewById(R.id.bt_save).performClick();
        // Both claim forms stop first when they have no items, with the same message.
        assertEquals("请添加明细", ShadowToast.getTextOfLatestToast());

        TravelBillActivity travel = tile(R.drawable.ic_clfbx_default, TravelBillActivity.class);
        travel.findViewById(R.id.bt_save).performClick();
        assertEquals("请添加明细", ShadowToast.getTextOfLatestToast());

        // The idle gives any send posted by these taps a chance to run before the empty bills are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.service().rows("bills").isEmpty());
    }
}
