/*
 * Calls MainActivity's method channel the way the Dart side does. Each test sends a MethodCall
 * through DartExecutor.send with a Reply that records success or notImplemented; an error reply
 * fails the test. The IoT and signalling servers start once for the class, and the SDK is reset
 * around each test. A fresh MainActivity is set up before each test and torn down after it. Many
 * handlers answer late or never, so the helpers either poll the main looper until a reply, a
 * started activity or a condition appears, or run pending work and then assert that no reply came.
 */
package com.mellerex.cmpemployee;

import static com.obbefen.iot.access.Standins.DOOR_PANEL_TX;
import static com.obbefen.iot.access.Standins.RESIDENT_TX;
import static com.obbefen.iot.access.Standins.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatManager2;

import cn.aldevia.AldeviaTests;
import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkDataRepo;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import com.calnonia.face.activity.FaceEntryActivity;
import com.mellerex.cmpemployee.baidu.face.FaceDetectExpActivity;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.Standins;
import com.obbefen.iot.access.call.CallIncomingActivity;
import com.obbefen.iot.access.call.CallManager2;
import com.obbefen.iot.access.device.AccessDeviceListActivity;
import com.obbefen.iot.access.person.CollectFaceInstructionActivity;
import com.obbefen.iot.access.person.PersonManagementActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import jeez.pms.mobilesys.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.iot.IotServer;
import standin.iot.SignalServer;
import standin.ioc.IocGateway;

