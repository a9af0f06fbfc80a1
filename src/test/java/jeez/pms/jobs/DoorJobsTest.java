package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.TabHosActivity2;
import jeez.pms.mobilesys.opendoor.BluetoothLeService;
import jeez.pms.mobilesys.opendoor.OpenDoorActivity;
import jeez.pms.mobilesys.opendoor.OpenDoorBluetoothUtil;
import jeez.pms.mobilesys.opendoor.OpenDoorCommon;
import standin.pms.PmsServer;

/**
 * Open a door with the phone. The screen is reached from the side menu of
 * the main screen (TabHosActivity2's ll_open_door). The doors are {@link BleDoor}s on Robolectric's
 * Bluetooth that answer what the app writes as the controllers do; the door list, the QR code, the
 * passes and the records go through the PMS stand-in (src/test/resources/jeez/door/door-pms.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest {
    private static final String EAST_GATE = "C4:7F:51:00:10:01"; // MJ001, listed by its name JZ-MJ001, model 4
    private static final String GARAGE = "C4:7F:51:00:20:02";    // MJ002, listed by its address, model 1
    private PmsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        server = TodoJobsTest.startServer("src/test/resources/jeez/door/door-pms.json");
        // the opener is a process-wide singleton and the door model a static: a fresh process each test
        ReflectionHelpers.setStaticField(OpenDoorBluetoothUtil.class, "getIntance", null);
        ReflectionHelpers.setStaticField(OpenDoorBluetoothUtil.class, "mBluetoothLeService", null);
        OpenDoorCommon.doorModel = OpenDoorCommon.DOOR_MODEL_VERTICAL_OR_WALL;

        // the phone: Bluetooth LE, switched on; binding BluetoothLeService gives the service's binder
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        // the opener acts only while the system reports its screen on top, as it does while the user is on it
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, OpenDoorActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens 手机开门 from the side menu of the main screen. */
    private OpenDoorActivity openScreen() throws Exception {
        TodoJobsTest.login("1001");
        TabHosActivity2 tabs = Robolectric.buildActivity(TabHosActivity2.class).setup().get();
        shadowOf(tabs).clearNextStartedActivities();
        TodoJobsTest.tapWord(tabs.getWindow().getDecorView(), "手机开门");
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OpenDoorActivity.class.getName(), next.getComponent().getClassName());
        OpenDoorActivity a = Robolectric.buildActivity(OpenDoorActivity.class, next).setup().get();
        assertEquals("手机开门", ((TextView) a.findViewById(R.id.titlestring)).getText().toString());
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "手机开门"); // the title shares the back button's row
        return a;
    }

    /** the door names the screen lists */
    private static List<String> doorNames(OpenDoorActivity a) {
        LinearLayout list = a.findViewById(R.id.lydoorlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_myhouse)).getText().toString());
        }
        return names;
    }

    /** the text of the opening popup (the latest popup shown) */
    private String popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        TextView t = p == null ? null : p.getContentView().findViewById(R.id.tv_open_door_message);
        return t == null ? null : t.getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** the scan runs 3.5 s: the doors in reach are heard, then the opener goes on with what it found */
    private static void scan(BleDoor... inReach) {
        for (BleDoor d : inReach) d.advertise();
        idle(3600);
    }

    private List<JSONObject> records(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : server.service().rows("records")) {
            if (kind.equals(r.optString("Kind"))) out.add(r);
        }
        return out;
    }

    private JSONObject door(String number) {
        for (JSONObject r : server.service().rows("lookups")) {
            if ("Door".equals(r.optString("Kind")) && number.equals(r.optString("Number"))) return r;
        }
        return null;
    }

    /** the text of the QR code the screen shows */
    private static String qrText(OpenDoorActivity a) throws Exception {
        ImageView iv = a.findViewById(R.id.ivQRCode);
        if (!(iv.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ Open doors with the phone (Bluetooth / door QR) (手机开门)

    @Test
    public void openDoorPickedFromTheDoorsInReachAndReportTheOpening() throws Exception {
        BleDoor east = new BleDoor(EAST_GATE, "JZ-MJ001", 4);
        east.logOpening("20261217081502", 1, "00012345"); // a card used at the door before the phone came
        BleDoor garage = new BleDoor(GARAGE, "GATE-B2", 1);
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        assertEquals(Arrays.asList("1栋东门", "地库入口"), doorNames(a));

        TodoJobsTest.tapWord(a.getWindow().getDecorView(), "一键开门");
        assertEquals("正在查找门禁机设备", popup());
        scan(east, garage);

        // both of the user's doors are in reach: the user picks one
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.findViewById(R.id.lv_bluetooth);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MJ001", ((TextView) row.findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals(EAST_GATE, ((TextView) row.findViewById(R.id.tv_item_sub)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("开门中，请稍后...", popup());

        waitFor(() -> "开门成功".equals(popup()));
        assertEquals(1, east.opened);
        assertEquals(0, garage.connections);
        // the door took the user's passes and the server's time in the same package as the open order
        assertEquals(new HashSet<>(Arrays.asList("password 135790 20261201000000-20271130235959",
                "card 00012345 20261201000000-20271130235959")), east.passes);
        assertEquals("20261217093000", east.clock);

        // the server learns the passes reached the door, and gets the openings: the door's card record and the phone's
        waitFor(() -> records("DoorAuth").size() == 1 && records("OpenDoor").size() == 1);
        assertEquals("<AuthPools><AuthPool><Guid>a1f0c3e2-0001</Guid></AuthPool><AuthPool><Guid>a1f0c3e2-0002</Guid></AuthPool></AuthPools>",
                records("DoorAuth").get(0).optString("AuthPool"));
        JSONObject sent = records("OpenDoor").get(0);
        assertEquals("MJ001", sent.optString("DoorNumber"));
        String opened = sent.optString("OpenDoorRecords");
        assertTrue(opened, opened.contains("<OpenDoorBean><ConnectType>3</ConnectType><OpenDoorTime>2026-12-17 08:15:02</OpenDoorTime>"
                + "<DoorNumber>MJ001</DoorNumber><OpenDoorType>2</OpenDoorType><OpenInnerNumber>00012345</OpenInnerNumber></OpenDoorBean>"));
        assertTrue(opened, opened.contains("<DoorNumber>MJ001</DoorNumber><OpenDoorType>1</OpenDoorType></OpenDoorBean>"));

        // the phone lets go of the door, and the popup closes
        waitFor(() -> !east.linked);
        idle(2000);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void doorQrCodeIsShownAndRenewedEveryTenSeconds() throws Exception {
        final OpenDoorActivity a = openScreen();
        waitFor(() -> "JZDOOR:1:11:20261217093000".equals(qrText(a)));
        for (JSONObject r : server.service().rows("lookups")) {
            if ("DoorQRCode".equals(r.optString("Kind"))) r.put("Value", "JZDOOR:1:11:20261217093010");
        }
        idle(10_000);
        waitFor(() -> "JZDOOR:1:11:20261217093010".equals(qrText(a)));
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void noDoorOfTheUserInReach() throws Exception {
        BleDoor stranger = new BleDoor("C4:7F:51:00:99:99", "JZ-MJ999", 4); // a door the user has no right to
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        a.findViewById(R.id.iv_opendoor).performClick();
        scan(stranger);
        assertEquals("开门权限已过期", popup());
        assertEquals(0, stranger.connections);
        assertTrue(records("OpenDoor").isEmpty());
    }

    @Test
    public void jammedDoorAnswersFailureAndTheKeypadPasswordIsShown() throws Exception {
        BleDoor east = new BleDoor(EAST_GATE, "JZ-MJ001", 4);
        east.jammed = true;
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        a.findViewById(R.id.iv_opendoor).performClick();
        scan(east); // the only door in reach: connected at once, no picker

        // the door answers status 1; the door's password type 1 makes the app fetch the keypad password
        waitFor(() -> {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            TextView psw = p == null ? null : p.getContentView().findViewById(R.id.tv_open_door_psw);
            return psw != null && p.isShowing() && "802615".equals(psw.getText().toString());
        });
        assertEquals(0, east.opened);
        assertEquals(1, east.orders.size());
        assertTrue(records("DoorAuth").isEmpty());
        assertTrue(records("OpenDoor").isEmpty());
    }

    @Test
    public void doorRefusesAnEmployeeItDoesNotKnow() throws Exception {
        BleDoor garage = new BleDoor(GARAGE, "GATE-B2", 1);
        garage.employees.add("12"); // not the user (employee 11)
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        a.findViewById(R.id.iv_opendoor).performClick();
        scan(garage);
        waitFor(() -> "蓝牙钥匙不匹配,未授权".equals(popup()));
        assertEquals(Collections.singletonList("-b&-3-11-"), garage.orders);
        assertEquals(0, garage.opened);

        // once the door knows the user, the same tap opens it
        garage.employees.add("11");
        idle(2000);
        a.findViewById(R.id.iv_opendoor).performClick();
        scan(garage);
        waitFor(() -> "开门成功".equals(popup()));
        assertEquals(1, garage.opened);
    }

    @Test
    public void doorGoneBeforeTheConnectionTimesOut() throws Exception {
        BleDoor east = new BleDoor(EAST_GATE, "JZ-MJ001", 4);
        east.acceptsConnections = false;
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        a.findViewById(R.id.iv_opendoor).performClick();
        scan(east);
        assertEquals("开门中，请稍后...", popup());
        idle(12_000);
        assertEquals("蓝牙连接超时", popup());
        assertTrue(east.orders.isEmpty());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndDoesNotScan() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        final OpenDoorActivity a = openScreen();
        waitFor(() -> doorNames(a).size() == 2);
        a.findViewById(R.id.iv_opendoor).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void phoneWithoutBluetoothLe() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        final OpenDoorActivity a = openScreen();
        a.findViewById(R.id.iv_opendoor).performClick();
        assertEquals("您的手机不支持蓝牙4.0", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void userWithoutDoorsIsToldAndTheScreenCloses() throws Exception {
        door("MJ001").put("UserID", 2);
        door("MJ002").put("UserID", 2);
        final OpenDoorActivity a = openScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您没有开门权限，如有疑问请联系管理处",
                ((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString());
        d.findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(a.isFinishing());
    }

    // ------------------------------------------------------------------ the door

    /**
     * A Bluetooth door controller on Robolectric's Bluetooth: it advertises its name, takes a GATT
     * connection (a service with a write and a notify characteristic) and answers what is written
     * as the controllers of the code's two protocols do:
     * <ul>
     * <li>model 4 (electronic key): packages AA, type, data length (2 bytes), data, XOR of type to
     * data, 55; the data is orders of type, length, body. It keeps the passes (orders 3/4 password,
     * 5/6 card: counted text, valid from, valid to), sets its clock (order 2) and opens (order 9).
     * It answers one package, sent in notifications of 20 bytes: its records of openings at the door
     * (order 10: time as 7 bytes of two decimal digits, kind 1 card / 2 password, counted text),
     * then order 9 with status 0 when the lock opened, 1 when it did not.</li>
     * <li>model 1: the text key "-b&-3-EmployeeID-"; it answers "6" when it opened for that
     * employee, "4" for an employee it does not know, "5" when the lock did not open.</li>
     * </ul>
     */
    static final class BleDoor {
        static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        /** how long the lock takes before the door answers */
        static final long ANSWER_DELAY_MS = 200;

        final BluetoothDevice device;
        final int model;
        boolean acceptsConnections = true;
        boolean jammed;
        /** the employees the door lets in (model 1) */
        final Set<String> employees = new HashSet<>();
        final Set<String> passes = new HashSet<>();
        String clock;
        int opened;
        int connections;
        /** the packages (model 4) or texts (model 1) the door received whole */
        final List<String> orders = new ArrayList<>();
        private final List<String> log = new ArrayList<>();
        private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
        private final Handler air = new Handler(Looper.getMainLooper());
        /** whether the phone's link to the door is up */
        boolean linked;

        BleDoor(String address, String name, int model) {
            this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            this.model = model;
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::serve);
        }

        /** an opening at the door itself, reported with the next answer: time yyyyMMddHHmmss, kind 1 card / 2 password */
        void logOpening(String time, int kind, String text) {
            byte[] t = text.getBytes(StandardCharsets.US_ASCII);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 14; i += 2) hex.append(String.format("%02X", Integer.parseInt(time.substring(i, i + 2))));
            log.add(hex.append(String.format("%02X%02X", kind, t.length)).append(hex(t)).toString());
        }

        void advertise() {
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                cb.onLeScan(device, -58, new byte[31]);
            }
        }


        private void serve(BluetoothGatt g) {
            if (!acceptsConnections) return;
            connections++;
            ShadowBluetoothGatt shadow = shadowOf(g);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(notify);
            service.addCharacteristic(write);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            final BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    linked = state == BluetoothProfile.STATE_CONNECTED;
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicWrite(g, c, status);
                    byte[] answer = received(c.getValue());
                    if (answer == null) return;
                    for (int i = 0; i < answer.length; i += 20) {
                        final byte[] piece = Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20));
                        air.postDelayed(() -> {
                            notify.setValue(piece);
                            app.onCharacteristicChanged(g, notify);
                        }, ANSWER_DELAY_MS);
                    }
                }
            });
            // the link comes up a moment after the phone asks for it
            air.post(() -> shadow.notifyConnection(device.getAddress()));
        }

        /** takes written bytes; the answer once a whole order is in, else null */
        private synchronized byte[] received(byte[] bytes) {
            inbox.write(bytes, 0, bytes.length);
            byte[] in = inbox.toByteArray();
            if (model == 1) {
                String text = new String(in, StandardCharsets.US_ASCII);
                Matcher m = Pattern.compile("-b&-3-(\\d+)-").matcher(text);
                if (!m.find()) return null;
                inbox.reset();
                orders.add(text);
                if (!employees.contains(m.group(1))) return "4".getBytes(StandardCharsets.US_ASCII);
                if (jammed) return "5".getBytes(StandardCharsets.US_ASCII);
                opened++;
                return "6".getBytes(StandardCharsets.US_ASCII);
            }
            if (in.length < 6 || (in[0] & 0xff) != 0xAA) {
                if (in.length > 0 && (in[0] & 0xff) != 0xAA) inbox.reset();
                return null;
            }
            int n = ((in[2] & 0xff) << 8) | (in[3] & 0xff);
            if (in.length < 4 + n + 2) return null;
            inbox.reset();
            int x = 0;
            for (int i = 1; i < 4 + n; i++) x ^= in[i] & 0xff;
            if (x != (in[4 + n] & 0xff) || (in[5 + n] & 0xff) != 0x55) return null; // damaged: no answer
            orders.add(hex(Arrays.copyOf(in, 6 + n)));
            Integer status = null;
            for (int i = 4; i + 2 <= 4 + n; ) {
                int type = in[i] & 0xff, len = in[i + 1] & 0xff;
                byte[] body = Arrays.copyOfRange(in, i + 2, i + 2 + len);
                i += 2 + len;
                if (type >= 3 && type <= 6) {
                    int tl = body[0] & 0xff;
                    String pass = (type <= 4 ? "password " : "card ") + new String(body, 1, tl, StandardCharsets.US_ASCII)
                            + " " + digits(body, 1 + tl, 7) + "-" + digits(body, 8 + tl, 7);
                    if (type == 3 || type == 5) passes.add(pass); else passes.remove(pass);
                } else if (type == 2) {
                    clock = digits(body, 0, 7);
                } else if (type == 9) {
                    status = jammed ? 1 : 0;
                    if (!jammed) opened++;
                }
            }
            if (status == null) return null;
            StringBuilder data = new StringBuilder();
            if (!log.isEmpty()) {
                StringBuilder records = new StringBuilder();
                for (String r : log) records.append(r);
                data.append(String.format("0A%02X", records.length() / 2)).append(records);
                log.clear();
            }
            data.append(String.format("0901%02X", status));
            byte[] d = bytes(data.toString());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0xAA);
            byte[] head = {0x02, (byte) (d.length >> 8), (byte) d.length};
            out.write(head, 0, 3);
            out.write(d, 0, d.length);
            int c = 0;
            for (byte b : head) c ^= b & 0xff;
            for (byte b : d) c ^= b & 0xff;
            out.write(c);
            out.write(0x55);
            return out.toByteArray();
        }

        private static String digits(byte[] b, int from, int count) {
            StringBuilder s = new StringBuilder();
            for (int i = from; i < from + count && i < b.length; i++) s.append(String.format("%02d", b[i] & 0xff));
            return s.toString();
        }

        private static String hex(byte[] b) {
            StringBuilder s = new StringBuilder();
            for (byte x : b) s.append(String.format("%02X", x & 0xff));
            return s.toString();
        }

        private static byte[] bytes(String hex) {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return b;
        }
    }
}
