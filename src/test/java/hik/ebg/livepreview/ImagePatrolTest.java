/*
 * Walks the image patrol screens against an IocGateway started through VideoIoc, whose store holds
 * patrol records and receives uploaded pictures. Each test starts from the record list, opened by
 * an ARouter route with patrol type 0. Reports are reached by switching the ViewPager2 tab and
 * tapping a row, and each next screen is built by Robolectric from the intent the previous one
 * started. The last test goes from a report to its handling screen, re-captures a frame from live
 * video, confirms a normal result and checks what the store then holds for two records.
 */
package hik.ebg.livepreview;

import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import hik.ebg.livepreview.imagepratrol.activity.detail.PatrolDetailActivity;
import hik.ebg.livepreview.imagepratrol.activity.detail.capture.CaptureActivity;
import hik.ebg.livepreview.imagepratrol.activity.detail.handle.ImagePatrolHandleActivity;
import hik.ebg.livepreview.imagepratrol.activity.report.ImagePatrolRecordActivity;
import hik.ebg.livepreview.videopreview.video.play.RealPlayFragment;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ioc.IocGateway;

/** H5–H7: patrol reports by status, a report's detail, an image re-captured from live video and its result saved and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ImagePatrolTest {
    private IocGateway gw;
    private ImagePatrolRecordActivity records;

    @Before
    public void setUp() throws Exception {
        gw = VideoIoc.start();
        // Registered before route() builds the intent from the same path.
        ARouter.register(VideoIoc.IMAGE_PATROL, ImagePatrolRecordActivity.class);
        Intent intent = cn.aldevia.AldeviaTests.route(VideoIoc.IMAGE_PATROL, Collections.singletonMap("intent_patrol_type", 0));
        records = Robolectric.buildActivity(ImagePatrolRecordActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    private View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    private PatrolDetailActivity openReport(int tab, String name) throws InterruptedException {
        ((ViewPager2) records.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        tapRow(() -> screen(records), name);
        // The tap only records the started intent; the detail activity is built from it here.
        Intent detail = shadowOf(records).getNextStartedActivity();
        return Robolectric.buildActivity(PatrolDetailActivity.class, detail).setup().get();
    }

    @Test
    public void h5_reportsAreListedByHandleStatus() throws Exception {
        waitUntil(() -> hasRow(screen(records), "周末图片巡查"));
        ViewPager2 pager = records.findViewById(R.id.viewpager);
        // Tabs 1 and 2 each load their own list, hence a wait per tab.
        pager.setCurrentItem(1, false);
        waitUntil(() -> hasRow(screen(records), "早班图片巡查"));
        pager.setCurrentItem(2, false);
        waitUntil(() -> hasRow(screen(records), "夜班图片巡查"));
        // The project shown is the store's first.
        assertEquals("晨光花园", ((TextView) records.findViewById(R.id.option_btn)).getText().toString());
    }

    @Test
    public void h5_aSavedProjectNoLongerListedFallsBackToTheFirst() throws Exception {
        waitUntil(() -> "晨光花园".contentEquals(((TextView) records.findViewById(R.id.option_btn)).getText()));
        // P9 is saved after the first screen has settled; the new activity below reads it and
        // still shows the first project.
        com.blankj.utilcode.util.SPUtils.getInstance().put("sp_key_project_id", "P9");
        Intent intent = cn.aldevia.AldeviaTests.route(VideoIoc.IMAGE_PATROL, Collections.singletonMap("intent_patrol_type", 0));
        ImagePatrolRecordActivity again = Robolectric.buildActivity(ImagePatrolRecordActivity.class, intent).setup().get();
        waitUntil(() -> hasRow(screen(again), "周末图片巡查"));
        assertEquals("晨光花园", ((TextView) again.findViewById(R.id.option_btn)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp") @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the default screen, real text sizes: the points list shows below the report's head
    public void h6_reportDetailShowsProgressLineAndImages() throws Exception {
        PatrolDetailActivity detail = openReport(1, "早班图片巡查");
        // The detail loads asynchronously; the progress text is waited for first, and the line and
        // state are read once it shows.
        waitUntil(() -> "50%".equals(((TextView) detail.findViewById(R.id.task_progress)).getText().toString()));
        assertEquals("路线一", ((TextView) detail.findViewById(R.id.task_line_select)).getText().toString());
        assertEquals("处理中", ((TextView) detail.findViewById(R.id.patrol_state)).getText().toString());
        waitUntil(() -> hasRow(screen(detail), "1栋大门") && hasRow(screen(detail), "地库入口"));
        // The counts in the tab labels: two points in all, one still to patrol.
        waitUntil(() -> VideoIoc.hasText(screen(detail), "全部(2)") && VideoIoc.hasText(screen(detail), "待巡查(1)"));
    }

    @Test
    public void h7_imageResultIsSavedAndReadBack() throws Exception {
        PatrolDetailActivity detail = openReport(0, "周末图片巡查");
        // Tapping a point starts the handle screen, which is built from the started intent.
        tapRow(() -> screen(detail), "1栋大门");
        Intent handleIntent = shadowOf(detail).getNextStartedActivity();
        ImagePatrolHandleActivity handle = Robolectric.buildActivity(ImagePatrolHandleActivity.class, handleIntent).setup().get();
        // The result buttons show only once the point has loaded.
        waitUntil(() -> handle.findViewById(R.id.handle_normal).getVisibility() == View.VISIBLE);

        // re-capture from the camera's live video; the upload's id goes with the result
        handle.findViewById(R.id.re_capture).performClick();
        Intent captureIntent = shadowOf(handle).getNextStartedActivity();
        // The capture screen is told which device to play, DN1 for this point.
        assertEquals("DN1", captureIntent.getStringExtra("device_name"));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        // Capturing needs live video, so the test waits for RealPlayFragment to report it is
        // playing.
        waitUntil(() -> ((RealPlayFragment) capture.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).isPlaying());
        // The first click takes the frame; the second, once it shows, confirms it and finishes the
        // screen.
        capture.findViewById(R.id.capture).performClick();
        ImageView shot = capture.findViewById(R.id.capture_image);
        waitUntil(() -> shot.getVisibility() == View.VISIBLE && shot.getHeight() > 0 && shot.getDrawable() instanceof BitmapDrawable); // the frame, not the placeholder, is saved
        capture.findViewById(R.id.capture).performClick();
        waitUntil(capture::isFinishing);
        // Activities built apart don't pass results to each other, so the capture's result intent
        // is handed to the handle screen as RESULT_OK for the intent it started.
        shadowOf(handle).receiveResult(captureIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        ImageView captured = handle.findViewById(R.id.capture_image); // the new picture shows, read from the address the upload gave
        waitUntil(() -> captured.getDrawable() instanceof BitmapDrawable);

        handle.findViewById(R.id.handle_normal).performClick();
        // The confirm dialog's yes button sends the result.
        ShadowDialog.getLatestDialog().findViewById(com.norbelia.rx_base.R.id.tv_dialog_yes).performClick();
        waitUntil(() -> handle.findViewById(R.id.handled_group).getVisibility() == View.VISIBLE);

        // Record I5 is the one handled: status 2, the handler's name under items, and capId equal
        // to the first stored picture's cameraPictureId.
        JsonObject saved = gw.store().first("patrolRecords", "recordId", "I5");
        assertEquals(2, saved.get("patrolStatus").getAsInt());
        assertEquals("张三", saved.getAsJsonObject("items").get("handlerName").getAsString());
        assertEquals(gw.store().all("pictures").get(0).get("cameraPictureId").getAsString(), saved.get("capId").getAsString());
        assertEquals("正常", ((TextView) handle.findViewById(R.id.handle_state)).getText().toString());
        jeez.pms.jobs.TodoJobsTest.besideWord(handle.findViewById(R.id.handle_state), "处理结果");
        jeez.pms.jobs.TodoJobsTest.besideWord(handle.findViewById(R.id.patrol_person), "处理人");
        assertEquals("张三", ((TextView) handle.findViewById(R.id.patrol_person)).getText().toString());
        // Once handled, the normal button is hidden.
        assertEquals(View.GONE, handle.findViewById(R.id.handle_normal).getVisibility());

        // 下一张: that image's result goes without the picture re-captured for the first
        handle.findViewById(R.id.next).performClick();
        waitUntil(() -> "地库入口".contentEquals(((TextView) handle.findViewById(R.id.camera_name)).getText())
                && handle.findViewById(R.id.handle_normal).getVisibility() == View.VISIBLE);
        handle.findViewById(R.id.handle_normal).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.norbelia.rx_base.R.id.tv_dialog_yes).performClick();
        // Record I4 is polled until its status reads 2, and only then is its capId read.
        waitUntil(() -> gw.store().first("patrolRecords", "recordId", "I4").get("patrolStatus").getAsInt() == 2);
        assertEquals("", gw.store().first("patrolRecords", "recordId", "I4").get("capId").getAsString());
    }
}
