/*
 * Robolectric tests that drive the chat singleton against a local signalling server, which is
 * started once for the class. Each test resets the SDK singletons, initialises chat and adds an
 * error listener before logging in. The tests then act and poll with await, which idles the main
 * looper until the server state or a recorded result matches. They cover login state codes,
 * messages in both directions, offline and non-numeric receivers, push binding, presence, and
 * logging in again after a dropped socket.
 */
package app.chat;

import static com.obbefen.iot.access.Standins.app;
import static com.obbefen.iot.access.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.iot.access.Standins;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.iot.SignalServer;

/** Jobs C1 (connect and log in), C2 (send and receive), C3 (push binding, presence) against the signalling stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatManager2Test {

    /**
     * Started in startServer and stopped in stopServer, so every test talks to the same server
     * instance.
     */
    private static SignalServer signal;

    private ChatManager2 chat;
    /**
     * Copy-on-write, so the listener can add entries from any thread while await polls the list.
     */
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final StatusListener status = new StatusListener() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            errors.add(errorCode + " " + errorMessage);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        signal = Standins.startSignal();
    }

    @AfterClass
    public static void stopServer() {
        signal.stop();
    }

    @Before
    public void init() throws Exception {
        // The reset must come before getInstance, or the previous test's chat instance would be
        // returned.
        Standins.resetSdk();
        chat = ChatManager2.getInstance();
        chat.init(app());
        chat.addStatusListener(status);
    }

    private void login(String id) throws InterruptedException {
        chat.login(id, "sig-" + id);
        // The tests treat state 1 as logged in and state 3 as logged out or failed.
        await("chat login", () -> chat.getState() == 1);
    }

    /**
     * Serves as both send callback and result callback. result stays null until one of them fires,
     * so await polls for it, while an immediate failure can be read at once.
     */
    private static class Outcome implements SendCallback, ResultCallback2 {
        volatile String result;

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            result = errorCode + " " + errorMessage;
        }

        String await() throws InterruptedException {
            Standins.await("result", () -> result != null);
            return result;
        }
    }

    @Test
    public void c1_loginConnectsToTheSocketTheServerNames() throws Exception {
        login("20001");
        assertTrue(signal.isLoggedIn(20001));
        assertEquals("20001", chat.getUserId());

        // State 3 is expected as soon as logout returns; the server side is awaited in the next
        // test.
        chat.logout();
        assertEquals(3, chat.getState());
    }

    @Test
    public void c1_logoutLeavesTheServer() throws Exception {
        login("20001");
        chat.logout();
        await("server sees the logout", () -> !signal.isLoggedIn(20001));
    }

    @Test
    public void c1_anIdThatIsNoNumberGetsNoSocket() throws Exception {
        chat.login("resident-a", "sig");
        await("login error", () -> !errors.isEmpty());
        // A non-numeric id is reported to the status listener with code -1 and this exact text.
        assertEquals("-1 连接服务器异常", errors.get(0));
        assertEquals(3, chat.getState());
    }

    @Test
    public void c2_messagesTravelBothWays() throws Exception {
        List<Message> inbox = new CopyOnWriteArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            protected void onMessage(Message message) {
                inbox.add(message);
            }
        };
        chat.addMessageListener(listener);
        login("20001");
        // The peer's constructor waits until the server has it logged in, and try-with-resources
        // closes its socket afterwards.
        try (Standins.SignalPeer centre = new Standins.SignalPeer(signal, "30001")) {
            Outcome sent = new Outcome();
            chat.sendMessage(chat.createMessage("{\"text\":\"你好\"}"), "30001", null, sent);
            assertEquals("ok", sent.await());
            await("peer receives", () -> !centre.received.isEmpty());
            JSONObject frame = centre.received.get(0);
            assertEquals("20001", frame.getString("fromUserId"));
            assertEquals("你好", frame.getJSONObject("call").getString("text"));

            centre.signal("20001", new JSONObject().put("text", "收到"));
            await("reply arrives", () -> !inbox.isEmpty());
            assertEquals("30001", inbox.get(0).getSenderUserId());
            assertEquals("{\"text\":\"收到\"}", inbox.get(0).getData());
        }
    }

    @Test
    public void c2_sendingNeedsALoginAndAnOfflineReceiverGetsAPush() throws Exception {
        Outcome early = new Outcome();
        chat.sendMessage(chat.createMessage("x"), "30001", null, early);
        // Without a login, the failure arrives before sendMessage returns, so result is read
        // without await.
        assertEquals("-1 Not Logined", early.result);

        login("20001");
        OfflineMessage push = new OfflineMessage();
        push.setTitle("张三");
        push.setDesc("邀请您进行通话");
        Outcome sent = new Outcome();
        chat.sendMessage(chat.createMessage("{\"text\":\"在吗\"}"), "40001", push, sent);
        assertEquals("ok", sent.await());
        // A send to a receiver with no connection still reports ok, and the server records a push
        // starting with the receiver id and a space.
        await("offline push", () -> !signal.getOfflinePushes().isEmpty());
        String recorded = signal.getOfflinePushes().get(0);
        assertTrue(recorded, recorded.startsWith("40001 ") && recorded.contains("邀请您进行通话"));
        // kept for the receiver's next login
        try (Standins.SignalPeer later = new Standins.SignalPeer(signal, "40001")) {
            await("pending delivered", () -> !later.received.isEmpty());
            assertEquals("20001", later.received.get(0).getString("fromUserId"));
        }
    }

    @Test
    public void c2_aReceiverIdThatIsNoNumberIsNotReportedSent() throws Exception {
        login("20001");
        Outcome sent = new Outcome();
        chat.sendMessage(chat.createMessage("x"), "resident-b", null, sent);
        assertEquals("-1 Message send failed", sent.await());
    }

    @Test
    public void c3_pushBindingAndPresenceAreKeptByTheServer() throws Exception {
        Outcome early = new Outcome();
        chat.goOnline(early);
        assertEquals("-1 Not Logined", early.result);

        login("20001");
        PushInfo info = new PushInfo();
        info.setPackageName(app().getPackageName());
        info.setPushRegId("hw-token-1");
        info.setBrandCode(3);
        Outcome bound = new Outcome();
        chat.bindPushInfo(info, bound);
        assertEquals("ok", bound.await());
        JSONObject binding = signal.getBinding(20001);
        assertEquals("hw-token-1", binding.getString("pushRegId"));
        // brandCode is set as the integer 3 but read back from the binding as the string "3".
        assertEquals("3", binding.getString("brandCode"));

        Outcome online = new Outcome();
        chat.goOnline(online);
        assertEquals("ok", online.await());
        // Presence is read from the server: 1 after goOnline and 2 after goOffline.
        assertEquals(1, signal.getPresence(20001));
        Outcome offline = new Outcome();
        chat.goOffline(offline);
        assertEquals("ok", offline.await());
        assertEquals(2, signal.getPresence(20001));

        info.setPushRegId("");
        Outcome refused = new Outcome();
        chat.bindPushInfo(info, refused);
        assertEquals("400 pushRegId为空", refused.await());
    }

    @Test
    public void c1_aDroppedConnectionLogsInAgain() throws Exception {
        login("20001");
        // After the server drops the socket, the client must log in again by itself, and the
        // following send must arrive over the new connection.
        signal.disconnect(20001);
        await("logged in again", () -> signal.isLoggedIn(20001) && chat.getState() == 1);
        try (Standins.SignalPeer centre = new Standins.SignalPeer(signal, "30001")) {
            Outcome sent = new Outcome();
            chat.sendMessage(chat.createMessage("{\"text\":\"again\"}"), "30001", null, sent);
            assertEquals("ok", sent.await());
            await("delivered on the new connection", () -> !centre.received.isEmpty());
        }
    }
}
