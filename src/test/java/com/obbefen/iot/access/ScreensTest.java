/*
 * Runs the area, door-device and face screens under Robolectric against the local IoT server and
 * checks what they show and what reaches the server. Each test resets the SDK and initialises
 * IOTManager as user type 1 without enabling area switching; tests that need data first call
 * Standins.grantedLogin, which logs in through the API client with the secret from the test data
 * file, signs into chat and loads the user's areas. Screens are built with
 * Robolectric.buildActivity, intents they start are taken from the launching activity's shadow and
 * answered with receiveResult, and Standins.await and rows idle the main looper until asynchronous
 * loads reach the lists.
 */
package com.obbefen.iot.access;

import static com.obbefen.iot.access.Standins.app;
import static com.obbefen.iot.access.Standins.await;
import static com.obbefen.iot.access.Standins.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.area.AreaManagementActivity;
import com.obbefen.iot.access.device.AccessDeviceListActivity;
import com.obbefen.iot.access.person.CollectFaceInstructionActivity;
import com.obbefen.iot.access.person.FaceRecognitionAgreementActivity;
import com.obbefen.iot.access.person.Person;
import com.obbefen.iot.access.person.PersonManagementActivity;
import com.obbefen.iot.access.person.UploadFaceActivity;
import com.obbefen.iot.access.push.OfflinePushParam;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.iot.IotServer;

