package com.obbefen.iot.access;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.chat.ChatManager2;

import com.obbefen.im.core.ImCore;
import com.obbefen.iot.access.call.CallManager2;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.push.PushManager;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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

    public static IotServer startIot() throws Exception {
        File data = new File(Standins.class.getResource("/standin/iot-data.json").toURI());
        return IotServer.start(new InetSocketAddress(InetAddress.getByName("iot-server.example"), 443), data);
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
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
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
