/*
 * Drives voice and video calls between the resident's CallManager2 and SignalPeer clients on the
 * signalling server that Standins starts for the class, checking both the frames sent over the
 * socket and the call screens. Each test resets the SDK, initialises IOTManager and logs
 * CallManager2 into chat as RESIDENT_TX, waiting until the chat state is 1. Peers send call JSON
 * with signal and wait for the resident's replies with awaitCommand; here 1001 is an invite, 1006
 * an accept, 1008 a hang-up, 1009 busy, 1010 a decline, and 1007 is sent when an outgoing call
 * goes unanswered. awaitStarted picks the screens the SDK starts from the application's started
 * intents, and Robolectric builds them.
 */
package com.obbefen.iot.access.call;

import static com.obbefen.iot.access.Standins.CENTRE_TX;
import static com.obbefen.iot.access.Standins.DOOR_PANEL_TX;
import static com.obbefen.iot.access.Standins.RESIDENT_TX;
import static com.obbefen.iot.access.Standins.app;
import static com.obbefen.iot.access.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.chat.ChatManager2;

import com.obbefen.im.core.permission.PermissionActivity;
import com.obbefen.iot.access.IOTConfig;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.Standins;
import com.obbefen.iot.access.push.OfflinePushParam;
import com.tencent.trtc.TRTCCloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import standin.iot.SignalServer;

