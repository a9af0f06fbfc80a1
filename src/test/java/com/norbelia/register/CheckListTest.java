/*
 * Tests of the review list screen against the gateway. They cover the pending visitor's rows and
 * the toolbar controls, and the record screen opened from the list, which receives project P1.
 * They also cover the fallback when the project id saved in SPUtils no longer exists. Last, they
 * check that switching the notice toggle off is saved at the gateway and read back by a fresh
 * screen. ModulesIoc.start clears the saved project id, so each test starts with none saved.
 */
package com.norbelia.register;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.norbelia.ModulesIoc;
import com.norbelia.register.check.CheckListActivity;
import com.norbelia.register.check.record.CheckRecordActivity;
import com.norbelia.rx_base.PathConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import standin.ioc.IocGateway;

/** E3: a registered visitor waits in the review list of its project and shows in the review record. */
@RunWith(RobolectricTestRunner.class)
public class CheckListTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void registeredVisitorIsPendingInReviewList() throws Exception {
        Visitors.register("王五", "13712345678");
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class,
                ModulesIoc.route(PathConstant.VISITOR_CHECK_GX, null)).setup().get();
        waitUntil(() -> hasRow(a.findViewById(R.id.recycler_view), "王五"));
        // The name and the status are each matched as the exact text of a TextView inside some
        // row; the two need not be in the same row.
        waitUntil(() -> hasRow(a.findViewById(R.id.recycler_view), "审核中"));
        assertTappable(a.findViewById(R.id.btn_back), "返回");
        assertTappable(a.findViewById(R.id.filter), "筛选");
        assertTappable(a.findViewById(R.id.float_container), "新访客提醒");
        assertTappable(a.findViewById(R.id.btn_record), "审核记录");

        a.findViewById(R.id.btn_record).performClick();
        Intent record = shadowOf(a).getNextStartedActivity();
        // The record screen receives the project as a ProjectBean parcelable under "project_id",
        // and it is expected to be the gateway's project P1.
        assertEquals("P1", ((ProjectBean) record.getParcelableExtra("project_id")).getProjectId());
        CheckRecordActivity r = Robolectric.buildActivity(CheckRecordActivity.class, record).setup().get();
        waitUntil(() -> hasRow(r.findViewById(R.id.recycler_view), "王五"));
    }

    @Test
    public void savedProjectThatIsGoneFallsBackToTheFirst() throws Exception {
        // A saved id that matches none of the gateway's projects.
        SPUtils.getInstance().put("sp_key_project_id", "P-gone");
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        // The saved id is read only after the gateway has seen the notice-status request, the
        // point by which the screen is expected to have replaced it with P1.
        waitUntil(() -> gw.received().stream().anyMatch(r -> r.path.endsWith("getOpenOrCloseMsgStatus")));
        assertEquals("P1", SPUtils.getInstance().getString("sp_key_project_id"));
    }

    @Test
    public void noticeSwitchedOffStaysOff() throws Exception {
        CheckListActivity a = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        waitUntil(() -> gw.received().stream().anyMatch(r -> r.path.endsWith("getOpenOrCloseMsgStatus")));
        View ring = a.findViewById(R.id.notice_ring);
        // The ring starts selected, meaning the notice is on in the gateway's data for P1.
        waitUntil(ring::isSelected);

        View toggle = a.findViewById(R.id.float_container);
        // obtain(downTime, eventTime, action, x, y, metaState) sends a down, a move and an up, all
        // at the point (5, 5), 10 ms apart in total.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // a finger that trembles in place still taps: the button sits in a frame it can be dragged in
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 5, 5, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil(() -> !ring.isSelected());
        // The gateway stores the off state for project P1 as mark "0".
        assertEquals("0", gw.store().first("msgSettings", "projectId", "P1").get("mark").getAsString());

        // A second screen built with no route has nothing to go on but the gateway, so an off ring
        // here shows that the setting persisted.
        CheckListActivity again = Robolectric.buildActivity(CheckListActivity.class).setup().get();
        View againRing = again.findViewById(R.id.notice_ring);
        waitUntil(() -> !againRing.isSelected());
        // The field is read directly to check that the screen's own state matches the ring.
        assertEquals(CheckListActivity.NOTICE_CLOSE, again.mNoticeStatus);
    }
}
