package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.LoginActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;
import jeez.pms.mobilesys.WorkModuleActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseSelectActivity;
import jeez.pms.mobilesys.MeetingRoomActivity;
import jeez.pms.mobilesys.MeetRoomSelectActivity;
import jeez.pms.mobilesys.RiChangActivity;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.CarLinsenceSelectActivity;
import jeez.pms.mobilesys.gps.TravelService;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.vacationapply.AddVacationItemActivity;
import jeez.pms.mobilesys.vacationapply.VacationApplyActivity;
import standin.pms.PmsServer;

/** HR and admin requests, started from the office grid of the module tab. */
@RunWith(RobolectricTestRunner.class)
public class HrJobsTest {
    private PmsServer server;
    private boolean loggedIn;

    @Before
    public void startServer() throws Exception {
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        server = TodoJobsTest.startServer("src/test/resources/jeez/hr/hr-pms.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** logs in as the host app does and waits for the screen login opens */
    static void login(String employeeNumber) throws Exception {
        ChecksJobsTest.nextScreen(); // forget earlier starts: the wait is for the screen this login opens
        Intent in = new Intent().putExtra("DbName", "demo").putExtra("EmployeeNumber", employeeNumber);
        final Activity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        waitFor(() -> { Intent n = shadowOf(login.getApplication()).peekNextStartedActivity();
            return n != null && n.getComponent() != null && !n.getComponent().getClassName().endsWith("Service"); });
    }

    /** logs in as 1001, opens the module tab and taps the office tile of the icon */
    private <T extends Activity> T open(int icon, Class<T> screen) throws Exception {
        if (!loggedIn) login("1001");
        loggedIn = true;
        Activity grid = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        GridView office = (GridView) grid.findViewById(R.id.officeGridView);
        int pos = tile(office, icon);
        if (pos < 0) { // the daily-office tab of the main screen holds the other modules
            grid = Robolectric.buildActivity(RiChangActivity.class).setup().get();
            grid.sendBroadcast(new Intent("richang")); // as the main screen does on opening the tab
            shadowOf(Looper.getMainLooper()).idle();
            office = (GridView) grid.findViewById(R.id.myGridView);
            pos = tile(office, icon);
        }
        assertNotNull("tile " + icon, pos < 0 ? null : pos);
        office.performItemClick(office.getAdapter().getView(pos, null, office), pos, pos);
        final Activity from = grid;
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return MailFixture.next(grid, screen);
    }

    private static int tile(GridView grid, int icon) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (String.valueOf(icon).equals(String.valueOf(grid.getAdapter().getView(i, null, grid).getTag()))) return i;
        }
        return -1;
    }