/**
 * Jobs A1–A22: each a call on {@code zswy.flutter/channel} to MainActivity, sent through the Flutter
 * stand-in as the Dart side sends it, with BaseApplication as the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityChannelTest {
    /**
     * call asserts that send accepted the message on this channel name, so this must be the name
     * MainActivity listens on.
     */
    private static final String CHANNEL = "zswy.flutter/channel";
    /**
     * These servers are shared by all tests, and their recorded state, such as opened doors,
     * builds up across tests. That is why door tests compare against a count taken before they
     * act.
     */
    private static IotServer iot;
    private static SignalServer signal;

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServers() throws Exception {
        Standins.resetSdk();
        iot = Standins.startIot();
        signal = Standins.startSignal();
    }

    @AfterClass
    public static void stopServers() {
        signal.stop();
        iot.stop();
    }

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        start(new Intent(app, MainActivity.class));
    }

    @After
    public void close() throws Exception {
        // Tears the activity down in lifecycle order, then releases the IOTManager singleton and
        // resets the SDK. Because of this, a19 can expect no current area before its own login.
        controller.pause().stop().destroy();
        IOTManager.getInstance().release();
        Standins.resetSdk();
    }

    private void start(Intent intent) {
        // Destroys any running controller first, so only one MainActivity is live. a10 uses this
        // to relaunch with a "message" extra.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    // ---- the Dart side ----

    /** What the Dart side got back for one call. */
    static class Reply implements MethodChannel.Result {
        /**
         * The fields are volatile because a handler may fill them from another thread while await
         * polls them from the test thread.
         */
        volatile boolean answered;
        volatile boolean notImplemented;
        volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            // Any error reply fails the test at once; no test here expects one.
            fail("error reply " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            // Setting answered here lets await treat notImplemented as a reply. value stays null.
            answered = true;
        }
    }

    private static Reply call(String method, Object args) {
        Reply reply = new Reply();
        // The reply may already be filled when send returns. unknownMethodIsNotImplemented relies
        // on this and reads the flag without waiting.
        assertTrue(DartExecutor.send(CHANNEL, new MethodCall(method, args), reply));
        return reply;
    }

    private static Map<String, Object> args(String... kv) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. For example, args("mac", "X", "key", "k") gives
        // {mac=X, key=k}. An odd count throws when kv[i + 1] runs past the end.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Waits for the reply and returns it. */
    private static Object answer(Reply reply) throws InterruptedException {
        // Returns null both for notImplemented and for a success carrying null; a04 relies on the
        // second case.
        await("reply", () -> reply.answered);
        return reply.value;
    }

    /** Waits for a {code, message} reply and checks it. */
    private static void assertReply(String code, String message, Reply reply) throws InterruptedException {
        // These replies are maps with "code" and "message" entries. The IOC routing replies carry
        // a null message.
        Map<?, ?> map = (Map<?, ?>) answer(reply);
        assertEquals(code, map.get("code"));
        assertEquals(message, map.get("message"));
    }

    /** Lets pending work run, then checks that the call got no reply. */
    private static void assertNoReply(Reply reply) throws InterruptedException {
        // Ten rounds of a 30 ms sleep plus 100 ms of looper clock, about 0.3 s wall time and 1 s
        // of posted time. A "no reply" result holds only for this window.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(reply.answered);
    }

    /** Runs the main looper (its clock moving on) until the condition holds, 10 s at most. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall time: 10_000_000_000 ns = 10 s. The looper clock moves 100 ms on
        // each round independently, so delayed posts also come due.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(activity.getSimpleName(), () -> {
            // The activity's queue is checked first, then the application's, because some screens
            // start from the app context. Each poll pops one intent from a queue and drops it if
            // it names another class.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void assertNothingStarted() {
        // Both queues must be empty, so an earlier start that was never consumed also fails this
        // check.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message under the tag, or null when there is none. Tests compare its
        // exact text, so it must be the line the action just wrote.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Bluetooth on, location granted, and the given devices in range (bonded), named as given. */
    private void bluetoothWith(String... macAndName) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HashSet<BluetoothDevice> devices = new HashSet<>();
        for (int i = 0; i < macAndName.length; i += 2) {
            // Devices come from pairs of MAC and name and are registered as bonded rather than
            // found by a scan.
            BluetoothDevice device = adapter.getRemoteDevice(macAndName[i]);
            shadowOf(device).setName(macAndName[i + 1]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    // ---- A1–A3 FMC ----

    @Test
    public void a01_fmcLogin() throws Exception {
        // An empty map is answered with code "1". The same call with account and password is
        // answered with code "0".
        assertReply("1", "设施初始化失败", call("FmcLogin", new HashMap<>()));
        assertReply("0", "登录成功", call("FmcLogin", args("account", "emp01", "password", "pw-1")));
    }

    @Test
    public void a02_toFmcOpensTheMainPageAndAnswersOnlyFailures() throws Exception {
        assertReply("0", "登录成功", call("FmcLogin", args("account", "emp01", "password", "pw-1")));
        // An empty token is answered with a "401" code. A non-empty token gets no reply at all;
        // its only trace is the FMSdk log line.
        Map<?, ?> unauthorised = (Map<?, ?>) answer(call("toFmc", args("token", "")));
        assertEquals("401", unauthorised.get("code"));

        Reply open = call("toFmc", args("token", "fmc-token-1"));
        assertNoReply(open);
        assertEquals("gotoMainAct -> 200", lastLog("FMSdk"));
    }

    @Test
    public void a03_fmcMessageIsPushedWithoutReply() throws Exception {
        assertReply("0", "登录成功", call("FmcLogin", args("account", "emp01", "password", "pw-1")));
        // The argument is a raw JSON string, not a map, and it appears verbatim in the log with
        // status 200.
        Reply push = call("FmcMessage", "{\"type\":\"order\",\"id\":\"F-7\"}");
        assertNoReply(push);
        assertEquals("push {\"type\":\"order\",\"id\":\"F-7\"} -> 200", lastLog("FMSdk"));

        // Clearing the log first means an earlier FMSdk line cannot satisfy the assertNull for the
        // empty message.
        ShadowLog.clear();
        assertNoReply(call("FmcMessage", ""));
        assertNull(lastLog("FMSdk"));
    }

    // ---- A4 Lope, A5 Deling ----

    @Test
    public void a04_lopeMissingMacOrKeyIsAnExpiredPassword() throws Exception {
        // Missing either mac or key gives the same code "1" reply.
        assertReply("1", "密码失效", call("openLopeDoor", args("mac", "AA:BB:CC:DD:EE:01")));
        assertReply("1", "密码失效", call("openLopeDoor", args("key", "k-1")));
        // the SDK refuses the placeholder app key: no reply
        assertNoReply(call("openLopeDoorInit", null));
        assertEquals("app key refused: YOUR_LOPE_APP_KEY", lastLog("LopeAPI"));
    }

    @Test
    public void a04_lopeDoorOpensTheLockInRange() throws Exception {
        // A second bonded device is present, so the match has to be made by MAC.
        bluetoothWith("AA:BB:CC:DD:EE:02", "lope-other", "AA:BB:CC:DD:EE:01", "lope-east");
        // The MAC is sent in lower case, yet the matched device is logged in upper case, as it was
        // registered.
        assertReply("0", "开门成功", call("openLopeDoor", args("mac", "aa:bb:cc:dd:ee:01", "key", "k-1")));
        assertEquals("openLock AA:BB:CC:DD:EE:01 opened", lastLog("LopeAPI"));

        // A MAC that is not among the bonded devices gets the failure reply.
        assertReply("1", "开门失败,获取门禁信息失败",
                call("openLopeDoor", args("mac", "11:22:33:44:55:66", "key", "k-1")));
    }

    @Test
    public void a04_lopeWithoutLocationPermissionAsksForIt() throws Exception {
        // No permissions are granted here. The reply is a success carrying null, and the request
        // asks for coarse then fine location, in that order.
        Reply reply = call("openLopeDoor", args("mac", "AA:BB:CC:DD:EE:01", "key", "k-1"));
        assertNull(answer(reply));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
    }

    @Test
    public void a05_delingDoorOpensByPid() throws Exception {
        bluetoothWith("AA:BB:CC:DD:EE:11", "DL-0001");
        // The shadow package manager does not report BLE until the feature is set, so the first
        // call is refused even though the device is bonded.
        assertReply("1", "您的手机不支持ble,无法使用手机开门！", call("openDoor", args("pid", "DL-0001", "lockId", "L-1")));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The pid is matched against the bonded device name. An unknown pid, DL-0009, gets code
        // "1".
        assertReply("0", "开门成功", call("openDoor", args("pid", "DL-0001", "lockId", "L-1")));
        assertEquals("opened door DL-0001 lock L-1", lastLog("OpenDoorUtil"));
        assertReply("1", "未检测到蓝牙设备", call("openDoor", args("pid", "DL-0009", "lockId", "L-9")));
    }

    @Test
    public void a05_doorReplyIsKeptWhenAnotherCallComesMeanwhile() throws Exception {
        bluetoothWith("AA:BB:CC:DD:EE:11", "DL-0001");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Reply door = call("openDoor", args("pid", "DL-0001", "lockId", "L-1"));
        // checkIOCLogin is answered while the door call is still pending. The door reply still
        // arrives afterwards, so the later call does not displace the earlier Result.
        Reply check = call("checkIOCLogin", args("userName", "13800000001"));
        assertEquals(Boolean.FALSE, answer(check));
        assertReply("0", "开门成功", door);
    }

    // ---- A6 audio ----

    @Test
    public void a06_audioConvert() throws Exception {
        File recording = new File(app.getFilesDir(), "memo.wav");
        // The bytes are not real audio. The test only checks that the .mp3 written beside the
        // input has the same bytes.
        byte[] audio = "RIFF....WAVEfmt demo".getBytes("UTF-8");
        Files.write(recording.toPath(), audio);

        String converted = (String) answer(call("audioConvert", recording.getPath()));
        assertEquals(new File(app.getFilesDir(), "memo.mp3").getPath(), converted);
        assertArrayEquals(audio, Files.readAllBytes(new File(converted).toPath()));

        // Both failures come back as success values with an error string, not as error replies.
        assertEquals("error file does not exist",
                answer(call("audioConvert", new File(app.getFilesDir(), "none.wav").getPath())));
        assertEquals("error file is null", answer(call("audioConvert", null)));
    }

    // ---- A7 partner app ----

    @Test
    public void a07_toZSZY() throws Exception {
        Reply absent = call("toZSZY", null);
        // With the partner app absent there is a toast, nothing starts and no reply comes.
        assertEquals("未检测到示例地产，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
        assertNoReply(absent);

        ComponentName partner = new ComponentName("com.chanxa.cmpcapp", "com.chanxa.cmpcapp.SplashActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the partner's launcher activity and filter makes the second call start
        // exactly that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        call("toZSZY", null);
        assertEquals(partner, shadowOf(main).getNextStartedActivity().getComponent());
    }

    // ---- A8 attendance face capture ----

    @Test
    public void a08_attendanceStopsAtTheRefusedFaceLicence() throws Exception {
        Reply reply = call("Attendance", null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The capture screen is started for a result with request code 101.
        assertEquals(101, started.requestCode);
        assertEquals(FaceDetectExpActivity.class.getName(), started.intent.getComponent().getClassName());

        FaceDetectExpActivity capture = Robolectric.buildActivity(FaceDetectExpActivity.class, started.intent).setup().get();
        // The refusal text is shown in the first child of the content view, and the capture screen
        // returns RESULT_CANCELED.
        TextView tips = (TextView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("license id refused: YOUR_LICENSE_ID", tips.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertNoReply(reply);
    }

    @Test
    public void a08_capturedFaceIsRepliedAsItsPath() throws Exception {
        Reply reply = call("Attendance", null);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FaceDetectExpActivity capture = Robolectric.buildActivity(FaceDetectExpActivity.class, request).setup().get();

        // A cancelled result produces no reply, so the call stays pending until an OK result
        // arrives.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNoReply(reply);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // base64ToImage writes the decoded JPEG under the given name and sets RESULT_OK. The path
        // comes back in the result intent.
        capture.base64ToImage(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "baiduface1.jpg");
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        String path = (String) answer(reply);
        // The reply is the file path in the capture activity's files dir, and the file holds the
        // same JPEG bytes.
        assertEquals(capture.getFilesDir() + "/baiduface1.jpg", path);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(path).toPath()));
    }

    // ---- A9 approval app ----

    @Test
    public void a09_toApprovalOpensTheLoginOfJeezPms() throws Exception {
        Reply reply = call("toApproval", args("DbName", "demo", "EmployeeNumber", "E1001"));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // DbName and EmployeeNumber are copied into extras of the same names, and the call gets no
        // reply.
        assertEquals("demo", login.getStringExtra("DbName"));
        assertEquals("E1001", login.getStringExtra("EmployeeNumber"));
        assertNoReply(reply);
    }

    // ---- A10 pending push, A11 back to desk ----

    @Test
    public void a10_pushThatLaunchedTheAppIsDeliveredOnce() throws Exception {
        // Without a "message" extra on the launch intent, the call is not answered.
        assertNoReply(call("jpushSystem", null));

        start(new Intent(app, MainActivity.class).putExtra("message", "{\"title\":\"新工单\",\"id\":\"W-3\"}"));
        // After a relaunch with the extra, the first call returns it verbatim and the next gets
        // nothing, so the message is handed out once.
        assertEquals("{\"title\":\"新工单\",\"id\":\"W-3\"}", answer(call("jpushSystem", null)));
        assertNoReply(call("jpushSystem", null));
    }

    @Test
    public void a11_back2Desk() throws Exception {
        Reply reply = call("back2Desk", null);
        // Checked straight after the call, so the task is moved to the back while send runs.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertNoReply(reply);
    }

    // ---- A12–A14 IOC ----

    private IocGateway iocGateway() throws Exception {
        // Loads the gateway's data from a classpath JSON resource. Callers stop it in finally, so
        // it also stops when an assertion fails.
        return new IocGateway().start(new File(getClass().getResource("/standin/ioc-data.json").toURI()));
    }

    private void initIOCUrl(IocGateway gateway) throws Exception {
        String url = gateway.baseUrl();
        // The same base URL serves as ip and api, with "h5/" appended for h5. The call gets no
        // reply.
        assertNoReply(call("initIOCUrl", args("ip", url, "api", url, "h5", url + "h5/")));
    }

    private Map<String, Object> toIOCPage(String userName, String loginInfo) {
        Map<String, Object> page = args("userName", userName, "loginInfo", loginInfo,
                "router", "/face_manager/hdj/face-entry");
        page.put("projectId", "p-1");
        return page;
    }

    @Test
    public void a12_initIOCUrlPointsTheRestLayerAtTheGatewayAndWatchesForExpiry() throws Exception {
        IocGateway gateway = iocGateway();
        try {
            initIOCUrl(gateway);
            assertEquals(gateway.baseUrl(), XLinkApiConfig.getInstance().getServerUrl());
            // Once the URL is set, routing with a valid token is answered with code "0", and the
            // user counts as logged in.
            assertReply("0", null, call("toIOCPage", toIOCPage("13800000002", "{\"token\":\"mc-token-2\"}")));
            assertEquals(Boolean.TRUE, answer(call("checkIOCLogin", args("userName", "13800000002"))));

            // a token that can be neither used nor renewed: the interceptor tells MainActivity
            XLinkDataRepo.getInstance().setAccessToken("stale");
            XLinkDataRepo.getInstance().setRefreshToken("gone");
            // A REST request sent with the bad tokens triggers the interceptor. Waiting for the
            // recorder's result before asking again gives the expiry notice time to reach
            // MainActivity.
            AldeviaTests.Recorder<String> space = new AldeviaTests.Recorder<>();
            XLHolderApiMCAdapter.querySpaceId("p-1", space);
            await("gateway answer", () -> space.result.get() != null);
            assertEquals(Boolean.FALSE, answer(call("checkIOCLogin", args("userName", "13800000002"))));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void a13_iocLoginThenRouteToTheFaceEntryPage() throws Exception {
        IocGateway gateway = iocGateway();
        try {
            initIOCUrl(gateway);
            // The user is not logged in before the first route.
            assertEquals(Boolean.FALSE, answer(call("checkIOCLogin", args("userName", "13800000001"))));

            assertReply("0", null, call("toIOCPage", toIOCPage("13800000001", "{\"token\":\"mc-token-1\"}")));
            Intent page = awaitStarted(FaceEntryActivity.class);
            // The face entry intent carries intent_camera_forward_only = false, face_state = 1 and
            // the projectId. The gateway then holds one token row for the user.
            assertFalse(page.getBooleanExtra("intent_camera_forward_only", true));
            assertEquals(1, page.getIntExtra("face_state", 0));
            assertEquals("p-1", page.getStringExtra("projectId"));
            assertEquals(1, gateway.store().where("tokens", "user_name", "13800000001").size());
            assertEquals(Boolean.TRUE, answer(call("checkIOCLogin", args("userName", "13800000001"))));

            // the same user again: routed without a new login sync
            assertReply("0", null, call("toIOCPage", toIOCPage("13800000001", "{\"token\":\"mc-token-1\"}")));
            awaitStarted(FaceEntryActivity.class);
            // The row count is still 1, so the second route did not sync the login again.
            assertEquals(1, gateway.store().where("tokens", "user_name", "13800000001").size());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void a13_wrongLoginInfoIsRefusedAndNothingOpens() throws Exception {
        IocGateway gateway = iocGateway();
        try {
            initIOCUrl(gateway);
            // A forged token is answered with code "1", and the user stays logged out.
            assertReply("1", "登录信息无效", call("toIOCPage", toIOCPage("13800000001", "{\"token\":\"forged\"}")));
            assertEquals(Boolean.FALSE, answer(call("checkIOCLogin", args("userName", "13800000001"))));
            // A call with null arguments is answered false rather than failing.
            assertEquals(Boolean.FALSE, answer(call("checkIOCLogin", null)));
            assertNothingStarted();
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void a14_iocLogoutForgetsTheAccount() throws Exception {
        IocGateway gateway = iocGateway();
        try {
            initIOCUrl(gateway);
            assertReply("0", null, call("toIOCPage", toIOCPage("13800000001", "{\"token\":\"mc-token-1\"}")));
            // The access token exists only after a successful route.
            assertNotNull(XLinkDataRepo.getInstance().getAccessToken());

            // Logout clears the token and sends no reply.
            assertNoReply(call("iocLogout", null));
            assertNull(XLinkDataRepo.getInstance().getAccessToken());
            assertEquals(Boolean.FALSE, answer(call("checkIOCLogin", args("userName", "13800000001"))));
        } finally {
            gateway.stop();
        }
    }

    // ---- A15–A21 IoT access (the server refuses the code's placeholder secret) ----

    /** The state a login the IoT server granted leaves (see Standins.grantedLogin), chat login included. */
    private void iotLogin() throws Exception {
        // Puts the app into a logged-in state from the server's data, then polls until
        // ChatManager2 reports state 1.
        Standins.grantedLogin(Standins.iotData(), "13800000001");
        await("chat login", () -> ChatManager2.getInstance().getState() == 1);
    }

    @Test
    public void a15_cmaLoginIsRefusedForThePlaceholderSecret() throws Exception {
        // The login is refused with code "1", and the phone is not logged in afterwards.
        assertReply("1", "secret无效", call("cmaLogin", args("phone", "13800000001")));
        assertEquals(Boolean.FALSE, answer(call("checkCMALogin", args("phone", "13800000001"))));
    }

    @Test
    public void a16_cmaOpenDoorOpensTheDeviceList() throws Exception {
        iotLogin();
        // The device list is built from the started intent and the test waits for the named row to
        // load. After clicking it, lastIndexOf(...) >= opened means the entry must sit at or past
        // the count taken before the click. With 3 earlier entries the match must be at index 3 or
        // later.
        assertReply("0", "一键开门页面跳转成功 - cmaOpenDoor", call("cmaOpenDoor", null));
        Activity doors = Robolectric.buildActivity(AccessDeviceListActivity.class,
                awaitStarted(AccessDeviceListActivity.class)).setup().get();
        RecyclerView grid = doors.findViewById(com.obbefen.iot.access.R.id.recycler_view);
        await("doors", () -> rows(grid, com.obbefen.iot.access.R.id.access_device_name).contains("东门"));
        int opened = iot.getOpenedDoors().size();
        grid.getChildAt(rows(grid, com.obbefen.iot.access.R.id.access_device_name).indexOf("东门")).performClick();
        await("door opened", () -> iot.getOpenedDoors().lastIndexOf("9001 by 101") >= opened);

        // The Init variant is refused for the secret and starts nothing.
        assertReply("1", "secret无效", call("cmaOpenDoorAndInit", args("phone", "13800000001")));
        assertNothingStarted();
    }

    @Test
    public void a17_cmaPersonOpensFaceEntry() throws Exception {
        iotLogin();
        assertReply("0", "人脸录入页面跳转成功 - cmaPerson", call("cmaPerson", null));
        Activity faces = Robolectric.buildActivity(PersonManagementActivity.class,
                awaitStarted(PersonManagementActivity.class)).setup().get();
        RecyclerView list = faces.findViewById(com.obbefen.iot.access.R.id.recycler_view);
        // The two household rows must appear in this order. Clicking the second child, index 1,
        // starts the face collection instructions.
        await("household", () -> rows(list, com.obbefen.iot.access.R.id.person_name).equals(Arrays.asList("张三", "李四")));
        list.getChildAt(1).performClick();
        awaitStarted(CollectFaceInstructionActivity.class);

        assertReply("1", "secret无效", call("cmaPersonAndInit", args("phone", "13800000001")));
        assertNothingStarted();
    }

    @Test
    public void a18_cloudIntercomNeedsTheIotLogin() throws Exception {
        // Without iotLogin the plain call gets code "1". The Init variant is refused for the
        // secret.
        assertReply("1", "未成功登录", call("cmaCloudIntercom", null));
        assertReply("1", "secret无效", call("cmaCloudIntercomAndInit", args("phone", "13800000001")));
        assertNothingStarted();
    }

    @Test
    public void a19_switchAreaKeepsTheProjectUntilAreasAreLoaded() throws Exception {
        // Before login the switch gets no reply and leaves no current area.
        assertNoReply(call("cmaSwitchArea", args("projectId", "P-12")));
        assertNull(IOTManager.getInstance().getCurrentArea());
        iotLogin();
        assertEquals("滨江苑", IOTManager.getInstance().getCurrentArea().getName());

        // After login a switch to P-11 changes the current area right away, again with no reply.
        assertNoReply(call("cmaSwitchArea", args("projectId", "P-11")));
        assertEquals("翠湖花园", IOTManager.getInstance().getCurrentArea().getName());
    }

    @Test
    public void a20_pushTokenIsBoundAtTheSignallingServer() throws Exception {
        iotLogin();
        // A random token ensures a binding left by an earlier test cannot satisfy the wait.
        String token = "hw-token-" + UUID.randomUUID();
        assertNoReply(call("cmsSetPushToken", args("token", token)));
        await("binding", () -> {
            // The binding is looked up by the resident id parsed as a long. It must hold the token
            // as pushRegId and the app's package name.
            JSONObject binding = signal.getBinding(Long.parseLong(RESIDENT_TX));
            return binding != null && token.equals(binding.optString("pushRegId"));
        });
        assertEquals(app.getPackageName(),
                signal.getBinding(Long.parseLong(RESIDENT_TX)).getString("packageName"));
    }

    @Test
    public void a21_cmaLogoutIsLocalAndSilent() throws Exception {
        iotLogin();
        assertNoReply(call("cmaLogout", null));
        // Logout sends no reply. Afterwards the chat state is 3 and IOTManager reports
        // STATUS_LOGOUT.
        assertEquals(3, ChatManager2.getInstance().getState());
        assertEquals(IOTManager.STATUS_LOGOUT, IOTManager.getInstance().getLoginStatus());
    }

    // ---- A22 pending call on resume ----

    @Test
    public void a22_resumeReturnsToACallThatCameWhileOffline() throws Exception {
        Standins.grantCallPermissions();
        iotLogin();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Saves the current network info so it can be restored once the invite has arrived.
        NetworkInfo network = cm.getActiveNetworkInfo();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            // With no active network the app looks offline, so the invite is stored as the current
            // call and no screen starts.
            shadowOf(cm).setActiveNetworkInfo(null);
            JSONObject invite = new JSONObject().put("callId", UUID.randomUUID().toString()).put("callType", 2)
                    .put("command", 1001).put("time", System.currentTimeMillis()).put("roomId", 24681357)
                    .put("from", new JSONObject().put("userId", DOOR_PANEL_TX).put("displayName", "东门").put("type", 2))
                    .put("to", new JSONObject().put("userId", RESIDENT_TX).put("displayName", "").put("type", 1))
                    .put("callParam", new JSONObject().put("videoResolutionMode", 1));
            door.signal(RESIDENT_TX, invite);
            await("call kept", () -> CallManager2.getInstance(app).getCurrentCall() != null);
            assertNothingStarted();

            shadowOf(cm).setActiveNetworkInfo(network);
            // Restoring the network and pausing then resuming the activity starts the incoming
            // call screen.
            controller.pause().resume();
            Intent incoming = awaitStarted(CallIncomingActivity.class);
            Activity screen = Robolectric.buildActivity(CallIncomingActivity.class, incoming).setup().get();
            // The contact name shows the invite's displayName. Pressing unlock must add a new
            // opened-door entry for the panel, counted as in a16.
            assertEquals("东门", ((TextView) screen.findViewById(com.obbefen.iot.access.R.id.contact_name)).getText().toString());
            int opened = iot.getOpenedDoors().size();
            screen.findViewById(com.obbefen.iot.access.R.id.ll_unlock).performClick();
            await("door opened", () -> iot.getOpenedDoors().lastIndexOf(DOOR_PANEL_TX + " by 101") >= opened);
        }
    }

    // ---- unknown method ----

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        Reply reply = call("openGarage", args("id", "1"));
        // Read without waiting, so notImplemented must already be set by the time send returns.
        assertTrue(reply.notImplemented);
        assertNull(reply.value);
    }
}
