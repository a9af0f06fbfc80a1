/*
 * Robolectric tests that drive the app's meter-reading, free-inspection, stock-count and material
 * screens against a PmsServer loaded from a JSON fixture, then check what the screens show and
 * what rows the server recorded. Every test gets a fresh server from startServer and loses it in
 * stopServer. The static BaseActivity.lastSync is set to now so no sync runs; a test sets it to 0
 * when it wants the next screen to sync. Helpers open the meter screen and wait for its first
 * meter, and find and tap service tiles. Others feed the camera scanner a drawn QR frame or push a
 * line through a paired Bluetooth scanner's socket. They then pass each child screen's result back
 * by hand, because Robolectric does not route results between activities on its own.
 */
package jeez.pms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.Zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

import host.RealTabs;
import jeez.pms.bean.MeterEntity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.MaterialActivity;
import jeez.pms.mobilesys.MeterListActivity;
import jeez.pms.mobilesys.TabHostActivity1;
import jeez.pms.mobilesys.WhCheckActivity;
import jeez.pms.mobilesys.WhCheckListActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.view.TextBox;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.widget.EditText;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import jeez.pms.mobilesys.MeterActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkModuleActivity;
import jeez.pms.mobilesys.inspection.EquipmentBillActivity;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckListActivity;
import standin.pms.PmsServer;