    /** types into a field of the screen, a TextBox or an EditText */
    private static void set(Activity a, String field, String text) {
        Object v = ReflectionHelpers.getField(a, field);
        (v instanceof TextBox ? ((TextBox) v).getEditText() : (EditText) v).setText(text);
    }

    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId) return b;
        }
        return null;
    }

    // 59: leave, with the leave item, its balance from GetFurloughDays and the days; the manager approves it on the flow screen
    // after 沟通 from its submit step, answered by 张三, and the applicant sees the decision; a second
    // leave 李四 sends back (打回) reaches 张三 with the step and its reason, listed once in his 我的申请
    @Test
    public void leave() throws Exception {
        final VacationApplyActivity a = open(R.drawable.ic_xiujia_default, VacationApplyActivity.class);
        final Spinner items = (Spinner) ReflectionHelpers.getField(a, "sp_leaveitem");
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        items.setSelection(0);
        final EditText can = ReflectionHelpers.getField(a, "et_canleavedays");
        waitFor(() -> "10".equals(can.getText().toString()));
        assertTrue(a.findViewById(R.id.btn_save).getParent().getParent() instanceof android.widget.ScrollView); // the form scrolls to 保存
        // 假期类型 comes before 保存, each date picker on its field's line
        int[] type = new int[2], save = new int[2];
        a.findViewById(R.id.sp_leaveitem).getLocationOnScreen(type);
        a.findViewById(R.id.btn_save).getLocationOnScreen(save);
        assertTrue(type[1] < save[1]);
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_starttime), "开始时间");
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_endtime), "结束时间");
        ((EditText) ReflectionHelpers.getField(a, "et_starttime")).setText("2026-12-21 09:00");
        ((EditText) ReflectionHelpers.getField(a, "et_endtime")).setText("2026-12-22 18:00");
        ((EditText) ReflectionHelpers.getField(a, "et_leavedays")).setText("2");
        ((EditText) ReflectionHelpers.getField(a, "et_leavehours")).setText("16");
        ((EditText) ReflectionHelpers.getField(a, "et_reason")).setText("回老家");
        InspectionJobsTest.under(a, R.id.et_reason, R.id.av_vacation); // the fields, the attachments, then 保存
        InspectionJobsTest.under(a, R.id.av_vacation, R.id.btn_save);
        assertFalse(a.findViewById(R.id.tv_vacation_dealer).isShown()); // no empty 当前处理人 on a new bill
        assertNull(bill(2270774));
        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> bill(2270774) != null && a.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = bill(2270774).getJSONObject("Items").getJSONObject("VacationItem");
        assertEquals("年假", item.getString("Leaveitem"));
        assertEquals("回老家", item.getString("Leavereason"));
        assertEquals("11", bill(2270774).getString("Employeeid"));
        // 李四, 张三's manager, opens the to-do row that names the bill: the form shows the leave, 同意 goes through
        login("1002");
        final FlowInfoActivity approve = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "休假申请单", FlowInfoActivity.class);
        waitFor(() -> TodoJobsTest.withText(approve.getWindow().getDecorView(), "2026-12-21 09:00") != null);
        TodoJobsTest.besideWord(approve.findViewById(R.id.bt_back), "休假申请单"); // the title shares the back button's row
        ListView lines = approve.findViewById(R.id.mlv_details);
        View line = lines.getAdapter().getView(0, null, lines);
        assertTrue(((TextView) line.findViewById(R.id.tv_content)).getText().toString().contains("事由:回老家"));
        // the form carries 张三's submit step; a long press on it offers 沟通 and 打回 (no 录音), and 沟通 asks 张三
        assertEquals(1, TodoJobsTest.opinions(approve, R.id.ov_flow).mDataSouce.size()); // its own submit step only: the data's 事假申请单, a leave, is no. 1 too
        ListView steps = TodoJobsTest.listIn(TodoJobsTest.opinions(approve, R.id.ov_flow));
        steps.getOnItemLongClickListener().onItemLongClick(steps, steps.getAdapter().getView(0, null, steps), 0, 0);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(R.id.btn_mobilephone).isShown() && menu.findViewById(R.id.btn_message).isShown());
        assertFalse(menu.findViewById(R.id.btn_record).isShown());
        menu.findViewById(R.id.btn_mobilephone).performClick();
        Intent ask = shadowOf(approve).getNextStartedActivity();
        final Activity talk = Robolectric.buildActivity(jeez.pms.mobilesys.CommunicateByEmailActivity.class, ask).setup().get();
        TodoJobsTest.besideWord(talk.findViewById(R.id.bt_back), "工作流沟通");
        talk.findViewById(R.id.mCheckBox).performClick();
        assertEquals("沟通内容", String.valueOf(((EditText) talk.findViewById(R.id.etContent)).getHint())); // the box says what goes in it
        ((EditText) talk.findViewById(R.id.etContent)).setText("几号回来？");
        talk.findViewById(R.id.btnSendEmail).performClick();
        waitFor(talk::isFinishing);
        shadowOf(approve).receiveResult(ask, 1, shadowOf(talk).getResultIntent());
        assertTrue(approve.isFinishing());
        JSONObject question = server.service().rows("work").get(server.service().rows("work").size() - 1);
        assertEquals("几号回来？", question.getString("Question"));
        assertEquals(1, question.getInt("ReceiverUserID"));
        // 张三 opens the question from his to-do list: the bill shows it as 李四's 沟通 step; he answers (回复)
        login("1001");
        final FlowInfoActivity asked = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "休假申请单", FlowInfoActivity.class);
        java.util.List<jeez.pms.bean.Opinion> said = TodoJobsTest.opinions(asked, R.id.ov_flow).mDataSouce;
        assertEquals("李四 沟通 几号回来？", said.get(1).getPerson() + " " + said.get(1).getResult() + " " + said.get(1).getOpinion());
        assertNotNull(TodoJobsTest.withText(asked.getWindow().getDecorView(), "几号回来？"));
        ((EditText) asked.findViewById(R.id.et_sug)).setText("23号上班");
        asked.findViewById(R.id.btnCommunicate).performClick();
        waitFor(asked::isFinishing);
        // 李四 opens it again, reads 张三's answer (回复) and agrees with an opinion
        login("1002");
        final FlowInfoActivity again = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "休假申请单", FlowInfoActivity.class);
        said = TodoJobsTest.opinions(again, R.id.ov_flow).mDataSouce;
        assertEquals("张三 回复 23号上班", said.get(2).getPerson() + " " + said.get(2).getResult() + " " + said.get(2).getOpinion());
        assertNotNull(TodoJobsTest.withText(again.getWindow().getDecorView(), "23号上班"));
        ((EditText) again.findViewById(R.id.et_sug)).setText("注意安全");
        again.findViewById(R.id.btn_agree).performClick();
        waitFor(again::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // 张三's 我的申请 shows the bill with 李四's decision and opinion after his submit step
        login("1001");
        FlowInfoActivity mine = ChecksJobsTest.openRow(ChecksJobsTest.applications(), "休假申请单", FlowInfoActivity.class);
        said = TodoJobsTest.opinions(mine, R.id.ov_flow).mDataSouce;
        assertEquals(4, said.size());
        assertEquals("张三 提交", said.get(0).getPerson() + " " + said.get(0).getResult());
        assertEquals("李四 同意 注意安全", said.get(3).getPerson() + " " + said.get(3).getResult() + " " + said.get(3).getOpinion());
        // his next leave: 李四 sends it back (打回) from the submit step with a reason
        final VacationApplyActivity next = open(R.drawable.ic_xiujia_default, VacationApplyActivity.class);
        final EditText left = ReflectionHelpers.getField(next, "et_canleavedays");
        waitFor(() -> "10".equals(left.getText().toString()));
        for (String[] v : new String[][] {{"et_starttime", "2026-12-28 09:00"}, {"et_endtime", "2026-12-28 18:00"}, {"et_leavedays", "1"},
                {"et_leavehours", "8"}, {"et_reason", "看病"}}) set(next, v[0], v[1]);
        next.findViewById(R.id.btn_save).performClick();
        waitFor(next::isFinishing);
        login("1002");
        final FlowInfoActivity send = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "休假申请单", FlowInfoActivity.class);
        TodoJobsTest.sendBack(send, "请附病历");
        // 张三's to-do list brings it back with 李四's 打回 step and its reason; his 我的申请 lists each leave once
        login("1001");
        final FlowInfoActivity back = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "休假申请单", FlowInfoActivity.class);
        said = TodoJobsTest.opinions(back, R.id.ov_flow).mDataSouce;
        assertEquals("李四 打回 请附病历", said.get(1).getPerson() + " " + said.get(1).getResult() + " " + said.get(1).getOpinion());
        assertNotNull(TodoJobsTest.withText(back.getWindow().getDecorView(), "请附病历"));
        final ListView applied = ChecksJobsTest.applications().findViewById(R.id.country_lvcountry);
        waitFor(() -> TodoJobsTest.indexOf(applied, "休假申请单") >= 0);
        assertEquals(2, TodoJobsTest.rows(applied).stream().filter(r -> "休假申请单".equals(r.getSubject())).count());
    }

    // 57: overtime, with its type from GetJiaBanType
    @Test
    public void overtime() throws Exception {
        final OvertimeApplyActivity first = open(R.drawable.ic_jiaban_default, OvertimeApplyActivity.class);
        final Spinner firstTypes = (Spinner) ReflectionHelpers.getField(first, "sp_overtimetype");
        waitFor(() -> firstTypes.getAdapter() != null);
        first.onBackPressed();
        // opened again, the form downloads the types again: the list still holds each type once
        final OvertimeApplyActivity a = open(R.drawable.ic_jiaban_default, OvertimeApplyActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "加班申请");
        assertFalse(a.findViewById(R.id.btn_apply_delete).isShown()); // 删除 is for a bill the screen loads
        assertFalse(a.findViewById(R.id.btnPhoto).isShown()); // one 拍照: the approver's shows on a bill to approve
        assertFalse(a.findViewById(R.id.tv_overtime_dealer).isShown()); // no empty 当前处理人 on a new bill
        final Spinner types = (Spinner) ReflectionHelpers.getField(a, "sp_overtimetype");
        waitFor(() -> types.getAdapter() != null);
        assertEquals(2, types.getAdapter().getCount());
        types.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ReflectionHelpers.getField(a, "et_starttime")).setText("2026-12-19 09:00");
        ((EditText) ReflectionHelpers.getField(a, "et_endtime")).setText("2026-12-19 17:00");
        ((EditText) ReflectionHelpers.getField(a, "et_reason")).setText("设备抢修");
        InspectionJobsTest.under(a, R.id.et_reason, R.id.av_overtime); // the fields, then the attachments
        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> bill(2270783) != null && a.isFinishing());
        assertEquals("周末加班", bill(2270783).getString("Overtimetype"));
        assertEquals("8.00", bill(2270783).getString("Overtimes"));
        assertEquals("设备抢修", bill(2270783).getString("Applyreason"));
        // 李四, 张三's manager, opens the to-do row that names the bill: it opens filled and 同意 goes through
        login("1002");
        final OvertimeApplyActivity approve = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "加班申请单", OvertimeApplyActivity.class);
        final EditText reason = ReflectionHelpers.getField(approve, "et_reason");
        waitFor(() -> "设备抢修".equals(reason.getText().toString()));
        assertEquals("2026-12-19 09:00", ((EditText) ReflectionHelpers.getField(approve, "et_starttime")).getText().toString());
        InspectionJobsTest.under(approve, R.id.av_overtime, R.id.layoutll); // the opinion box under the attachments
        // the data file's 调班申请 no. 1 shares the bill's number: the bill has its own handler and records, from 张三's submit step
        assertEquals("[张三 提交]", steps(approve));
        assertEquals("李四", String.valueOf(((TextBox) approve.findViewById(R.id.tv_overtime_dealer)).getText()));
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor(approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        login("1001"); // 张三's 我的申请: 李四's decision follows the submit step, and no handler is left
        final OvertimeApplyActivity mine = ChecksJobsTest.openRow(ChecksJobsTest.applications(), "加班申请单", OvertimeApplyActivity.class);
        assertEquals("[张三 提交, 李四 同意]", steps(mine));
        assertEquals("", String.valueOf(((TextBox) mine.findViewById(R.id.tv_overtime_dealer)).getText()));
    }

    private static String steps(Activity overtime) throws Exception {
        return String.valueOf(TodoJobsTest.opinions(overtime, R.id.ov_overtime).mDataSouce.stream().map(o -> o.getPerson() + " " + o.getResult()).collect(java.util.stream.Collectors.toList()));
    }

    // 58: time off in lieu against the overtime records of GetTiaoxiuRecord
    @Test
    public void timeOffInLieu() throws Exception {
        final NewTiaoxiuActivity a = open(R.drawable.ic_tiaoxiu_default, NewTiaoxiuActivity.class);
        final ListView records = (ListView) ReflectionHelpers.getField(a, "mRecordList");
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        assertTrue(records.getParent().getParent() instanceof android.widget.ScrollView); // the form and its records scroll to 保存
        // each picker on its field's line; the record's hours box the user edits has its caption
        TodoJobsTest.besideWord(a.findViewById(R.id.btn_tiaoxiu_employee), "员工");
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_tiaoxiu_date), "调休日期");
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_tiaoxiu_starttime), "开始时间");
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_tiaoxiu_endtime), "结束时间");
        TodoJobsTest.besideWord(records.getChildAt(0).findViewById(R.id.et_record_this_count), "本次调休小时：");
        TodoJobsTest.besideWord(records.getChildAt(0).findViewById(R.id.tv_record_could_count), "可调休小时：");
        assertEquals("返回", ((TextView) a.findViewById(R.id.btn_tiaoxiu_back)).getText().toString()); // it only closes the form, it sends nothing back
        ((EditText) ReflectionHelpers.getField(a, "mStartTime")).setText("2026-12-24 09:00");
        ((EditText) ReflectionHelpers.getField(a, "mEndTime")).setText("2026-12-24 13:00");
        ((EditText) ReflectionHelpers.getField(a, "mHours")).setText("4");
        ((EditText) ReflectionHelpers.getField(a, "mWhy")).setText("家中有事");
        InspectionJobsTest.under(a, R.id.lv_tiaoxiu_record, R.id.av_tiaoxiu); // the fields and records, then the attachments
        assertFalse(a.findViewById(R.id.tv_tiaoxiu_dealer).isShown()); // no empty 当前处理人 on a new bill
        a.findViewById(R.id.btn_tiaoxiu_Save).performClick();
        waitFor(() -> bill(2270785) != null && a.isFinishing());
        JSONObject b = bill(2270785);
        assertEquals("4.0", b.getString("Hours"));
        assertEquals("家中有事", b.getString("WhyTiaoXiu"));
        assertEquals("2026-12-05", b.getJSONObject("SourceRecords").getJSONObject("SourceRecord").getString("SQDate"));

        // with no overtime records left to take off, the form lists none (not one line of nulls)
        server.service().rows("lookups").stream().filter(r -> "TiaoxiuRecord".equals(r.optString("Kind"))).forEach(r -> r.remove("EmployeeID"));
        final ListView none = (ListView) ReflectionHelpers.getField(open(R.drawable.ic_tiaoxiu_default, NewTiaoxiuActivity.class), "mRecordList");
        TodoJobsTest.drainTasks();
        assertTrue(none.getAdapter() == null || none.getAdapter().getCount() == 0);
    }

    // 61: business trip; the saved trip starts the track service for its id
    @Test
    public void businessTrip() throws Exception {
        final NewTravelApplyActivity a = open(R.drawable.ic_cc_default, NewTravelApplyActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "出差申请");
        // a new trip has no track or record to delete yet: only a trip fillData loads shows 轨迹 and 删除
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.findViewById(R.id.btn_locus).isShown());
        assertFalse(a.findViewById(R.id.btn_travle_delete).isShown());
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_position_starttime), "开始时间"); // the date picker on its field's line
        ((EditText) ReflectionHelpers.getField(a, "mStartTime")).setText("2026-12-28 08:00");
        ((EditText) ReflectionHelpers.getField(a, "mEndTime")).setText("2026-12-30 18:00");
        ((EditText) ReflectionHelpers.getField(a, "mDays")).setText("3");
        ((EditText) ReflectionHelpers.getField(a, "mLocation")).setText("上海");
        ((EditText) ReflectionHelpers.getField(a, "mCause")).setText("项目验收");
        InspectionJobsTest.under(a, R.id.etTravelRemark, R.id.av_travel); // the fields, then the attachments
        assertFalse(a.findViewById(R.id.tv_travel_dealer).isShown()); // no empty 当前处理人 on a new bill
        TodoJobsTest.tapWord(a.getWindow().getDecorView(), "保存");
        waitFor(() -> bill(2271138) != null && a.isFinishing());
        JSONObject b = bill(2271138);
        assertEquals("上海", b.getString("Location"));
        assertEquals("项目验收", b.getString("Reason"));
        Intent service = null;
        for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TravelService.class.getName())) service = i;
        }
        assertNotNull("track service started", service);
        assertEquals(b.getInt("ID"), service.getIntExtra("OutID", 0));
        assertEquals(1, service.getIntExtra("Type", 0));
        // the trip's track: the service reports the device's position for the trip
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TravelService track = Robolectric.buildService(TravelService.class, service).create().startCommand(0, 1).get();
        waitFor(() -> !server.service().rows("locations").isEmpty());
        track.onDestroy();
        JSONObject at = server.service().rows("locations").get(0).getJSONObject("EmployeeLocation");
        assertEquals(String.valueOf(b.getInt("ID")), at.getString("OutID"));
        assertEquals("31.23", at.getString("Latitude"));
        // the trip handed in as the extra TravelApply without a bill id (nothing hands one in): 轨迹 and 删除 show, 轨迹 opens its track
        jeez.pms.bean.TravelApply trip = new jeez.pms.bean.TravelApply();
        trip.setTravelApplyID(b.getInt("ID"));
        trip.setLocation("上海");
        NewTravelApplyActivity kept = Robolectric.buildActivity(NewTravelApplyActivity.class, new Intent().putExtra("TravelApply", trip)).setup().get();
        assertEquals("上海", ((EditText) ReflectionHelpers.getField(kept, "mLocation")).getText().toString());
        assertTrue(kept.findViewById(R.id.btn_locus).isShown() && kept.findViewById(R.id.btn_travle_delete).isShown());
        kept.findViewById(R.id.btn_locus).performClick();
        Intent map = shadowOf(kept).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.EmployeeMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(b.getInt("ID"), map.getIntExtra("OutID", 0));
        Activity onMap = Robolectric.buildActivity(jeez.pms.mobilesys.EmployeeMapActivity.class, map).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onMap.findViewById(R.id.fl_map).getHeight(), onMap.findViewById(R.id.bmapsView).getHeight()); // the map fills the screen under its title
    }

    @Test
    public void theTrackMapSurvivesRecreation() throws Exception {
        Intent in = new Intent().putExtra("OutID", 3).putExtra("EmployeeID", 12).putExtra("Type", 1);
        org.robolectric.android.controller.ActivityController<jeez.pms.mobilesys.EmployeeMapActivity> c =
                Robolectric.buildActivity(jeez.pms.mobilesys.EmployeeMapActivity.class, in).setup();
        c.recreate(); // e.g. after a rotation
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().findViewById(R.id.bmapsView).isShown());
    }

    // the checks before sending: nothing reaches the server while a field is missing or wrong
    @Test
    public void requestsMissingAFieldAreNotSent() throws Exception {
        VacationApplyActivity leave = open(R.drawable.ic_xiujia_default, VacationApplyActivity.class);
        final Spinner items = (Spinner) ReflectionHelpers.getField(leave, "sp_leaveitem");
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        ((EditText) ReflectionHelpers.getField(leave, "et_starttime")).setText("2026-12-21 09:00");
        ((EditText) ReflectionHelpers.getField(leave, "et_endtime")).setText("2026-12-20 18:00");
        leave.findViewById(R.id.btn_save).performClick();
        assertEquals("结束时间得大于开始时间", ShadowToast.getTextOfLatestToast());

        NewTiaoxiuActivity off = open(R.drawable.ic_tiaoxiu_default, NewTiaoxiuActivity.class);
        final ListView records = (ListView) ReflectionHelpers.getField(off, "mRecordList");
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        ((EditText) ReflectionHelpers.getField(off, "mStartTime")).setText("2026-12-24 09:00");
        ((EditText) ReflectionHelpers.getField(off, "mEndTime")).setText("2026-12-24 15:00");
        ((EditText) ReflectionHelpers.getField(off, "mHours")).setText("6");
        off.findViewById(R.id.btn_tiaoxiu_Save).performClick();
        assertEquals("调休明细总时间应等于调休时间", ShadowToast.getTextOfLatestToast());

        NewTravelApplyActivity trip = open(R.drawable.ic_cc_default, NewTravelApplyActivity.class);
        ((EditText) ReflectionHelpers.getField(trip, "mStartTime")).setText("2026-12-28 08:00");
        ((EditText) ReflectionHelpers.getField(trip, "mEndTime")).setText("2026-12-30 18:00");
        ((EditText) ReflectionHelpers.getField(trip, "mDays")).setText("3");
        trip.findViewById(R.id.btn_travel_Save).performClick();
        assertEquals("出差地址不能为空", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.service().rows("bills").isEmpty());
    }

    // a half day on the leave-item screen stays in its field
    @Test
    public void halfADayOfLeaveIsKept() throws Exception {
        login("1001");
        AddVacationItemActivity item = Robolectric.buildActivity(AddVacationItemActivity.class, new Intent().putExtra("empId", 11)).setup().get();
        set(item, "et_canleavedays", "5");
        set(item, "et_leavedays", "0.5");
        assertEquals("0.5", ((EditText) ReflectionHelpers.getField(item, "et_leavedays")).getText().toString());
    }

    // 65: a company vehicle, the car picked from GetOACar
    @Test
    public void vehicle() throws Exception {
        final VehicleRequestActivity a = open(R.drawable.ic_clsq_default, VehicleRequestActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "车辆申请");
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_driver), "驾驶员");
        a.findViewById(R.id.imgbt_vehiclelisence).performClick();
        Intent pick = shadowOf(a).peekNextStartedActivity();
        final CarLinsenceSelectActivity cars = MailFixture.next(a, CarLinsenceSelectActivity.class);
        final ListView list = (ListView) cars.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(a).receiveResult(pick, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        ((EditText) ReflectionHelpers.getField(a, "auto_userperson")).setText("1001(张三)");
        ((EditText) ReflectionHelpers.getField(a, "et_starttime")).setText("2026-12-22 08:00");
        ((EditText) ReflectionHelpers.getField(a, "et_endtime")).setText("2026-12-22 12:00");
        ((EditText) ReflectionHelpers.getField(a, "et_usernum")).setText("3");
        ((EditText) ReflectionHelpers.getField(a, "et_userreason")).setText("接待客户");
        InspectionJobsTest.under(a, R.id.et_userreason, R.id.av_vehiclerequest); // the fields, the attachments, then 提交
        InspectionJobsTest.under(a, R.id.av_vehiclerequest, R.id.ll_bt);
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> bill(849) != null && a.isFinishing());
        assertEquals("粤B12345", bill(849).getString("Lisencename"));
        assertEquals("李四", bill(849).getString("Drivername"));
        assertEquals("接待客户", bill(849).getString("Usereason"));
    }

    // 64: a meeting room, picked from GetMettingRoom
    @Test
    public void meetingRoom() throws Exception {
        final MeetingRoomActivity a = open(R.drawable.ic_hysq_default, MeetingRoomActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "会议室申请");
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_applytime), "申请时间");
        a.findViewById(R.id.imgbt_mtroom).performClick();
        Intent pick = shadowOf(a).peekNextStartedActivity();
        final MeetRoomSelectActivity rooms = MailFixture.next(a, MeetRoomSelectActivity.class);
        final ListView list = (ListView) rooms.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(a).receiveResult(pick, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        set(a, "et_mtname", "年终总结会");
        set(a, "et_mtnumber", "12");
        set(a, "et_starttime", "2026-12-29 14:00");
        set(a, "et_endtime", "2026-12-29 16:00");
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> bill(874) != null && a.isFinishing());
        assertEquals("三楼大会议室", bill(874).getString("MettingRoomName"));
        assertEquals("年终总结会", bill(874).getString("Name"));
        assertEquals("12", bill(874).getString("AttendMemberCount"));
        // the manager opens it under its own names: the room, the meeting, its applicant
        login("1002");
        final MeetingRoomActivity approve = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "会议室申请", MeetingRoomActivity.class);
        final TextBox meeting = ReflectionHelpers.getField(approve, "et_mtname");
        waitFor(() -> "年终总结会".equals(String.valueOf(meeting.getText())));
        assertEquals("三楼大会议室", ((EditText) ReflectionHelpers.getField(approve, "auto_mtroom")).getText().toString());
        assertEquals("张三", ((EditText) ReflectionHelpers.getField(approve, "auto_employee")).getText().toString());
        InspectionJobsTest.under(approve, R.id.et_remark, R.id.layoutll); // the opinion box under the fields
        TodoJobsTest.drainTasks();
        assertTrue(approve.findViewById(R.id.btnPhoto).isShown() && !approve.findViewById(R.id.bt_Photo).isShown()); // one 拍照: the approver's
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor(approve::isFinishing);
        // 张三 reopens it from 我的申请 after the decision: the meeting keeps its name
        login("1001");
        final MeetingRoomActivity mine = ChecksJobsTest.openRow(ChecksJobsTest.applications(), "会议室申请", MeetingRoomActivity.class);
        final TextBox named = ReflectionHelpers.getField(mine, "et_mtname");
        waitFor(() -> !String.valueOf(named.getText()).isEmpty());
        assertEquals("年终总结会", String.valueOf(named.getText()));
        assertEquals(named.getEditText().getCurrentTextColor(), ((EditText) ReflectionHelpers.getField(mine, "auto_mtroom")).getCurrentTextColor()); // read-only, the room reads as dark as the name
    }

    // a meeting running past the end of its 4-hour row keeps its bar in the time table, up to that end
    @Test
    public void meetingOverARowEndKeepsItsBar() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        jeez.pms.view.TimeTableView table = new jeez.pms.view.TimeTableView(host, null);
        host.setContentView(table);
        shadowOf(Looper.getMainLooper()).idle();
        table.setUselessBg(new java.util.HashMap<>(), java.util.Arrays.asList("11:30;12:15;11:30:00;12:15:00;周会;张三"));
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((android.widget.FrameLayout) table.findViewById(R.id.fl_table)).getChildAt(0);
        assertTrue(bar.getLayoutParams().width > 0);
    }

    // 67: borrow a licence, picked from GetCertificationInfo; 68: its applicant returns it
    @Test
    public void borrowLicence() throws Exception {
        final LicenseBorrowActivity a = open(R.drawable.ic_zzgh_default, LicenseBorrowActivity.class);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "证照申请");
        TodoJobsTest.besideWord(a.findViewById(R.id.imgbt_borrower), "借用人");
        a.findViewById(R.id.imgbt_licensename).performClick();
        Intent pick = shadowOf(a).peekNextStartedActivity();
        final LicenseSelectActivity licences = MailFixture.next(a, LicenseSelectActivity.class);
        final ListView list = (ListView) licences.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(a).receiveResult(pick, shadowOf(licences).getResultCode(), shadowOf(licences).getResultIntent());
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> bill(2272284) != null && a.isFinishing());
        assertEquals("营业执照", bill(2272284).getString("Licensename"));
        assertEquals("5", bill(2272284).getString("Licenseid"));
        assertEquals("张三", bill(2272284).getString("Borrower"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // 李四 agrees from his to-do; 张三's 我的申请 lists it unreturned, and its row opens its return
        login("1002");
        final LicenseBorrowActivity deal = ChecksJobsTest.openRow(ChecksJobsTest.todo(), "证照借用", LicenseBorrowActivity.class);
        final EditText lent = ReflectionHelpers.getField(deal, "auto_licensename");
        waitFor(() -> "营业执照".equals(lent.getText().toString()));
        InspectionJobsTest.under(deal, R.id.et_remark, R.id.layoutll); // the opinion box under the fields
        deal.findViewById(R.id.btn_agree).performClick();
        waitFor(deal::isFinishing);
        login("1001");
        final LicenseReturnActivity back = ChecksJobsTest.openRow(ChecksJobsTest.applications(), "证照借用(未退还)", LicenseReturnActivity.class);
        TodoJobsTest.besideWord(back.findViewById(R.id.bt_back), "证照退还");
        assertEquals("营业执照", ((EditText) ReflectionHelpers.getField(back, "auto_licensename")).getText().toString());
        back.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> bill(2272285) != null && back.isFinishing());
        assertEquals(bill(2272284).getString("ID"), bill(2272285).getString("Licenseid"));
        ChecksJobsTest.openRow(ChecksJobsTest.applications(), "证照借用", LicenseBorrowActivity.class); // returned, it opens as the borrow it was
    }
}
