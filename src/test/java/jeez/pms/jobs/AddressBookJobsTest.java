/*
 * Drives the address book screens under Robolectric against the server held by a MailFixture,
 * which setUp builds for each test and tearDown stops. Each test opens an activity, waits through
 * until for lists or dialogs to fill, and taps rows by adapter position, with header views counted
 * in. It then inspects the started Intent or builds the next activity from it. shows, rowText and
 * collect search view trees for text; sync runs the master-data sync the search test needs.
 * lastGag reads the mute requests the server recorded, and gagShownTo briefly switches the stored
 * user in the Config preferences to see what a muted colleague's chat shows.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.MailFixture.next;
import static jeez.pms.jobs.MailFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jeez.pms.adapter.AddressBookSectionedAdapter;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.BusUnitInfoActivity;
import jeez.pms.mobilesys.BussinessUnitActivity;
import jeez.pms.mobilesys.CustomerActivity2;
import jeez.pms.mobilesys.CustomerInfoActivity2;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerActivity1;
import jeez.pms.mobilesys.WorkerInfoActivity;
import jeez.pms.mobilesys.addressbook.AddressbookActivity;
import jeez.pms.mobilesys.addressbook.AddressbookSearchActivity;
import jeez.pms.mobilesys.addressbook.ProtestBillDetailActivity;
import jeez.pms.mobilesys.addressbook.ServiceBillDetailActivity;
import jeez.pms.mobilesys.emails.SendEmailActivity;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.PhoneView;
import jeez.pms.view.TextBox;

/** Colleagues by department, a customer's houses and bills, business units. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {
    private MailFixture pms;

    @Before
    public void setUp() throws Exception {
        // The arguments 1 and 11 are the same UserID and EmployeeID pair that gagShownTo writes
        // back after switching users.
        pms = new MailFixture(1, 11);
    }

    @After
    public void tearDown() {
        pms.server.stop();
    }

    /**
     * Depth-first search for a shown TextView whose text contains s. isShown also requires every
     * ancestor to be visible, so text in a hidden branch does not count. Buttons and edit boxes
     * match as well, since they are TextView subclasses.
     */
    static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    /**
     * Starts from the activity's decor view, so dialog windows are not searched; dialogs are
     * checked through their own windows instead.
     */
    static boolean shows(Activity a, String s) {
        return shows(a.getWindow().getDecorView(), s);
    }

    @Test
    public void browseColleaguesByDepartmentAndContactOne() throws Exception {
        AddressbookActivity book = Robolectric.buildActivity(AddressbookActivity.class).setup().get();
        ListView list = book.findViewById(R.id.pinnedListView);
        // List positions count header views first, so every row index below adds heads.
        int heads = list.getHeaderViewsCount();
        until("departments after the first sync", () -> list.getAdapter() != null && list.getAdapter().getCount() >= heads + 2);
        TodoJobsTest.tapWord(book.getWindow().getDecorView(), "同事"); // the header to all colleagues
        assertEquals(WorkerActivity1.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        // Unwrapping the HeaderViewListAdapter gives direct access to the sectioned adapter's
        // section and member lists.
        AddressBookSectionedAdapter groups = (AddressBookSectionedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int dept = -1;
        // dept stays -1 when no section carries that name.
        for (int i = 0; i < groups.sectionList.size(); i++) {
            if (groups.sectionList.get(i).getName().equals("工程部")) dept = i;
        }
        // With every earlier section collapsed, section dept sits at heads + dept. Clicking it
        // expands its members directly below.
        list.performItemClick(null, heads + dept, 0);     // 工程部 opens
        assertEquals(2, groups.datas.get(dept).size());
        // Member order within the section is not assumed, so the wanted member's offset is chosen
        // by name. For example, with heads 1 and dept 2 the members sit at rows 4 and 5, and the
        // next click picks one of them.
        int lisi = groups.datas.get(dept).get(0).getName().equals("李四") ? 0 : 1;
        list.performItemClick(null, heads + dept + 1 + lisi, 0);
        Intent open = shadowOf(book).getNextStartedActivity();
        SortModel who = (SortModel) open.getSerializableExtra("sortmodel");
        assertEquals("李四", who.getName());
        // The info screen is built from the very Intent the list started, so it receives the same
        // sortmodel extra.
        WorkerInfoActivity info = Robolectric.buildActivity(WorkerInfoActivity.class, open).setup().get();
        assertEquals("李四", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("工程部|维修工", ((TextView) info.findViewById(R.id.tv_post)).getText().toString());
        TodoJobsTest.besideWord(info.findViewById(R.id.tv_mobilephone), "手机"); // each number by its caption, its call button on its line
        TodoJobsTest.besideWord(info.findViewById(R.id.im_dh1), "手机");
        TodoJobsTest.besideWord(info.findViewById(R.id.pv_dh).findViewById(R.id.tv_phone), "手机号码"); // and at the foot, with 短信 and 电话
        TodoJobsTest.besideWord(info.findViewById(R.id.pv_dh1).findViewById(R.id.tv_phone), "电话号码");
        TodoJobsTest.besideWord(info.findViewById(R.id.pv_dh).findViewById(R.id.im_dx), "手机号码"); // 短信 and 电话 on the number's line
        TodoJobsTest.besideWord(info.findViewById(R.id.pv_dh).findViewById(R.id.im_dh), "手机号码");
        TodoJobsTest.besideWord(info.findViewById(R.id.bt_back), "同事信息");

        // The call and text buttons beside the mobile number must fire ACTION_CALL with a tel:
        // URI, and then an smsto: URI.
        info.findViewById(R.id.im_dh1).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        info.findViewById(R.id.im_dx1).performClick();
        assertEquals("smsto:13800000002", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.im_yx).performClick();
        SendEmailActivity mail = next(info, SendEmailActivity.class);
        assertEquals("lisi@example.com", ((TextBox) mail.findViewById(R.id.et_external)).getEditText().getText().toString());

        PhoneView foot = info.findViewById(R.id.pv_dh1);   // bound again: empty twice, then with numbers
        foot.bind("");
        foot.bind("");
        foot.bind("0571-1,0571-2");
        // Repeated binds must not stack views. After two empty binds and one bind with two
        // comma-separated numbers, there is exactly one child: a visible list with two rows.
        assertEquals(1, foot.getChildCount());
        assertEquals(View.VISIBLE, foot.getChildAt(0).getVisibility());
        assertEquals(2, ((ListView) foot.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void browseBusinessUnits() throws Exception {
        BussinessUnitActivity units = Robolectric.buildActivity(BussinessUnitActivity.class).setup().get();
        ListView list = units.findViewById(R.id.country_lvcountry);
        // The count includes a header and a footer, so 2 + 2 waits until at least two units are
        // listed.
        until("units", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + 2);
        // getHeight is in pixels, so the 200 dp minimum is converted through the display density.
        assertTrue("the list fills the screen", list.getHeight() >= 200 * list.getResources().getDisplayMetrics().density);
        ClearEditText filter = units.findViewById(R.id.filter_edit);
        filter.setText("无此单位");
        assertEquals("a filter matching no unit shows none", 2, list.getAdapter().getCount());
        // Clearing the filter restores the full list, so position 1 is the first unit after the
        // header.
        filter.setText("");
        list.performItemClick(null, 1, 0);
        BusUnitInfoActivity unit = next(units, BusUnitInfoActivity.class);
        assertTrue(shows(unit, "华安电梯公司"));
        assertTrue(shows(unit, "陈工"));
        assertTrue(shows(unit, "13700000001"));
    }

    @Test
    public void lookUpACustomersHousesFamilyAndBills() throws Exception {
        // The extras pick a single building; buildingId 51 must have at least one customer for the
        // wait below to end.
        Intent intent = new Intent().putExtra("param", "single").putExtra("tital", "1栋").putExtra("buildingId", 51);
        CustomerActivity2 customers = Robolectric.buildActivity(CustomerActivity2.class, intent).setup().get();
        ListView list = customers.findViewById(R.id.country_lvcountry);
        // One customer plus the header and the footer.
        until("customers of the building", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 1 + 2);
        list.performItemClick(null, 1, 0);
        CustomerInfoActivity2 info = next(customers, CustomerInfoActivity2.class);
        assertEquals("赵六", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        ListView sections = info.findViewById(R.id.pinnedListView);
        int heads = sections.getHeaderViewsCount();
        until("the six sections", () -> sections.getAdapter() != null && sections.getAdapter().getCount() >= heads + 6);
        jeez.pms.jobs.TodoJobsTest.besideWord(info.findViewById(R.id.bt_back), "客户资料"); // title in the back button's row, the customer above his sections
        TodoJobsTest.besideWord(((ViewGroup) info.findViewById(R.id.mlv_mobile)).getChildAt(0), "手机"); // his number by its caption
        ListView mobiles = info.findViewById(R.id.mlv_mobile); // a tap on it offers to call or text him
        mobiles.performItemClick(mobiles.getChildAt(0), 0, 0);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打电话"));
        TodoJobsTest.besideWord(info.findViewById(R.id.tv_email), "邮箱");
        // Screen coordinates allow comparing the name with the section list even though they sit
        // in different parents. Element 1 is y, and a smaller y is higher on the screen.
        int[] who = new int[2], at = new int[2];
        info.findViewById(R.id.tv_name).getLocationOnScreen(who);
        sections.getLocationOnScreen(at);
        assertTrue(who[1] < at[1]);
        View rooms = sections.getAdapter().getView(heads + 2, null, sections); // a section's name on its 展开 picture's line
        // A row built by getView has no size until it is measured and laid out. The width is
        // forced to 720 px and the height left free, so getTop and getHeight below return real
        // values.
        rooms.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rooms.layout(0, 0, 720, rooms.getMeasuredHeight());
        View name = rooms.findViewById(R.id.tv_name), arrow = rooms.findViewById(R.id.iv_jiantou); // siblings
        // Vertical centres must match within 2 px. For example, a name at top 10 with height 20
        // and an arrow at top 12 with height 16 both centre at 20.
        assertTrue(Math.abs(name.getTop() + name.getHeight() / 2 - arrow.getTop() - arrow.getHeight() / 2) <= 2);
        // Finds the section through its caption, then checks the tv_num sibling under the same
        // parent.
        TextView advance = TodoJobsTest.withText(info.getWindow().getDecorView(), "预收款");
        TodoJobsTest.besideWord(((View) advance.getParent()).findViewById(R.id.tv_num), "预收款"); // a section's sum or count beside its name
        String[] want = {"1-101", "赵小六", "厨房漏水", "楼上噪音"};
        // Sections are expanded from 5 back up to 2. Rows that open below a section therefore
        // never shift the positions of the sections still to be clicked above it.
        for (int section = 5; section >= 2; section--) {
            int raw = heads + section;
            // want maps section 2 to index 0 through section 5 to index 3. Each section's first
            // child row is expected at raw + 1.
            String text = want[section - 2];
            sections.performItemClick(sections.getAdapter().getView(raw, null, sections), raw, 0);
            // rowText returns an empty string while raw + 1 is past the end, so the wait can begin
            // before the rows load.
            until(text, () -> rowText(sections, raw + 1).contains(text));
        }
        // With sections 2 to 5 open, the four rows after heads are sections 0 to 2 plus the one
        // house row. Section 3 and its two members follow, then section 4's row, so heads + 8 is
        // the first bill.
        sections.performItemClick(null, heads + 4 + 1 + 2 + 1, 0);   // the repair bill, below a house and two members
        Intent bill = shadowOf(info).getNextStartedActivity();
        assertEquals(ServiceBillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(5, bill.getIntExtra("BillID", 0));
        ServiceBillDetailActivity repair = Robolectric.buildActivity(ServiceBillDetailActivity.class, bill).setup().get();
        jeez.pms.jobs.TodoJobsTest.besideWord(repair.findViewById(R.id.bt_back), "服务派工"); // each bill's title shares its back button's row
        // The deal case is waited for rather than asserted at once, because it may arrive after
        // setup returns.
        until("the repair bill reads back", () -> "1-101 厨房漏水".equals(((TextBox) repair.findViewById(R.id.et_dealcase)).getText().toString()));
        TodoJobsTest.besideWord(repair.findViewById(R.id.sp_type1), "服务大类"); // the large type captioned apart from 类型
        assertTrue("no empty 当前处理人", !repair.findViewById(R.id.tv_dispatch_dealer).isShown());
        assertTrue("a bill under way shows no completion fields", !repair.findViewById(R.id.et_starttime).isShown());
        // heads + 9 is the second bill in section 4.
        sections.performItemClick(null, heads + 4 + 1 + 2 + 1 + 1, 0);   // the finished one below it opens with its completion part
        ServiceBillDetailActivity done = next(info, ServiceBillDetailActivity.class);
        until("the completion part", () -> "灯已亮".equals(((TextBox) done.findViewById(R.id.et_dealresult)).getText().toString()));
        assertEquals("2026-12-10 10:00", ((TextBox) done.findViewById(R.id.et_starttime)).getText().toString());
        assertEquals("物料明细(1)", ((TextView) done.findViewById(R.id.tv_material)).getText().toString());
        // heads + 11: section 4's bills are at 8 and 9, section 5's row is at 10 and the complaint
        // is at 11.
        sections.performItemClick(null, heads + 4 + 1 + 2 + 1 + 3, 0);   // the complaint, below the two repair bills
        ProtestBillDetailActivity complaint = next(info, ProtestBillDetailActivity.class);
        until("the complaint", () -> shows(complaint, "楼上噪音"));
        int[] order = {R.id.auto_complain, R.id.et_comHouse, R.id.et_comPhone, R.id.sp_complainType, R.id.et_comContent,
                R.id.et_comRemark, R.id.et_comDealDate, R.id.ll_dealed};   // the complaint, then its handling
        assertTrue("no empty 当前处理人", !complaint.findViewById(R.id.tv_complain_dealer).isShown());
        // Each field must start strictly lower than the one before it, which fixes their
        // top-to-bottom order.
        for (int i = 1; i < order.length; i++) {
            assertTrue(complaint.findViewById(order[i - 1]).getTop() < complaint.findViewById(order[i]).getTop());
        }
        jeez.pms.jobs.TodoJobsTest.besideWord(complaint.findViewById(R.id.bt_back), "客户反馈");
        android.widget.ImageView fold = complaint.findViewById(R.id.iv_accessory); // 附件 folds its files as the repair bill's does
        // Drawables loaded from one resource share a ConstantState, so equal states mean the fold
        // icon is that arrow resource.
        assertTrue(complaint.getDrawable(R.drawable.ic_shixin_jiantou_you).getConstantState() == fold.getDrawable().getConstantState());
        complaint.findViewById(R.id.ll_accessory).performClick();
        InspectionJobsTest.under(complaint, R.id.ll_accessory, R.id.av_complain);
    }

    @Test
    public void aBuildingWithoutCustomersSaysSo() throws Exception {
        // buildingId 999 has no customers, so the screen answers with a dialog instead of rows.
        Intent intent = new Intent().putExtra("param", "single").putExtra("tital", "9栋").putExtra("buildingId", 999);
        CustomerActivity2 customers = Robolectric.buildActivity(CustomerActivity2.class, intent).setup().get();
        until("nothing found", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有数据"));
        ListView list = customers.findViewById(R.id.country_lvcountry);
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() <= 2);   // header and footer only
    }

    /** the tree address book's search, after the sync that fills the local colleagues and units */
    @Test
    public void searchColleaguesCustomersAndUnits() throws Exception {
        sync();
        SelfInfo.Havecustomer = true;   // as login leaves them for a user with customer and unit rights
        SelfInfo.Havebusunit = true;

        // Each case holds a search term, the single hit expected, and the activity that the hit
        // opens.
        String[][] cases = {{"李", "李四", WorkerInfoActivity.class.getName()},
                {"赵", "赵六", CustomerInfoActivity2.class.getName()},
                {"电梯", "华安电梯公司", BusUnitInfoActivity.class.getName()}};
        for (String[] c : cases) {   // one screen per search: the screen adds server rows to its shown list off the main thread
            AddressbookSearchActivity search = Robolectric.buildActivity(AddressbookSearchActivity.class).setup().get();
            ListView list = search.findViewById(R.id.country_lvcountry);
            ClearEditText box = search.findViewById(R.id.filter_edit);
            box.setText(c[0]);
            // The query starts from the IME search action fired after the text is set.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            until(c[1], () -> list.getAdapter() != null && rowText(list, 1).contains(c[1]));
            assertEquals(3, list.getAdapter().getCount());   // header, the one hit, footer
            list.performItemClick(null, 1, 0);
            Intent open = shadowOf(search).getNextStartedActivity();
            assertEquals(c[2], open.getComponent().getClassName());
            // The opened screen receives the hit as a SortModel extra, whatever kind of entry it
            // is.
            assertEquals(c[1], ((SortModel) open.getSerializableExtra("sortmodel")).getName());
        }
        AddressbookSearchActivity search = Robolectric.buildActivity(AddressbookSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.country_lvcountry);
        ClearEditText box = search.findViewById(R.id.filter_edit);
        box.setText("无此人");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("nothing found", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有数据"));
        // When nothing matches, the list is left with no adapter at all.
        assertEquals(null, list.getAdapter());
    }

    /** the master-data sync the address book runs (colleagues, departments, customers, units into the local tables), unless a screen ran it already */
    @Test
    @org.robolectric.annotation.Config(shadows = host.RealTabs.Manager.class)
    public void closingTheAddressBookTabClosesItsPages() throws Exception {
        org.robolectric.android.controller.ActivityController<jeez.pms.mobilesys.AddressBookActivity1> c =
                Robolectric.buildActivity(jeez.pms.mobilesys.AddressBookActivity1.class).setup();
        // Reads the private manager field by reflection to reach the embedded DepartmentActivity
        // while the host is still alive.
        Activity depts = ((android.app.LocalActivityManager) org.robolectric.util.ReflectionHelpers.getField(c.get(), "manager")).getActivity("DepartmentActivity");
        // finish is followed by pause, stop and destroy on the host. This must also tear down the
        // pages it embeds.
        c.get().finish();
        c.pause().stop().destroy();
        assertTrue(depts.isDestroyed()); // its receivers go with it
    }

    private static void sync() throws Exception {
        Context cxt = RuntimeEnvironment.getApplication();
        // A one-element array lets the listener lambdas set a flag that the wait can read, since
        // captured locals must be effectively final.
        boolean[] synced = {false};
        NeedDataSync sync = new NeedDataSync(cxt);
        // Both listeners are registered before Sync starts, so neither event is missed. A failure
        // counts as done only when its argument is null.
        sync.OkListenerSource.addListener((sender, e) -> synced[0] = true);
        sync.FailedListenerSource.addListener((sender, e) -> synced[0] = e == null);   // null: the tables are current
        sync.Sync(cxt);
        until("sync", () -> synced[0]);
    }

    /**
     * Returns the most recent row of the server's gags table, or null when nothing has been muted
     * yet.
     */
    private JSONObject lastGag() {
        java.util.List<JSONObject> gags = pms.server.service().rows("gags");
        return gags.isEmpty() ? null : gags.get(gags.size() - 1);
    }

    @Test
    public void muteAllColleaguesThenOne() throws Exception {
        CommonUtils.IsSuperTalkEnabled = 1;   // login copies SysProfile.IntercomIsEnabled here
        CommonUtils.Current_GroupType = 5;    // the address book's 同事 header sets it
        // The finally block resets the intercom flag even when a wait fails, so later tests do not
        // see it enabled.
        try {
            WorkerActivity1 all = Robolectric.buildActivity(WorkerActivity1.class).setup().get();
            TextView gag = all.findViewById(R.id.tv_edit);
            // The header button toggles. The first press mutes everyone and relabels the button;
            // the second press unmutes.
            gag.performClick();
            until("muted", () -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
            // optString renders the stored JSON values as text, so the boolean is compared as
            // "true" or "false".
            assertEquals("All", lastGag().optString("Kind"));
            assertEquals("true", lastGag().optString("IsGag"));
            assertEquals("解除禁言", gag.getText().toString());
            gagShownTo(12, "全员禁言中");
            gag.performClick();
            until("unmuted", () -> "解除禁言成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("false", lastGag().optString("IsGag"));

            ListView colleagues = all.findViewById(R.id.country_lvcountry);
            int[] lisi = {-1};
            until("the colleagues the screen synced", () -> {   // WorkerActivity1 syncs them on opening
                // Scans every adapter position, skips any item that is not a SortModel, and keeps
                // the last match.
                for (int i = 0; colleagues.getAdapter() != null && i < colleagues.getAdapter().getCount(); i++) {
                    Object o = colleagues.getAdapter().getItem(i);
                    if (o instanceof SortModel && "李四".equals(((SortModel) o).getName())) lisi[0] = i;
                }
                return lisi[0] >= 0;
            });
            // The index comes from getAdapter, which already counts the header views, so it can be
            // used directly as the list position.
            colleagues.performItemClick(null, lisi[0], 0);
            WorkerInfoActivity one = next(all, WorkerInfoActivity.class);
            // The same tv_edit id on a single colleague's screen mutes only that colleague. The
            // server records this with Kind Member and the colleague's EmployeeID.
            one.findViewById(R.id.tv_edit).performClick();
            until("李四 muted", () -> lastGag() != null && lastGag().optString("Kind").equals("Member"));
            assertEquals("12", lastGag().optString("EmployeeID"));
            assertEquals("true", lastGag().optString("IsGag"));
            gagShownTo(12, "您已被禁言");
        } finally {
            CommonUtils.IsSuperTalkEnabled = 0;
        }
    }

    /** that colleague opens the colleagues' chat (group type 5, the group the 同事 screen mutes) and reads why he cannot write */
    private static void gagShownTo(int employee, String why) throws Exception {
        Context cxt = RuntimeEnvironment.getApplication();
        // Switches the stored identity to the given employee, with UserID set to employee - 10 (12
        // gives 2), so the chat opens as that colleague.
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putInt("UserID", employee - 10).putInt("EmployeeID", employee).commit();
        jeez.pms.chat.activity.ChatActivity chat = Robolectric.buildActivity(jeez.pms.chat.activity.ChatActivity.class,
                new Intent().putExtra("GroupID", 0).putExtra("GroupName", "全体员工")).setup().get();
        cxt.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // online: the chat loads its state
        TextView gag = chat.findViewById(R.id.show_gag_acb);
        // The gag label must be both shown and carry exactly the text in why.
        until(why, () -> gag.isShown() && why.equals(gag.getText().toString()));
        // Writes back UserID 1 and EmployeeID 11, the pair the fixture is built with, so later
        // steps act as the first user again.
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putInt("UserID", 1).putInt("EmployeeID", 11).commit();
    }

    /**
     * Renders a fresh view for position raw and joins the text of every TextView in it, each
     * followed by '|'. A row with A and B gives A|B|. A position past the end gives an empty
     * string.
     */
    private static String rowText(ListView list, int raw) {
        if (raw >= list.getAdapter().getCount()) return "";
        StringBuilder sb = new StringBuilder();
        collect(list.getAdapter().getView(raw, null, list), sb);
        return sb.toString();
    }

    /**
     * Depth-first: a view's own text comes before its children's text. Hidden views are included,
     * unlike in shows.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
