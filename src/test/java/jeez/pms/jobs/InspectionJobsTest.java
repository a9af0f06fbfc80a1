package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jeez.pms.bean.Employee;
import jeez.pms.bean.ScanEntity;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.deviceinfo.DeviceInfoActivity;
import jeez.pms.mobilesys.deviceinfo.EquipmentDetailInfo;
import jeez.pms.mobilesys.inspection.InspectionPointItemActivity;
import jeez.pms.mobilesys.pinnedheaderlistview.PinnedHeaderListView;
import jeez.pms.mobilesys.pinnedheaderlistview.SectionedBaseAdapter;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/**
 * Route and scanned inspection, a scanned device's records, device repair, maintenance against a
 * plan, against the PMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // The static field outlives a single test, and repairScreen and fromTodo set it to 0 to
        // force a sync; resetting it to the current time before every test keeps a 0 left by an
        // earlier test from leaking into the next.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", System.currentTimeMillis());
        // All fixed data the tests expect, such as device 81, repair bill 8, plan numbers and the
        // route's two points, comes from this seed file, so changing the file means changing the
        // assertions.
        server = TodoJobsTest.startServer("src/test/resources/jeez/inspection/inspection-pms.json");
    }

    @After
    public void stopServer() {
        // Stopping here pairs with the start in the @Before method, so every test reads only the
        // rows its own actions produced on top of the seed.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static Intent next(final Activity from) throws Exception {
        // A one-element array lets the lambda store what it found, since a lambda can only capture
        // effectively final locals; getNextStartedActivity removes the intent from the shadow's
        // queue, so the value has to be kept on the first non-null read.
        final Intent[] next = new Intent[1];
        // Polls until the activity has started something, which covers screens that open their
        // next screen only after an asynchronous lookup, as the scan screen does.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the first "records" row whose Kind matches, or null; optString yields an empty
     * string for a row without Kind, so such rows never match the non-empty kinds used here.
     */
    private JSONObject record(String kind) {
        for (JSONObject r : server.service().rows("records")) {
            if (kind.equals(r.optString("Kind"))) return r;
        }
        return null;
    }

    /**
     * Returns the first bill of the given entity other than the seeded bill 8, so it stays null
     * until the screen under test has sent a new bill; tests assert null before a save and
     * non-null after it.
     */
    private JSONObject newBill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            // optInt gives 0 for an absent field, so a row with no EntityID never matches the
            // positive ids the tests pass.
            if (b.optInt("EntityID") == entityId && b.optInt("ID") != 8) return b; // 8: the repair bill of the data
        }
        return null;
    }

    /** the input of the form row titled with the word */
    private static EditText titled(Activity a, String word) {
        // The caption is found anywhere in the window, and the assertion names the word in its
        // message when it does not appear.
        View v = TodoJobsTest.withText(a.getWindow().getDecorView(), word);
        assertNotNull(word, v);
        while (!(v instanceof TextBox)) v = (View) v.getParent();
        return ((TextBox) v).getEditText();
    }

    private static String text(Activity a, int id) {
        // Reads plain labels such as titles, device details and the item counters like 物料明细（1）,
        // where the number in brackets is the count of lines in the list.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ a scanned device's records

    private static SectionedBaseAdapter sections(PinnedHeaderListView list) {
        // With header views (the device details above the sections) ListView wraps its adapter in
        // a HeaderViewListAdapter; unwrapping reaches the sectioned adapter underneath.
        ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        // Null until the sectioned adapter is set, which lets waitFor predicates call this
        // repeatedly before the screen has loaded.
        return a instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) a : null;
    }

    /** the list position of a section's header (or, with row ≥ 0, of that row of the section) */
    private static int position(PinnedHeaderListView list, int section, int row) {
        // Walks every flat adapter position and keeps the first whose section matches; with row
        // below 0 it takes the section's header, otherwise a non-header row whose index inside the
        // section equals row.
        SectionedBaseAdapter s = sections(list);
        for (int p = 0; p < s.getCount(); p++) {
            if (s.getSectionForPosition(p) != section) continue;
            if (row < 0 ? s.isSectionHeader(p) : !s.isSectionHeader(p) && s.getPositionInSectionForPosition(p) == row) {
                // Adapter positions do not count list header views but ListView positions do, so
                // the header count is added; for example one header view and a section header at
                // adapter position 6 give list position 7.
                return p + list.getHeaderViewsCount();
            }
        }
        // A closed or empty section has no row 0, so asking for one before its rows have loaded
        // fails here; callers therefore wait for getCountForSection first.
        throw new AssertionError("no position for section " + section + " row " + row);
    }

    /** the first row of the section as the list shows it */
    private static View row(PinnedHeaderListView list, int section) {
        // Running pending main-looper work lets the list lay out newly loaded rows before a child
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt counts only children on screen, so the list position is shifted by the first
        // visible position; a row scrolled off screen gives null.
        return list.getChildAt(position(list, section, 0) - list.getFirstVisiblePosition());
    }

    /** a tap on a section header (it opens and loads the section) or on one of its rows */
    private static void tap(PinnedHeaderListView list, int section, int row) {
        // Calls the click listener directly with a freshly built view, using the position also as
        // the id, so the tap works whether or not the row is laid out on screen.
        int p = position(list, section, row);
        View v = list.getAdapter().getView(p, null, list);
        list.getOnItemClickListener().onItemClick(list, v, p, p);
    }

    private static DeviceInfoActivity deviceInfo(Intent opened) throws Exception {
        // setup() runs the whole create/start/resume sequence, after which the screen starts its
        // asynchronous load of the scanned device.
        final DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, opened).setup().get();
        final PinnedHeaderListView list = info.findViewById(R.id.pinnedListView);
        // All five sections are present before a test taps any of them; the tests use 0 for
        // maintenance plans, 1 for check records, 2 for maintenance records, 3 for repairs and 4
        // for inspections.
        waitFor(() -> sections(list) != null && sections(list).getSectionCount() == 5);
        return info;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedDeviceShowsItsRecordsAndEachOpensItsBill() throws Exception {
        // FeesJobsTest.scan hands the code to the scan screen; next then waits for whichever
        // screen that code resolves to.
        Intent opened = next(FeesJobsTest.scan("SB-DT001"));
        assertEquals(DeviceInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The scanned code resolves to device 81 of the seed, carried to the device screen inside
        // the serialized ScanEntity extra.
        assertEquals(81, ((ScanEntity) opened.getSerializableExtra("ScanEntity")).getDeviceID());

        final DeviceInfoActivity info = deviceInfo(opened);
        assertEquals("设备信息", text(info, R.id.titlestring));
        assertEquals("1号电梯", text(info, R.id.tv_device_name));
        assertEquals("DT001", text(info, R.id.tv_device_code_value));
        assertEquals("张三", text(info, R.id.tv_responsible_value));
        final PinnedHeaderListView list = info.findViewById(R.id.pinnedListView);
        assertTrue(list.getLastVisiblePosition() >= 4); // the device's sections show below its details

        // repair records: the row opens the repair bill with the device's code
        tap(list, 3, -1);
        // Opening a section loads its rows asynchronously, so the row tap waits until section 3
        // holds its single record; tapping earlier would fail in position.
        waitFor(() -> sections(list).getCountForSection(3) == 1);
        tap(list, 3, 0);
        // Read without waiting, because the row's click starts the bill screen within the same
        // call.
        Intent repair = shadowOf(info).getNextStartedActivity();
        assertEquals(EquipmentDetailInfo.class.getName(), repair.getComponent().getClassName());
        assertEquals(8, repair.getIntExtra("BillID", 0));
        assertEquals("DT001", repair.getStringExtra("DeviceCode"));
        final EquipmentDetailInfo bill = Robolectric.buildActivity(EquipmentDetailInfo.class, repair).setup().get();
        TodoJobsTest.besideWord(bill.findViewById(R.id.bt_back), "设备维修"); // the title shares the back button's row
        // The bill's fields are filled by one asynchronous load, so after waiting for the failure
        // text the other fields can be read directly.
        waitFor(() -> "轿门关不严".equals(((TextBox) bill.findViewById(R.id.FailureContent)).getText().toString()));
        assertEquals("WX0008", ((TextBox) bill.findViewById(R.id.BillNo)).getText().toString());
        assertEquals("更换门机皮带", ((TextBox) bill.findViewById(R.id.RepairContent)).getText().toString());
        under(bill, R.id.Remark, R.id.ly_detailZ); // the record's fields, then 明细 and 下载附件
        under(bill, R.id.ly_detailZ, R.id.ly_downloadZ);
        assertFalse(bill.findViewById(R.id.tv_dispatch_dealer).isShown()); // 当前处理人 only when the server names one

        // maintenance plans: the row opens the plan's workflow
        tap(list, 0, -1);
        // Sections open independently, so the repair section may stay open while the plans section
        // is expanded.
        waitFor(() -> sections(list).getCountForSection(0) == 1);
        TodoJobsTest.besideWord(row(list, 0).findViewById(R.id.tv_maintain_level), "保养级别"); // a record's values beside their captions
        tap(list, 0, 0);
        Intent plan = shadowOf(info).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.FlowInfoActivity.class.getName(), plan.getComponent().getClassName());
        // The plan row hands its workflow message id to the flow screen rather than opening a bill
        // screen.
        assertEquals(9, plan.getIntExtra("msgId", 0));

        // inspection records: the row opens the inspection with its record
        tap(list, 4, -1);
        waitFor(() -> sections(list).getCountForSection(4) == 1);
        tap(list, 4, 0);
        Intent inspected = shadowOf(info).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.deviceinfo.InspectionInfo.class.getName(), inspected.getComponent().getClassName());
        // The inspection row carries its whole record as a serialized extra, and the point name is
        // checked before the screen is built.
        assertEquals("电梯机房", ((jeez.pms.bean.ScanRecordBill) inspected.getSerializableExtra("scanRecord")).getPointName());
        final Activity checked = Robolectric.buildActivity(jeez.pms.mobilesys.deviceinfo.InspectionInfo.class, inspected).setup().get();
        // The point name arrives asynchronously; its appearance marks the end of the load before
        // layout and the bill number are checked.
        waitFor(() -> "电梯机房".equals(((TextBox) checked.findViewById(R.id.ShowName)).getText().toString()));
        TodoJobsTest.besideWord(checked.findViewById(R.id.bt_back), "巡检");
        under(checked, R.id.ScanTime, R.id.ly_detailZ); // the inspection's fields, then 明细 and 下载附件
        under(checked, R.id.ly_detailZ, R.id.ly_downloadZ);
        assertEquals("XJ0031", titled(checked, "单据编号").getText().toString()); // the inspection's bill number

        // maintenance records: the row opens the maintenance, its fields first
        tap(list, 2, -1);
        waitFor(() -> sections(list).getCountForSection(2) == 1);
        tap(list, 2, 0);
        // The started intent is passed straight to the builder, since this row's click also starts
        // its screen synchronously.
        Activity maintained = Robolectric.buildActivity(jeez.pms.mobilesys.deviceinfo.MaintainRecordDetailInfo.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> "BYJH-001".equals(titled(maintained, "计划编号").getText().toString())); // filled, each value under the caption naming it
        // Record and plan values each sit in a TextBox found through their caption, so a
        // relabelled caption breaks these lookups.
        assertEquals("21", titled(maintained, "记录编号").getText().toString());
        assertEquals("2026-11-20", titled(maintained, "计划日期").getText().toString()); // the plan's date
        TodoJobsTest.besideWord(maintained.findViewById(R.id.bt_back), "设备保养");
        TodoJobsTest.besideWord(((jeez.pms.view.TextBox3) maintained.findViewById(R.id.NowCurrentMaintian)).getEditText(), "计划内容");
        under(maintained, R.id.NowCurrentMaintian, R.id.ly_detailZ);
        under(maintained, R.id.ly_detailZ, R.id.ly_downloadZ);
        assertFalse(maintained.findViewById(R.id.tv_dispatch_dealer).isShown());
    }

    @Test
    public void checkRecordWithoutAWorkflowSaysThereIsNothingToOpen() throws Exception {
        // This test opens the device screen directly with a ScanCode extra instead of going
        // through the scan flow, so it logs in itself first.
        TodoJobsTest.login("1001");
        final DeviceInfoActivity info = deviceInfo(new Intent().putExtra("ScanCode", "SB-DT001"));
        final PinnedHeaderListView list = info.findViewById(R.id.pinnedListView);
        // Section 1 holds check records; its one row has no workflow to open.
        tap(list, 1, -1);
        waitFor(() -> sections(list).getCountForSection(1) == 1);
        tap(list, 1, 0);
        // A null next intent shows the row tap started no screen at all.
        assertNull(shadowOf(info).getNextStartedActivity());
        // collapsing the section drops its rows
        tap(list, 1, -1);
        assertEquals(0, sections(list).getCountForSection(1));
    }

    // ------------------------------------------------------------------ device repair

    private DeviceActivity repairScreen(Intent in) throws Exception {
        // Logs in as 1001 each time, so a caller that logged in as someone else ends up as 1001
        // here.
        TodoJobsTest.login("1001");
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the sync brings the failure types down
        final DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, in).setup().get();
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "设备维修");
        // DropdownList wraps a Spinner; its adapter is filled from the synced failure types.
        final Spinner types = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_faulttype)).getSp();
        // The spinner holds both failure types before the screen is returned, so callers can
        // select index 1 at once.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        return screen;
    }

    // on 明细's line the picture says what a tap there does: a new repair's materials show (收起), a repair record's are folded (展开)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repairsSayWhatTappingTheirDetailsDoes() throws Exception {
        // A new repair with no extras and the seeded repair record 8 go through the same checks,
        // their expected state told apart only by the folded flag.
        DeviceActivity repair = repairScreen(new Intent());
        Activity record = Robolectric.buildActivity(EquipmentDetailInfo.class, new Intent().putExtra("BillID", 8).putExtra("DeviceCode", "DT001")).setup().get();
        for (Activity a : new Activity[] {repair, record}) {
            android.widget.ImageView toggle = a.findViewById(R.id.iv_detailZ);
            TodoJobsTest.besideWord(toggle, "明细");
            // Only the record starts folded, so the expectations flip between the two screens.
            boolean folded = a == record;
            // Before the tap a folded screen shows the expand picture and an open one the collapse
            // picture.
            assertTrue(AdminJobsTest.shows(toggle, folded ? R.drawable.jeez_w_expand : R.drawable.jeez_w_collapse));
            TodoJobsTest.tapWord(a.getWindow().getDecorView(), "明细");
            // After tapping 明细 the materials list is shown exactly when the screen started folded:
            // the record opens and the new repair closes.
            assertEquals(folded, a.findViewById(R.id.lv_material).isShown());
            // The picture follows the new state, so each tap swaps expand and collapse.
            assertTrue(AdminJobsTest.shows(toggle, folded ? R.drawable.jeez_w_collapse : R.drawable.jeez_w_expand));
        }
        TodoJobsTest.besideWord(record.findViewById(R.id.iv_downloadZ), "下载附件"); // the files' line too
    }

    @Test
    public void newRepairOfThePickedDeviceIsSentWithItsFaultMaterialAndResponsiblePerson() throws Exception {
        TodoJobsTest.login("1001");
        // the device screen's repair section "+" opens a new repair
        final DeviceInfoActivity info = deviceInfo(new Intent().putExtra("ScanCode", "SB-DT001"));
        // The repair section's "+" belongs to the header and is not a row, so the test fetches the
        // list's header click listener from its private field by reflection and calls it for
        // section 3 at that header's list position.
        PinnedHeaderListView list = info.findViewById(R.id.pinnedListView);
        ((PinnedHeaderListView.OnHeaderClickListener) ReflectionHelpers.getField(list, "mOnHeaderClickListener"))
                .headerViewClick(3, position(list, 3, -1), 1);
        // Taken without waiting, since the header click starts the repair screen synchronously.
        Intent fresh = shadowOf(info).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), fresh.getComponent().getClassName());

        // repairScreen logs in again and forces a sync so the failure types are there for this new
        // bill.
        final DeviceActivity screen = repairScreen(fresh);
        assertFalse(screen.findViewById(R.id.btnPhoto).isShown()); // one 拍照: the approver's shows on a bill to approve
        assertFalse(screen.findViewById(R.id.et_reason).isShown()); // the handling fields show after the first approval
        TodoJobsTest.besideWord(screen.findViewById(R.id.imgbtn_responsor), "负责人");
        // The device picker button opens the data-source screen over the archive that the sync
        // brought down.
        screen.findViewById(R.id.imgbtn_devicescan).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.SelectedDataSourceActivity.class.getName(), pick.getComponent().getClassName());
        Activity devices = Robolectric.buildActivity(jeez.pms.mobilesys.SelectedDataSourceActivity.class, pick).setup().get();
        TodoJobsTest.besideWord(devices.findViewById(R.id.bt_back), "请选择设备");
        TodoJobsTest.besideWord(devices.findViewById(R.id.iv_scancode), "请选择设备"); // 扫码 and 确定 stand in the title row
        TodoJobsTest.besideWord(devices.findViewById(R.id.tv_edit), "请选择设备");
        ListView archive = devices.findViewById(R.id.lv_data); // the sync brings the device archive down
        // Three devices in the archive; index 2 picked below is the one whose code KT003 is
        // checked after the result returns.
        assertEquals(3, archive.getAdapter().getCount());
        assertEquals("搜索", String.valueOf(((EditText) devices.findViewById(R.id.filter_edit)).getHint())); // the filter box says so, above the devices
        under(devices, R.id.filter_edit, R.id.lv_data);
        archive.performItemClick(archive.getAdapter().getView(2, null, archive), 2, 2); // 3号客梯
        // Picking a row finishes the picker, whose result code and intent are then passed back to
        // the repair screen by hand.
        assertTrue(devices.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        Spinner types = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_faulttype)).getSp();
        // Index 1 is the second failure type, whose name 门机故障 is later looked for in the sent
        // bill.
        types.setSelection(1);
        assertEquals("KT003", titled(screen, "设备编号").getText().toString());
        titled(screen, "故障描述").setText("轿门关不严");
        titled(screen, "备注").setText("门机皮带老化"); // sent as Description, which the repair record shows as 备注

        screen.findViewById(R.id.imgbtn_responsor).performClick();
        // Only the starting of the worker picker is checked; the chosen employee is handed back
        // directly with result code 1 and an employee extra.
        Intent who = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.WorkerSelectActivity.class.getName(), who.getComponent().getClassName());
        Employee e = new Employee();
        e.setName("李四");
        e.setNumber("1002");
        shadowOf(screen).receiveResult(who, 1, new Intent().putExtra("employee", e));

        // Adds one material line, which the counter beside 明细 reports as 1.
        pickMaterial(screen, R.id.bt_addMaterial);
        assertEquals("物料明细（1）", text(screen, R.id.tv_detailZ));
        under(screen, R.id.sp_faulttype, R.id.ly_detailZ); // the form reads: fields, 明细, attachments, buttons
        under(screen, R.id.av_device, R.id.btn_faultsave);
        assertFalse(screen.findViewById(R.id.tv_device_dealer).isShown()); // 当前处理人 shows once the server names one

        // a material needs its count
        screen.findViewById(R.id.btn_faultsave).performClick();
        // The save is refused while the material's count is empty; the alert arrives through a
        // toast, so the test waits for it.
        waitFor(() -> "所添加的物料档案数量不能为0".equals(latestAlert()));
        // The refused save leaves the server without a new bill for this entity.
        assertNull(newBill(2270395));
        ListView used = screen.findViewById(R.id.lv_material);
        ((android.widget.EditText) used.getAdapter().getView(0, null, used).findViewById(R.id.tv_material_count)).setText("2");

        // After the count is entered as 2 the same button sends the bill and closes the screen.
        screen.findViewById(R.id.btn_faultsave).performClick();
        waitFor(screen::isFinishing);
        // Result code 2 is what the screen returns on a successful save.
        assertEquals(2, shadowOf(screen).getResultCode());
        JSONObject sent = newBill(2270395);
        assertNotNull(sent);
        // The sent bill is checked partly as raw JSON text, which passes wherever in the object
        // the device code, failure type and material name appear.
        String s = sent.toString();
        assertTrue(s, s.contains("KT003"));
        assertTrue(s, s.contains("门机故障"));
        assertEquals("轿门关不严", sent.optString("Failurecontent"));
        assertEquals("门机皮带老化", sent.optString("Description"));
        assertTrue(s, s.contains("门机皮带"));
        // A nested object for EmployeeID turns into -1, so the assertion fails showing the whole
        // bill instead of reading a number out of an object.
        assertEquals(s, 12, sent.optJSONObject("EmployeeID") == null ? sent.optInt("EmployeeID") : -1);

        // 李四 opens it from his to-do list (its row, the newest 设备维修), reads it filled and agrees
        final DeviceActivity approve = fromTodo("设备维修", DeviceActivity.class);
        final EditText cause = ((TextBox) approve.findViewById(R.id.et_faultdesc)).getEditText();
        // The cause box holds the Description sent above, so reading it back confirms the field
        // mapping in both directions.
        waitFor(() -> "门机皮带老化".equals(cause.getText().toString()));
        assertEquals("轿门关不严", ((TextBox) approve.findViewById(R.id.et_faultcase)).getEditText().getText().toString());
        assertEquals("KT003", ((TextBox) approve.findViewById(R.id.device_billNu)).getEditText().getText().toString());
        assertEquals("3号客梯", ((jeez.pms.view.AutoCompleteTextBox) approve.findViewById(R.id.auto_device)).getAuto().getText().toString());
        assertEquals("李四", ((jeez.pms.view.AutoCompleteTextBox) approve.findViewById(R.id.auto_responsor)).getAuto().getText().toString());
        assertEquals("物料明细（1）", text(approve, R.id.tv_detailZ));
        // On the approver's screen the materials start folded, so 明细 is tapped before the first
        // line is measured.
        TodoJobsTest.tapWord(approve.getWindow().getDecorView(), "明细");
        // 160.0 matches the count of 2 entered before saving times the 80.0 unit price the
        // maintenance test reads for the same material.
        lineUnderDetails(approve, R.id.tv_material_ammount, "金额", "160.0");
        under(approve, R.id.lv_material, R.id.et_sug); // the opinion and 同意 come after the materials
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor(approve::isFinishing);
        // The success message comes as a toast once the approval finishes and the screen closes.
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
    }

    /** the material list of the button picks 门机皮带 */
    private static void pickMaterial(Activity screen, int button) throws Exception {
        // The button differs by screen, such as bt_addMaterial on the repair form and
        // tv_detailZAdd on maintenance, but both open the material picker.
        screen.findViewById(button).performClick();
        Intent materials = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.MaterialActivity.class.getName(), materials.getComponent().getClassName());
        final jeez.pms.mobilesys.MaterialActivity picker = Robolectric.buildActivity(jeez.pms.mobilesys.MaterialActivity.class, materials).setup().get();
        final ListView stock = picker.findViewById(R.id.lv_list);
        // The material list loads asynchronously; two entries are expected before index 1 is
        // picked.
        waitFor(() -> stock.getAdapter() != null && stock.getAdapter().getCount() == 2);
        stock.performItemClick(stock.getAdapter().getView(1, null, stock), 1, 1); // 门机皮带
        picker.findViewById(R.id.tv_confirm).performClick();
        // Confirming finishes the picker, and its result is then fed back to the calling screen by
        // hand.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(materials, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** the second view lies under the first */
    static void under(Activity a, int upper, int lower) {
        // Idling the main looper first makes the layout current before on-screen positions are
        // compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] u = new int[2], l = new int[2];
        a.findViewById(upper).getLocationOnScreen(u);
        a.findViewById(lower).getLocationOnScreen(l);
        // Passes when the lower view's top is at or below the upper view's bottom; horizontal
        // positions are not compared, so side-by-side views with stacked tops still pass.
        assertTrue(l[1] >= u[1] + a.findViewById(upper).getHeight());
    }

    /** the first material line lies under 明细's line, the value beside its caption */
    private static void lineUnderDetails(Activity a, int id, String caption, String value) {
        // Layout is brought up to date before the first visible material line is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt(0) is the first laid-out line, so the materials must be shown when this is
        // called.
        View line = ((ListView) a.findViewById(R.id.lv_material)).getChildAt(0), details = a.findViewById(R.id.ly_detailZ);
        int[] l = new int[2], d = new int[2];
        line.getLocationOnScreen(l);
        details.getLocationOnScreen(d);
        // The line must start at or below the bottom of the 明细 row, the same test as under but on
        // a list child.
        assertTrue(l[1] >= d[1] + details.getHeight());
        assertEquals(value, ((TextView) line.findViewById(id)).getText().toString());
        // The value is checked both for its text and for sitting beside its caption in the line.
        TodoJobsTest.besideWord(line.findViewById(id), caption);
    }

    @Test
    public void repairWithoutADeviceIsNotSent() throws Exception {
        // A new repair screen with no device picked, only a failure description typed.
        DeviceActivity screen = repairScreen(new Intent());
        ((TextBox) screen.findViewById(R.id.et_faultcase)).getEditText().setText("轿门关不严");
        screen.findViewById(R.id.btn_faultsave).performClick();
        waitFor(() -> true);
        // The screen stays open and no new bill reaches the server when no device is set.
        assertFalse(screen.isFinishing());
        assertNull(newBill(2270395));
    }

    /** 李四 opens the newest row of his to-do list, once the start's sync has brought the failure types */
    private static <T extends Activity> T fromTodo(String row, Class<T> type) throws Exception {
        // The to-do rows belong to the user, so the approver 1002 logs in before the work screen
        // is built.
        TodoJobsTest.login("1002");
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L); // the sync brings the failure types down
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        // The start's sync ends by firing either the ok or the failed listener; both add to the
        // list, so either outcome ends the wait.
        final java.util.List<Object> synced = new java.util.ArrayList<>();      // the user waits for the start's sync to end
        ((BaseActivity) myWork).OkListenerSource.addListener((s, e) -> synced.add(e));
        ((BaseActivity) myWork).FailedListenerSource.addListener((s, e) -> synced.add(e));
        final ListView todo = (ListView) myWork.findViewById(R.id.country_lvcountry);
        // Three conditions must all hold: the sync has ended, the to-do list has an adapter and
        // the wanted row appears in it.
        waitFor(() -> !synced.isEmpty() && todo.getAdapter() != null && FeesJobsTest.indexOf(todo, row) >= 0);
        // FeesJobsTest.tapAndOpen taps the row and builds the screen of the given type from the
        // intent it starts.
        return FeesJobsTest.tapAndOpen(myWork, todo, row, type);
    }

    @Test
    public void repairFromTheTodoListShowsTheBillAndIsHandled() throws Exception {
        // This test takes the seeded repair bill 8 from the to-do list; no new bill is sent first.
        final DeviceActivity screen = fromTodo("设备维修", DeviceActivity.class);
        final EditText device = ((jeez.pms.view.AutoCompleteTextBox) screen.findViewById(R.id.auto_device)).getAuto();
        // The device name arrives asynchronously; once it shows, the other bill fields are read
        // directly.
        waitFor(() -> "1号电梯".equals(device.getText().toString()));
        assertEquals("轿门关不严", ((TextBox) screen.findViewById(R.id.et_faultcase)).getEditText().getText().toString());
        assertEquals("WX0008", ((TextBox) screen.findViewById(R.id.et_device_billNO)).getEditText().getText().toString());
        final Spinner types = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_faulttype)).getSp();
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        // The failure type is selected from the bill once the synced types fill the spinner.
        assertEquals("门机故障", types.getSelectedItem());
        assertFalse(screen.findViewById(R.id.btn_fault_delete).isShown()); // 删除 is for a new or kept bill, not one to approve

        // assertEquals on the two EditText objects checks that the 故障原因 caption sits in the same
        // TextBox as et_reason, so typing into it fills that field.
        assertEquals("故障原因 captions Reason", ((TextBox) screen.findViewById(R.id.et_reason)).getEditText(), titled(screen, "故障原因")); // the record names Reason 故障原因
        ((TextBox) screen.findViewById(R.id.et_reason)).getEditText().setText("门机皮带老化");
        ((TextBox) screen.findViewById(R.id.et_fixresult)).getEditText().setText("更换门机皮带");
        ((EditText) screen.findViewById(R.id.et_sug)).setText("已修好");
        // Agreeing sends the handling fields together with the opinion and closes the screen.
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        JSONObject w = null;
        // Keeps the last work row with message 7; if none existed, w stays null and the next line
        // throws instead of failing an assertion.
        for (JSONObject r : server.service().rows("work")) if (r.optInt("MsgID") == 7) w = r;
        // The work item is marked done and carries the opinion typed into et_sug.
        assertTrue(w.toString(), w.optBoolean("Done"));
        assertEquals("已修好", w.optString("Opinion"));
        JSONObject bill = null;
        // The seeded bill 8 is updated in place, so the handling text appears in that row rather
        // than in a new bill.
        for (JSONObject b : server.service().rows("bills")) if (b.optInt("ID") == 8) bill = b;
        assertTrue(bill.toString(), bill.toString().contains("更换门机皮带"));
    }

    // ------------------------------------------------------------------ maintenance against a plan

    /** the device box's name reads on one line, clear of the 选择 and 扫码 pictures over its right end */
    private static void deviceOnOneLine(Activity a, String name) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reads the EditText inside the device TextBox, where the device name is shown after a
        // scan.
        EditText box = ((TextBox) a.findViewById(R.id.et_device)).getEditText();
        assertEquals(name, box.getText().toString());
        // One line means the name fits the box's width without wrapping.
        assertEquals(1, box.getLineCount());
        int[] b = new int[2], p = new int[2];
        box.getLocationOnScreen(b);
        a.findViewById(R.id.imgbtn_device).getLocationOnScreen(p);
        // The text area's right edge (left position plus width minus right padding) must not pass
        // the left edge of the picker picture.
        assertTrue(b[0] + box.getWidth() - box.getPaddingRight() <= p[0]);
        EditText plan = ((TextBox) a.findViewById(R.id.et_plannum)).getEditText(); // the name stands above its box's line, as the plan number does
        // Compares the space under the baseline in both boxes, so the device name sits no lower in
        // its box than the plan number does in its own.
        assertTrue(box.getHeight() - box.getBaseline() >= plan.getHeight() - plan.getBaseline());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedDeviceBringsItsPlanAndTheMaintenanceIsSent() throws Exception {
        TodoJobsTest.login("1001");
        // The maintenance screen is opened with an empty intent, so the device comes only from the
        // scan.
        final DeviceMaintainActivity screen = Robolectric.buildActivity(DeviceMaintainActivity.class, new Intent()).setup().get();
        TodoJobsTest.besideWord(screen.findViewById(R.id.bt_back), "设备保养");
        screen.findViewById(R.id.imgbtn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The result is sent as RESULT_CANCELED yet carries the code, and the plan still loads, so
        // the screen reads bar_code without needing RESULT_OK.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("bar_code", "KT003"));

        final EditText planNo = ((TextBox) screen.findViewById(R.id.et_plannum)).getEditText();
        // The plan number for the scanned device arrives asynchronously and marks the end of the
        // lookup.
        waitFor(() -> "BYJH-002".equals(planNo.getText().toString()));
        deviceOnOneLine(screen, "3号客梯");
        final ListView items = screen.findViewById(R.id.lv_maintain_content);
        // The plan's items load after the plan itself; one item is expected.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        Spinner dates = ((jeez.pms.view.DropdownList) screen.findViewById(R.id.sp_executionplan)).getSp(); // the plan's second date
        // Choosing another date reloads the items behind a dialog; the wait lasts until that
        // dialog is hidden.
        dates.setSelection(1);
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // its items come again
        assertEquals("保养项目（1）", text(screen, R.id.tv_maintain_content));
        TodoJobsTest.besideWord(screen.findViewById(R.id.imgbtn_plannum), "计划编号");

        // nothing checked yet
        ((TextBox) screen.findViewById(R.id.et_startdate)).getEditText().setText("2026-12-20 09:00");
        // The alert is read without waiting, so this check runs synchronously inside the click.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择保养项目", latestAlert());
        assertNull(newBill(2270392));

        // Tapping the built row view checks the item, which the later save needs.
        View row = items.getAdapter().getView(0, null, items);
        row.performClick();
        pickMaterial(screen, R.id.tv_detailZAdd); // the material line shows under 明细
        lineUnderDetails(screen, R.id.tv_material_price, "单价", "80.0");
        TodoJobsTest.besideWord(screen.findViewById(R.id.iv_maintain_content), "保养内容");
        under(screen, R.id.lv_maintain_content, R.id.ly_detailZ);
        under(screen, R.id.av_devicemaintian, R.id.btn_save);
        ListView used = screen.findViewById(R.id.lv_material);
        ((android.widget.EditText) used.getAdapter().getView(0, null, used).findViewById(R.id.tv_material_count)).setText("1");
        ((TextBox) screen.findViewById(R.id.et_completedate)).getEditText().setText("2026-12-20 11:00");
        ((TextBox) screen.findViewById(R.id.et_explain)).getEditText().setText("钢丝绳已调整");
        // With an item checked and a material counted, the save goes through and closes the
        // screen.
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        JSONObject sent = newBill(2270392);
        assertNotNull(sent);
        // The sent bill is matched as JSON text, so each fragment only needs to appear somewhere
        // in it.
        String s = sent.toString();
        assertTrue(s, s.contains("52"));
        assertTrue(s, s.contains("钢丝绳"));
        assertTrue(s, s.contains("2026-12-20 09:00"));

        // 李四 opens it from his to-do list, reads it filled from its plan and agrees
        final DeviceMaintainActivity approve = fromTodo("设备保养", DeviceMaintainActivity.class);
        final EditText plan = ((TextBox) approve.findViewById(R.id.et_plannum)).getEditText();
        // startsWith allows the approver's plan box to show more text after the plan number.
        waitFor(() -> plan.getText().toString().startsWith("BYJH-002"));
        deviceOnOneLine(approve, "3号客梯");
        // The approver's screen hides the delete and photo buttons that the form used to send the
        // bill shows.
        assertFalse(approve.findViewById(R.id.btn_device_delete).isShown()); // the approver's screen has no 删除 and one 拍照
        assertFalse(approve.findViewById(R.id.btn_devicePhoto).isShown());
        under(approve, R.id.ly_detailZ, R.id.et_sug);
        // The second plan date chosen before saving is the one selected when the bill is read
        // back.
        assertEquals("2026-12-29", ((jeez.pms.view.DropdownList) approve.findViewById(R.id.sp_executionplan)).getSp().getSelectedItem());
        assertEquals("季保", ((TextBox) approve.findViewById(R.id.et_maintaintype)).getEditText().getText().toString());
        assertEquals("电梯", ((TextBox) approve.findViewById(R.id.et_devicetype)).getEditText().getText().toString()); // the plan's 设备类型, read back
        // Start and completion times come back exactly as typed, so the bill keeps them as text.
        assertEquals("2026-12-20 09:00", ((TextBox) approve.findViewById(R.id.et_startdate)).getEditText().getText().toString());
        assertEquals("2026-12-20 11:00", ((TextBox) approve.findViewById(R.id.et_completedate)).getEditText().getText().toString());
        assertEquals("钢丝绳已调整", ((TextBox) approve.findViewById(R.id.et_explain)).getEditText().getText().toString());
        approve.findViewById(R.id.btn_agree).performClick();
        waitFor(approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceWithoutAPlanSaysSo() throws Exception {
        TodoJobsTest.login("1001");
        // Same start as the maintenance test, but the scanned code is one the seed has no plan
        // for.
        final DeviceMaintainActivity screen = Robolectric.buildActivity(DeviceMaintainActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.imgbtn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("bar_code", "NOPLAN"));
        // The lookup answers asynchronously, and the test waits for the message that the device
        // has no plan.
        waitFor(() -> "没有当前设备的保养计划".equals(latestAlert()));
        // With no plan found the plan number stays empty rather than keeping an earlier value.
        assertEquals("", ((TextBox) screen.findViewById(R.id.et_plannum)).getEditText().getText().toString());
    }

    // ------------------------------------------------------------------ a route inspection

    /** the inspection screen's scan button and the scanner's answer */
    private static void scanPoint(InspectionPointItemActivity point, String code) {
        // Presses the point screen's scan button, checks that the scanner screen is started and
        // answers with the code.
        point.findViewById(R.id.ibtn_insScanCode).performClick();
        Intent scan = shadowOf(point).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // As on the maintenance screen, the code travels with RESULT_CANCELED, and the point
        // screen reads it anyway.
        shadowOf(point).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("bar_code", code));
    }

    private java.util.List<JSONObject> records(String kind) {
        // Unlike record, this returns every matching row in table order, so tests can count
        // uploads and look at the latest.
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject r : server.service().rows("records")) if (kind.equals(r.optString("Kind"))) out.add(r);
        return out;
    }

    /** downloads today's rounds on the bill screen, opens the one round and its first point */
    private static Intent downloadAndOpenTheFirstPoint() throws Exception {
        // the work module's service grid opens the inspection tasks
        jeez.pms.mobilesys.WorkModuleActivity wm = Robolectric.buildActivity(jeez.pms.mobilesys.WorkModuleActivity.class).setup().get();
        // The service grid's icons carry their drawable id as a tag; the loop matches the
        // inspection icon by that id as text.
        android.widget.GridView grid = wm.findViewById(R.id.serviceGridView);
        Intent tasks = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View icon = grid.getAdapter().getView(i, null, grid);
            if (String.valueOf(R.drawable.ic_xunjian_default).equals(String.valueOf(icon.getTag()))) {
                // Every match is clicked and tasks keeps the last started intent; no match leaves
                // it null, which the next assertion reports.
                wm.onItemClick(grid, icon, i, i);
                tasks = shadowOf(wm).getNextStartedActivity();
            }
        }
        assertNotNull("no inspection icon in the service grid", tasks);
        assertEquals(jeez.pms.mobilesys.inspection.EquipmentBillActivity.class.getName(), tasks.getComponent().getClassName());
        final jeez.pms.mobilesys.inspection.EquipmentBillActivity bills =
                Robolectric.buildActivity(jeez.pms.mobilesys.inspection.EquipmentBillActivity.class, tasks).setup().get();
        // The download asks for an end date in an alert dialog, and its positive button accepts
        // the date it offers.
        bills.findViewById(R.id.btn_downloadInspection).performClick();
        android.app.AlertDialog endDate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        endDate.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // today
        final ListView list = bills.findViewById(R.id.lv_equipmentBill);
        // The download is asynchronous; one round in the list marks its end.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View billRow = list.getAdapter().getView(0, null, list);
        assertEquals("地下室巡检线", ((TextView) billRow.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("2026-12-17 08:00~12:00", ((TextView) billRow.findViewById(R.id.tv_item_sub)).getText().toString());

        // Tapping the round opens its route, which lists the points to inspect in order.
        list.performItemClick(billRow, 0, 0);
        Intent route = shadowOf(bills).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.inspection.InspectionLineShowActivity.class.getName(), route.getComponent().getClassName());
        final jeez.pms.mobilesys.inspection.InspectionLineShowActivity line =
                Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionLineShowActivity.class, route).setup().get();
                TodoJobsTest.besideWord(line.findViewById(R.id.bt_back), "巡检线路");
        final ListView points = line.findViewById(R.id.mListView);
        // Two points on the route; the first opens below and the second follows after saving the
        // first.
        assertEquals(2, points.getAdapter().getCount());
        assertEquals("1号消防泵", ((TextView) points.getAdapter().getView(0, null, points).findViewById(R.id.tvPoiName)).getText().toString());
        assertEquals("配电房", ((TextView) points.getAdapter().getView(1, null, points).findViewById(R.id.tvPoiName)).getText().toString());
        TextView locate = points.getAdapter().getView(0, null, points).findViewById(R.id.bt_location); // 定位 reads on its bar
        assertEquals("定位", locate.getText().toString());
        // The 定位 text colour against the bar's fill must reach a contrast ratio of at least 4.5;
        // getCurrent picks the drawable for the bar's present state before its colour is read.
        assertTrue(TodoJobsTest.contrast(locate.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) locate.getBackground().getCurrent()).getColor().getDefaultColor()) >= 4.5);

        // Tapping the first point starts the point screen, whose intent is returned unopened so
        // each test builds the screen its own way.
        points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
        Intent first = shadowOf(line).getNextStartedActivity();
        assertEquals(InspectionPointItemActivity.class.getName(), first.getComponent().getClassName());
        return first;
    }

    @Test
    public void routeIsDownloadedAndItsPointsAreInspectedInTurnWithItemsAndPictures() throws Exception {
        TodoJobsTest.login("1001");
        Intent first = downloadAndOpenTheFirstPoint();
        // The first point opens with its two items and both names from the route.
        final InspectionPointItemActivity point = Robolectric.buildActivity(InspectionPointItemActivity.class, first).setup().get();
        assertEquals("消防泵房", ((TextBox) point.findViewById(R.id.tvPointName)).getText().toString());
        assertEquals("1号消防泵", ((TextBox) point.findViewById(R.id.tvName)).getText().toString());
        TodoJobsTest.besideWord(point.findViewById(R.id.bt_back), "地下室巡检线");
        final ListView items = point.findViewById(R.id.lvInspectionItems);
        assertEquals(2, items.getAdapter().getCount());
        // The items must be laid out before getChildAt can return the two rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TodoJobsTest.besideWord(items.getChildAt(0).findViewById(R.id.etMeasureValue), "测量值"); // a measured item's box has its caption, the other item no box
        assertFalse(items.getChildAt(1).findViewById(R.id.etMeasureValue).isShown());
        TodoJobsTest.besideWord(point.findViewById(R.id.autoEquip), "条码");
        TodoJobsTest.besideWord(point.findViewById(R.id.slipbutton), "离线巡检"); // the offline switch says what it is
        assertFalse(point.findViewById(R.id.tv_edit).isShown()); // no blank line where a scanned point shows 基本信息

        // the point's code has to be scanned
        point.findViewById(R.id.btnInspectionSave).performClick();
        // Saving before the point's code is scanned is refused with a barcode-mismatch alert, read
        // synchronously.
        assertEquals("条码不匹配，请重新扫描", latestAlert());
        // EQ-005 is the code the first point expects, and it later appears in the saved record.
        scanPoint(point, "EQ-005");

        // a picture of the first item, through the item's picture screen
        View pressure = items.getAdapter().getView(0, null, items);
        // The picture area of the first item is visible, so it can be tapped to open the item's
        // picture screen.
        assertEquals(View.VISIBLE, pressure.findViewById(R.id.rl_addaccessories).getVisibility());
        pressure.findViewById(R.id.rl_addaccessories).performClick();
        Intent pictures = shadowOf(point).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.inspection.InspectionPictureActivity.class.getName(), pictures.getComponent().getClassName());
        Activity pictureScreen = Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionPictureActivity.class, pictures).setup().get();
        TodoJobsTest.besideWord(pictureScreen.findViewById(R.id.bt_back), "图片");
        TodoJobsTest.besideWord(pictureScreen.findViewById(R.id.tv_edit), "图片"); // 完成 stands in the title row
        assertFalse(Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionPictureActivity.class, new Intent(pictures).putExtra("type", 0)).setup().get().findViewById(R.id.tv_edit).isShown()); // opened to look (type 0, a point already done): no 完成
        // A small file in the app's cache directory; only its name is later looked for in the
        // uploaded record.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gauge.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 4, 5, 6});
        ((jeez.pms.view.AccessoryView) pictureScreen.findViewById(R.id.av_insp_detail)).updateAccessoryView(photo.getPath());
        // 完成 finishes the picture screen with the picture list as its result, which is passed back
        // to the point screen by hand.
        pictureScreen.findViewById(R.id.tv_edit).performClick();
        assertTrue(pictureScreen.isFinishing());
        shadowOf(point).receiveResult(pictures, shadowOf(pictureScreen).getResultCode(), shadowOf(pictureScreen).getResultIntent());

        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.etMeasureValue)).setText("0.4");
        point.findViewById(R.id.btnInspectionSave).performClick();
        // Saving uploads asynchronously; the first Inspection record marks its arrival.
        waitFor(() -> records("Inspection").size() == 1);
        String s = records("Inspection").get(0).toString();
        assertTrue(s, s.contains("0.4"));
        assertTrue(s, s.contains("EQ-005"));
        assertTrue(s, s.contains("gauge.jpg"));

        // the screen goes on to the next point of the route
        waitFor(() -> "配电房".equals(((TextBox) point.findViewById(R.id.tvPointName)).getText().toString()));
        // The second point has one item, so the item list was reloaded for that point.
        assertEquals(1, items.getAdapter().getCount());
        scanPoint(point, "XJ-P005");
        point.findViewById(R.id.btnInspectionSave).performClick();
        // Saving the last point closes the screen and sends the second record.
        waitFor(point::isFinishing);
        assertEquals(2, records("Inspection").size());
        assertTrue(records("Inspection").get(1).toString().contains("XJ-P005"));
        // The result code tells the route screen the whole round is finished.
        assertEquals(InspectionPointItemActivity.Finish_Inspection_Task, shadowOf(point).getResultCode());
        // the finished round leaves the phone
        jeez.pms.common.InspectionDb db = new jeez.pms.common.InspectionDb();
        assertTrue(db.getInspectionBillsList().isEmpty());
        jeez.pms.common.DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void pointInspectedOfflineIsKeptAndUploadedFromTheList() throws Exception {
        TodoJobsTest.login("1001");
        Intent first = downloadAndOpenTheFirstPoint();
        // the bill screen's offline switch
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("Inspect", true).commit();
        final InspectionPointItemActivity point = Robolectric.buildActivity(InspectionPointItemActivity.class, first).setup().get();
        scanPoint(point, "EQ-005");
        ListView items = point.findViewById(R.id.lvInspectionItems);
        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.etMeasureValue)).setText("0.35");
        point.findViewById(R.id.btnInspectionSave).performClick();
        // Even offline the screen moves on to the next point after saving.
        waitFor(() -> "配电房".equals(((TextBox) point.findViewById(R.id.tvPointName)).getText().toString()));
        // Nothing reached the server while offline.
        assertTrue(records("Inspection").isEmpty());

        // The kept-inspection list shows the one point saved on the phone.
        final Activity kept = Robolectric.buildActivity(jeez.pms.mobilesys.inspection.InspectionListActivity.class).setup().get();
        TodoJobsTest.besideWord(kept.findViewById(R.id.bt_back), "巡检任务列表");
        final ListView list = kept.findViewById(R.id.lv_inspection_list);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(kept.findViewById(R.id.pb_inspection_list).isShown()); // no upload under way: no progress bar
        kept.findViewById(R.id.submit).performClick();
        // Submitting uploads the kept point; the wait lasts until the server holds it and the list
        // has emptied.
        waitFor(() -> records("Inspection").size() == 1 && list.getAdapter().getCount() == 0);
        String s = records("Inspection").get(0).toString();
        assertTrue(s, s.contains("0.35"));
        assertTrue(s, s.contains("1号消防泵"));
    }

    // ------------------------------------------------------------------ inspection of a scanned point

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedPointIsInspectedWithItsItemsAndAPicture() throws Exception {
        // Scanning a point code opens the point screen directly, with no route or download.
        Intent opened = next(FeesJobsTest.scan("XJ-P002"));
        assertEquals(InspectionPointItemActivity.class.getName(), opened.getComponent().getClassName());
        final InspectionPointItemActivity point = Robolectric.buildActivity(InspectionPointItemActivity.class, opened).setup().get();
        assertEquals("消防泵房", ((TextBox) point.findViewById(R.id.tvPointName)).getText().toString());
        final ListView items = point.findViewById(R.id.lvInspectionItems);
        assertEquals(2, items.getAdapter().getCount());
        // A scanned point has no offline switch, so its saves always go to the server.
        assertFalse(point.findViewById(R.id.slipbutton).isShown()); // a scanned point is always inspected online: no offline switch

        // the measured item needs its value
        point.findViewById(R.id.btnInspectionSave).performClick();
        // Saving with no result and no remark is refused, read synchronously.
        assertEquals("请填写备注或者巡检项目的结果", latestAlert());
        assertNull(record("Inspection"));

        // The concrete adapter class is used so the first item's view can be built with its
        // measure box.
        jeez.pms.adapter.InspectionPointItemsAdapter1 a = (jeez.pms.adapter.InspectionPointItemsAdapter1) items.getAdapter();
        View first = a.getView(0, null, items);
        ((EditText) first.findViewById(R.id.etMeasureValue)).setText("0.42");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pump.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        ((jeez.pms.view.AccessoryView) point.findViewById(R.id.av_checkwork)).updateAccessoryView(photo.getPath());
        point.findViewById(R.id.btnInspectionSave).performClick();
        // A scanned point is a single stop, so one save closes the screen.
        waitFor(point::isFinishing);
        String s = record("Inspection").toString();
        assertTrue(s, s.contains("0.42"));
        assertTrue(s, s.contains("XJ-P002"));
        assertTrue(s, s.contains("pump.jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedPointKeepsItsItemsWhenRecreated() throws Exception {
        Intent opened = next(FeesJobsTest.scan("XJ-P002"));
        // recreate() tears the activity down and builds it again, and the items list must still
        // hold both items afterwards.
        InspectionPointItemActivity point = Robolectric.buildActivity(InspectionPointItemActivity.class, opened).setup().recreate().get();
        assertEquals(2, ((ListView) point.findViewById(R.id.lvInspectionItems)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedPointWithoutItemsSaysSoAndCloses() throws Exception {
        // The seed has a point whose code resolves to no items.
        Intent opened = next(FeesJobsTest.scan("XJ-P003"));
        final InspectionPointItemActivity point = Robolectric.buildActivity(InspectionPointItemActivity.class, opened).setup().get();
        // The screen shows why at once and finishes during setup.
        assertEquals("没有找到巡检项目", latestAlert());
        assertTrue(point.isFinishing());
    }

    private static String latestAlert() {
        // Alerts in this app arrive as toasts, so the latest toast's text is returned, or null
        // before any toast has shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
