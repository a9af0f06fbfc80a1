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
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.mobilesys.LoginActivity;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RoomCustmerOrgActivity;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/** Jobs 26–37 of jobs-jeez.md (fees, complaints, dispatch, parcels, scanning, doors) against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeesJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        for (int i = 0; server == null; i++) {
            try {
                server = PmsServer.start(new File("src/test/resources/jeez/fees/fees-pms.json"));
            } catch (java.net.BindException e) {
                if (i > 300) throw e;
                Thread.sleep(500); // another run holds the stand-in's address
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers (as in TodoJobsTest)

    static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (check.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), check.call());
    }

    /** Logs in as the host app does (company code + employee number). */
    static void login(String employeeNumber) throws Exception {
        Intent in = new Intent().putExtra("DbName", "demo").putExtra("EmployeeNumber", employeeNumber);
        final Activity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && !next[0].getComponent().getClassName().endsWith("Service"));
    }

    static ListView todo(Activity myWork) throws Exception {
        final ListView list = (ListView) myWork.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getAdapter() != null && indexOf(list, "客户投诉") >= 0);
        return list;
    }

    static int indexOf(ListView list, String subject) {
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
        int pos = indexOf(list, subject) + list.getHeaderViewsCount();
        View v = list.getAdapter().getView(pos, null, list);
        list.getOnItemClickListener().onItemClick(list, v, pos, pos);
        Intent next = shadowOf(myWork).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId && b.optInt("ID") != 5 && b.optInt("ID") != 6) return b; // 5, 6: the bills in the to-do list
        }
        return null;
    }

    private JSONObject work(int msgId) {
        for (JSONObject w : server.service().rows("work")) {
            if (w.optInt("MsgID") == msgId) return w;
        }
        return null;
    }

    // ------------------------------------------------------------------ job 26

    private jeez.pms.mobilesys.fees.FeeListActivity fees(int customerId) throws Exception {
        login("1001");
        Intent in = new Intent().putExtra("CustomerID", customerId).putExtra("ClientCode", "K00" + (customerId - 70));
        return Robolectric.buildActivity(jeez.pms.mobilesys.fees.FeeListActivity.class, in).setup().get();
    }

    @Test
    public void arrearsArePaidWithThePayersScannedCode() throws Exception {
        final jeez.pms.mobilesys.fees.FeeListActivity screen = fees(71);
        final android.widget.TextView total = (android.widget.TextView) screen.findViewById(R.id.txt_totalmoney);
        waitFor(() -> total.getText().toString().startsWith("320.5"));
        Thread.sleep(300); // the can-pay answer
        waitFor(() -> true);

        screen.findViewById(R.id.iv_getEr1).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, 0, new Intent().putExtra("bar_code", "134567890123456789"));
        waitFor(() -> !server.service().rows("payments").isEmpty());
        JSONObject paid = server.service().rows("payments").get(0);
        assertEquals("134567890123456789", paid.optString("AuthCode"));
        assertEquals("SF1101,SF1201", paid.optString("BillNOs"));
        assertEquals(71, paid.optInt("CustomerID"));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerWithoutArrearsCannotStartAPayment() throws Exception {
        final jeez.pms.mobilesys.fees.FeeListActivity screen = fees(72);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        screen.findViewById(R.id.iv_getEr1).performClick();
        assertEquals("欠费金额大于 0 才需缴费", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.service().rows("payments").isEmpty());
    }

    // ------------------------------------------------------------------ job 29

    @Test
    public void dispatchFromTheTodoListShowsItsWorkAndIsHandled() throws Exception {
        login("1002");
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        final jeez.pms.mobilesys.DispatchInfoActivity screen = tapAndOpen(myWork, todo(myWork), "服务派工", jeez.pms.mobilesys.DispatchInfoActivity.class);
        final android.widget.EditText content = (android.widget.EditText) screen.findViewById(R.id.et_content);
        waitFor(() -> "厨房水管漏水".equals(content.getText().toString()));
        assertEquals("1-101", ((android.widget.EditText) screen.findViewById(R.id.et_room)).getText().toString());
        assertEquals("合计：50.0元", ((android.widget.TextView) screen.findViewById(R.id.tv_total)).getText().toString());

        ((android.widget.EditText) screen.findViewById(R.id.et_explain)).setText("已更换水管");
        ((android.widget.EditText) screen.findViewById(R.id.et_sug)).setText("完工");
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        assertTrue(work(6).optBoolean("Done"));
        assertEquals("完工", work(6).optString("Opinion"));
    }

    // ------------------------------------------------------------------ job 27

    @Test
    public void collectionRecordsOfTheBoundMerchantAreListedAndANewNumberIsBound() throws Exception {
        login("1001");
        Activity list = Robolectric.buildActivity(jeez.pms.mobilesys.Payment.CollectionListActivity.class).setup().get();
        final android.widget.TextView number = (android.widget.TextView) list.findViewById(R.id.txt_Number);
        final ListView records = (ListView) list.findViewById(R.id.lv_collection);
        waitFor(() -> "M1001".equals(number.getText().toString()) && records.getAdapter() != null
                && records.getAdapter().getCount() >= 2 + records.getHeaderViewsCount() + records.getFooterViewsCount());

        final Activity bind = Robolectric.buildActivity(jeez.pms.mobilesys.Payment.BoundMerchantNumberActivity.class,
                new Intent().putExtra("Type", 1)).setup().get();
        bind.findViewById(R.id.btn_Save).performClick();
        assertFalse(bind.isFinishing());
        ((TextBox) bind.findViewById(R.id.et_number)).getEditText().setText("M2002");
        bind.findViewById(R.id.btn_Save).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        boolean bound = false;
        for (JSONObject r : server.service().rows("records")) bound |= "M2002".equals(r.optString("MerchantNo"));
        assertTrue(bound);
    }

    // ------------------------------------------------------------------ job 28

    @Test
    public void newComplaintIsSubmittedWithThePickedCustomer() throws Exception {
        login("1001");
        final ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, new Intent()).setup().get();

        screen.findViewById(R.id.imgbtn_customer).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoomCustmerOrgActivity.class.getName(), pick.getComponent().getClassName());
        CustomerInfo c = new CustomerInfo();
        c.setName("赵六");
        c.setCode("K001");
        c.setMobilephone("13900000001");
        shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("customer", c));
        ((TextBox) screen.findViewById(R.id.et_comContent)).getEditText().setText("楼上装修噪音");

        screen.findViewById(R.id.btn_complainSave).performClick();
        waitFor(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultCode());
        JSONObject saved = bill(510);
        assertNotNull(saved);
        assertTrue(saved.toString(), saved.toString().contains("楼上装修噪音"));
        assertTrue(saved.toString(), saved.toString().contains("K001"));
    }

    @Test
    public void complaintFromTheTodoListIsHandledAndLeavesTheList() throws Exception {
        login("1002");
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        final ComplainActivity screen = tapAndOpen(myWork, todo(myWork), "客户投诉", ComplainActivity.class);
        final TextBox content = (TextBox) screen.findViewById(R.id.et_comContent);
        waitFor(() -> "电梯异响".equals(content.getEditText().getText().toString()));

        ((TextBox) screen.findViewById(R.id.et_comDealDate)).getEditText().setText("2026-12-15 10:00");
        ((TextBox) screen.findViewById(R.id.et_comOpinion)).getEditText().setText("已更换导轮");
        ((TextBox) screen.findViewById(R.id.et_comProcess)).getEditText().setText("每月巡检电梯");
        ((android.widget.EditText) screen.findViewById(R.id.et_sug)).setText("已处理");
        screen.findViewById(R.id.btn_agree).performClick();
        waitFor(screen::isFinishing);
        JSONObject w = work(5);
        assertTrue(w.toString(), w.optBoolean("Done"));
        assertEquals("已处理", w.optString("Opinion"));
    }

    @Test
    public void complaintWithoutCustomerOrContentIsNotSent() throws Exception {
        login("1001");
        ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.btn_complainSave).performClick();
        assertFalse(screen.isFinishing());
        assertNull(bill(510));
    }

    // ------------------------------------------------------------------ job 30 (its last step)

    @Test
    public void dispatchRaisedFromAFindingIsSubmittedFromItsLastStep() throws Exception {
        login("1001");
        jeez.pms.bean.DispatchEntity entity = new jeez.pms.bean.DispatchEntity();
        entity.setHouseID(61);
        entity.setHouseNumber("1-101");
        entity.set_CustomerID(71);
        entity.set_CustomerName("赵六");
        entity.set_DealCase("巡检发现消防栓漏水");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = entity; // as the matter step leaves it
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> bill(506) != null);
        assertTrue(bill(506).toString(), bill(506).toString().contains("巡检发现消防栓漏水"));
        assertTrue(bill(506).toString(), bill(506).toString().contains("1-101"));
    }

    @Test
    public void dispatchLastStepWithoutTheEarlierStepsSaysSo() throws Exception {
        login("1001");
        jeez.pms.mobilesys.dispatch.DispatchHelper.dispatchEntity = null;
        Robolectric.buildActivity(jeez.pms.mobilesys.dispatch.DispatchActivity.class, new Intent()).setup().get();
        assertEquals("出错了,请返回上一步", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ job 32

    @Test
    public void parcelIsEnteredListedAndItsScanOpensTheHandOver() throws Exception {
        login("1001");
        final Activity entering = Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryEnteringActivity.class,
                new Intent().putExtra("DeliveryNum", "SF100200")).setup().get();
        ((TextBox) entering.findViewById(R.id.receiver)).setText("赵六");
        ((TextBox) entering.findViewById(R.id.phone)).setText("13900000001");
        entering.findViewById(R.id.btn_save).performClick();
        waitFor(entering::isFinishing);
        assertEquals(2, shadowOf(entering).getResultCode());
        JSONObject parcel = server.service().rows("express").get(0);
        assertEquals("SF100200", parcel.optString("ExpressNo"));
        assertEquals("赵六", parcel.optString("Reciever"));

        final jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity list =
                Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryCollectionActivity.class).setup().get();
        final android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.lv_express);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        list.findViewById(R.id.bt_tlist).performClick();
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(list).receiveResult(scan, 0, new Intent().putExtra("bar_code", "SF100200"));
        Intent sign = next(list);
        assertEquals(jeez.pms.mobilesys.expressdelivery.ExpressDeliverySignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("赵六", ((jeez.pms.bean.ExpressInfo) sign.getSerializableExtra("ExpressInfo")).getReciever());
    }

    @Test
    public void parcelWithoutReceiverIsNotEntered() throws Exception {
        login("1001");
        Activity entering = Robolectric.buildActivity(jeez.pms.mobilesys.expressdelivery.ExpressDeliveryEnteringActivity.class,
                new Intent().putExtra("DeliveryNum", "SF100201")).setup().get();
        entering.findViewById(R.id.btn_save).performClick();
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(entering.isFinishing());
        assertTrue(server.service().rows("express").isEmpty());
    }

    // ------------------------------------------------------------------ job 33

    @Test
    public void decorationInspectionOfAPickedRoomIsSent() throws Exception {
        login("1001");
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity.class, new Intent()).setup().get();
        screen.findViewById(R.id.bt_Send).performClick();
        assertEquals("您选择的房间没有装修巡查明细，请重新选择", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.imgbt_room).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.SelectRoomActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isDecorateRoom", false));
        jeez.pms.bean.Room room = new jeez.pms.bean.Room();
        room.setID(61);
        room.setNumber("1-101");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("room", room));
        final android.widget.ListView items = (android.widget.ListView) screen.findViewById(R.id.lv_decorateitem);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);

        ((TextBox) screen.findViewById(R.id.et_instruction)).setText("现场未见违规");
        screen.findViewById(R.id.bt_Send).performClick();
        waitFor(screen::isFinishing);
        JSONObject sent = bill(2273125);
        assertNotNull(sent);
        assertTrue(sent.toString(), sent.toString().contains("现场未见违规"));
        assertTrue(sent.toString(), sent.toString().contains("拆改承重墙"));
    }

    // ------------------------------------------------------------------ job 34

    @Test
    public void salesLeadNeedsItsSourceLevelAndStatusAndIsSent() throws Exception {
        login("1001");
        final Activity screen = Robolectric.buildActivity(jeez.pms.mobilesys.businessmanage.BusinessManageActivity.class, new Intent()).setup().get();
        final jeez.pms.view.DropdownListView status = (jeez.pms.view.DropdownListView) screen.findViewById(R.id.dlv_cust_status);
        waitFor(() -> status.getSp().getAdapter() != null && status.getSp().getAdapter().getCount() == 3);

        screen.findViewById(R.id.imgbt_customer).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(jeez.pms.mobilesys.SelectCustomerActivity.class.getName(), pick.getComponent().getClassName());
        CustomerInfo c = new CustomerInfo();
        c.setID(71);
        c.setName("赵六");
        c.setMobilephone("13900000001");
        c.setEmail("zhao@example.com");
        shadowOf(screen).receiveResult(pick, 1, new Intent().putExtra("customer", c));

        screen.findViewById(R.id.bt_Send).performClick();
        assertEquals("请选择客户来源", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.dlv_cust_from, R.id.dlv_cust_level, R.id.dlv_cust_status}) {
            android.widget.Spinner sp = ((jeez.pms.view.DropdownListView) screen.findViewById(id)).getSp();
            sp.setSelection(1);
            sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(1, null, sp), 1, sp.getAdapter().getItemId(1)); // as a tap on the row
        }
        screen.findViewById(R.id.bt_Send).performClick();
        waitFor(screen::isFinishing);
        JSONObject lead = bill(2270362);
        assertNotNull(lead);
        assertTrue(lead.toString(), lead.toString().contains("赵六"));
        assertTrue(lead.toString(), lead.toString().contains("13900000001"));
    }

    // ------------------------------------------------------------------ jobs 35, 36

    /** The main screen's scan button, the app's scanner reading a QR code picture of text, and its answer handed back. */
    private jeez.pms.mobilesys.TabHosActivity2 scan(String text) throws Exception {
        login("1001");
        jeez.pms.mobilesys.TabHosActivity2 main = Robolectric.buildActivity(jeez.pms.mobilesys.TabHosActivity2.class).setup().get();
        main.findViewById(R.id.rl_saoyisao).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(com.google.Zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());

        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(240, 240, android.graphics.Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) bitmap.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
        }
        File file = File.createTempFile("code", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        final Activity capture = Robolectric.buildActivity(com.google.Zxing.CaptureActivity.class,
                new Intent(scan).putExtra("path", file.getAbsolutePath())).setup().get();
        waitFor(capture::isFinishing);
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return main;
    }

    private static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scannedCustomerCodeOpensTheCustomer() throws Exception {
        Intent opened = next(scan("KH-K001"));
        assertEquals(jeez.pms.mobilesys.CustomerInfoActivity2.class.getName(), opened.getComponent().getClassName());
        jeez.pms.bean.ScanEntity entity = (jeez.pms.bean.ScanEntity) opened.getSerializableExtra("ScanEntity");
        assertEquals(71, entity.getCustomerID());
        assertEquals("赵六", entity.getCustomerName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void unknownScannedCodeSaysNothingWasFound() throws Exception {
        scan("KH-K999");
        waitFor(() -> "未找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void scannedDoorCodeOpensTheDoorAndShowsTheResult() throws Exception {
        Intent result = next(scan("ScanSelOpenDoor://IPAddr=door.example&Port=61050&DoorNumber=25196153948592462&CodeTime=603146433"));
        assertEquals(jeez.pms.mobilesys.ScanCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra(jeez.pms.mobilesys.ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, -1));
        JSONObject open = null;
        for (JSONObject r : server.service().rows("records")) {
            if ("OpenDoor".equals(r.optString("Kind"))) open = r;
        }
        assertNotNull(open);
        assertEquals("25196153948592462", open.optString("DoorNumber"));
        assertEquals("3", open.optString("PeopleType"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void doorCodeWithoutItsDoorNumberIsRefusedOnThePhone() throws Exception {
        scan("ScanSelOpenDoor://IPAddr=door.example&Port=61050&CodeTime=603146433");
        waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        for (JSONObject r : server.service().rows("records")) assertFalse("OpenDoor".equals(r.optString("Kind")));
    }
}
