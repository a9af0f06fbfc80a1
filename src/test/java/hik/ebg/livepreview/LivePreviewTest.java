/*
 * Robolectric tests that drive PreviewActivity against an IocGateway loaded with video test data.
 * setUp starts the gateway through VideoIoc.start before the activity is built, so the app's
 * network clients already point at it; tearDown stops it. The tests then work the screens by
 * clicking views and waiting on rows. They check results on two sides: the widgets' state, and the
 * gateway's request log (VideoIoc.count) and record store (gw.store()). The playback and
 * work-order tests seed a recording first and reach the playback page through openPlayback.
 */
package hik.ebg.livepreview;

import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

import hik.ebg.livepreview.videopreview.patrol.VideoPatrolActivity;
import hik.ebg.livepreview.videopreview.preivew.PreviewActivity;
import hik.ebg.livepreview.videopreview.scrawl.ScrawlActivity;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;
import hik.ebg.livepreview.videopreview.video.play.RealPlayFragment;
import hik.ebg.livepreview.videopreview.video.playback.PlaybackFragment;
import hik.ebg.livepreview.videopreview.video.playback.TimeRulerView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ioc.IocGateway;

/** H1–H4: live video by region, playback of a recorded period, favourites and recent views, snapshot to work order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class LivePreviewTest {
    /**
     * Gateway for the current test; its received requests and stored collections are what most
     * assertions read.
     */
    private IocGateway gw;
    private PreviewActivity activity;
    /**
     * Container holding the camera rows; hasRow and tapRow search it by row text.
     */
    private View content;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built: it points the network layers at this gateway and
        // resets the cached repository singletons.
        gw = VideoIoc.start();
        // Without this registration the route built on the next line would not resolve to
        // PreviewActivity.
        ARouter.register(VideoIoc.VIDEO_ENTRY, PreviewActivity.class);
        Intent intent = cn.aldevia.AldeviaTests.route(VideoIoc.VIDEO_ENTRY, Collections.singletonMap("project_id", "P1"));
        activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        content = activity.findViewById(R.id.content_container);
        // Every test starts from a loaded list that shows both cameras of project P1.
        waitUntil(() -> hasRow(content, "1栋大门") && hasRow(content, "地库入口"));
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    /**
     * Only valid while live play is the active fragment; after openPlayback the cast would fail.
     */
    private RealPlayFragment live() {
        return (RealPlayFragment) activity.obtainCurrentActiveFragment();
    }

    /**
     * Idling the main looper lets the region chooser appear before tapRow searches the whole decor
     * view for the entry.
     */
    private void pickRegion(String name) throws InterruptedException {
        activity.findViewById(R.id.btn_choose_region).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(() -> activity.getWindow().getDecorView(), name);
    }

    /**
     * Native graphics are needed so the drawable below paints real pixels into the bitmap.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void h1_firstCameraPlaysLiveAndRegionFiltersTheList() throws Exception {
        waitUntil(() -> live().isPlaying());
        // playing, the bar's play button shows pause: two bars, empty in the middle
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) live().getView().findViewById(R.id.iv_play)).getDrawable().getCurrent();
        // Drawn at 24x24, the pause glyph leaves the centre pixel (12,12) transparent between its
        // two bars, so alpha 0 there means pause is shown.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(24, 24, android.graphics.Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new android.graphics.Canvas(b));
        assertEquals(0, android.graphics.Color.alpha(b.getPixel(12, 12)));
        assertEquals("DN1", VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo().getDeviceName());
        // One previewUrl request means the first camera was played exactly once automatically.
        assertEquals(1, VideoIoc.count(gw, "/api/v1/video/camera/previewUrl"));

        pickRegion("地库");
        waitUntil(() -> hasRow(content, "地库入口") && !hasRow(content, "1栋大门"));
        pickRegion("离线");
        waitUntil(() -> hasRow(content, "东门") && !hasRow(content, "地库入口"));
        // an offline camera gets the gateway's own message; other failures a fixed retry text
        tapRow(() -> content, "东门");
        waitUntil(() -> VideoIoc.hasText(live().getView(), "设备不在线"));
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        live().getView().findViewsWithText(shown, "设备不在线", View.FIND_VIEWS_WITH_TEXT);
        // 4.5:1 is the usual minimum contrast for normal text, checked here against the black
        // player background.
        assertTrue("设备不在线 reads on the black player", jeez.pms.jobs.TodoJobsTest.contrast(
                ((android.widget.TextView) shown.get(0)).getCurrentTextColor(), android.graphics.Color.BLACK) >= 4.5);
    }

    @Test
    public void h1_aSavedProjectNoLongerListedFallsBackToTheFirst() throws Exception {
        // P9 is saved as the last project, but the list comes from P1; the new activity must still
        // show P1's first camera.
        com.blankj.utilcode.util.SPUtils.getInstance().put("sp_key_project_id", "P9");
        Intent intent = cn.aldevia.AldeviaTests.route(VideoIoc.VIDEO_ENTRY, Collections.singletonMap("project_id", "P1"));
        PreviewActivity again = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View list = again.findViewById(R.id.content_container);
        waitUntil(() -> hasRow(list, "1栋大门"));
    }

    /** A recording of DN1 from midnight today, two hours long; returns that midnight. */
    private Calendar seedRecording() {
        // Zeroing hour, minute, second and millisecond gives midnight today in the default time
        // zone.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JsonObject record = new JsonObject();
        record.addProperty("productKey", "PK1");
        record.addProperty("deviceName", "DN1");
        record.addProperty("beginTime", day.getTimeInMillis());
        // 2 * 3600 * 1000 = 7,200,000 ms, so the recording covers 00:00 to 02:00.
        record.addProperty("endTime", day.getTimeInMillis() + 2 * 3600 * 1000L);
        gw.store().insert("cameraRecords", record);
        return day;
    }

    /** From live play to the playback page, once the recording plays. */
    private View openPlayback() throws InterruptedException {
        // Requires live play first, because the playback button lives on the live fragment; it
        // then waits for the fragment swap and for the playback surface to become visible.
        waitUntil(() -> live().isPlaying());
        live().getView().findViewById(R.id.btn_play_back).performClick();
        waitUntil(() -> activity.obtainCurrentActiveFragment() instanceof PlaybackFragment);
        View playback = activity.obtainCurrentActiveFragment().getView();
        waitUntil(() -> playback.findViewById(R.id.sv_realplay).getVisibility() == View.VISIBLE);
        return playback;
    }

    @Test
    public void h2_playbackPlaysTheRecordedPeriodOfTheDay() throws Exception {
        Calendar day = seedRecording();
        View playback = openPlayback();

        assertEquals(1, VideoIoc.count(gw, "/api/v1/video/camera/playbackUrl"));
        TimeRulerView ruler = playback.findViewById(R.id.time_ruler_view);
        Calendar inRecord = (Calendar) day.clone();
        // Midnight plus 1 h lies inside 00:00 to 02:00; adding 2 h more gives 03:00, which lies
        // outside.
        inRecord.add(Calendar.HOUR_OF_DAY, 1);
        assertTrue(ruler.currentTimeIsInRecordRegion(inRecord));
        inRecord.add(Calendar.HOUR_OF_DAY, 2);
        assertFalse(ruler.currentTimeIsInRecordRegion(inRecord));
    }

    @Test
    public void h3_favouriteAndRecentViewAreKeptAndListed() throws Exception {
        waitUntil(() -> live().isPlaying());
        View collect = live().getView().findViewById(R.id.btn_collect);
        collect.performClick();
        // Selection follows the gateway's reply, so waiting on it ensures the collect record
        // exists before the store is read.
        waitUntil(collect::isSelected);
        assertEquals("C1", gw.store().all("cameraCollects").get(0).get("pkId").getAsString());

        tapRow(() -> content, "地库入口");
        waitUntil(() -> "DN2".equals(VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo().getDeviceName()));
        // Exactly one browse record is awaited before the recent-view filter is checked.
        waitUntil(() -> gw.store().all("cameraBrowses").size() == 1);

        pickRegion("已收藏");
        waitUntil(() -> hasRow(content, "1栋大门") && !hasRow(content, "地库入口"));
        pickRegion("最近浏览");
        waitUntil(() -> hasRow(content, "地库入口") && !hasRow(content, "1栋大门"));
    }

    @Test
    public void h4_playbackSnapshotBecomesAWorkOrderKeptByTheGateway() throws Exception {
        seedRecording();
        View playback = openPlayback();
        playback.findViewById(R.id.btn_patrol).performClick();
        // Robolectric only records the start; the test builds ScrawlActivity itself from the
        // captured intent.
        Intent scrawlIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrawlActivity.class.getName(), scrawlIntent.getComponent().getClassName());

        ScrawlActivity scrawl = Robolectric.buildActivity(ScrawlActivity.class, scrawlIntent).setup().get();
        View canvas = scrawl.findViewById(R.id.scrawl_view);
        long t = SystemClock.uptimeMillis();
        // A down at (10,10) and an up at (60,40), 50 ms apart, make one stroke on the canvas
        // before moving on.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 40, 0));
        scrawl.findViewById(R.id.btn_scrawl_next).performClick();
        Intent orderIntent = shadowOf(scrawl).getNextStartedActivity();
        assertEquals("P1", orderIntent.getStringExtra("project_id"));

        VideoPatrolActivity order = Robolectric.buildActivity(VideoPatrolActivity.class, orderIntent).setup().get();
        // 生成工单 is off until a type is picked, and looks it
        View create = order.findViewById(R.id.btn_create);
        // Background colour while no type is picked, kept to compare against the enabled state.
        int off = ((android.graphics.drawable.GradientDrawable) create.getBackground().getCurrent()).getColor().getDefaultColor();
        order.findViewById(R.id.tv_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The type chooser is found by its fragment tag once the looper has run.
        DialogFragment types = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("PatrolTypeListModal");
        tapRow(() -> types.getDialog().getWindow().getDecorView(), "设施设备");
        jeez.pms.jobs.TodoJobsTest.besideWord(order.findViewById(R.id.tv_type), "工单类型");
        ((EditText) order.findViewById(R.id.et_mark)).setText("1栋大门口堆放杂物");
        assertTrue(create.isEnabled());
        assertNotEquals(off, ((android.graphics.drawable.GradientDrawable) create.getBackground().getCurrent()).getColor().getDefaultColor());
        order.findViewById(R.id.btn_create).performClick();
        // The activity finishes after the gateway has accepted the order.
        waitUntil(order::isFinishing);

        List<JsonObject> orders = gw.store().all("videoOrders");
        assertEquals(1, orders.size());
        JsonObject kept = orders.get(0);
        assertEquals("1栋大门口堆放杂物", kept.get("orderRemark").getAsString());
        // The picked type is stored as orderType 2.
        assertEquals(2, kept.get("orderType").getAsInt());
        assertEquals("DN1", kept.get("cameraDn").getAsString());
        assertEquals("S1", kept.get("spaceId").getAsString());
        // The order's picId must match the stored picture, so the snapshot was uploaded before the
        // order was created.
        assertEquals(kept.get("picId").getAsString(), gw.store().all("pictures").get(0).get("cameraPictureId").getAsString());
    }
}
