package com.obbefen.iot.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import app.chat.ChatManager2;

import com.obbefen.im.core.ImCore;
import com.obbefen.iot.access.api.ApiClient;
import com.obbefen.iot.access.api.HttpHelper;
import com.obbefen.iot.access.api.ResponseParser;
import com.obbefen.iot.access.call.CallManager2;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.push.PushManager;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.iot.IotServer;
import standin.iot.SignalServer;

/**
 * Test support: the IoT and signalling stand-ins on the addresses the JVM's hosts file gives the
 * code's host names, fresh SDK singletons per test, and a signalling peer (door panel or property
 * centre) speaking the socket protocol.
 */
public final class Standins {

    public static final String RESIDENT_TX = "20001";
    public static final String CENTRE_TX = "30001";
    public static final String DOOR_PANEL_TX = "9001";

    private Standins() {
    }

    /** The IoT stand-in's data file of the tests. */
    public static File iotData() throws Exception {
        return new File(Standins.class.getResource("/standin/iot-data.json").toURI());
    }

    public static IotServer startIot() throws Exception {
        return IotServer.start(new InetSocketAddress(InetAddress.getByName("iot-server.example"), 443), iotData());
    }

    /**
     * Puts the SDK in the state a login the server granted leaves, for tests and tries that begin
     * behind the partner-secret check (IOTManager.login posts the placeholder, which the stand-in
     * refuses): a user with the token the stand-in issues to a login with the partner secret of its
     * data file, the chat login with the identity it gives, and the user's areas loaded.
     */
    public static void grantedLogin(File data, String mobile) throws Exception {
        String secret = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("partnerSecrets").getString(0);
        IOTManager manager = IOTManager.getInstance();
        String[] reply = new String[1];
        ((ApiClient) field(manager, "mNetworkRequest").get(manager)).loginByThird(mobile, secret,
                new HttpHelper.Callback2<String>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        reply[0] = "{\"code\":" + errorCode + ",\"msg\":\"\"}";
                    }

                    @Override
                    public void onSuccess(String data) {
                        reply[0] = data;
                    }
                });
        await("stand-in login", () -> reply[0] != null);
        LoginResult granted = ResponseParser.parseLoginResult(reply[0]);
        assertEquals(reply[0], 200, granted.getCode());
        User user = new User();
        user.setCellphone(mobile);
        user.setToken(granted.getToken());
        user.setTxUserId(granted.getTxUserId());
        user.setTxUserSig(granted.getTxUserSig());
        field(manager, "mCurrentUser").set(manager, user);
        Method loginCall = IOTManager.class.getDeclaredMethod("loginCall", User.class);
        loginCall.setAccessible(true);
        loginCall.invoke(manager, user);
        Method loadAreas = IOTManager.class.getDeclaredMethod("loadAreas", Callback.class);
        loadAreas.setAccessible(true);
        Result<List<?>> areas = new Result<>();
        loadAreas.invoke(manager, areas);
        assertEquals(200, areas.await().code);
    }

    public static SignalServer startSignal() throws Exception {
        InetAddress signal = InetAddress.getByName("signal.example");
        return SignalServer.start(signal, new InetSocketAddress(signal, 443),
                new InetSocketAddress(InetAddress.getByName("server.example"), 443));
    }

    /** Forgets the SDK singletons of an earlier test, so each test starts from init. */
    public static void resetSdk() throws Exception {
        set(IOTManager.class, "mInitialized", false);
        set(IOTManager.class, "sInstance", null);
        set(CallManager2.class, "instance", null);
        set(ChatManager2.class, "instance", null);
        set(PushManager.class, "instance", null);
        set(ImCore.class, "appContext", null);
        TRTCCloud.destroySharedInstance();
    }

    private static void set(Class<?> c, String field, Object value) throws Exception {
        field(c, field).set(null, value);
    }

    private static Field field(Object of, String name) throws Exception {
        Field f = (of instanceof Class ? (Class<?>) of : of.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantCallPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The text of view textId in each row the list shows, once the main looper has run. */
    public static List<String> rows(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Records what a Callback was given. */
    public static class Result<T> implements Callback<T> {
        public volatile boolean done;
        public volatile T value;
        public volatile int code;
        public volatile String message;

        @Override
        public void onSuccess(T result) {
            value = result;
            code = 200;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            Standins.await("callback", () -> done);
            return this;
        }
    }

    /** The other end of a call: a client of the signalling socket, logged in as userId. */
    public static class SignalPeer implements AutoCloseable {
        /** Relayed messages (type 2), the payload parsed as "call". */
        public final List<JSONObject> received = new CopyOnWriteArrayList<>();
        private final Socket socket;
        private final OutputStream out;
        private final String userId;

        public SignalPeer(SignalServer server, String userId) throws Exception {
            this.userId = userId;
            socket = new Socket(InetAddress.getByName("signal.example"), server.getPort());
            out = socket.getOutputStream();
            Thread reader = new Thread(this::read, "peer-" + userId);
            reader.setDaemon(true);
            reader.start();
            send(new JSONObject().put("type", 1).put("fromUserId", Long.parseLong(userId)).toString());
            Standins.await("peer login", () -> server.isLoggedIn(Long.parseLong(userId)));
        }

        /** Sends a call signal (CallJsonCodec form) to the user. */
        public void signal(String to, JSONObject call) throws Exception {
            send(new JSONObject().put("type", 2).put("fromUserId", Long.parseLong(userId))
                    .put("toUserId", Long.parseLong(to)).put("message", call.toString())
                    .put("messageId", "m-" + System.nanoTime()).toString());
        }

        /** Waits for a relayed message whose call command is the given one, and returns its payload. */
        public JSONObject awaitCommand(int command) throws Exception {
            JSONObject[] found = new JSONObject[1];
            Standins.await("command " + command, () -> {
                for (JSONObject frame : received) {
                    JSONObject call = frame.optJSONObject("call");
                    if (call != null && call.optInt("command") == command) {
                        found[0] = call;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        private synchronized void send(String frame) throws Exception {
            out.write((frame + "$$").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private void read() {
            try {
                InputStream in = socket.getInputStream();
                StringBuilder sb = new StringBuilder();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    int end;
                    while ((end = sb.indexOf("$$")) >= 0) {
                        JSONObject frame = new JSONObject(sb.substring(0, end));
                        sb.delete(0, end + 2);
                        if (frame.optInt("type") == 2) {
                            try {
                                frame.put("call", new JSONObject(frame.getString("message")));
                            } catch (Exception notJson) {
                                // plain text
                            }
                            received.add(frame);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
