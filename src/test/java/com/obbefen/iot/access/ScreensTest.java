package com.obbefen.iot.access;

import static com.obbefen.iot.access.Standins.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs B4 (areas), B5 (door devices), B6 (faces) from their screens, as MainActivity opens them.
 * With the placeholder partner secret no IoT login succeeds, so the screens show the logged-out
 * state: the loads end in 2001 and nothing is listed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreensTest {

    @Before
    public void init() throws Exception {
        Standins.resetSdk();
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
    public void b4_areaScreenListsTheLoadedAreas() {
        Activity screen = Robolectric.buildActivity(AreaManagementActivity.class).setup().get();
        assertEquals("社区管理", text(screen, R.id.title_bar_title));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void b5_deviceGridLoadsForTheCurrentAreaAndEndsTheRefresh() {
        Activity screen = Robolectric.buildActivity(AccessDeviceListActivity.class).setup().get();
        assertEquals("门禁列表", text(screen, R.id.title_bar_title));
        assertEquals("选择社区", text(screen, R.id.area_name));
        SmartRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoRefresh());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        screen.findViewById(R.id.area_name).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AreaManagementActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void b6_personScreenRefreshesOnResume() {
        Activity screen = Robolectric.buildActivity(PersonManagementActivity.class).setup().get();
        assertEquals("人脸采集", text(screen, R.id.title_bar_title));
        assertFalse(((SmartRefreshLayout) screen.findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void b6_instructionNeedsTheAgreementTicked() {
        Activity screen = Robolectric.buildActivity(CollectFaceInstructionActivity.class).setup().get();
        assertFalse(screen.findViewById(R.id.ok).isEnabled());
        screen.findViewById(R.id.face_recognition_agreement).performClick();
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FaceRecognitionAgreementActivity.class, agreement).setup().get();
        assertEquals("https://agreement.example/faceAuthorization.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        assertTrue(screen.findViewById(R.id.ok).isEnabled());
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void b6_uploadWithoutLoginReportsItAndAllowsARetry() throws Exception {
        File face = new File(app().getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Person person = new Person();
        person.setId(102);
        person.setName("李四");
        Intent intent = new Intent(app(), UploadFaceActivity.class).setData(Uri.fromFile(face))
                .putExtra("person", person).putExtra("add_face", true);
        Activity screen = Robolectric.buildActivity(UploadFaceActivity.class, intent).setup().get();
        TextView save = screen.findViewById(R.id.title_bar_content);
        assertEquals("保存", save.getText().toString());
        assertTrue(save.isEnabled());

        save.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("未成功登录", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        assertFalse(screen.isFinishing());
    }
}