/**
 * Jobs B4 (areas), B5 (door devices), B6 (faces) from their screens, as MainActivity opens them.
 * IOTManager.login posts the placeholder partner secret, which the IoT stand-in refuses: the job
 * tests begin behind that check (Standins.grantedLogin); the others show the logged-out state.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreensTest {

    /**
     * Started once for the class; the tests read the door openings and face paths it records, so
     * the door test compares only entries added after its own count.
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
    public void init() throws Exception {
        Standins.resetSdk();
        // Area switching is not enabled here; the first area test shows the area screen refusing a
        // switch until setSupportUserSwitchingArea(true) is called.
        IOTManager.getInstance().setUserType(1).init(app(), new IOTConfig(), new OfflinePushParam());
    }

    @After
    public void release() {
        IOTManager.getInstance().release();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void b4_areaPickedOnTheAreaScreenSwitchesTheDeviceList() throws Exception {
        // grantedLogin loads the user's areas; the first one listed is the current area, so the
        // device list opens on it.
        Standins.grantedLogin(Standins.iotData(), "13800000001");
        Activity doors = Robolectric.buildActivity(AccessDeviceListActivity.class).setup().get();
        RecyclerView grid = doors.findViewById(R.id.recycler_view);
        // rows idles 100 ms before reading the children, so this polls until the two devices of
        // the current area are laid out.
        await("doors of 翠湖花园", () -> rows(grid, R.id.access_device_name).size() == 2);
        assertEquals("翠湖花园", text(doors, R.id.area_name));

        doors.findViewById(R.id.area_name).performClick();
        // The click only records the started intent; building the activity from it is what opens
        // the area screen.
        Activity screen = Robolectric.buildActivity(AreaManagementActivity.class,
                shadowOf(doors).getNextStartedActivity()).setup().get();
        assertEquals("社区管理", text(screen, R.id.title_bar_title));
        RecyclerView areas = screen.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("翠湖花园", "滨江苑"), rows(areas, R.id.area_name));
        // The current area's row carries the check drawable.
        assertNotNull(((ImageView) areas.getChildAt(0).findViewById(R.id.checked)).getDrawable());
        // the host app leaves user switching off: the tap is refused
        areas.getChildAt(1).performClick();
        await("refusal", () -> "不支持切换社区".equals(ShadowToast.getTextOfLatestToast()));
        // The refused tap leaves the current area unchanged.
        assertEquals("翠湖花园", IOTManager.getInstance().getCurrentArea().getName());

        IOTManager.getInstance().setSupportUserSwitchingArea(true);
        // Once switching is allowed the tap finishes the area screen, and the device list, still
        // alive, reloads for the new area with its single device.
        areas.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        await("doors of 滨江苑", () -> rows(grid, R.id.access_device_name).equals(Collections.singletonList("北门")));
        assertEquals("滨江苑", text(doors, R.id.area_name));
    }

    @Test
    public void b4_areaPickedWhenNoAreaIsCurrentSwitchesToIt() throws Exception {
        Standins.grantedLogin(Standins.iotData(), "13800000001");
        // Switching is enabled first so the tap is not refused on that ground.
        IOTManager.getInstance().setSupportUserSwitchingArea(true);
        Activity screen = Robolectric.buildActivity(AreaManagementActivity.class).setup().get();
        RecyclerView areas = screen.findViewById(R.id.recycler_view);
        // the areas are dropped (logout) while the screen still shows them: no area is current
        IOTManager.getInstance().logout(null);
        // The adapter still holds its rows after logout cleared the areas, and the tap still
        // finishes the screen.
        areas.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void b5_deviceGridLoadsForTheCurrentAreaAndEndsTheRefresh() {
        // No grantedLogin here: with no user the area label shows the picker prompt instead of an
        // area name.
        Activity screen = Robolectric.buildActivity(AccessDeviceListActivity.class).setup().get();
        assertEquals("门禁列表", text(screen, R.id.title_bar_title));
        assertEquals("选择社区", text(screen, R.id.area_name));
        SmartRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        // autoRefresh returns true when it starts a refresh; idling runs the load, which ends the
        // refresh and leaves the grid empty.
        assertTrue(refresh.autoRefresh());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        screen.findViewById(R.id.area_name).performClick();
        // Tapping the area name opens the area screen even when logged out.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AreaManagementActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void b5_tappedDoorIsUnlockedAndAnOfflineOneOnlyShowsItsState() throws Exception {
        Standins.grantedLogin(Standins.iotData(), "13800000001");
        Activity screen = Robolectric.buildActivity(AccessDeviceListActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // sorted by state: offline first
        await("doors", () -> rows(grid, R.id.access_device_name).equals(Arrays.asList("西门", "东门")));
        assertEquals(Arrays.asList("离线", "在线"), rows(grid, R.id.access_device_state));
        // Counted before the taps so only openings made by this test are compared below.
        int opened = iot.getOpenedDoors().size();

        grid.getChildAt(0).performClick();
        // The offline door's toast is checked without awaiting, and the sublist below holds one
        // entry, so no opening is requested for that door.
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).performClick();
        await("unlock", () -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> doors = iot.getOpenedDoors();
        // Exactly one new opening must follow the earlier ones, for the online door.
        assertEquals(Collections.singletonList("9001 by 101"), doors.subList(opened, doors.size()));
    }

    @Test
    public void b6_faceTakenForAHouseholdMemberIsSavedAndShown() throws Exception {
        Standins.grantedLogin(Standins.iotData(), "13800000001");
        // A real 60x60 JPEG serves as the picked photo that the crop step receives.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity screen = Robolectric.buildActivity(PersonManagementActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await("household", () -> rows(list, R.id.person_name).equals(Arrays.asList("张三", "李四")));

        // Tapping the second member starts the instruction screen for a result; from there the
        // flow runs instruction, picture source, picker, crop and upload, each result handed back
        // to the person screen by hand.
        list.getChildAt(1).performClick();
        Intent instruction = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity agree = Robolectric.buildActivity(CollectFaceInstructionActivity.class, instruction).setup().get();
        agree.findViewById(R.id.agree).performClick();
        agree.findViewById(R.id.ok).performClick();
        // Handing back the instruction's result makes the person screen show the picture-source
        // dialog, whose button starts the picker.
        shadowOf(screen).receiveResult(instruction, shadowOf(agree).getResultCode(), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_picture).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker result carries the photo's file Uri, after which the person screen starts the
        // cropper.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The cropper's own result code and intent are passed on, after which the person screen
        // starts the upload screen.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent upload = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity save = Robolectric.buildActivity(UploadFaceActivity.class, upload).setup().get();
        // The title bar's text view acts as the save button; the upload is asynchronous, so the
        // test waits for the screen to finish.
        save.findViewById(R.id.title_bar_content).performClick();
        await("upload", save::isFinishing);
        String pic = iot.getFacePath(102);
        // The server stores the face under a path that begins with the member id; the assertion
        // message shows the actual path.
        assertTrue(pic, pic.startsWith("/cmiot/face/102-"));
        shadowOf(screen).receiveResult(upload, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        // Once the upload result reaches the person screen, the member's face path is the server's
        // base URL followed by the stored path.
        assertEquals("https://iot-server.example" + pic, IOTManager.getInstance().getPersons().get(1).getFacePath());
    }

    @Test
    public void b6_instructionNeedsTheAgreementTicked() {
        // Built without an intent; OK stays disabled until the agreement box is ticked.
        Activity screen = Robolectric.buildActivity(CollectFaceInstructionActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.ok).isEnabled());
        screen.findViewById(R.id.face_recognition_agreement).performClick();
        // The agreement link opens a web page that loads the face authorisation URL.
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FaceRecognitionAgreementActivity.class, agreement).setup().get();
        assertEquals("https://agreement.example/faceAuthorization.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        assertTrue(screen.findViewById(R.id.ok).isEnabled());
        // With the box ticked, OK sets RESULT_OK and finishes, which is the result the person
        // screen receives in the face flow.
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void b6_uploadWithoutLoginReportsItAndAllowsARetry() throws Exception {
        File face = new File(app().getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            // Only the file's existence matters here, since the upload is refused for lack of a
            // login.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Person person = new Person();
        person.setId(102);
        person.setName("李四");
        // Built directly with the member, the add_face flag and the face file as data, without
        // going through the person screen.
        Intent intent = new Intent(app(), UploadFaceActivity.class).setData(Uri.fromFile(face))
                .putExtra("person", person).putExtra("add_face", true);
        Activity screen = Robolectric.buildActivity(UploadFaceActivity.class, intent).setup().get();
        TextView save = screen.findViewById(R.id.title_bar_content);
        assertEquals("保存", save.getText().toString());
        assertTrue(save.isEnabled());

        save.performClick();
        // Idling delivers the refusal; the save button is enabled again and the screen stays open,
        // so the user can retry.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("未成功登录", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        assertFalse(screen.isFinishing());
    }
}
