/*
 * Drives the IoT SDK's offline push and presence against a signalling server started for each
 * test. Every test initialises the SDK with an OfflinePushParam, logs a resident in through
 * CallManager2 and waits for the chat login before acting. The push tests then set tokens on
 * IOTManager and read back the binding the server stored under the resident's numeric id. The
 * presence test moves an activity through its lifecycle and polls the presence the server records.
 * Each test starts from a reset SDK and ends by releasing IOTManager and then stopping the server.
 */
package com.obbefen.iot.access.push;

import static com.obbefen.iot.access.Standins.RESIDENT_TX;
import static com.obbefen.iot.access.Standins.app;
import static com.obbefen.iot.access.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.chat.ChatManager2;

import com.obbefen.iot.access.IOTConfig;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.Standins;
import com.obbefen.iot.access.call.CallManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;

import standin.iot.SignalServer;

/** Job B9: the push token is bound once the chat login is up, and presence follows the app's foreground. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {

    /**
     * The server keys bindings and presence by a long, so the resident's text id is parsed once; a
     * non-numeric RESIDENT_TX would throw when the class is initialised.
     */
    private static final long RESIDENT = Long.parseLong(RESIDENT_TX);
    private SignalServer signal;

    @Before
    public void fresh() throws Exception {
        Standins.resetSdk();
        signal = Standins.startSignal();
    }

    @After
    public void release() {
        IOTManager.getInstance().release();
        signal.stop();
    }

    /**
     * Shared setup of the three tests: init comes before login, and the method returns only once
     * ChatManager2 reports state 1, the state awaited as the chat login.
     */
    private void initAndLogIn(OfflinePushParam param) throws InterruptedException {
        IOTManager.getInstance().init(app(), new IOTConfig(), param);
        CallManager2.getInstance(app()).login(RESIDENT_TX, "sig-" + RESIDENT_TX);
        await("chat login", () -> ChatManager2.getInstance().getState() == 1);
    }

    @Test
    public void b9_vendorTokenIsBoundWithTheMakersBrandCode() throws Exception {
        // The manufacturer is set before init and before the token, so the brand code in the
        // binding comes from it.
        ShadowBuild.setManufacturer("HUAWEI");
        initAndLogIn(new OfflinePushParam());
        IOTManager.getInstance().setPushToken("hw-token-1");
        // Binding happens asynchronously, so the server is polled until it holds one for the
        // resident before any field is read.
        await("binding", () -> signal.getBinding(RESIDENT) != null);
        JSONObject binding = signal.getBinding(RESIDENT);
        assertEquals("hw-token-1", binding.getString("pushRegId"));
        assertEquals("3", binding.getString("brandCode"));
        assertEquals(app().getPackageName(), binding.getString("packageName"));
    }

    @Test
    public void b9_withJPushOnlyTheRegIdIsBound() throws Exception {
        OfflinePushParam param = new OfflinePushParam();
        // With this flag on, a vendor token alone must not produce a binding; the 300 ms sleep
        // gives a wrongly sent one time to arrive before assertNull checks.
        param.setmJGPushEnabled(true);
        initAndLogIn(param);
        IOTManager.getInstance().setPushToken("vendor-token");
        Thread.sleep(300);
        assertNull(signal.getBinding(RESIDENT));
        // Only the reg id set here is bound, and it carries brand code "0" rather than one from
        // the manufacturer.
        IOTManager.getInstance().setJGPushRegId("jg-reg-1");
        await("binding", () -> signal.getBinding(RESIDENT) != null);
        assertEquals("jg-reg-1", signal.getBinding(RESIDENT).getString("pushRegId"));
        assertEquals("0", signal.getBinding(RESIDENT).getString("brandCode"));
    }

    @Test
    public void b9_presenceFollowsTheForeground() throws Exception {
        initAndLogIn(new OfflinePushParam());
        // setup() takes the activity through create, start and resume, which brings the server's
        // presence to 1; pause and stop below move it to 2.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        await("online", () -> signal.getPresence(RESIDENT) == 1);
        screen.pause().stop();
        await("offline", () -> signal.getPresence(RESIDENT) == 2);
    }
}