/** Meters, inspection, devices, undertake check and stock against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetersJobsTest {
    /**
     * The running server. Tests that restart it with another fixture assign the new one here, so
     * stopServer stops whichever server is current.
     */
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // A sync time of now makes screens treat their data as fresh, so nothing syncs unless a
        // test resets this to 0.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Every test starts from the same meters fixture; sent, readings and lookup read rows back
        // from this server.
        server = TodoJobsTest.startServer("src/test/resources/jeez/meters/meters-pms.json");
    }

    @After
    public void stopServer() {
        // Tests that stop the server mid-way restart it and reassign the field before they end, so
        // this call meets the live one.
        server.stop();
    }

    /** the service grid of the work module, as (icon, name) pairs, after logging in as the user */
    private static List<String> serviceGrid(WorkModuleActivity wm) {
        // The grid belongs to WorkModuleActivity, not to the tab host used by serviceTile further
        // down.
        GridView grid = wm.findViewById(R.id.serviceGridView);
        ListAdapter a = grid.getAdapter();
        List<String> out = new ArrayList<>();
        // Each cell is built fresh through getView with no recycled view. Its tag, turned into
        // text, is what the tests compare with drawable ids, so the list keeps the grid's order.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            out.add(String.valueOf(v.getTag()));
        }
        return out;
    }

    /**
     * Presses the tile whose tag is the icon and returns the class name of the screen it starts,
     * or null when none starts.
     */
    private static String click(WorkModuleActivity wm, int icon) {
        GridView grid = wm.findViewById(R.id.serviceGridView);
        List<String> tags = serviceGrid(wm);
        int pos = tags.indexOf(String.valueOf(icon));
        // The cell view is rebuilt at the found position so that onItemClick gets a real view, as
        // a touch would pass it.
        View v = grid.getAdapter().getView(pos, null, grid);
        // onItemClick is called directly rather than through performItemClick. The position
        // doubles as the row id.
        wm.onItemClick(grid, v, pos, pos);
        // getNextStartedActivity removes the intent it returns, so several calls to click in a row
        // each see only their own screen.
        Intent next = shadowOf(wm).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void serviceGridShowsTheModulesTheUserMayUseAndOpensThem() throws Exception {
        // Employee 1001 is an ordinary user with UI rights checked.
        TodoJobsTest.login("1001");
        WorkModuleActivity wm = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        // 1001 is no admin and the company checks UI rights: undertake check (UI 15612) is not granted
        assertEquals(Arrays.asList(String.valueOf(R.drawable.ic_ybcb_default), String.valueOf(R.drawable.ic_xunjian_default),
                String.valueOf(R.drawable.ic_zyxj_default)), serviceGrid(wm));
        // Each tile opens its own screen. The order of the asserts does not matter, because each
        // click consumes its own started intent.
        assertEquals(MeterActivity.class.getName(), click(wm, R.drawable.ic_ybcb_default));
        assertEquals(EquipmentBillActivity.class.getName(), click(wm, R.drawable.ic_xunjian_default));
        assertEquals(FreeInspectionActivity.class.getName(), click(wm, R.drawable.ic_zyxj_default));
    }

    @Test
    public void adminSeesEveryServiceModuleOfTheCompany() throws Exception {
        // Employee 1002 is the admin, so the grid holds all four company modules, including
        // undertake check.
        TodoJobsTest.login("1002");
        WorkModuleActivity wm = Robolectric.buildActivity(WorkModuleActivity.class).setup().get();
        assertEquals(4, serviceGrid(wm).size());
        assertEquals(UndertakeCheckListActivity.class.getName(), click(wm, R.drawable.ic_cjcy_default));
    }

    /**
     * Returns the first recorded row of the given Kind, or null while nothing of that kind has
     * reached the server; the tests poll it for null.
     */
    private JSONObject sent(String kind) {
        for (JSONObject r : server.service().rows("records")) {
            if (kind.equals(r.optString("Kind"))) return r;
        }
        return null;
    }

    @Test
    public void meterReadingIsDownloadedWithTheSyncAndSubmitted() throws Exception {
        TodoJobsTest.login("1001");
        // A sync time of 0 makes the meter screen sync when it opens and download the boxes and
        // meters.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        // the sync brings box 91 and its meter M001 down; the screen shows the meter to read
        MeterActivity m = openMeters();
        // getGlobalVisibleRect is true only when the list is on screen, and the child count counts
        // rows actually laid out, not adapter items.
        assertTrue(m.findViewById(R.id.lv_autometer).getGlobalVisibleRect(new android.graphics.Rect()) && ((ListView) m.findViewById(R.id.lv_autometer)).getChildCount() == 1); // the box's meter row shows
        TodoJobsTest.besideWord(m.findViewById(R.id.ibtn_readdate), "抄表日期"); // the date picker on its field's line
        // 漏抄 lists the unread meters of every box: M001 of box 91, M002 and M003 of box 92
        m.findViewById(R.id.btn_forget).performClick();
        // 漏抄 starts another MeterActivity. It is built by hand up to postCreate so its mediaPlayer
        // can be replaced before resume, as openMeters does.
        ActivityController<MeterActivity> fc = Robolectric.buildActivity(MeterActivity.class, shadowOf(m).getNextStartedActivity()).create().start().postCreate(null);
        ReflectionHelpers.setField(fc.get(), "mediaPlayer", new android.media.MediaPlayer());
        ListView unread = fc.resume().visible().get().findViewById(R.id.lv_autometer);
        // Three unread meters: M001 of box 91 plus M002 and M003 of box 92, matching the names
        // asserted below.
        assertEquals("还有3个未抄", ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < unread.getAdapter().getCount(); i++) names.add(((jeez.pms.bean.MeterList) unread.getAdapter().getItem(i)).getNo());
        assertEquals(Arrays.asList("M001", "M002", "M003"), names);
        // Back closes the unread list and returns to the reading screen m.
        fc.get().findViewById(R.id.bt_back).performClick();
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("99999999");
        // An eight-digit reading is refused before any upload, so no MeterData row exists yet.
        m.findViewById(R.id.btn_metersave).performClick();
        assertEquals("读数超过最大回程", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sent("MeterData"));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("131");
        // Both labels are checked straight after setText with no looper idle, so the screen
        // updates them from the text synchronously, before saving.
        assertEquals("倍率:1.0000", ((TextView) m.findViewById(R.id.tv_Multiple)).getText().toString());
        assertEquals("本次行度:11.00", ((TextView) m.findViewById(R.id.tv_Hang)).getText().toString());
        m.findViewById(R.id.btn_metersave).performClick();
        // The save uploads on another thread; waitFor polls until the server holds the row.
        TodoJobsTest.waitFor(() -> sent("MeterData") != null);
        assertTrue(sent("MeterData").toString(), sent("MeterData").toString().contains("M001"));
        assertTrue(sent("MeterData").toString().contains("131"));
        // the reading is kept: 提交成功; the box has no other meter, so the next box's meter opens unasked
        TodoJobsTest.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && "M002".equals(meterNo(m)));
        // Clearing the toasts stops the next wait from matching the 提交成功 left by the M001 save.
        ShadowToast.reset();
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("305");
        m.findViewById(R.id.btn_metersave).performClick();
        TodoJobsTest.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && "M003".equals(meterNo(m)));
        // M003 is kept offline: both meters of box 92 are read, and the box asks nothing (no 该仪表箱还有…个表未抄)
        View offline = m.findViewById(R.id.slipbutton);
        // An ACTION_UP at (1,1) flips the slip switch to offline. The same event at the later step
        // flips it back to online.
        offline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("210");
        // The latest dialog is noted before saving. If it is unchanged after the looper idles,
        // saving M003 raised no dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        m.findViewById(R.id.btn_metersave).performClick();
        // Idling runs whatever the save posted, so a dialog it would open has appeared before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        offline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The server holds only the two online readings in save order. M003's 210 was kept on the
        // device.
        assertEquals(Arrays.asList("M001 131", "M002 305"), readings());
        // the next sync (the readings moved the meters' refresh time) brings the meters down again: M001, read this period, shows done (grey)
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        ListView again = openMeters().findViewById(R.id.lv_autometer);
        // Row 0 is M001. Its plain ColorDrawable background is grey once it counts as read this
        // period.
        assertEquals(android.graphics.Color.GRAY, ((android.graphics.drawable.ColorDrawable) again.getChildAt(0).getBackground()).getColor());
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        openMeters(); // a sync that finds nothing changed: the screen leaves 请稍候 and shows the meter
    }

    @Test
    public void metersWhoseDownloadFailedComeDownWithTheNextSync() throws Exception {
        // the server answers no meter boxes for a while: the sync brings the other tables down, the meters' download fails
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("src/test/resources/jeez/meters/meters-pms.json").toPath()), "UTF-8"));
        // Replacing the boxes with an empty array leaves the rest of the fixture as it is, so only
        // the meters' download comes back empty.
        data.put("meterboxes", new JSONArray());
        // The changed fixture goes to a temporary file, deleted when the JVM exits, because
        // startServer takes a path.
        File noBoxes = File.createTempFile("meters-noboxes", ".json");
        noBoxes.deleteOnExit();
        Files.write(noBoxes.toPath(), data.toString().getBytes("UTF-8"));
        // The server started in setUp is stopped before being replaced, so only one runs at a
        // time.
        server.stop();
        server = TodoJobsTest.startServer(noBoxes.getPath());
        TodoJobsTest.login("1001");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        // Creating the screen is enough to start the sync; the screen is never resumed or checked.
        Robolectric.buildActivity(MeterActivity.class).create();
        // Waits until the app's sync has finished before the server is swapped, so the sync does
        // not run against the new one.
        TodoJobsTest.waitFor(() -> !jeez.pms.common.NeedDataSync.isRunning(RuntimeEnvironment.getApplication()));
        // it answers them again, its refresh times unchanged: the next sync brings the meters down
        server.stop();
        server = TodoJobsTest.startServer("src/test/resources/jeez/meters/meters-pms.json");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        // openMeters asserts that M001 shows. That passes only if this sync fetched the meters the
        // earlier one failed to get.
        openMeters();
    }

    /** the readings the server keeps, as meter and count */
    private List<String> readings() {
        // Lists every records row, whatever its Kind, as meter number and count. optString gives
        // an empty string for a missing key.
        List<String> kept = new ArrayList<>();
        for (JSONObject r : server.service().rows("records")) kept.add(r.optString("MeterNo") + " " + r.optString("CurCount"));
        return kept;
    }

    @Test
    public void freeInspectionFindsTheScannedPointOrSaysThereIsNone() throws Exception {
        TodoJobsTest.login("1001");
        FreeInspectionActivity f = Robolectric.buildActivity(FreeInspectionActivity.class).setup().get();
        // The private point-name view is read by reflection; it is empty until a scan finds a
        // point.
        TextView point = (TextView) ReflectionHelpers.getField(f, "mPointName");
        // A broadcast of the Smartshell data action, with kind 1 and a barcode: payload, stands
        // for a hardware scan of point P001.
        f.sendBroadcast(new Intent("action.broadcast.smartshell.data").putExtra("kind", 1).putExtra("smartshell_data", "barcode:P001"));
        // The broadcast is handled asynchronously, so the test polls until the name fills.
        TodoJobsTest.waitFor(() -> point.getText().length() > 0);
        assertEquals("水泵房巡检点", point.getText().toString());
        TodoJobsTest.besideWord(point, "巡检点名称"); // the point's values, the scan button and the offline switch say what they are
        TodoJobsTest.besideWord(f.findViewById(R.id.iv_free_scancode), "设备");
        TodoJobsTest.besideWord(f.findViewById(R.id.slipbutton), "离线巡检");
        // The save button's grandparent is the ScrollView, so a long form can still be scrolled
        // down to it.
        assertTrue(f.findViewById(R.id.btn_free_Save).getParent().getParent() instanceof android.widget.ScrollView); // the form scrolls to 保存
        InspectionJobsTest.under(f, R.id.et_free_remark, R.id.av_checkwork); // the attachments under the fields
        assertEquals("1号水泵", ((TextView) ReflectionHelpers.getField(f, "mName")).getText().toString());
        // An unknown code makes the screen toast a miss and clear the point name shown for P001.
        f.sendBroadcast(new Intent("action.broadcast.smartshell.data").putExtra("kind", 1).putExtra("smartshell_data", "barcode:NOPE"));
        TodoJobsTest.waitFor(() -> "未查找到对应节点...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", point.getText().toString());
        ((EditText) ReflectionHelpers.getField(f, "mRemark")).setText("正常"); // saved after the miss: not in the last point's name
        // Saving with no point found is refused with a toast instead of being stored under the
        // previous point.
        f.findViewById(R.id.btn_free_Save).performClick();
        assertEquals("没有找到数据，保存失败", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the meter screen as its tile does and waits until it shows the first meter of the stored boxes. */
    private static MeterActivity openMeters() throws Exception {
        // The screen is taken only as far as postCreate so the player can be replaced before
        // onResume runs.
        ActivityController<MeterActivity> c = Robolectric.buildActivity(MeterActivity.class).create().start().postCreate(null);
        MeterActivity m = c.get();
        // the scan beep's sound file can't be opened under Robolectric on Java 17: give it a player
        ReflectionHelpers.setField(m, "mediaPlayer", new android.media.MediaPlayer());
        c.resume().visible();
        // Any meter code means the stored boxes have loaded. The next line checks that the first
        // meter is M001.
        TodoJobsTest.waitFor(() -> meterNo(m).length() > 0);
        assertEquals("M001", meterNo(m));
        return m;
    }

    private static String meterNo(MeterActivity m) {
        // Reads the private meter-code view. Its text stays empty until the screen selects a
        // meter.
        return ((TextView) ReflectionHelpers.getField(m, "auto_metercode")).getText().toString();
    }

    private static String box(MeterActivity m) {
        // String.valueOf makes a spinner with no selection read as "null" rather than throwing.
        return String.valueOf(((Spinner) ReflectionHelpers.getField(m, "boxsp")).getSelectedItem());
    }

    /** Runs the scanner a screen started (with that request code) on a camera frame showing the code, and hands its answer back. */
    private static void scanWithCamera(Activity from, int request, String code) throws Exception {
        // Removes the screen's latest for-result intent and checks that it targets the scanner
        // with the expected request code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanner's open camera is read from its private field, so the frame can be fed
        // through the Robolectric shadow.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A 320 by 240 preview. The YUV 4:2:0 frame is then 320*240*3/2 = 115200 bytes: 76800 of
        // luma and 38400 of chroma.
        int w = 320, h = 240;
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        byte[] yuv = new byte[w * h * 3 / 2];
        // The whole luma plane is set to white and the chroma bytes after it to the middle value
        // 128, giving a plain white frame.
        Arrays.fill(yuv, (byte) 0xFF);
        Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Each dark QR module darkens one luma byte. The 200 by 200 code sits at x 60 to
                // 259 and y 20 to 219, inside the frame with a white margin.
                if (qr.get(x, y)) yuv[(20 + y) * w + 60 + x] = 0;
            }
        }
        // Delivers the frame as if the camera took it; the scanner decodes it and finishes with a
        // result.
        shadowOf(camera).invokePreviewCallback(yuv);
        // Decoding runs off the main thread, so the test waits until the scanner calls finish.
        TodoJobsTest.waitFor(capture::isFinishing);
        // Passes the scanner's result code and intent back to the screen that asked, against the
        // intent it started.
        shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Idles the main looper so the work the screen posts on receiving the result has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairs a Smartshell handheld scanner, the bonded device the app looks for. */
    private static void pairScanner() {
        // Granting the permission lets the app list bonded devices on API levels that require
        // BLUETOOTH_CONNECT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // getRemoteDevice makes a device object for the address; it becomes visible to the app
        // only through the bonded set below.
        BluetoothDevice scanner = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(scanner).setName("Smartshell BT");
        // The scanner is the only bonded device, so any lookup among bonded devices finds it.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(scanner)));
    }

    /** The paired scanner reads a code: the line goes over its Bluetooth link to the app's SmartshellBt. */
    private static void scanWithScanner(String code) throws Exception {
        // Robolectric's device shadow keeps the last socket it created in a static field. The test
        // waits until the app has created and connected it.
        TodoJobsTest.waitFor(() -> {
            BluetoothSocket s = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
            return s != null && s.isConnected();
        });
        BluetoothSocket link = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        // The code plus CR LF goes into the socket's input stream, as a scanner sends one line per
        // scan.
        shadowOf(link).getInputStreamFeeder().write((code + "\r\n").getBytes(StandardCharsets.UTF_8));
        // Flushing makes the written bytes readable by the app's reading thread.
        shadowOf(link).getInputStreamFeeder().flush();
    }

    // ------------------------------------------------------------------ scanning, offline, batch upload

    @Test
    public void boxAndMeterAreFoundWithTheCameraOrTheBluetoothScanner() throws Exception {
        // The same ordinary user as the first tests. The sync time is reset so the meters
        // download.
        TodoJobsTest.login("1001");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        MeterActivity m = openMeters();
        assertEquals("1栋水表箱", box(m));
        // Comparing constant states checks that both buttons show the same scan drawable resource,
        // not just some image.
        for (int id : new int[] {R.id.imgbtn_mbox, R.id.imgbtn_meter}) { // the pictures that open the scanner read 扫码
            assertTrue(m.getDrawable(R.drawable.jeez_w_scan).getConstantState() == ((android.widget.ImageView) m.findViewById(id)).getDrawable().getConstantState());
        }
        TodoJobsTest.besideWord(m.findViewById(R.id.et_nowreadnum), "本次读数");
        // no scanner paired: the box button opens the camera scanner, which reads the label of box 92
        m.findViewById(R.id.imgbtn_mbox).performClick();
        // Request code 1 belongs to the box button; the meter button later uses 0.
        scanWithCamera(m, 1, "BOX92");
        // Scanning box 92 moves the screen to that box and its first meter, M002.
        TodoJobsTest.waitFor(() -> "M002".equals(meterNo(m)));
        assertEquals("2栋水表箱", box(m));
        m.findViewById(R.id.imgbtn_meter).performClick();
        scanWithCamera(m, 0, "NOPE");
        // The scan result is handled on receiving it, so the miss toast is there right after
        // scanWithCamera returns.
        assertEquals("没有找到对应仪表", ShadowToast.getTextOfLatestToast());

        // with the Smartshell scanner paired, the meter button links to it and its reading finds meter M001 in box 91
        pairScanner();
        // With a bonded scanner present, the meter button connects to it rather than starting the
        // camera, so no for-result intent is read here.
        m.findViewById(R.id.imgbtn_meter).performClick();
        scanWithScanner("M001");
        // A scan from another box switches the spinner back to box 91 and selects M001. Both parts
        // are checked because they update separately.
        TodoJobsTest.waitFor(() -> "1栋水表箱".equals(box(m)) && "M001".equals(
                ((jeez.pms.bean.MeterList) ReflectionHelpers.getField(m, "selectedItem")).getNo()));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("125");
        // The meter found by the scanner is saved like one typed in; the row must carry M001 and
        // 125.
        m.findViewById(R.id.btn_metersave).performClick();
        TodoJobsTest.waitFor(() -> sent("MeterData") != null);
        assertTrue(sent("MeterData").toString(), sent("MeterData").toString().contains("M001"));
        assertTrue(sent("MeterData").toString().contains("125"));
    }

    @Test
    public void readingSavedWithoutNetworkIsListedAndUploadedLater() throws Exception {
        TodoJobsTest.login("1001");
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        // The first visit runs online and stores the boxes and meters; finish closes it.
        openMeters().finish(); // the boxes and meters are downloaded while online

        // in the field: no network, the server out of reach; the screen works from the stored meters
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored when the test goes back online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The field still points to the stopped server until a new one is assigned later in this
        // test.
        server.stop();
        // A sync time of 0 still starts a sync attempt, yet openMeters must show M001 from the
        // stored meters.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        MeterActivity m = openMeters();
        View offline = m.findViewById(R.id.slipbutton);
        offline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The offline switch persists its state in the Config preferences under FreeMeter.
        assertTrue(m.getSharedPreferences("Config", 0).getBoolean("FreeMeter", false));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("131");
        m.findViewById(R.id.btn_metersave).performClick();
        // Idles so the offline save has stored the reading before the list opens.
        shadowOf(Looper.getMainLooper()).idle();

        // the list keeps it and won't upload it while offline
        m.findViewById(R.id.bt_tlist).performClick();
        Activity list = TodoJobsTest.open(m, MeterListActivity.class);
        ListView rows = list.findViewById(R.id.lvmeter);
        // Exactly one kept reading: M001's 131.
        assertEquals(1, rows.getAdapter().getCount());
        // The row's bottom inside the list's height means the row is not cut off.
        assertTrue(rows.getGlobalVisibleRect(new android.graphics.Rect()) && rows.getChildAt(0).getBottom() <= rows.getHeight()); // the kept reading's row shows whole
        MeterEntity kept = (MeterEntity) rows.getAdapter().getItem(0);
        assertEquals("M001", kept.getMeterNo());
        assertEquals("131", kept.getCurCount());
        TodoJobsTest.besideWord(rows.getChildAt(0).findViewById(R.id.tv_meternowread), "本次读数"); // the row names its values
        // Uploading is refused while offline, and the kept reading stays in the list.
        list.findViewById(R.id.btn_metersubmit).performClick();
        assertEquals("离线时不能提交抄表数据", ShadowToast.getTextOfLatestToast());
        // a kept reading is corrected on the meter screen, which the list opens with the row
        list.findViewById(R.id.btn_meterdeal).performClick();
        // The edit button opens the meter screen for a result and passes the row as the
        // serializable RowObject extra, with the same key.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(kept.getkId(), ((MeterEntity) edit.intent.getSerializableExtra("RowObject")).getkId());
        // Built by hand to postCreate so the player can be replaced before resume, as in
        // openMeters.
        ActivityController<MeterActivity> ec = Robolectric.buildActivity(MeterActivity.class, edit.intent).create().start().postCreate(null);
        ReflectionHelpers.setField(ec.get(), "mediaPlayer", new android.media.MediaPlayer());
        MeterActivity fix = ec.resume().visible().get();
        // A 100 ms idle lets the delayed work that loads the passed row fill the field. The stored
        // value comes back formatted as 131.0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("131.0", ((EditText) fix.findViewById(R.id.et_nowreadnum)).getText().toString());
        ((EditText) fix.findViewById(R.id.et_nowreadnum)).setText("132");
        // Saving an edit changes the kept row instead of adding another, toasts 修改成功 and finishes
        // with a result.
        fix.findViewById(R.id.btn_metersave).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fix.isFinishing());
        // Handing the result to the list makes it reload, so its adapter now shows 132.
        shadowOf(list).receiveResult(edit.intent, shadowOf(fix).getResultCode(), shadowOf(fix).getResultIntent());
        assertEquals("132", ((MeterEntity) rows.getAdapter().getItem(0)).getCurCount());
        list.finish();
        // the box had no other meter: the next box's meter is open unasked, and its reading is kept too
        TodoJobsTest.waitFor(() -> "M002".equals(meterNo(m)));
        ((EditText) m.findViewById(R.id.et_nowreadnum)).setText("305");
        m.findViewById(R.id.btn_metersave).performClick();
        // Idles so the offline save of 305 is stored before going back online.
        shadowOf(Looper.getMainLooper()).idle();

        // back online: switch to online reading, then the list uploads what was kept in one batch and empties
        shadowOf(cm).setActiveNetworkInfo(online);
        // A fresh server starts with no records, so readings lists only what this upload sends.
        server = TodoJobsTest.startServer("src/test/resources/jeez/meters/meters-pms.json");
        // Flips the switch back to online before the upload.
        offline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        m.findViewById(R.id.bt_tlist).performClick();
        Activity again = TodoJobsTest.open(m, MeterListActivity.class);
        again.findViewById(R.id.btn_metersubmit).performClick();
        // showedToast checks every toast shown, because 没有任何数据 replaces 上传数据成功 as the latest once
        // the emptied list reloads.
        TodoJobsTest.waitFor(() -> ShadowToast.showedToast("上传数据成功"));
        // Both kept readings arrive in one upload, the later M002 first, and each row carries its
        // own meter number.
        assertEquals(Arrays.asList("M002 305", "M001 132"), readings()); // each reading under its own meter (the list sends the latest first)
        assertEquals(0, ((ListView) again.findViewById(R.id.lvmeter)).getAdapter().getCount());
        assertEquals("没有任何数据", ShadowToast.getTextOfLatestToast());
        // the uploaded meters count as read: 漏抄 finds only M003 of box 92
        m.findViewById(R.id.btn_forget).performClick();
        // The unread list opened by 漏抄 is built with the same player replacement as before.
        ActivityController<MeterActivity> fc = Robolectric.buildActivity(MeterActivity.class, shadowOf(m).getNextStartedActivity()).create().start().postCreate(null);
        ReflectionHelpers.setField(fc.get(), "mediaPlayer", new android.media.MediaPlayer());
        fc.resume().visible();
        // M001 and M002 now count as read, leaving only M003.
        assertEquals("还有1个未抄", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ stock count

    /** Logs in, opens the main screen's service tab and taps the module tile; returns the screen it opens. */
    private static Intent serviceTile(String employee, int icon) throws Exception {
        // login returns the intent for the main tab screen of that employee.
        Intent main = TodoJobsTest.login(employee);
        TabActivity tabs = Robolectric.buildActivity(TabHostActivity1.class, main).setup().get();
        // The service tab's radio button switches the host to the embedded Server activity.
        tabs.findViewById(R.id.rb_server).performClick();
        Activity service = tabs.getLocalActivityManager().getActivity("Server");
        GridView grid = service.findViewById(R.id.myGridView);
        // The grid's adapter is set asynchronously, so the test waits for it before searching.
        TodoJobsTest.waitFor(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter's items are Integer icon ids, compared by value with the wanted icon.
            if (Integer.valueOf(icon).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // The started intent is read from the application's shadow rather than from an
                // activity's. This returns on the first matching tile.
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // No tile in the service grid carries the icon.
        throw new AssertionError("no tile " + icon);
    }

    private JSONObject lookup(String kind, int id) {
        // Returns the first lookups row with that Kind and ID, or null.
        for (JSONObject r : server.service().rows("lookups")) {
            if (kind.equals(r.optString("Kind")) && r.optInt("ID") == id) return r;
        }
        return null;
    }

    @Test
    @Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
    public void stockIsCountedByScanningItemsAndTheListShowsTheCounts() throws Exception {
        // The admin's stock-count tile opens WhCheckActivity.
        Intent next = serviceTile("1002", R.drawable.ic_pandian_default);
        assertEquals(WhCheckActivity.class.getName(), next.getComponent().getClassName());
        WhCheckActivity w = Robolectric.buildActivity(WhCheckActivity.class, next).setup().get();
        // The model field is a TextBox wrapper; the text is read from its inner EditText.
        EditText model = ((TextBox) w.findViewById(R.id.et_tpe)).getEditText();
        EditText counted = w.findViewById(R.id.et_actual_count);
        // withText searches the screen's whole view tree for a view showing 仓库.
        assertNotNull(TodoJobsTest.withText(w.getWindow().getDecorView(), "仓库"));
        // the scheme and its warehouse are chosen; the first line of the count is on the form
        TodoJobsTest.waitFor(() -> "T8".equals(model.getText().toString()));
        // Both lines of the count are laid out as rows on screen.
        assertTrue(w.findViewById(R.id.lv_whcheck).getGlobalVisibleRect(new android.graphics.Rect()) && ((ListView) w.findViewById(R.id.lv_whcheck)).getChildCount() == 2); // both lines of the count show
        assertEquals("40.0", ((TextBox) w.findViewById(R.id.et_zhangcun_count)).getEditText().getText().toString());
        TodoJobsTest.besideWord(counted, "实盘数量");

        w.findViewById(R.id.bt_codebar).performClick();
        // Request code 1 for the barcode button. The thirteen-digit code is drawn as a QR code,
        // and the scanner reports only its text.
        scanWithCamera(w, 1, "6901000000028");
        assertEquals("扫描完成，已成功为您定位到该物料", ShadowToast.getTextOfLatestToast());
        // The scan moves the form from line T8 to line DN15 of the count.
        assertEquals("DN15", model.getText().toString());
        counted.setText("5");
        w.findViewById(R.id.btn_save).performClick();
        TodoJobsTest.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", lookup("WHCheck", 72).optString("ActualQty"));
        assertEquals(0, lookup("WHCheck", 71).optInt("ActualQty"));

        // the Bluetooth scanner reads a code that the count doesn't hold
        pairScanner();
        // With a paired scanner the barcode button links to it instead of the camera.
        w.findViewById(R.id.bt_codebar).performClick();
        scanWithScanner("6909999999999");
        // A code that is in no line of the count leaves the form unchanged and only toasts.
        TodoJobsTest.waitFor(() -> "扫描完成，本盘点方案没有找到该物料".equals(ShadowToast.getTextOfLatestToast()));

        w.findViewById(R.id.bt_tlist).performClick();
        Activity list = TodoJobsTest.open(w, WhCheckListActivity.class);
        ListView schemes = list.findViewById(R.id.lv_list);
        // The scheme list loads asynchronously and holds one scheme.
        TodoJobsTest.waitFor(() -> schemes.getAdapter() != null && schemes.getAdapter().getCount() == 1);
        // The item is the scheme's name and its warehouse, split by a newline.
        assertEquals("2026年终盘点\n主仓库", schemes.getAdapter().getItem(0));
        schemes.performItemClick(schemes.getAdapter().getView(0, null, schemes), 0, 0);
        // ProgressDialog extends AlertDialog, so the wait skips the loading spinner and stops at
        // the dialog listing the lines.
        TodoJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog lines = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = lines.getListView().getAdapter();
        assertEquals(2, items.getCount());
        // The second line shows code and model, then the book quantity 6 and the counted 5 saved
        // above.
        assertEquals("W002 DN15\n账面 6  实盘 5", items.getItem(1));
    }

    @Test
    @Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
    public void plusOnAClearedCountStartsFromNothing() throws Exception {
        WhCheckActivity w = Robolectric.buildActivity(WhCheckActivity.class, serviceTile("1002", R.drawable.ic_pandian_default)).setup().get();
        EditText counted = w.findViewById(R.id.et_actual_count);
        // Waits until the first line, T8, is on the form, so the plus button acts on it.
        TodoJobsTest.waitFor(() -> "T8".equals(((TextBox) w.findViewById(R.id.et_tpe)).getEditText().getText().toString()));
        counted.setText("");
        // An empty field counts as 0, so one press gives 1.
        w.findViewById(R.id.btn_add).performClick();
        assertEquals("1", counted.getText().toString());
    }

    // ------------------------------------------------------------------ material request and the material picker

    /** Runs the material picker a screen started, ticks the named materials and confirms; hands its answer back. */
    private static void pickMaterials(Activity from, int request, String... names) throws Exception {
        // Pops the screen's for-result intent, checks that it targets the picker with the right
        // request code and that it carries no extras.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MaterialActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        assertTrue(started.intent.getExtras() == null || started.intent.getExtras().isEmpty());
        MaterialActivity picker = Robolectric.buildActivity(MaterialActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_list);
        // The picker loads its two materials asynchronously.
        TodoJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A row is ticked when its text starts with a name. One name ticks every row it
                // prefixes.
                if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        // Confirming finishes the picker with the ticked materials as its result.
        picker.findViewById(R.id.tv_confirm).performClick();
        assertTrue(picker.isFinishing());
        // The result goes back to the asking screen, and the looper idles so its handling has run.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
    public void materialRequestGetsPickedMaterialsWithTheirStockAndGoesToTheManager() throws Exception {
        // An ordinary user's material tile opens the new material request.
        Intent next = serviceTile("1001", R.drawable.ic_lld_default);
        assertEquals(NewMaterialBillActivity.class.getName(), next.getComponent().getClassName());
        // A forced sync brings the user's warehouses down for the warehouse spinner.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", 0L);
        NewMaterialBillActivity bill = Robolectric.buildActivity(NewMaterialBillActivity.class, next).setup().get();
        TodoJobsTest.besideWord(bill.findViewById(R.id.bt_back), "领料单"); // the title shares the back button's row
        // The warehouse list is the spinner inside the DropdownList wrapper.
        Spinner warehouse = ((jeez.pms.view.DropdownList) bill.findViewById(R.id.sp_house)).getSp();
        // the sync brings the user's warehouses down
        TodoJobsTest.waitFor(() -> warehouse.getAdapter() != null && warehouse.getAdapter().getCount() == 1);
        assertNotNull(TodoJobsTest.withText(bill.getWindow().getDecorView(), "仓库"));
        TodoJobsTest.besideWord(bill.findViewById(R.id.imgbtn_material_dept), "领料部门"); // the picker on its field's line
        assertTrue(bill.findViewById(R.id.btn_agree).isShown()); // 同意 sends a new request; 添加物料, which does nothing here, is gone
        assertTrue(!bill.findViewById(R.id.bt_addMaterial).isShown());
        assertTrue("no 不同意 on a new request", !bill.findViewById(R.id.btn_disagree).isShown());
        // Agreeing with no lines is refused with a toast.
        bill.findViewById(R.id.btn_agree).performClick();
        assertEquals("请添加物料明细", ShadowToast.getTextOfLatestToast());

        bill.findViewById(R.id.tv_detailZAdd).performClick();
        // The detail add button asks with request code 5 and picks the light tube.
        pickMaterials(bill, 5, "灯管");
        ListView rows = bill.findViewById(R.id.lv_material);
        TodoJobsTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row names the material and its stock of 40.
        assertEquals("灯管(库存：40)", ((TextView) row.findViewById(R.id.tv_document)).getText().toString());
        InspectionJobsTest.under(bill, R.id.material_note, R.id.ly_detailZ); // the fields, then 明细 over its lines
        InspectionJobsTest.under(bill, R.id.ly_detailZ, R.id.lv_material);
        bill.findViewById(R.id.btn_agree).performClick();
        // A line without a quantity stops the submit and names that material.
        assertEquals("请填写灯管的领用数量", ShadowToast.getTextOfLatestToast());
        ((EditText) row.findViewById(R.id.et_material_count)).setText("3");
        ((TextBox) bill.findViewById(R.id.material_note)).getEditText().setText("3楼走廊换灯");
        bill.findViewById(R.id.btn_agree).performClick();
        // A successful submit finishes the screen, then toasts 提交成功.
        TodoJobsTest.waitFor(bill::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JSONObject sentBill = null;
        // Keeps the last bills row with entity 648, the material request bill; the asserts below
        // fail if none exists.
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == 648) sentBill = b;
        }
        assertEquals("1", sentBill.optString("WareHouseID"));
        assertEquals("11", sentBill.optString("EmployeeID"));
        assertEquals("21", sentBill.optString("DeptID"));
        // The single line is sent as one Material object inside Materials, not as an array.
        JSONObject line = sentBill.getJSONObject("Materials").getJSONObject("Material");
        assertEquals("101", line.optString("MaterialID"));
        // The typed quantity 3 is sent as the decimal 3.0.
        assertEquals("3.0", line.optString("Count"));
        boolean toManager = false;
        for (JSONObject w : server.service().rows("work")) {
            // Any work row whose ExtendData starts with the bill's entity 648 and whose receiver
            // is user 2 counts as the manager's to-do item.
            toManager |= w.optString("ExtendData").startsWith("648,") && w.optInt("ReceiverUserID") == 2;
        }
        assertTrue("the request waits in the manager's to-do list", toManager);

        // 李四 opens it from his to-do list under its name, reads it filled and agrees
        TodoJobsTest.login("1002");
        jeez.pms.mobilesys.work.MyWorkActivity myWork = Robolectric.buildActivity(jeez.pms.mobilesys.work.MyWorkActivity.class).setup().get();
        ListView todo = myWork.findViewById(R.id.country_lvcountry);
        // Waits until the to-do list is loaded and holds a row naming 领料单.
        TodoJobsTest.waitFor(() -> todo.getAdapter() != null && FeesJobsTest.indexOf(todo, "领料单") >= 0); // the row names the bill
        NewMaterialBillActivity approve = FeesJobsTest.tapAndOpen(myWork, todo, "领料单", NewMaterialBillActivity.class);
        ListView lines = approve.findViewById(R.id.lv_material);
        TodoJobsTest.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        // The picker field shows the applicant who made the request at the first login.
        assertEquals("张三", ((jeez.pms.view.AutoCompleteTextBox) approve.findViewById(R.id.material_picker)).getAuto().getText().toString());
        assertEquals("3楼走廊换灯", ((TextBox) approve.findViewById(R.id.material_note)).getEditText().getText().toString());
        assertEquals("3.0", ((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.et_material_count)).getText().toString());
        // Idles so the line's list row is laid out and getChildAt can return it.
        shadowOf(Looper.getMainLooper()).idle();
        View opened = lines.getChildAt(0); // the line as the manager reads it, each value beside its caption
        TextView applied = opened.findViewById(R.id.tv_app_count), origin = opened.findViewById(R.id.tv_material_address);
        assertEquals("3.0", applied.getText().toString()); // the quantity 张三 applied for
        assertEquals("佛山", origin.getText().toString());
        TodoJobsTest.besideWord(applied, "申请数量");
        TodoJobsTest.besideWord(origin, "产地");
        // Agreeing here handles the to-do item, toasts 处理成功 and closes the screen.
        approve.findViewById(R.id.btn_agree).performClick();
        TodoJobsTest.waitFor(approve::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repairAndDispatchTakeTheMaterialsPicked() throws Exception {
        TodoJobsTest.login("1001");
        // The dispatch screen opens without an intent; its add-material link asks the picker with
        // request code 23.
        DispatchInfoActivity dispatch = Robolectric.buildActivity(DispatchInfoActivity.class).setup().get();
        dispatch.findViewById(R.id.tv_addmaterial).performClick();
        pickMaterials(dispatch, 23, "水龙头");
        ListView used = dispatch.findViewById(R.id.lv_material);
        // The picked tap fills the used-material list with one Material whose name is 水龙头.
        assertEquals(1, used.getAdapter().getCount());
        assertEquals("水龙头", ((jeez.pms.bean.Material) used.getAdapter().getItem(0)).getName());

        DeviceActivity repair = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        repair.findViewById(R.id.tv_detailZAdd).performClick();
        // The repair screen uses request code 5, like the material request. Two names tick both
        // materials, so both become rows.
        pickMaterials(repair, 5, "灯管", "水龙头");
        ListView parts = repair.findViewById(R.id.lv_material);
        assertEquals(2, parts.getAdapter().getCount());
    }
}
