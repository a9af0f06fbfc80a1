/*
 * Drives the IOTManager singleton through init, release, login, logout and area calls against the
 * IoT server that Standins starts once for the class on iot-server.example:443. Before each test
 * resetSdk clears the manager, chat, call and push singletons, so every test starts uninitialised,
 * and after each test the manager is released. Login results are read through Standins.Result,
 * which records the code and message a Callback receives; await idles the main looper until the
 * callback has run.
 */
package com.obbefen.iot.access;

import static com.obbefen.iot.access.Standins.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.chat.ChatManager2;

import com.obbefen.iot.access.push.OfflinePushParam;
import com.obbefen.iot.access.push.OfflinePushService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import standin.iot.IotServer;

/** Jobs B1 (init/release), B2 (login), B3 (logout) through IOTManager against the IoT stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IotManagerTest {

    /**
     * Shared by every test; the network-error test stops it and must start it again so later tests
     * still find a server.
     */
    private static IotServer iot;

    @BeforeClass
    public static void startServer() throws Exception {
        iot = Standins.startIot();
    }

    @AfterClass
    public static void stopServer() {
        iot.stop();
    }

    @Before
    public void fresh() throws Exception {
        Standins.resetSdk();
    }

    @After
    public void release() {
        IOTManager.getInstance().release();
    }

    private IOTManager init() {
        // The setters return the manager, so they chain; user types other than 1 and 3 are refused
        // with a RuntimeException.
        IOTManager manager = IOTManager.getInstance().setUserType(1).setSupportUserSwitchingArea(true);
        manager.init(app(), new IOTConfig(), new OfflinePushParam());
        return manager;
    }

    @Test
    public void b1_initStartsChatAndPushAndReleaseForgetsIt() throws Exception {
        IOTManager manager = init();
        assertEquals("2.1.0", manager.getVersion());
        assertTrue(manager.isSupportUserSwitchingArea());
        // the chat client is initialised (state 3: not connected) and ImCore ran the push service
        assertEquals(3, ChatManager2.getInstance().getState());
        assertSame(app(), OfflinePushService.appContext);

        // After release the manager acts as uninitialised: login reports 3001 at once, with no
        // await, so the refusal is synchronous.
        manager.release();
        Standins.Result<Boolean> r = new Standins.Result<>();
        IOTManager.getInstance().login("13800000001", r);
        assertEquals(3001, r.code);
    }

    @Test(expected = RuntimeException.class)
    public void b1_onlyUserTypesOneAndThree() {
        IOTManager.getInstance().setUserType(2);
    }

    @Test
    public void b2_loginWithThePlaceholderSecretIsRefusedByTheServer() throws Exception {
        IOTManager manager = init();
        Standins.Result<Boolean> r = new Standins.Result<>();
        manager.login("13800000001", r);
        r.await();
        // IOTManager posts secret "YOUR_APP_SECRET"; the partner-secret check stays in force
        assertEquals(403, r.code);
        assertEquals("secret无效", r.message);
        // A refused login leaves the status logged out and no user stored.
        assertEquals(IOTManager.STATUS_LOGOUT, manager.getLoginStatus());
        assertNull(manager.getLoginUser());
    }

    @Test
    public void b2_loginWithoutServerIsANetworkError() throws Exception {
        IOTManager manager = init();
        // With the server stopped the request gets no reply, which the manager reports as -1000.
        iot.stop();
        try {
            Standins.Result<Boolean> r = new Standins.Result<>();
            manager.login("13800000001", r);
            r.await();
            assertEquals(-1000, r.code);
            assertEquals("网络请求错误", r.message);
        } finally {
            // Restarted in finally so a failed assertion cannot leave the other tests without a
            // server.
            iot = Standins.startIot();
        }
    }

    @Test
    public void b3_logoutIsLocalAndNeedsInit() throws Exception {
        Standins.Result<Boolean> before = new Standins.Result<>();
        // Before init, logout refuses synchronously with the same 3001 as login after release.
        IOTManager.getInstance().logout(before);
        assertEquals(3001, before.code);

        IOTManager manager = init();
        Standins.Result<Boolean> r = new Standins.Result<>();
        // After init logout succeeds synchronously, with no await, and the chat client keeps the
        // state it had after init.
        manager.logout(r);
        assertEquals(Boolean.TRUE, r.value);
        assertEquals(IOTManager.STATUS_LOGOUT, manager.getLoginStatus());
        assertEquals(3, ChatManager2.getInstance().getState());
    }

    @Test
    public void b4_withoutLoginNoAreaIsLoadedOrSwitched() {
        IOTManager manager = init();
        // With no login the area list is empty rather than null, and switching to an id leaves no
        // current area.
        List<?> areas = manager.getAreas();
        assertTrue(areas.isEmpty());
        manager.switchArea("P-11");
        assertNull(manager.getCurrentArea());
    }
}