/**
 * Jobs B7 (call the property centre) and B8 (answer a door panel's call) between the resident,
 * logged in to the signalling stand-in through CallManager2, and a peer on the same server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallTest {

    /**
     * Shared by every test; each test opens its own peers and closes them with try-with-resources.
     */
    private static SignalServer signal;

    @BeforeClass
    public static void startServer() throws Exception {
        signal = Standins.startSignal();
    }

    @AfterClass
    public static void stopServer() {
        signal.stop();
    }

    @Before
    public void residentLoggedIn() throws Exception {
        Standins.resetSdk();
        IOTManager.getInstance().setUserType(1).init(app(), new IOTConfig(), new OfflinePushParam());
        // the TX identity IOTManager.login would take from loginByThird
        CallManager2.getInstance(app()).login(RESIDENT_TX, "sig-" + RESIDENT_TX);
        // The chat client must reach state 1 before a test starts, so invites from peers find the
        // resident logged in.
        await("chat login", () -> ChatManager2.getInstance().getState() == 1);
    }

    @After
    public void release() {
        IOTManager.getInstance().release();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents for other activities are
     * dropped while polling until one targets the given class; the main looper is idled between
     * polls because the SDK starts call screens asynchronously after a frame arrives.
     */
    private static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(activity.getSimpleName(), () -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A door panel's invite, in CallJsonCodec's form. */
    private static JSONObject invite(String from, String name, int type, int roomId) throws Exception {
        // callType 2 gives a video call and the audio tests put 1; from.type is 2 for the door
        // panel and 3 for the centre in these tests, and the resident is type 1.
        return new JSONObject().put("callId", UUID.randomUUID().toString()).put("callType", 2).put("command", 1001)
                .put("time", System.currentTimeMillis()).put("roomId", roomId)
                .put("from", new JSONObject().put("userId", from).put("displayName", name).put("type", type))
                .put("to", new JSONObject().put("userId", RESIDENT_TX).put("displayName", "").put("type", 1))
                .put("callParam", new JSONObject().put("videoResolutionMode", 1).put("videoEncoderMirror", 1));
    }

    /** The callee's answer to a received call: same call, sides swapped, another command. */
    private static JSONObject answer(JSONObject call, int command) throws Exception {
        // Copied through its JSON text so the received call is not changed; callId and roomId
        // carry over into the reply.
        JSONObject reply = new JSONObject(call.toString());
        reply.put("from", call.getJSONObject("to")).put("to", call.getJSONObject("from")).put("command", command);
        return reply;
    }

    @Test
    public void b7_residentCallsThePropertyCentreAndTalksByVideo() throws Exception {
        Standins.grantCallPermissions();
        // without an IoT login the SDK entry refuses, so the invite goes through CallManager2
        Standins.Result<Boolean> r = new Standins.Result<>();
        IOTManager.getInstance().callProperty(r);
        assertEquals(2001, r.code);

        try (Standins.SignalPeer centre = new Standins.SignalPeer(signal, CENTRE_TX)) {
            CallManager2 calls = CallManager2.getInstance(app());
            calls.setDisplayName("翠湖花园1栋101");
            // The invite goes out over the socket and also starts the outgoing screen.
            calls.invite(CENTRE_TX, "翠湖物业中心", 3, 2);

            JSONObject invite = centre.awaitCommand(1001);
            assertEquals(RESIDENT_TX, invite.getJSONObject("from").getString("userId"));
            assertEquals("翠湖花园1栋101", invite.getJSONObject("from").getString("displayName"));
            int roomId = invite.getInt("roomId");
            // The caller chooses the room id, which must have eight digits, from 10000000 to
            // 99999999.
            assertTrue(roomId >= 10000000 && roomId <= 99999999);

            Activity outgoing = Robolectric.buildActivity(CallOutgoingActivity.class, awaitStarted(CallOutgoingActivity.class)).setup().get();
            assertEquals("翠湖物业中心", text(outgoing, R.id.contact_name));

            // The centre accepts with 1006, which finishes the outgoing screen and starts the
            // video screen.
            centre.signal(RESIDENT_TX, answer(invite, 1006));
            Intent video = awaitStarted(VideoCallActivity.class);
            assertTrue(outgoing.isFinishing());

            Activity call = Robolectric.buildActivity(VideoCallActivity.class, video).setup().get();
            TRTCCloud engine = TRTCCloud.sharedInstance(call);
            // getRoom returns the room that was entered, so the video screen joined the invite's
            // room as the resident.
            assertEquals(roomId, engine.getRoom().roomId);
            assertEquals(RESIDENT_TX, engine.getRoom().userId);
            assertEquals(1400256694, engine.getRoom().sdkAppId);
            assertNotNull(engine.getLocalView());
            assertEquals("翠湖物业中心", text(call, R.id.contact_name));
            // The unlock control stays hidden when calling the centre, while calls from a door
            // panel show it.
            assertEquals(View.GONE, call.findViewById(R.id.ll_unlock).getVisibility());
            assertTrue(call.findViewById(R.id.current_call_timer).isShown()); // the running call time

            // Hanging up sends 1008 to the centre and leaves the room, so getRoom becomes null.
            call.findViewById(R.id.ll_hangup).performClick();
            centre.awaitCommand(1008);
            assertNull(engine.getRoom());
            assertTrue(call.isFinishing());
        }
    }

    @Test
    public void b8_residentAnswersTheDoorPanelAndIsBusyForASecondCall() throws Exception {
        Standins.grantCallPermissions();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX);
             Standins.SignalPeer centre = new Standins.SignalPeer(signal, CENTRE_TX)) {
            // A fixed room id lets the test check that the resident enters the panel's own room.
            JSONObject call = invite(DOOR_PANEL_TX, "东门", 2, 12345678);
            door.signal(RESIDENT_TX, call);

            Activity incoming = Robolectric.buildActivity(CallIncomingActivity.class, awaitStarted(CallIncomingActivity.class)).setup().get();
            assertEquals("东门", text(incoming, R.id.contact_name));
            // Calls from a door panel show the unlock control.
            assertEquals(View.VISIBLE, incoming.findViewById(R.id.ll_unlock).getVisibility());

            // unlocking needs the IoT login the placeholder secret cannot get
            incoming.findViewById(R.id.ll_unlock).performClick();
            await("unlock toast", () -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));

            // a second invite during the call is answered busy
            centre.signal(RESIDENT_TX, invite(CENTRE_TX, "翠湖物业中心", 3, 87654321));
            // The first call is still ringing, not yet accepted, and the busy reply already
            // applies.
            centre.awaitCommand(1009);

            incoming.findViewById(R.id.ll_accept).performClick();
            JSONObject accepted = door.awaitCommand(1006);
            // The accept reuses the first call's callId, so the busy reply left that call in
            // place.
            assertEquals(call.getString("callId"), accepted.getString("callId"));
            Intent video = awaitStarted(VideoCallActivity.class);
            assertTrue(incoming.isFinishing());

            Activity talk = Robolectric.buildActivity(VideoCallActivity.class, video).setup().get();
            // The video screen enters the room id the door panel chose.
            assertEquals(12345678, TRTCCloud.sharedInstance(talk).getRoom().roomId);
            assertEquals(View.VISIBLE, talk.findViewById(R.id.ll_unlock).getVisibility());

            // the door panel hangs up
            door.signal(RESIDENT_TX, answer(call, 1008));
            // The panel's 1008 finishes the call screen and clears the current call.
            await("call ends", talk::isFinishing);
            assertNull(CallManager2.getInstance(app()).getCurrentCall());
        }
    }

    @Test
    public void b8_declinedCallIsAnsweredWithTenTen() throws Exception {
        Standins.grantCallPermissions();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            door.signal(RESIDENT_TX, invite(DOOR_PANEL_TX, "东门", 2, 11112222));
            Activity incoming = Robolectric.buildActivity(CallIncomingActivity.class, awaitStarted(CallIncomingActivity.class)).setup().get();
            // On the incoming screen the hang-up button declines with 1010, not with 1008 as
            // during a call.
            incoming.findViewById(R.id.ll_hangup).performClick();
            door.awaitCommand(1010);
            assertTrue(incoming.isFinishing());
        }
    }

    @Test
    public void b8_deniedPermissionsAnswerBusy() throws Exception {
        // No grantCallPermissions here: the incoming invite makes the SDK open the permission
        // screen first.
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            door.signal(RESIDENT_TX, invite(DOOR_PANEL_TX, "东门", 2, 33334444));
            PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, awaitStarted(PermissionActivity.class)).setup().get();
            assertTrue(text(ask, R.id.permission_reason).contains("录制您的声音"));
            String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
            // All three requested permissions are denied, which brings up the tips dialog.
            ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            for (int id : new int[]{R.id.tips_title, R.id.tips, R.id.negative_btn}) { // readable on the white dialog
                // The text colour of each of the three views must score at least 4.5 from contrast
                // against white.
                assertTrue(jeez.pms.jobs.TodoJobsTest.contrast(((TextView) tips.findViewById(id)).getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
            }
            // Dismissing the tips answers the caller with 1009 and drops the call.
            tips.findViewById(R.id.negative_btn).performClick();
            door.awaitCommand(1009);
            assertSame(null, CallManager2.getInstance(app()).getCurrentCall());
        }
    }

    @Test
    public void b8_aCallWithoutNetworkIsKeptAndShownLater() throws Exception {
        Standins.grantCallPermissions();
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        // Kept so the network can be restored after the test removes it.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            // With no active network the invite is kept as the current call, but no screen is
            // started.
            shadowOf(cm).setActiveNetworkInfo(null);
            door.signal(RESIDENT_TX, invite(DOOR_PANEL_TX, "东门", 2, 55556666));
            await("call kept", () -> CallManager2.getInstance(app()).getCurrentCall() != null);
            assertNull(shadowOf(app()).getNextStartedActivity());

            shadowOf(cm).setActiveNetworkInfo(network);
            // With the network back, showCallViewIfNeed starts the incoming screen for the kept
            // call.
            IOTManager.getInstance().showCallViewIfNeed();
            Activity incoming = Robolectric.buildActivity(CallIncomingActivity.class, awaitStarted(CallIncomingActivity.class)).setup().get();
            assertEquals("东门", text(incoming, R.id.contact_name));
        }
    }

    @Test
    public void b8_audioCallEntersTheRoomWithoutVideo() throws Exception {
        Standins.grantCallPermissions();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            // callType 1 makes this an audio call, which opens AudioCallActivity after the accept.
            door.signal(RESIDENT_TX, invite(DOOR_PANEL_TX, "东门", 2, 77778888).put("callType", 1));
            Activity incoming = Robolectric.buildActivity(CallIncomingActivity.class, awaitStarted(CallIncomingActivity.class)).setup().get();
            incoming.findViewById(R.id.ll_accept).performClick();
            Activity talk = Robolectric.buildActivity(AudioCallActivity.class, awaitStarted(AudioCallActivity.class)).setup().get();
            TRTCCloud engine = TRTCCloud.sharedInstance(talk);
            assertEquals(77778888, engine.getRoom().roomId);
            // An audio call starts local audio and sets no local video view.
            assertNull(engine.getLocalView());
            assertTrue(engine.isLocalAudioStarted());
            assertEquals(View.VISIBLE, talk.findViewById(R.id.current_call_timer).getVisibility());
        }
    }

    @Test
    public void b8_anAudioCallGoesOnWhenTheDoorPanelSendsVideo() throws Exception {
        Standins.grantCallPermissions();
        try (Standins.SignalPeer door = new Standins.SignalPeer(signal, DOOR_PANEL_TX)) {
            door.signal(RESIDENT_TX, invite(DOOR_PANEL_TX, "东门", 2, 77779999).put("callType", 1));
            Activity incoming = Robolectric.buildActivity(CallIncomingActivity.class, awaitStarted(CallIncomingActivity.class)).setup().get();
            incoming.findViewById(R.id.ll_accept).performClick();
            Activity talk = Robolectric.buildActivity(AudioCallActivity.class, awaitStarted(AudioCallActivity.class)).setup().get();
            // The listener field is read by reflection to fire the remote video event directly;
            // the audio call goes on with its timer still shown.
            java.lang.reflect.Field listener = TRTCCloud.class.getDeclaredField("listener");
            listener.setAccessible(true);
            ((com.tencent.trtc.TRTCCloudListener) listener.get(TRTCCloud.sharedInstance(talk))).onUserVideoAvailable(DOOR_PANEL_TX, true);
            assertEquals(View.VISIBLE, talk.findViewById(R.id.current_call_timer).getVisibility());
        }
    }

    @Test
    public void b7_anUnansweredCallIsCancelledAfterThirtySeconds() throws Exception {
        Standins.grantCallPermissions();
        try (Standins.SignalPeer centre = new Standins.SignalPeer(signal, CENTRE_TX)) {
            CallManager2.getInstance(app()).invite(CENTRE_TX, "翠湖物业中心", 3, 2);
            centre.awaitCommand(1001);
            Activity outgoing = Robolectric.buildActivity(CallOutgoingActivity.class, awaitStarted(CallOutgoingActivity.class)).setup().get();
            // Idling 31 s of main-looper time runs the SDK's no-answer timeout without waiting in
            // real time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
            // The timeout sends 1007 to the centre, finishes the outgoing screen and clears the
            // current call.
            centre.awaitCommand(1007);
            assertTrue(outgoing.isFinishing());
            await("call cleared", () -> CallManager2.getInstance(app()).getCurrentCall() == null);
        }
    }
}
